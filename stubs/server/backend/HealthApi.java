/*
 * Stand-in for the app's backend (see BackendServer): health management. The user's reminders
 * (measuring and drug), medication records, medical cases and daily steps are the user's records
 * in the Store (kinds "remind", "medicine_record", "case", "case_image", "step", and
 * "medicine_feedback" for the drugs users miss); collects are kind "collect" ({data_id, type}, as
 * HomeApi reads them). The drug catalogue comes from catalogue.json ("medicine_sub_cate",
 * "medicine"); each drug's detail page is made from its row, and the comments on the drugs are
 * kept for everybody under user 0 (kind "medicine_comment"). The health plans come from
 * catalogue.json ("health_plan", "health_plan_image"); who uses them and the comments on them are
 * kept under user 0 too (kinds "health_plan_user", "health_plan_comment").
 */
package backend;

import backend.BackendServer.Call;

import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;

public class HealthApi {

	/** The keys of a reminder the app sets and changes. */
	private static final String[] REMIND = {"title", "content", "repeat", "isRemind", "remind_time", "begin_time",
			"type", "repeat_type", "remind_type", "remark"};
	/** The keys of a medication record the app sets and changes. */
	private static final String[] RECORD = {"name", "pinlv", "jiliang", "remark", "medicine_time", "alarm_flag",
			"alarm_id", "begin_time", "end_time"};
	/** The keys of a day's steps the app uploads. */
	private static final String[] STEP = {"time", "count", "target_step", "distance", "calorie"};

