/*
 * Stand-in for the app's backend (see BackendServer): the Personal tab — the points tasks and the
 * points they earn, invite codes, the wallet's records, the Alipay account, the Duiba points-mall
 * login, the collection and the feedback.
 * The tasks come from catalogue.json ("jifen_task": type 0 每日任务, 1 新手任务); whether a user has
 * done one is read from what the user did (readings, topics and replies, collects, the profile, invite
 * codes), and each task done earns its points once (a daily task once a day): the user's records
 * "points_record" ({task_id, day, content, points, time}), added to the user's points. Invite codes:
 * records "inviter" and "invitee" ({user_id, time}). The wallet's records are the user's records
 * "wallet" (keys of the app's Fanxian); the red envelopes the user opened (records "hongbao", state 2)
 * come into it as 红包奖励 and add their value to the balance. Collects are the records "collect" that
 * collectContent writes ({data_id, type, time}); health knowledge (type 2) and drugs (type 9) are
 * shown from the catalogue. Feedback: records "feedback"; the replies are written by the operators.
 */
package backend;

import backend.BackendServer.Call;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class PersonalApi {

	/** 红包 type: 1 测量，2 社区，3 问答，4 购物，5 应用 (as KnowledgeApi keeps them) */
	private static final String[] HONGBAO = {"", "测量红包", "社区红包", "问答红包", "购物红包", "应用红包"};

	public static void register(BackendServer s) {
		// status 1: 已完成（每日任务为今天已完成）
		s.common("getTaskList", c -> {
			Store.User u = c.mainUser();
			settle(c, u);
			String today = day(now());
			List<Map<String, String>> tasks = c.catalogue().rows("jifen_task", c);
			for (Map<String, String> t : tasks) {
				boolean done = false;
				for (long time : actions(c, u, t.get("task_id"))) {
					done |= "1".equals(t.get("type")) || today.equals(day(time));
				}
				t.put("status", done ? "1" : "0");
			}
			return BackendServer.ok(null, tasks);
		});
		s.common("getPointsRecord", c -> {
			Store.User u = c.mainUser();
			settle(c, u);
			return BackendServer.ok(null, HomeApi.page(newest(c, c.store().records(u.id, "points_record")), c.arg("page")));
		});
		s.common("setInviteCode", PersonalApi::setInviteCode);
		s.common("getWalletRecord", c -> {
			Store.User u = c.mainUser();
			settle(c, u);
			return BackendServer.ok(null, HomeApi.page(newest(c, c.store().records(u.id, "wallet")), c.arg("page")));
		});
		// 兑吧积分商城（提现）的免登录地址：用户与其积分
		s.common("getDuibaSignUrl", c -> {
			Store.User u = c.mainUser();
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", c.url("/duiba/autoLogin?uid=" + u.id + "&credits=" + u.info.get("points")));
			return BackendServer.ok(map, null);
		});
		s.common("bindAlipayAccount", c -> {
			c.mainUser().info.put("account_no", c.arg("account_no"));
			return BackendServer.ok(null, null);
		});
		s.common("getCollect", PersonalApi::getCollect);
		// id_flag: 只取比它新的反馈
		s.common("getFeedback", c -> {
			long after = Long.parseLong(c.arg("id_flag"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> f : newest(c, c.store().records(c.mainUser().id, "feedback"))) {
				if (Long.parseLong(f.get("feedback_id")) > after) {
					rows.add(f);
				}
			}
			return BackendServer.ok(null, rows);
		});
		s.common("feedback", c -> {
			Map<String, String> f = new HashMap<String, String>();
			f.put("feedback_id", String.valueOf(c.store().nextId("feedback")));
			f.put("feedback", c.arg("content"));
			f.put("feedback_time", String.valueOf(now()));
			f.put("reply", "");
			f.put("reply_time", "");
			add(c, c.mainUser().id, "feedback", f);
			return BackendServer.ok(null, null);
		});
	}

	/** 填写别人的邀请码：只能填一次，不能填自己的 */
	private static CommonStruct setInviteCode(Call c) throws TException {
		Store.User u = c.mainUser();
		Store.User inviter = c.store().findUser("invite_code", c.arg("invite_code"));
		if (inviter == null) {
			throw new AException("邀请码不存在");
		}
		if (inviter.id == u.id) {
			throw new AException("不能填写自己的邀请码");
		}
		if (!c.store().records(u.id, "inviter").isEmpty()) {
			throw new AException("您已经填写过邀请码");
		}
		add(c, u.id, "inviter", row("user_id", String.valueOf(inviter.id)));
		add(c, inviter.id, "invitee", row("user_id", String.valueOf(u.id)));
		settle(c, u);
		settle(c, inviter);
		return BackendServer.ok(null, null);
	}

	/** The user's collects, newest first, as the app shows them. */
	private static CommonStruct getCollect(Call c) throws TException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> collect : newest(c, c.store().records(c.user().id, "collect"))) {
			Map<String, String> ci = new HashMap<String, String>(collect);
			String id = collect.get("data_id");
			ci.put("args_id", id);
			if ("2".equals(collect.get("type"))) {
				for (Map<String, String> hk : c.catalogue().rows("health_knowledge", "data_id", id, c)) {
					ci.put("title", hk.get("title"));
					ci.put("content", hk.get("content"));
					ci.put("image_url", hk.get("small_image"));
					ci.put("share_url", hk.get("share_url"));
				}
			} else if ("9".equals(collect.get("type"))) {
				for (Map<String, String> m : c.catalogue().rows("medicine", "id", id, c)) {
					ci.put("title", m.get("name"));
					ci.put("content", m.get("summary"));
					ci.put("image_url", m.get("img_url"));
				}
			}
			rows.add(ci);
		}
		return BackendServer.ok(null, HomeApi.page(rows, c.arg("page")));
	}

	/**
	 * Gives the user the points of each task done and not yet paid (a daily task once a day), and
	 * puts the red envelopes opened and not yet in the wallet into it.
	 */
	static void settle(Call c, Store.User u) throws TException {
		synchronized (c.store()) {
			List<Map<String, String>> paid = c.store().records(u.id, "points_record");
			for (Map<String, String> t : c.catalogue().rows("jifen_task", c)) {
				for (long time : actions(c, u, t.get("task_id"))) {
					String day = "1".equals(t.get("type")) ? "" : day(time);
					boolean done = false;
					for (Map<String, String> p : paid) {
						done |= t.get("task_id").equals(p.get("task_id")) && day.equals(p.get("day"));
					}
					int points = Integer.parseInt(t.get("points"));
					if (!done && points > 0) {
						paid.add(row("task_id", t.get("task_id"), "day", day, "content", t.get("name"), "points", "+" + points));
						u.info.put("points", String.valueOf(Integer.parseInt(u.info.get("points")) + points));
					}
				}
			}
			List<Map<String, String>> wallet = c.store().records(u.id, "wallet");
			for (Map<String, String> h : c.store().records(u.id, "hongbao")) {
				boolean in = false;
				for (Map<String, String> w : wallet) {
					in |= h.get("id").equals(w.get("hongbao_id"));
				}
				if (!in && "2".equals(h.get("state"))) {
					Map<String, String> w = row("id", String.valueOf(c.store().nextId("wallet")), "hongbao_id", h.get("id"),
							"cate", "4", "amount", h.get("value"), "content", HONGBAO[Integer.parseInt(h.get("type"))], "status", "1");
					w.put("time", h.get("time"));
					wallet.add(w);
					u.info.put("amount", String.format("%.2f", Double.parseDouble(u.info.get("amount")) + Double.parseDouble(h.get("value"))));
				}
			}
		}
	}

	/** The times (seconds) of what the user did that does the task; empty when the user has not done it. */
	private static List<Long> actions(Call c, Store.User u, String taskId) {
		List<Long> times = new ArrayList<Long>();
		String me = String.valueOf(u.id);
		synchronized (c.store()) {
			switch (taskId) {
			case "7": // 收藏健康知识
				for (Map<String, String> r : c.store().records(u.id, "collect")) {
					if ("2".equals(r.get("type"))) {
						times.add(Long.parseLong(r.get("time")));
					}
				}
				break;
			case "8": // 测量血压
				for (Map<String, String> r : c.store().records(u.id, "reading")) {
					times.add(Long.parseLong(r.get("time")));
				}
				break;
			case "9": // 完善个人资料
				if (!u.info.get("pet_name").isEmpty() && !u.info.get("height").isEmpty() && !u.info.get("weight").isEmpty()) {
					times.add(now());
				}
				break;
			case "28": // 发表话题
			case "29": // 回复话题
				for (Map<String, String> r : c.store().records(0, taskId.equals("28") ? "question" : "answer")) {
					if (me.equals(r.get("user_id"))) {
						times.add(Long.parseLong(r.get("time")));
					}
				}
				break;
			case "30": // 邀请好友
			case "31": // 填写邀请码
				for (Map<String, String> r : c.store().records(u.id, taskId.equals("30") ? "invitee" : "inviter")) {
					times.add(Long.parseLong(r.get("time")));
				}
				break;
			default:
				break;
			}
		}
		return times;
	}

	/** A copy of the records, newest first (as they were added). */
	private static List<Map<String, String>> newest(Call c, List<Map<String, String>> records) {
		List<Map<String, String>> rows;
		synchronized (c.store()) {
			rows = new ArrayList<Map<String, String>>(records);
		}
		Collections.reverse(rows);
		return rows;
	}

	private static void add(Call c, int user, String kind, Map<String, String> row) {
		synchronized (c.store()) {
			c.store().records(user, kind).add(row);
		}
	}

	/** A record of these keys and values, made now. */
	private static Map<String, String> row(String... keyValues) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("time", String.valueOf(now()));
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	private static String day(long second) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(second * 1000));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
