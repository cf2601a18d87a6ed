/*
 * Stand-in for the doctor part of the app's backend (see BackendServer): the doctors, the
 * doctor-patient relationship, the consultations and their chat. The doctors come from
 * catalogue.json ("doctor": doctor_type 0 管家医生, 1 专家医生). Per user the Store keeps the
 * relationships (kind "doctor": doctor_id, relation 0 申请中 / 1 已建立, remark), the consultations
 * (kind "ask") and each consultation's messages (kind "chat_" + ask_id), as they were sent.
 * Only a real doctor answers a consultation or agrees to an application; this stand-in has no
 * doctor, so nothing is ever answered for one. An application waits in the log; a tester who
 * plays the doctor agrees to it with agree().
 */
package backend;

import backend.BackendServer.Call;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;

public class DoctorApi {

	/** How long a consultation with a chosen doctor lasts, in seconds. */
	static final long ASK_SECONDS = 24 * 60 * 60;

	/** The keys of the quick question form that a consultation keeps. */
	private static final String[] FORM = {"how_long", "sleep", "diet", "mental_stress", "other_disease", "checks"};

	public static void register(BackendServer s) {
		s.common("getDoctorList", DoctorApi::getDoctorList);
		// 医生的二维码：医生资料和与用户的关系
		s.common("getDoctorInfoById", c -> {
			Map<String, String> doctor = doctor(c, c.arg("doctor_id"));
			if (doctor == null) {
				return BackendServer.fail("没有找到该医生");
			}
			Map<String, String> relation = relation(c, c.session.userId, doctor.get("doctor_id"));
			doctor.put("relation", relation != null ? relation.get("relation") : "0");
			return BackendServer.ok(doctor, null);
		});
		s.common("applyDPRelationship", DoctorApi::applyDPRelationship);
		s.common("releaseDPRelationship", c -> {
			Map<String, String> relation = relation(c, c.user().id, c.arg("doctor_id"));
			if (relation == null) {
				return BackendServer.fail("您与该医生还没有医患关系");
			}
			synchronized (c.store()) {
				c.store().records(c.user().id, "doctor").remove(relation);
			}
			return BackendServer.ok(null, null);
		});
		s.upload("uploadAskDoctor", DoctorApi::uploadAskDoctor);
		s.common("getAskDoctorList", DoctorApi::getAskDoctorList);
		// status 1 结束咨询，2 删除记录
		s.common("changeStatusOfAskDoctor", c -> {
			Map<String, String> ask = ask(c, c.arg("ask_id"));
			ask.put("status", c.arg("status"));
			return BackendServer.ok(null, null);
		});
		// flag 1 已解决 0 未解决，evaluate_flag 1 满意 2 一般 3 不满意；评价后咨询结束
		s.common("commentDoctor", c -> {
			Map<String, String> ask = ask(c, c.arg("ask_id"));
			ask.put("solved", c.arg("flag"));
			ask.put("evaluate", c.arg("evaluate_flag"));
			ask.put("comment_status", "1");
			ask.put("status", "1");
			return BackendServer.ok(null, null);
		});
		s.common("getChatRecord", DoctorApi::getChatRecord);
		s.upload("sendMessage", DoctorApi::sendMessage);
	}

