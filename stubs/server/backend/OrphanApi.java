/*
 * Stand-in for the app's backend (see BackendServer): the calls of the program's screens that no
 * other screen reaches (the older ask-a-doctor flow, account, points and knowledge screens).
 * getIdentifyingCode (type 1: a number not yet registered) logs the code as AccountApi does.
 * operateMedicineRecord type 4 lists the user's medication records, the same records
 * "medicine_record" that HealthApi keeps; the points are the user's "points" (PersonalApi); the
 * knowledge is catalogue.json "health_knowledge" (HomeApi), by its type (tType's value); a tip by
 * id is such a row. getBloodPress (direct) gives the user's readings ("reading", BloodPressApi) with
 * ids outside min..max; getMessage by name the user's "system_message" (type 1) or
 * "question_message" (type 2) records (FamilyApi); getGoodsList the catalogue's "goods" (MallApi).
 * Exchanges are the user's records "exchange" ({amount, time, content, status, reason}); the
 * self-management entries the user's records "self_management" ({content, time}); a question to a
 * doctor the user's records "ask_doctor" ({id, ad: the question as sent, Thrift binary in Base64}). Drug names are
 * catalogue.json "medicine" (DoctorApi) with their first letters from "medicine_letter"; the foot-bath
 * methods "zuyu", the exercise videos "bp_video". The counseling room works on DoctorApi's
 * consultations ("ask", messages "chat_" + ask_id, doctors by relationship); the health plans are
 * HealthApi's, with who uses them; the daily tasks are the user's records "daily_task" ({task}: the
 * task as the app writes it).
 */
package backend;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.AskDoctor;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.ChatInfo;
import com.belvetia.bloodpressure.rpc.ChatListInfo;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.DoctorInfo;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.bloodpressure.rpc.HealthPlan;
import com.belvetia.bloodpressure.rpc.JiFenData;
import com.belvetia.bloodpressure.rpc.MedicineName;
import com.belvetia.bloodpressure.rpc.MedicineRecord;
import com.belvetia.bloodpressure.rpc.SengMsgInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.Tips;
import com.belvetia.bloodpressure.rpc.UserAccountInfo;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;

public class OrphanApi {

