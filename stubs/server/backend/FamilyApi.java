/*
 * Stand-in for the app's backend (see BackendServer): relatives and the message centre. A user's
 * relatives are the logged-in user's records "family" ({family_id, nick}, as AccountApi's
 * switchLoginUser reads them); an invitation (applicationAddRelatives, by phone number or invite
 * code) is a friend request in the invitee's messages, which agreeAddFriendship answers by making
 * both relatives of each other. Messages are the user's records "system_message" and
 * "question_message" (read_status 0 unread, as HomeApi counts them). The family alerts a user
 * sets for a relative are the relative's records "alert", one per user who set them.
 */
package backend;

import backend.BackendServer.Call;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.Message;
import com.belvetia.bloodpressure.rpc.MessageType;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class FamilyApi {

	/** The alert switches of operateAlert: 血压预警, 脉压差预警, 周报, 月报 ("1" on, "0" off). */
	private static final String[] ALERTS = {"blood", "blood_distance", "report_week", "report_month"};

	public static void register(BackendServer s) {
		s.common("getMyFamily", c -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : c.store().records(c.mainUser().id, "family")) {
				Store.User u = c.store().user(Integer.parseInt(row.get("family_id")));
				Map<String, String> m = new HashMap<String, String>();
				m.put("family_id", row.get("family_id"));
				m.put("pet_name", name(row.get("nick"), u));
				m.put("head_portrait", u.info.get("head_portrait"));
				rows.add(m);
			}
			return BackendServer.ok(null, rows);
		});
		s.common("applicationAddRelatives", FamilyApi::applicationAddRelatives);
		s.common("deleteRelatives", c -> {
			Store.User main = c.mainUser();
			String id = c.arg("family_id");
			c.store().records(main.id, "family").remove(family(c.store(), main.id, id));
			c.store().records(Integer.parseInt(id), "family").remove(family(c.store(), Integer.parseInt(id), String.valueOf(main.id)));
			return BackendServer.ok(null, null);
		});
		s.common("setRelativesPetName", c -> {
			Map<String, String> row = family(c.store(), c.mainUser().id, c.arg("family_id"));
			if (row == null) {
				return BackendServer.fail("不是您的亲人");
			}
			row.put("nick", c.arg("pet_name"));
			return BackendServer.ok(null, null);
		});
		// type 4 读取，3 保存；设置的是当前切换到的亲人，由登录的用户设置
		s.common("operateAlert", c -> {
			List<Map<String, String>> alerts = c.store().records(c.user().id, "alert");
			String by = String.valueOf(c.mainUser().id);
			Map<String, String> row = null;
			for (Map<String, String> a : alerts) {
				row = by.equals(a.get("main_userId")) ? a : row;
			}
			if (row == null) {
				row = new HashMap<String, String>();
				row.put("main_userId", by);
				for (String key : ALERTS) {
					row.put(key, "0");
				}
				alerts.add(row);
			}
			if (c.arg("type").equals("3")) {
				for (String key : ALERTS) {
					row.put(key, c.arg(key));
				}
			}
			return BackendServer.ok(row, null);
		});

		s.typed("getMessage", a -> getMessage(s.store(), (String) a[0], (Integer) a[1]));
		s.typed("updateMessageStatus", a -> {
			String id = String.valueOf(a[1]);
			for (Map<String, String> m : messages(s.store(), user(s.store(), (String) a[0]))) {
				if (id.equals(m.get("id"))) {
					m.put("read_status", "1");
				}
			}
			return null;
		});
		s.typed("agreeAddFriendship", a -> {
			Store.User u = user(s.store(), (String) a[0]);
			String from = String.valueOf(a[1]);
			boolean asked = false;
			for (Map<String, String> m : messages(s.store(), u)) {
				asked |= String.valueOf(MessageType.FRIEND_REQUEST.getValue()).equals(m.get("cate"))
						&& from.equals(m.get("question_id"));
			}
			if (!asked) {
				throw new AException("没有该用户的邀请");
			}
			addFamily(s.store(), u.id, from);
			addFamily(s.store(), Integer.parseInt(from), String.valueOf(u.id));
			return null;
		});
	}

	/** user_acct: the invitee's phone number or invite code; the invitee gets a friend request */
	private static CommonStruct applicationAddRelatives(Call c) throws TException {
		Store.User main = c.mainUser();
		String acct = c.arg("user_acct");
		Store.User u = c.store().findUser("phone_number", acct);
		if (u == null) {
			u = c.store().findUser("invite_code", acct.toUpperCase());
		}
		if (u == null) {
			return BackendServer.fail("该用户不存在");
		}
		if (u == main) {
			return BackendServer.fail("不能邀请自己");
		}
		if (family(c.store(), main.id, String.valueOf(u.id)) != null) {
			return BackendServer.fail("对方已经是您的亲人");
		}
		Map<String, String> m = new HashMap<String, String>();
		m.put("id", String.valueOf(c.store().nextId("message")));
		m.put("cate", String.valueOf(MessageType.FRIEND_REQUEST.getValue()));
		m.put("title", "亲人邀请");
		m.put("summary", name(null, main) + "邀请您成为亲人");
		m.put("content", "");
		m.put("url", "");
		m.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("question_id", String.valueOf(main.id));
		m.put("read_status", "0");
		synchronized (c.store()) {
			c.store().records(u.id, "system_message").add(m);
		}
		return BackendServer.ok(null, null);
	}

	/** A page (10) of the user's messages, newest first; visible 2 once read */
	private static List<Message> getMessage(Store store, String session, int page) throws TException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(messages(store, user(store, session)));
		List<Message> list = new ArrayList<Message>();
		for (Map<String, String> m : HomeApi.page(HomeApi.newestFirst(rows), String.valueOf(page))) {
			list.add(new Message().setMessageId(Integer.parseInt(m.get("id")))
					.setCate(MessageType.findByValue(Integer.parseInt(m.get("cate")))).setTitle(m.get("title"))
					.setSummary(m.get("summary")).setContent(m.get("content")).setUrl(m.get("url"))
					.setImage_big(m.getOrDefault("image_big", "")).setTime_n(Integer.parseInt(m.get("time")))
					.setQuestion_id(Integer.parseInt(m.getOrDefault("question_id", "0")))
					.setVisible(m.get("read_status").equals("1") ? 2 : 1));
		}
		return list;
	}

	private static List<Map<String, String>> messages(Store store, Store.User u) {
		List<Map<String, String>> all = new ArrayList<Map<String, String>>(store.records(u.id, "system_message"));
		all.addAll(store.records(u.id, "question_message"));
		return all;
	}

	/** The logged-in user of a session of the typed services. */
	private static Store.User user(Store store, String session) throws TException {
		Store.Session s = store.session(session);
		if (s == null) {
			throw new SessionExpiredException("会话已过期");
		}
		Store.User u = store.user(s.mainId);
		if (u == null) {
			throw new UserNotLoginException("用户未登录");
		}
		return u;
	}

	private static Map<String, String> family(Store store, int userId, String familyId) {
		for (Map<String, String> row : store.records(userId, "family")) {
			if (familyId.equals(row.get("family_id"))) {
				return row;
			}
		}
		return null;
	}

	private static void addFamily(Store store, int userId, String familyId) {
		if (family(store, userId, familyId) == null) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("family_id", familyId);
			row.put("nick", "");
			store.records(userId, "family").add(row);
		}
	}

	/** The name a relative shows under: the nickname given, else the own name, else the phone number. */
	private static String name(String nick, Store.User u) {
		if (nick != null && !nick.isEmpty()) {
			return nick;
		}
		String name = u.info.get("pet_name");
		return name.isEmpty() ? u.info.get("phone_number") : name;
	}
}