	/**
	 * The doctor agrees to the user's application (what the doctor does in the doctor's own app).
	 * Returns false when the user has not applied to this doctor.
	 */
	public static boolean agree(BackendServer s, int userId, String doctorId) {
		synchronized (s.store()) {
			for (Map<String, String> row : s.store().records(userId, "doctor")) {
				if (row.get("doctor_id").equals(doctorId)) {
					row.put("relation", "1");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * type 0 管家医生（sortType 4，不分地区），1 专家医生（province 为空时不分地区；sortType 1 按距离，
	 * 2 按好评率，0、3 默认顺序），2 我的医生（申请过或已建立关系的）；relation 1 为我的医生
	 */
	private static CommonStruct getDoctorList(Call c) throws TException {
		String type = c.arg("type");
		int user = type.equals("2") ? c.user().id : c.session.userId;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> doctor : c.catalogue().rows("doctor", c)) {
			Map<String, String> relation = relation(c, user, doctor.get("doctor_id"));
			doctor.put("relation", relation != null ? relation.get("relation") : "0");
			if (type.equals("2") ? relation != null
					: doctor.get("doctor_type").equals(type) && (type.equals("0")
							|| c.arg("province").isEmpty() || c.arg("province").equals(doctor.get("province")))) {
				rows.add(doctor);
			}
		}
		if (type.equals("1") && c.arg("sortType").equals("1")) {
			double lat = Double.parseDouble(c.arg("latitude")), lon = Double.parseDouble(c.arg("longitude"));
			rows.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
		} else if (type.equals("1") && c.arg("sortType").equals("2")) {
			rows.sort((a, b) -> Double.compare(percent(b.get("praise")), percent(a.get("praise"))));
		}
		return BackendServer.ok(null, HomeApi.page(rows, c.arg("page")));
	}

	/** doctor_id, remark: the application waits for the doctor */
	private static CommonStruct applyDPRelationship(Call c) throws TException {
		String id = c.arg("doctor_id");
		Map<String, String> doctor = doctor(c, id);
		if (doctor == null) {
			return BackendServer.fail("没有找到该医生");
		}
		int user = c.user().id;
		Map<String, String> relation = relation(c, user, id);
		if (relation != null && relation.get("relation").equals("1")) {
			return BackendServer.fail("该医生已经是您的医生");
		}
		if (relation == null) {
			relation = new HashMap<String, String>();
			relation.put("doctor_id", id);
			relation.put("relation", "0");
			synchronized (c.store()) {
				c.store().records(user, "doctor").add(relation);
			}
		}
		relation.put("remark", c.args.getOrDefault("remark", ""));
		BackendServer.log("application of user " + user + " to doctor " + id + " (" + doctor.get("name")
				+ ") waits for the doctor (stand-in: DoctorApi.agree)");
		return BackendServer.ok(null, null);
	}

	/**
	 * dataList [{type (0 管家医生, 1 专家医生, 2 快速提问, "" 向 doctor_id 咨询), name, gender, age, weight,
	 * history, data_begin_time, data_end_time, content, doctor_id, 快速提问另有 how_long...checks}],
	 * binaryList [{image: 病历图片}]；回答 ask_id 和咨询的消息
	 */
	private static CommonStruct uploadAskDoctor(Call c) throws TException {
		int user = c.user().id;
		Map<String, String> form = c.dataList.isEmpty() ? new HashMap<String, String>() : c.dataList.get(0);
		String doctorId = form.getOrDefault("doctor_id", "0");
		Map<String, String> doctor = doctorId.equals("0") ? null : doctor(c, doctorId);
		if (!doctorId.equals("0") && doctor == null) {
			return BackendServer.fail("没有找到该医生");
		}
		long now = System.currentTimeMillis() / 1000;
		Map<String, String> ask = new HashMap<String, String>();
		ask.put("ask_id", String.valueOf(c.store().nextId("ask")));
		ask.put("doctor_id", doctorId);
		String type = form.getOrDefault("type", "");
		ask.put("name", doctor != null ? doctor.get("name") : type.equals("0") ? "管家医师" : type.equals("1") ? "专家医生"
				: type.equals("2") ? "快速提问" : "");
		ask.put("head_portrait", doctor != null ? doctor.get("head_portrait") : "");
		ask.put("hospital", doctor != null ? doctor.get("hospital_name") : "");
		ask.put("doctor_type", doctor != null ? doctor.get("doctor_type") : type);
		ask.put("content", form.getOrDefault("content", ""));
		ask.put("time", String.valueOf(now));
		ask.put("status", "0");
		ask.put("comment_status", "0");
		ask.put("end_time", doctor != null ? String.valueOf(now + ASK_SECONDS) : "0");
		// 带问诊表的（快速提问）为 1，其余为 0
		ask.put("type", form.containsKey("how_long") ? "1" : "0");
		for (String key : FORM) {
			ask.put(key, form.getOrDefault(key, ""));
		}
		List<String> images = new ArrayList<String>();
		for (Map<String, ByteBuffer> binary : c.binaryList) {
			if (binary.get("image") != null) {
				images.add(c.url(c.store().putFile(TBaseHelper.byteBufferToByteArray(binary.get("image")), "jpg")));
			}
		}
		ask.put("cases_image", String.join(",", images));
		// 按日期范围生成血压数据页面需要真正的服务器
		ask.put("data_url", "");
		synchronized (c.store()) {
			c.store().records(user, "ask").add(ask);
		}
		if (!ask.get("content").isEmpty()) {
			message(c, ask, "1", ask.get("content"), "", "", "");
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("ask_id", ask.get("ask_id"));
		return BackendServer.ok(map, chats(c, ask));
	}

	/** page: the user's consultations, newest first; message_no 未读的医生消息数；过了 end_time 的咨询已结束 */
	private static CommonStruct getAskDoctorList(Call c) throws TException {
		int user = c.user().id;
		long now = System.currentTimeMillis() / 1000;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (c.store()) {
			for (Map<String, String> ask : c.store().records(user, "ask")) {
				if (!ask.get("status").equals("2")) {
					Map<String, String> row = new HashMap<String, String>(ask);
					if (row.get("status").equals("0") && !row.get("end_time").equals("0")
							&& Long.parseLong(row.get("end_time")) < now) {
						row.put("status", "1");
					}
					Map<String, String> relation = ask.get("doctor_id").equals("0") ? null : relation(c, user, ask.get("doctor_id"));
					row.put("relation", relation != null ? relation.get("relation") : "0");
					int unread = 0;
					for (Map<String, String> chat : c.store().records(user, "chat_" + ask.get("ask_id"))) {
						unread += chat.get("read").equals("0") ? 1 : 0;
					}
					row.put("message_no", String.valueOf(unread));
					rows.add(0, row);
				}
			}
		}
		return BackendServer.ok(null, HomeApi.page(rows, c.arg("page")));
	}

	/** ask_id, page: the messages, newest first; the doctor's are read from now on */
	private static CommonStruct getChatRecord(Call c) throws TException {
		Map<String, String> ask = ask(c, c.arg("ask_id"));
		List<Map<String, String>> rows = chats(c, ask);
		Collections.reverse(rows);
		synchronized (c.store()) {
			for (Map<String, String> chat : c.store().records(c.user().id, "chat_" + ask.get("ask_id"))) {
				chat.put("read", "1");
			}
		}
		return BackendServer.ok(null, HomeApi.page(rows, c.arg("page")));
	}

	/**
	 * dataList [{ask_id, type 1 文字 2 图片 3 语音, content, voice_time}], binaryList [{data: 图片或语音}]；
	 * 与医生的医患关系解除后回答 2001
	 */
	static CommonStruct sendMessage(Call c) throws TException {
		Map<String, String> data = c.dataList.isEmpty() ? new HashMap<String, String>() : c.dataList.get(0);
		String askId = data.get("ask_id");
		if (askId == null) {
			throw new AException("缺少参数 ask_id");
		}
		Map<String, String> ask = ask(c, askId);
		String end = ask.get("end_time");
		if (ask.get("status").equals("1") || !end.equals("0") && Long.parseLong(end) < System.currentTimeMillis() / 1000) {
			return BackendServer.fail("此次咨询已结束，请重新开始");
		}
		if (!ask.get("doctor_id").equals("0")) {
			Map<String, String> relation = relation(c, c.user().id, ask.get("doctor_id"));
			if (relation == null || !relation.get("relation").equals("1")) {
				return new CommonStruct("2001", "申请成为我的医生，才能继续咨询", new HashMap<String, String>(),
						new ArrayList<Map<String, String>>());
			}
		}
		String type = data.getOrDefault("type", "1");
		String file = "";
		if (!type.equals("1")) {
			ByteBuffer bytes = c.binaryList.isEmpty() ? null : c.binaryList.get(0).get("data");
			if (bytes == null) {
				throw new AException(type.equals("2") ? "图片不能为空" : "音频不能为空");
			}
			file = c.url(c.store().putFile(TBaseHelper.byteBufferToByteArray(bytes), type.equals("2") ? "jpg" : "amr"));
		}
		Map<String, String> chat = message(c, ask, type, data.getOrDefault("content", ""),
				type.equals("2") ? file : "", type.equals("3") ? file : "", type.equals("3") ? data.getOrDefault("voice_time", "0") : "");
		return BackendServer.ok(out(chat, ask), null);
	}

	/** Keeps one of the user's messages (belongTo 1) in the consultation. */
	private static Map<String, String> message(Call c, Map<String, String> ask, String type, String content,
			String image, String voice, String voiceTime) throws TException {
		Map<String, String> chat = new HashMap<String, String>();
		chat.put("chat_id", String.valueOf(c.store().nextId("chat")));
		chat.put("type", type);
		chat.put("content", content);
		chat.put("big_image", image);
		chat.put("small_image", image);
		chat.put("voice_file", voice);
		chat.put("voice_time", voiceTime);
		chat.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		chat.put("belongTo", "1");
		chat.put("read", "1");
		synchronized (c.store()) {
			c.store().records(c.user().id, "chat_" + ask.get("ask_id")).add(chat);
		}
		return chat;
	}

	/** The consultation's messages, oldest first, as the app reads them. */
	static List<Map<String, String>> chats(Call c, Map<String, String> ask) throws TException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (c.store()) {
			for (Map<String, String> chat : c.store().records(c.user().id, "chat_" + ask.get("ask_id"))) {
				rows.add(out(chat, ask));
			}
		}
		return rows;
	}

	private static Map<String, String> out(Map<String, String> chat, Map<String, String> ask) {
		Map<String, String> row = new HashMap<String, String>(chat);
		row.remove("read");
		row.put("data_url", "");
		row.put("ask_end_time", ask.get("end_time"));
		row.put("doctor_id", ask.get("doctor_id"));
		row.put("doctor_head_portrait", row.get("belongTo").equals("1") ? "" : ask.get("head_portrait"));
		return row;
	}

	/** The user's consultation with this id. */
	static Map<String, String> ask(Call c, String askId) throws TException {
		synchronized (c.store()) {
			for (Map<String, String> ask : c.store().records(c.user().id, "ask")) {
				if (ask.get("ask_id").equals(askId) && !ask.get("status").equals("2")) {
					return ask;
				}
			}
		}
		throw new AException("没有找到该咨询");
	}

	/** The catalogue's doctor with this id, or null. */
	static Map<String, String> doctor(Call c, String doctorId) {
		List<Map<String, String>> rows = c.catalogue().rows("doctor", "doctor_id", doctorId, c);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The user's relationship with this doctor (applied or established), or null. */
	static Map<String, String> relation(Call c, int user, String doctorId) {
		synchronized (c.store()) {
			for (Map<String, String> row : c.store().records(user, "doctor")) {
				if (row.get("doctor_id").equals(doctorId)) {
					return row;
				}
			}
		}
		return null;
	}

	/** Kilometres from the doctor's hospital to (lat, lon). */
	private static double distance(Map<String, String> doctor, double lat, double lon) {
		double la = Math.toRadians(Double.parseDouble(doctor.get("latitude"))), lb = Math.toRadians(lat);
		double dl = Math.toRadians(Double.parseDouble(doctor.get("longitude")) - lon);
		double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** "98%" -> 98 */
	private static double percent(String praise) {
		return Double.parseDouble(praise.replace("%", ""));
	}
}