	public static void register(BackendServer s) {
		// 提醒：type 1 测量提醒，0 用药提醒（两种一起返回，由客户端按type取）
		s.common("getRemind", c -> BackendServer.ok(null, c.store().records(c.user().id, "remind")));
		s.common("setRemind", c -> {
			Map<String, String> row = new HashMap<String, String>();
			row.put("remind_id", String.valueOf(c.store().nextId("remind")));
			add(c, "remind", set(row, c, REMIND));
			return BackendServer.ok(row, null);
		});
		s.common("modifyRemind", c -> {
			set(find(c, "remind", "remind_id", c.arg("remind_id")), c, REMIND);
			return BackendServer.ok(null, null);
		});
		s.common("deleteRemind", c -> {
			c.store().records(c.user().id, "remind").remove(find(c, "remind", "remind_id", c.arg("remind_id")));
			return BackendServer.ok(null, null);
		});

		// 用药记录：正在用的（未结束）和历史的，新的在前，分页
		s.common("getCurrentMedicineRecord", c -> BackendServer.ok(null, HomeApi.page(records(c, true), c.arg("page"))));
		s.common("getHistoryMedicineRecord", c -> BackendServer.ok(null, HomeApi.page(records(c, false), c.arg("page"))));
		s.common("addMedicineRecord", c -> {
			Map<String, String> row = new HashMap<String, String>();
			row.put("id", String.valueOf(c.store().nextId("medicine_record")));
			row.put("is_using", "1");
			add(c, "medicine_record", set(row, c, RECORD));
			return BackendServer.ok(row, null);
		});
		// is_using 0：结束用药方案，结束时间为现在（已过的结束时间不变）
		s.common("modifyMedicineRecord", HealthApi::modifyMedicineRecord);
		s.common("deleteMedicineRecord", c -> {
			c.store().records(c.user().id, "medicine_record").remove(find(c, "medicine_record", "id", c.arg("id")));
			return BackendServer.ok(null, null);
		});

		// 药品库：大类（cate_name，不给时全部）下的药品分类、分类下的药品、搜索、规格、详情
		s.common("getMedicineSubCate", c -> {
			String cate = c.args.get("cate_name");
			return BackendServer.ok(null, cate == null ? c.catalogue().rows("medicine_sub_cate", c)
					: c.catalogue().rows("medicine_sub_cate", "cate_name", cate, c));
		});
		Map<String, String> pages = new HashMap<String, String>();
		s.common("getMedicineInfo", c -> BackendServer.ok(null,
				medicines(c, pages, c.catalogue().rows("medicine", "sub_cate_id", c.arg("sub_cate_id"), c))));
		// 关键字在药名或其分类名中
		s.common("searchMedicine", c -> {
			String keyword = c.arg("keyword");
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : c.catalogue().rows("medicine", c)) {
				if (row.get("name").contains(keyword) || subCate(c, row).contains(keyword)) {
					found.add(row);
				}
			}
			return BackendServer.ok(null, medicines(c, pages, found));
		});
		s.common("getMedicineSpec", c -> {
			List<Map<String, String>> specs = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : c.catalogue().rows("medicine", "sub_cate_id", c.arg("sub_cate_id"), c)) {
				Map<String, String> spec = new HashMap<String, String>();
				spec.put("medicine_name", row.get("name"));
				spec.put("medicine_spec", row.get("spec"));
				specs.add(spec);
			}
			return BackendServer.ok(null, specs);
		});
		s.common("getMedicineById", c -> {
			List<Map<String, String>> rows = c.catalogue().rows("medicine", "id", c.arg("medicine_id"), c);
			if (rows.isEmpty()) {
				throw new AException("没有这种药品");
			}
			return BackendServer.ok(medicines(c, pages, rows).get(0), null);
		});
		s.common("medicineFeedback", c -> {
			Map<String, String> row = new HashMap<String, String>();
			row.put("medicine_name", c.arg("medicine_name"));
			row.put("time", now());
			add(c, "medicine_feedback", row);
			BackendServer.log("user " + c.user().id + " misses the drug " + row.get("medicine_name"));
			return BackendServer.ok(null, null);
		});
		// 药品评论：新的在前，分页
		s.common("getMedicineComment", c -> {
			String id = c.arg("medicine_id");
			List<Map<String, String>> comments = filter(c, c.store().records(0, "medicine_comment"),
					row -> id.equals(row.get("medicine_id")));
			Collections.reverse(comments);
			return BackendServer.ok(null, HomeApi.page(comments, c.arg("page")));
		});
		s.common("commentMedicine", c -> {
			Map<String, String> row = new HashMap<String, String>();
			row.put("medicine_id", c.arg("medicine_id"));
			row.put("content", c.arg("content"));
			row.put("user_id", String.valueOf(c.user().id));
			row.put("time", now());
			synchronized (c.store()) {
				c.store().records(0, "medicine_comment").add(row);
			}
			return BackendServer.ok(null, null);
		});

		// 收藏：type 2 健康知识，9 药品……
		s.common("collectContent", c -> {
			if (collect(c) == null) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("data_id", c.arg("data_id"));
				row.put("type", c.arg("type"));
				row.put("time", now());
				add(c, "collect", row);
			}
			return BackendServer.ok(null, null);
		});
		s.common("cancelCollect", c -> {
			c.store().records(c.user().id, "collect").remove(collect(c));
			return BackendServer.ok(null, null);
		});

		// 病历：type 1 处方，2 化验单，3 其他；tflag 为病历的序号，客户端取比它新的
		s.upload("addCase", HealthApi::addCase);
		s.mult("getCase", c -> {
			int tflag = Integer.parseInt(c.arg("tflag"));
			List<CommonStruct> cases = new ArrayList<CommonStruct>();
			for (Map<String, String> row : filter(c, c.store().records(c.user().id, "case"),
					row -> Integer.parseInt(row.get("tflag")) > tflag)) {
				List<Map<String, String>> images = new ArrayList<Map<String, String>>();
				for (Map<String, String> image : images(c, row.get("case_id"))) {
					Map<String, String> urls = new HashMap<String, String>();
					urls.put("big_image", c.url(image.get("big_image")));
					urls.put("small_image", c.url(image.get("small_image")));
					images.add(urls);
				}
				cases.add(BackendServer.ok(row, images));
			}
			return cases;
		});
		// the app calls it with the trailing space
		s.common("deleteCase ", c -> {
			Map<String, String> row = find(c, "case", "case_id", c.arg("case_id"));
			synchronized (c.store()) {
				c.store().records(c.user().id, "case").remove(row);
				c.store().records(c.user().id, "case_image").removeAll(images(c, row.get("case_id")));
			}
			return BackendServer.ok(null, null);
		});

		// 健康方案（更多页面：1 自我管理，2 降压操，3 计步，4 饮食）：谁在用、评论和评分，为所有用户记在用户0下
		s.common("getHealthPlan", c -> {
			List<Map<String, String>> plans = c.catalogue().rows("health_plan", "plan_id", c.arg("plan_id"), c);
			if (plans.isEmpty()) {
				throw new AException("没有这个方案");
			}
			Map<String, String> plan = plans.get(0);
			String id = plan.get("plan_id");
			List<Map<String, String>> users = filter(c, c.store().records(0, "health_plan_user"), row -> id.equals(row.get("plan_id")));
			List<Map<String, String>> comments = filter(c, c.store().records(0, "health_plan_comment"), row -> id.equals(row.get("plan_id")));
			plan.put("use_num", String.valueOf(users.size()));
			plan.put("comment_num", String.valueOf(comments.size()));
			int ranks = 0;
			for (Map<String, String> comment : comments) {
				ranks += Integer.parseInt(comment.get("rank"));
			}
			plan.put("rank", comments.isEmpty() ? "" : String.valueOf((float) ranks / comments.size()));
			plan.put("using", filter(c, users, row -> row.get("user_id").equals(String.valueOf(c.session.mainId))).isEmpty() ? "0" : "1");
			return BackendServer.ok(plan, c.catalogue().rows("health_plan_image", "plan_id", id, c));
		});
		s.common("getHealthPlanComment", c -> {
			String id = c.arg("plan_id");
			List<Map<String, String>> comments = filter(c, c.store().records(0, "health_plan_comment"), row -> id.equals(row.get("plan_id")));
			Collections.reverse(comments);
			return BackendServer.ok(null, comments);
		});
		// type 1 使用方案，0 停止使用
		s.typed("useHealthPlan", a -> {
			Store.User u = user(s.store(), (String) a[0]);
			String id = String.valueOf(a[1]);
			synchronized (s.store()) {
				List<Map<String, String>> users = s.store().records(0, "health_plan_user");
				users.removeIf(row -> id.equals(row.get("plan_id")) && row.get("user_id").equals(String.valueOf(u.id)));
				if ((Integer) a[2] == 1) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("plan_id", id);
					row.put("user_id", String.valueOf(u.id));
					users.add(row);
				}
			}
			return null;
		});
		s.typed("commentHealthPlan", a -> {
			Store.User u = user(s.store(), (String) a[0]);
			Map<String, String> row = new HashMap<String, String>();
			row.put("comment_id", String.valueOf(s.store().nextId("health_plan_comment")));
			row.put("plan_id", String.valueOf(a[1]));
			row.put("pet_name", u.info.get("pet_name"));
			row.put("content", (String) a[2]);
			row.put("rank", String.valueOf(a[3]));
			row.put("time", now());
			synchronized (s.store()) {
				s.store().records(0, "health_plan_comment").add(row);
			}
			return new RetMsg(0, "评论成功");
		});

		// 计步：每天一条（time 为当天12:00的秒数），上传时同一天的覆盖
		s.common("uploadStep", c -> {
			Map<String, String> row;
			try {
				row = find(c, "step", "time", c.arg("time"));
			} catch (AException e) {
				row = new HashMap<String, String>();
				row.put("step_id", String.valueOf(c.store().nextId("step")));
				row.put("user_id", String.valueOf(c.user().id));
				add(c, "step", row);
			}
			set(row, c, STEP);
			return BackendServer.ok(row, null);
		});
		// 客户端已有step_id在minId..maxId之间的，只给其余的
		s.common("getStep", c -> {
			int min = Integer.parseInt(c.arg("minId"));
			int max = Integer.parseInt(c.arg("maxId"));
			return BackendServer.ok(null, filter(c, c.store().records(c.user().id, "step"), row -> {
				int id = Integer.parseInt(row.get("step_id"));
				return id < min || id > max;
			}));
		});
	}

	/** The logged-in user of a session of the typed services. */
	private static Store.User user(Store store, String session) throws TException {
		Store.Session s = store.session(session);
		if (s == null) {
			throw new com.belvetia.bloodpressure.rpc.SessionExpiredException("会话已过期");
		}
		Store.User u = store.user(s.mainId);
		if (u == null) {
			throw new com.belvetia.bloodpressure.rpc.UserNotLoginException("用户未登录");
		}
		return u;
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Copies the given keys of the call's arguments into the row. */
	private static Map<String, String> set(Map<String, String> row, Call c, String[] keys) {
		synchronized (c.store()) {
			for (String key : keys) {
				if (c.args.containsKey(key)) {
					row.put(key, c.args.get(key));
				}
			}
		}
		return row;
	}

	private static void add(Call c, String kind, Map<String, String> row) throws TException {
		synchronized (c.store()) {
			c.store().records(c.user().id, kind).add(row);
		}
	}

	/** The user's record of this kind whose key has this value. */
	private static Map<String, String> find(Call c, String kind, String key, String value) throws TException {
		List<Map<String, String>> rows = filter(c, c.store().records(c.user().id, kind), row -> value.equals(row.get(key)));
		if (rows.isEmpty()) {
			throw new AException("没有这条记录");
		}
		return rows.get(0);
	}

	private static List<Map<String, String>> filter(Call c, List<Map<String, String>> rows, Predicate<Map<String, String>> test) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (c.store()) {
			for (Map<String, String> row : rows) {
				if (test.test(row)) {
					found.add(row);
				}
			}
		}
		return found;
	}

	/** The user's medication records in use (not ended, not past their end) or not, newest first. */
	private static List<Map<String, String>> records(Call c, boolean current) throws TException {
		long now = System.currentTimeMillis() / 1000;
		List<Map<String, String>> rows = filter(c, c.store().records(c.user().id, "medicine_record"), row -> {
			String end = row.getOrDefault("end_time", "");
			return current == ("1".equals(row.get("is_using")) && (end.isEmpty() || Long.parseLong(end) >= now));
		});
		Collections.reverse(rows);
		return rows;
	}

	private static CommonStruct modifyMedicineRecord(Call c) throws TException {
		Map<String, String> row = set(find(c, "medicine_record", "id", c.arg("id")), c, RECORD);
		if ("0".equals(c.args.get("is_using"))) {
			synchronized (c.store()) {
				row.put("is_using", "0");
				String end = row.getOrDefault("end_time", "");
				if (end.isEmpty() || Long.parseLong(end) > Long.parseLong(now())) {
					row.put("end_time", now());
				}
			}
		}
		return BackendServer.ok(null, null);
	}

	/** The name of the drug's sub-category. */
	private static String subCate(Call c, Map<String, String> medicine) {
		List<Map<String, String>> subs = c.catalogue().rows("medicine_sub_cate", "sub_cate_id", medicine.get("sub_cate_id"), c);
		return subs.isEmpty() ? "" : subs.get(0).get("sub_cate_name");
	}

	/** The drugs as the app reads them: with the address of their detail page and isCollected (type 9). */
	private static List<Map<String, String>> medicines(Call c, Map<String, String> pages, List<Map<String, String>> rows) {
		List<Map<String, String>> collects = c.store().records(c.session.userId, "collect");
		for (Map<String, String> row : rows) {
			String path;
			synchronized (pages) {
				path = pages.computeIfAbsent(row.get("id"), id -> c.store().putFile(page(row), "html"));
			}
			row.put("url", c.url(path));
			row.put("isCollected", filter(c, collects,
					collect -> "9".equals(collect.get("type")) && row.get("id").equals(collect.get("data_id"))).isEmpty() ? "0" : "1");
		}
		return rows;
	}

	/** A drug's detail page. */
	private static byte[] page(Map<String, String> row) {
		return ("<html><head><meta charset=\"utf-8\"><title>" + row.get("name") + "</title></head><body>"
				+ "<h3>" + row.get("name") + "</h3><p>规格：" + row.get("spec") + "</p><p>生产厂家：" + row.get("producers")
				+ "</p><p>参考价格：" + row.get("price") + "元</p><p>" + row.get("summary") + "</p><p>药师点评："
				+ row.get("pharmacist_evaluation") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** The user's collect of data_id and type of the call, or null. */
	private static Map<String, String> collect(Call c) throws TException {
		String id = c.arg("data_id"), type = c.arg("type");
		List<Map<String, String>> rows = filter(c, c.store().records(c.user().id, "collect"),
				row -> id.equals(row.get("data_id")) && type.equals(row.get("type")));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** dataList [{type, time, remark}], binaryList [{image: 图片}...]; answers case_id and the first picture's address */
	private static CommonStruct addCase(Call c) throws TException {
		if (c.dataList.isEmpty() || c.binaryList.isEmpty()) {
			throw new AException("病历没有图片");
		}
		Map<String, String> data = c.dataList.get(0);
		Map<String, String> row = new HashMap<String, String>();
		String id = String.valueOf(c.store().nextId("case"));
		row.put("case_id", id);
		row.put("tflag", id);
		row.put("type", data.get("type"));
		row.put("time", data.get("time"));
		row.put("remark", data.get("remark"));
		add(c, "case", row);
		for (Map<String, ByteBuffer> binary : c.binaryList) {
			String path = c.store().putFile(TBaseHelper.byteBufferToByteArray(binary.get("image")), "jpg");
			Map<String, String> image = new HashMap<String, String>();
			image.put("case_id", id);
			image.put("big_image", path);
			image.put("small_image", path);
			add(c, "case_image", image);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("case_id", id);
		map.put("url", c.url(images(c, id).get(0).get("big_image")));
		return BackendServer.ok(map, null);
	}

	private static List<Map<String, String>> images(Call c, String caseId) throws TException {
		return filter(c, c.store().records(c.user().id, "case_image"), row -> caseId.equals(row.get("case_id")));
	}
}