	public static void register(BackendServer s) {
		// type 4 获得所有用药记录
		s.typed("operateMedicineRecord", a -> {
			Store.User u = user(s, (String) a[0]);
			// Only operation type 4, listing the user's medication records, is served here; any
			// other type byte is refused with an AException, whereas the app's backend takes the
			// other operation types this call carries.
			if ((Byte) a[1] != 4) {
				throw new AException("不支持的操作");
			}
			List<MedicineRecord> list = new ArrayList<MedicineRecord>();
			synchronized (s.store()) {
				for (Map<String, String> row : s.store().records(u.id, "medicine_record")) {
					list.add(new MedicineRecord().setId(Integer.parseInt(row.get("id"))).setName(row.get("name"))
							.setBegin_time(seconds(row.get("begin_time"))).setEnd_time(seconds(row.get("end_time")))
							.setPinlv(row.get("pinlv")).setJiliang(row.get("jiliang")).setRemark(row.get("remark")));
				}
			}
			return list;
		});
		s.typed("getIdentifyingCode", a -> {
			String phone = (String) a[1];
			boolean registered = s.store().findUser("phone_number", phone) != null;
			if ((Integer) a[2] == 1 && registered) {
				throw new DuplicateUsernameException("该手机号已注册");
			}
			if ((Integer) a[2] != 1 && !registered) {
				throw new WrongUsernameOrPasswordException("该手机号尚未注册");
			}
			String code = Store.digits(6);
			s.store().putCode(phone, code);
			// No SMS is sent in this stub: the six-digit code is only written to the server log
			// and stored for the phone number, whereas the app's backend delivers the identifying
			// code to the phone by SMS.
			BackendServer.log("SMS not sent (stand-in); identifying code for " + phone + " (code_type " + a[2] + "): " + code);
			return null;
		});
		s.typed("getUserAccountInfo", a -> {
			Store.User u = user(s, (String) a[0]);
			return new UserAccountInfo().setEmail(u.info.get("email")).setPhone_number(u.info.get("phone_number"));
		});
		s.typed("getTaskJiFen", a -> new JiFenData().setJifen(Integer.parseInt(user(s, (String) a[0]).info.get("points"))));
		// 健康知识：按类别（tType 的值）与关键字，新的在前，每页 10 条
		s.typed("searchHealthKnowledge", a -> {
			BackendServer.Call c = s.new Call(s.store().session((String) a[0]), "searchHealthKnowledge", null, null, null);
			String keyword = (String) a[1];
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : HomeApi.newestFirst(c.catalogue().rows("health_knowledge", "type",
					String.valueOf(((com.belvetia.bloodpressure.rpc.tType) a[2]).getValue()), c))) {
				if (row.get("title").contains(keyword) || row.get("content").contains(keyword)) {
					rows.add(row);
				}
			}
			List<CommonText> list = new ArrayList<CommonText>();
			for (Map<String, String> row : HomeApi.page(rows, String.valueOf(a[3]))) {
				list.add(new CommonText().setArgs_id(Integer.parseInt(row.get("data_id"))).setTitle(row.get("title"))
						.setContent(row.get("content")).setImg_url(Collections.singletonList(row.get("small_image")))
						.setShare_url(row.get("share_url")).setTime(Integer.parseInt(row.get("time"))));
			}
			return list;
		});
		s.typed("getTipsById", a -> {
			BackendServer.Call c = s.new Call(s.store().session((String) a[0]), "getTipsById", null, null, null);
			List<Map<String, String>> rows = c.catalogue().rows("health_knowledge", "data_id", String.valueOf(a[1]), c);
			if (rows.isEmpty()) {
				throw new AException("没有该小贴士");
			}
			Map<String, String> row = rows.get(0);
			return new Tips().setId((Integer) a[1]).setTitle(row.get("title")).setContent(row.get("content"))
					.setImage_big(row.get("big_image")).setShare_url(row.get("share_url")).setTime_n(Integer.parseInt(row.get("time")));
		});
		// 客户端已有id在minId..maxId之间的，只给其余的
		s.typed("getBloodPress", a -> {
			user(s, (String) a[0]);
			List<BloodPressInfo> list = new ArrayList<BloodPressInfo>();
			synchronized (s.store()) {
				for (Map<String, String> row : s.store().records((Integer) a[3], "reading")) {
					int id = Integer.parseInt(row.get("id"));
					if (id < (Integer) a[1] || id > (Integer) a[2]) {
						list.add(new BloodPressInfo().setId(id).setTime(row.get("time")).setHigh_press(row.get("high_press"))
								.setLow_press(row.get("low_press")).setHeart_rate(row.get("heart_rate")).setRemark(row.get("remark"))
								.setLevel(Byte.parseByte(row.get("level"))).setUser_id((Integer) a[3]).setDevice_no(row.get("device_no"))
								.setType(Byte.parseByte(row.get("data_type"))).setWeight(row.get("weight")));
					}
				}
			}
			return list;
		});
		// type 1 管家消息，2 社区消息
		s.common("getMessage", c -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : HomeApi.page(HomeApi.newestFirst(c.store().records(c.mainUser().id,
					c.arg("type").equals("1") ? "system_message" : "question_message")), c.arg("page"))) {
				Map<String, String> row = new HashMap<String, String>(m);
				row.put("args_id", m.get("question_id"));
				row.put("status", m.get("read_status"));
				rows.add(row);
			}
			return BackendServer.ok(null, rows);
		});
		s.common("getExchangeList", c -> BackendServer.ok(null,
				HomeApi.page(HomeApi.newestFirst(c.store().records(c.mainUser().id, "exchange")), c.arg("page"))));
		// 积分商城：可用积分兑换的商品
		s.typed("getGoodsList", a -> {
			BackendServer.Call c = s.new Call(s.store().session((String) a[0]), "getGoodsList", null, null, null);
			List<GoodsInfo> list = new ArrayList<GoodsInfo>();
			for (Map<String, String> g : HomeApi.page(c.catalogue().rows("goods", c), String.valueOf(a[1]))) {
				list.add(new GoodsInfo().setGoods_id(Integer.parseInt(g.get("goods_id"))).setGoods_name(g.get("name"))
						.setGoods_summary(g.get("summary")).setSmall_image(g.get("image")).setPrice(Double.parseDouble(g.get("price")))
						.setJifen_num(Integer.parseInt(g.get("use_points"))).setTotal_num(Integer.parseInt(g.get("stock"))));
			}
			return list;
		});
		s.typed("getMedicineName", a -> {
			BackendServer.Call c = s.new Call(s.store().session((String) a[0]), "getMedicineName", null, null, null);
			List<MedicineName> list = new ArrayList<MedicineName>();
			for (Map<String, String> m : c.catalogue().rows("medicine", c)) {
				list.add(new MedicineName().setId(Integer.parseInt(m.get("id"))).setName(m.get("name"))
						.setFirst_letter(c.catalogue().rows("medicine_letter", "id", m.get("id"), c).get(0).get("first_letter")));
			}
			return list;
		});
		s.typed("getZuyuList", a -> {
			BackendServer.Call c = s.new Call(s.store().session((String) a[0]), "getZuyuList", null, null, null);
			List<CommonText> list = new ArrayList<CommonText>();
			for (Map<String, String> row : c.catalogue().rows("zuyu", c)) {
				list.add(new CommonText().setArgs_id(Integer.parseInt(row.get("args_id"))).setTitle(row.get("title"))
						.setContent(row.get("content")).setImg_url(Collections.singletonList(row.get("image"))));
			}
			return list;
		});
		s.common("getBPVideoList", c -> BackendServer.ok(null, c.catalogue().rows("bp_video", c)));
		// 我的方法页的视频：share_url 为视频地址，content 为文件大小
		s.typed("getBPVideoList", a -> {
			BackendServer.Call c = call(s, a[0], "getBPVideoList");
			List<CommonText> list = new ArrayList<CommonText>();
			for (Map<String, String> row : c.catalogue().rows("bp_video", c)) {
				list.add(new CommonText().setTitle(row.get("title")).setShare_url(row.get("video_url")).setContent(row.get("size")));
			}
			return list;
		});
		// type 0 提交一条自我管理记录，1 按页（每页 20 条）获取，新的在前
		s.typed("operateSelfManagement", a -> {
			List<String> list = new ArrayList<String>();
			for (Map<String, String> row : selfManagement(s.store(), user(s, (String) a[0]), (Byte) a[1], (String) a[2], (Short) a[3])) {
				list.add(row.get("content"));
			}
			return list;
		});
		s.common("operateSelfManagement", c -> BackendServer.ok(null, selfManagement(c.store(), c.mainUser(),
				Byte.parseByte(c.arg("type")), c.arg("content"), Integer.parseInt(c.arg("page")))));
		// type 0 提问（整份问诊单存下），1 按 id 获取
		s.typed("operateAskDoctor", a -> {
			Store.User u = user(s, (String) a[0]);
			AskDoctor ad = (AskDoctor) a[2];
			synchronized (s.store()) {
				if ((Integer) a[1] == 0) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("id", String.valueOf(s.store().nextId("ask_doctor")));
					row.put("ad", Base64.getEncoder().encodeToString(new TSerializer().serialize(ad.setId(Integer.parseInt(row.get("id"))))));
					s.store().records(u.id, "ask_doctor").add(row);
					return ad;
				}
				for (Map<String, String> row : s.store().records(u.id, "ask_doctor")) {
					if (row.get("id").equals(String.valueOf(ad.getId()))) {
						AskDoctor found = new AskDoctor();
						new TDeserializer().deserialize(found, Base64.getDecoder().decode(row.get("ad")));
						return found;
					}
				}
			}
			throw new AException("没有该提问");
		});

		// 咨询室：我的咨询（新的在前，每页10条）、我的医生、消息（按消息id：direction 1 取之后的全部，0 取之前的10条，新的在前）、发消息
		s.typed("getChatList", a -> {
			BackendServer.Call c = call(s, a[0], "getChatList");
			List<Map<String, String>> asks = new ArrayList<Map<String, String>>();
			synchronized (s.store()) {
				for (Map<String, String> ask : HomeApi.newestFirst(s.store().records(c.user().id, "ask"))) {
					if (!ask.get("status").equals("2")) {
						asks.add(ask);
					}
				}
			}
			List<ChatListInfo> list = new ArrayList<ChatListInfo>();
			for (Map<String, String> ask : HomeApi.page(asks, String.valueOf(a[1]))) {
				Map<String, String> doctor = DoctorApi.doctor(c, ask.get("doctor_id"));
				DoctorInfo di = new DoctorInfo().setId(Integer.parseInt(ask.get("doctor_id"))).setName(ask.get("name"))
						.setDoctor_title(doctor == null ? "" : doctor.get("doctor_title")).setHospital_name(ask.get("hospital"))
						.setHead_portrait(ask.get("head_portrait"));
				list.add(new ChatListInfo().setAsk_id(Integer.parseInt(ask.get("ask_id"))).setContent(ask.get("content"))
						.setDinfo(di).setMessage_num(DoctorApi.chats(c, ask).size()));
			}
			return list;
		});
		s.typed("getMyDoctorList", a -> {
			BackendServer.Call c = call(s, a[0], "getMyDoctorList");
			List<DoctorInfo> list = new ArrayList<DoctorInfo>();
			for (Map<String, String> d : c.catalogue().rows("doctor", c)) {
				if (DoctorApi.relation(c, c.user().id, d.get("doctor_id")) != null) {
					list.add(new DoctorInfo().setId(Integer.parseInt(d.get("doctor_id"))).setName(d.get("name"))
							.setDoctor_title(d.get("doctor_title")).setHospital_name(d.get("hospital_name"))
							.setHead_portrait(d.get("head_portrait")));
				}
			}
			int page = (Integer) a[1], count = (Integer) a[2];
			return new ArrayList<DoctorInfo>(list.subList(Math.min(list.size(), (page - 1) * count), Math.min(list.size(), page * count)));
		});
		s.typed("getChatRecord", a -> {
			BackendServer.Call c = call(s, a[0], "getChatRecord");
			int msgId = (Integer) a[2];
			boolean after = (Integer) a[3] == 1;
			List<ChatInfo> list = new ArrayList<ChatInfo>();
			List<Map<String, String>> chats = DoctorApi.chats(c, ask(c, String.valueOf(a[1])));
			Collections.reverse(chats);
			for (Map<String, String> chat : chats) {
				int id = Integer.parseInt(chat.get("chat_id"));
				if (after ? id > msgId : id < msgId && list.size() < 10) {
					list.add(chatInfo(chat));
				}
			}
			return list;
		});
		s.typed("sendMessage", a -> {
			SengMsgInfo msg = (SengMsgInfo) a[1];
			Map<String, String> data = new HashMap<String, String>();
			data.put("ask_id", String.valueOf(msg.getAsk_id()));
			data.put("type", String.valueOf(msg.getType()));
			data.put("content", msg.isSetContent() ? msg.getContent() : "");
			Map<String, ByteBuffer> binary = new HashMap<String, ByteBuffer>();
			binary.put("data", msg.bufferForImage());
			ask(call(s, a[0], "sendMessage"), data.get("ask_id"));
			CommonStruct cs = DoctorApi.sendMessage(s.new Call(s.store().session((String) a[0]), "sendMessage", null,
					Collections.singletonList(data), Collections.singletonList(binary)));
			if (!cs.getCode().equals("0000")) {
				throw new AException(cs.getMessage());
			}
			return chatInfo(cs.getCommonMap());
		});

		// 健康方案：全部方案，带使用人数、评论数和本人是否在用
		s.typed("getHealthPlanList", a -> {
			BackendServer.Call c = call(s, a[0], "getHealthPlanList");
			List<HealthPlan> list = new ArrayList<HealthPlan>();
			synchronized (s.store()) {
				for (Map<String, String> plan : c.catalogue().rows("health_plan", c)) {
					int used = 0, mine = 0, comments = 0;
					for (Map<String, String> row : s.store().records(0, "health_plan_user")) {
						if (row.get("plan_id").equals(plan.get("plan_id"))) {
							used++;
							mine += row.get("user_id").equals(String.valueOf(c.session.mainId)) ? 1 : 0;
						}
					}
					for (Map<String, String> row : s.store().records(0, "health_plan_comment")) {
						comments += row.get("plan_id").equals(plan.get("plan_id")) ? 1 : 0;
					}
					list.add(new HealthPlan().setId(Integer.parseInt(plan.get("plan_id"))).setTitle(plan.get("title"))
							.setSummary(plan.get("summary")).setCover_image(plan.get("cover_image")).setUse_num(used)
							.setComment_num(comments).setIsUsed(mine));
				}
			}
			return list;
		});
		// 每日任务：type 0 添加一条，1 只取；都回答用户的全部任务
		s.typed("opreateDailyTask", a -> {
			Store.User u = user(s, (String) a[0]);
			List<String> list = new ArrayList<String>();
			synchronized (s.store()) {
				List<Map<String, String>> rows = s.store().records(u.id, "daily_task");
				if ((Integer) a[2] == 0) {
					rows.add(Collections.singletonMap("task", (String) a[1]));
				}
				for (Map<String, String> row : rows) {
					list.add(row.get("task"));
				}
			}
			return list;
		});
	}

	/** A typed call as a Call of the session's user, once the session is known to be logged in. */
	private static BackendServer.Call call(BackendServer s, Object session, String method) throws TException {
		user(s, (String) session);
		return s.new Call(s.store().session((String) session), method, null, null, null);
	}

	/** The user's consultation with this id (DoctorApi's); not found is this service's AException. */
	private static Map<String, String> ask(BackendServer.Call c, String askId) throws TException {
		try {
			return DoctorApi.ask(c, askId);
		} catch (com.belvetia.butler.bloodpressure.thrift.AException e) {
			throw new AException(e.getMessage());
		}
	}

	/** A consultation's message as the counseling room reads it. */
	private static ChatInfo chatInfo(Map<String, String> chat) {
		return new ChatInfo().setMsgId(Integer.parseInt(chat.get("chat_id"))).setBelong(Integer.parseInt(chat.get("belongTo")))
				.setType(Integer.parseInt(chat.get("type"))).setContent(chat.get("content"))
				.setSmall_img(chat.get("small_image")).setTime(Integer.parseInt(chat.get("time")));
	}

	/** Adds an entry (type 0) or gives a page of 20 (type 1) of the user's self-management records. */
	private static List<Map<String, String>> selfManagement(Store store, Store.User u, int type, String content, int page) {
		synchronized (store) {
			List<Map<String, String>> rows = store.records(u.id, "self_management");
			if (type == 0) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("content", content);
				row.put("time", String.valueOf(System.currentTimeMillis() / 1000));
				rows.add(row);
				return Collections.emptyList();
			}
			List<Map<String, String>> newest = HomeApi.newestFirst(rows);
			return new ArrayList<Map<String, String>>(newest.subList(Math.min(newest.size(), (page - 1) * 20), Math.min(newest.size(), page * 20)));
		}
	}

	/** The user logged in on this session. */
	private static Store.User user(BackendServer s, String session) throws SessionExpiredException, UserNotLoginException {
		Store.Session found = s.store().session(session);
		if (found == null) {
			throw new SessionExpiredException("会话已过期");
		}
		Store.User u = s.store().user(found.mainId);
		if (u == null) {
			throw new UserNotLoginException("用户未登录");
		}
		return u;
	}

	/** A time of a record in seconds; 0 where the record has none. */
	private static int seconds(String time) {
		return time == null || time.isEmpty() ? 0 : Integer.parseInt(time);
	}
}
