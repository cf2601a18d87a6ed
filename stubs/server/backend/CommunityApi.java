/*
 * Stand-in for the community part of the app's backend (see BackendServer): topics with their
 * pictures, replies and replies to replies, the lists of them (new, hot, pinned, by user, by
 * keyword, a user's replies), sharing into the community, and the chat groups (list, members,
 * join, leave, delete, create, the points a second group costs).
 * Topics, replies and groups belong to the whole community, so they are kept as the records of
 * user 0 ("question", "question_image", "answer", "write_back", "group", "group_member"); the
 * pinned topics and the hot search words are the operators' own content, from the catalogue
 * ("community_top", "community_keyword"). Times are seconds; lists come 10 to a page.
 */
package backend;

import backend.BackendServer.Call;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;

public class CommunityApi {

	private static final int PAGE = 10;
	/** The community's own records are kept under this user id. */
	private static final int BOARD = 0;
	/** The points a group costs once the free first one is made. */
	private static final int GROUP_POINTS = 1000;
	/** The side of a topic picture's small copy, in pixels. */
	private static final int SMALL = 200;

	public static void register(BackendServer s) {
		// type 3 最新（按发布先后），4 最热（按回复数）
		s.mult("getQuestion", c -> topics(c, q -> true, "4".equals(c.arg("type"))));
		s.mult("getQuestionByUserId", c -> {
			String user = c.arg("user_id");
			return topics(c, q -> user.equals(q.get("user_id")), false);
		});
		s.mult("searchQuestion", c -> {
			String keyword = c.arg("keyword");
			return topics(c, q -> q.get("question").contains(keyword) || q.get("button_name").contains(keyword)
					|| keyword.equals(q.get("sign")), false);
		});
		s.mult("getTopQuestion", c -> {
			List<CommonStruct> list = new ArrayList<CommonStruct>();
			for (Map<String, String> q : c.catalogue().rows("community_top", c)) {
				list.add(topic(c, q));
			}
			return list;
		});
		s.common("getQuestionById", c -> {
			Map<String, String> q = question(c, c.arg("question_id"));
			return q == null ? BackendServer.fail("话题不存在或已删除") : topic(c, q);
		});
		s.mult("getHotKeyword", c -> {
			Map<String, List<Map<String, String>>> cates = new LinkedHashMap<String, List<Map<String, String>>>();
			for (Map<String, String> row : c.catalogue().rows("community_keyword", c)) {
				cates.computeIfAbsent(row.get("cate"), k -> new ArrayList<Map<String, String>>()).add(row);
			}
			List<CommonStruct> list = new ArrayList<CommonStruct>();
			for (Map.Entry<String, List<Map<String, String>>> e : cates.entrySet()) {
				list.add(BackendServer.ok(Map.of("cate", e.getKey()), e.getValue()));
			}
			return list;
		});
		s.upload("raiseQuestion", CommunityApi::raiseQuestion);
		s.common("shareToCommunity", c -> {
			Map<String, String> q = newTopic(c, c.args.get("content"), "");
			q.put("skip_type", c.arg("type"));
			q.put("button_name", c.args.getOrDefault("title", ""));
			q.put("icon_url", c.args.getOrDefault("icon_url", ""));
			q.put("link_url", c.args.getOrDefault("link_url", ""));
			return BackendServer.ok(Map.of("id", q.get("id")), null);
		});
		s.common("deleteQuestion", CommunityApi::deleteQuestion);
		s.mult("getReply", CommunityApi::getReply);
		s.common("replyContent", CommunityApi::replyContent);
		s.common("getRepliedQuestion", CommunityApi::getRepliedQuestion);

		s.common("getChatGroup", CommunityApi::getChatGroup);
		s.common("isChatGroupUser", c -> BackendServer.ok(Map.of("isChatGroupUser",
				member(c, c.arg("group_id"), c.arg("user_id")) == null ? "0" : "1"), null));
		s.common("getChatGroupUser", c -> {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : members(c, c.arg("id"))) {
				Store.User u = c.store().findUser("easemob_id", m.get("easemob_id"));
				list.add(Map.of("easemob_user_id", m.get("easemob_id"), "pet_name", u.info.get("pet_name"),
						"head_portrait", u.info.get("head_portrait")));
			}
			return BackendServer.ok(null, list);
		});
		s.common("addChatGroupUser", CommunityApi::addChatGroupUser);
		s.common("deleteChatGroupUser", CommunityApi::deleteChatGroupUser);
		s.common("deleteChatGroup", c -> {
			Map<String, String> g = ownGroup(c, c.arg("id"));
			c.store().records(BOARD, "group").remove(g);
			c.store().records(BOARD, "group_member").removeIf(m -> m.get("group_id").equals(g.get("id")));
			return BackendServer.ok(null, null);
		});
		s.common("checkPointsForCreateGroup", CommunityApi::checkPointsForCreateGroup);
		s.upload("addChatGroup", CommunityApi::addChatGroup);
	}

	/** dataList [{question, sign}], binaryList one {image: 图片} per picture */
	private static CommonStruct raiseQuestion(Call c) throws AException, UserNotLoginException {
		if (c.dataList.isEmpty()) {
			throw new AException("缺少话题内容");
		}
		Map<String, String> q = newTopic(c, c.dataList.get(0).get("question"), c.dataList.get(0).get("sign"));
		for (Map<String, ByteBuffer> binary : c.binaryList) {
			ByteBuffer image = binary.get("image");
			if (image != null) {
				byte[] bytes = TBaseHelper.byteBufferToByteArray(image);
				Map<String, String> row = new HashMap<String, String>();
				row.put("question_id", q.get("id"));
				row.put("big_image", c.store().putFile(bytes, "jpg"));
				row.put("small_image", c.store().putFile(small(bytes), "jpg"));
				add(c, "question_image", row);
			}
		}
		return BackendServer.ok(Map.of("id", q.get("id")), null);
	}

	private static Map<String, String> newTopic(Call c, String text, String sign)
			throws UserNotLoginException {
		Map<String, String> q = new HashMap<String, String>();
		q.put("id", String.valueOf(c.store().nextId("question")));
		q.put("user_id", String.valueOf(c.user().id));
		q.put("question", text == null ? "" : text);
		q.put("sign", sign == null ? "" : sign);
		q.put("time", String.valueOf(now()));
		q.put("flag", "0");
		q.put("skip_type", "0");
		q.put("button_name", "");
		q.put("icon_url", "");
		q.put("link_url", "");
		add(c, "question", q);
		return q;
	}

	/** Only its author deletes a topic; its pictures and replies go with it. */
	private static CommonStruct deleteQuestion(Call c) throws TException {
		String id = c.arg("question_id");
		Map<String, String> q = question(c, id);
		if (q == null || !q.get("user_id").equals(String.valueOf(c.user().id))) {
			return BackendServer.fail("只能删除自己的话题");
		}
		c.store().records(BOARD, "question").remove(q);
		for (String kind : Arrays.asList("question_image", "answer", "write_back")) {
			c.store().records(BOARD, kind).removeIf(r -> id.equals(r.get("question_id")));
		}
		return BackendServer.ok(null, null);
	}

	/** The answers to a topic, newest first, each with its replies (oldest first) as its list. */
	private static List<CommonStruct> getReply(Call c) throws AException {
		String id = c.arg("question_id");
		List<Map<String, String>> answers = rows(c, "answer", a -> id.equals(a.get("question_id")));
		answers.sort(Comparator.comparing((Map<String, String> a) -> Long.parseLong(a.get("answer_id"))).reversed());
		List<CommonStruct> list = new ArrayList<CommonStruct>();
		for (Map<String, String> a : page(c, answers)) {
			Map<String, String> map = new HashMap<String, String>(a);
			Map<String, String> author = user(c, a.get("user_id"));
			map.put("pet_name", author.get("pet_name"));
			map.put("head_portrait", author.get("head_portrait"));
			List<Map<String, String>> wbs = new ArrayList<Map<String, String>>();
			for (Map<String, String> wb : rows(c, "write_back", w -> a.get("answer_id").equals(w.get("answer_id")))) {
				Map<String, String> from = user(c, wb.get("from_user_id"));
				Map<String, String> row = new HashMap<String, String>(wb);
				row.put("from_pet_name", from.get("pet_name"));
				row.put("from_head_portrait", from.get("head_portrait"));
				row.put("to_pet_name", user(c, wb.get("to_user_id")).get("pet_name"));
				wbs.add(row);
			}
			map.put("count", String.valueOf(wbs.size()));
			list.add(BackendServer.ok(map, wbs));
		}
		return list;
	}

	/** type 1 answers the topic; type 2 replies under answer_id to the user target_id, never to oneself. */
	private static CommonStruct replyContent(Call c) throws TException {
		String id = c.arg("question_id");
		String me = String.valueOf(c.user().id);
		if (question(c, id) == null) {
			return BackendServer.fail("话题不存在或已删除");
		}
		Map<String, String> row = new HashMap<String, String>();
		row.put("question_id", id);
		row.put("content", c.arg("content"));
		row.put("time", String.valueOf(now()));
		if ("1".equals(c.arg("type"))) {
			row.put("answer_id", String.valueOf(c.store().nextId("answer")));
			row.put("user_id", me);
			add(c, "answer", row);
		} else {
			String answer = c.arg("answer_id");
			String target = c.arg("target_id");
			if (target.equals(me)) {
				return BackendServer.fail("不能回复自己");
			}
			if (rows(c, "answer", a -> answer.equals(a.get("answer_id")) && id.equals(a.get("question_id"))).isEmpty()) {
				return BackendServer.fail("回复的内容不存在");
			}
			row.put("answer_id", answer);
			row.put("from_user_id", me);
			row.put("to_user_id", target);
			add(c, "write_back", row);
		}
		return BackendServer.ok(null, null);
	}

	/** The user's answers and replies, newest first, with the text of their topics. */
	private static CommonStruct getRepliedQuestion(Call c) throws TException {
		String me = String.valueOf(c.user().id);
		List<Map<String, String>> mine = rows(c, "answer", a -> me.equals(a.get("user_id")));
		mine.addAll(rows(c, "write_back", w -> me.equals(w.get("from_user_id"))));
		mine.sort(Comparator.comparing((Map<String, String> r) -> Long.parseLong(r.get("time"))).reversed());
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : page(c, mine)) {
			Map<String, String> q = question(c, r.get("question_id"));
			list.add(Map.of("question_id", r.get("question_id"), "question_content", q.get("question"),
					"reply_content", r.get("content"), "time", r.get("time")));
		}
		return BackendServer.ok(null, list);
	}

	/** type 1: all groups, most members first (or the one group id names); 0: the groups user_id (an easemob id) is in */
	private static CommonStruct getChatGroup(Call c) throws AException {
		String id = c.args.getOrDefault("id", "");
		String user = c.args.getOrDefault("user_id", "");
		String name = c.args.getOrDefault("group_name", "");
		boolean mine = "0".equals(c.arg("type"));
		List<Map<String, String>> groups = rows(c, "group", g -> (id.isEmpty() || id.equals(g.get("id")))
				&& g.get("name").contains(name) && (!mine || member(c, g.get("id"), user) != null));
		groups.sort(Comparator.comparing((Map<String, String> g) -> members(c, g.get("id")).size()).reversed());
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : page(c, groups, "page_num")) {
			Map<String, String> row = new HashMap<String, String>(g);
			row.put("icon_url", c.url(g.get("icon_url")));
			row.put("affiliations_count", String.valueOf(members(c, g.get("id")).size()));
			row.put("owner_pet_name", user(c, g.get("owner_id")).get("pet_name"));
			list.add(row);
		}
		return BackendServer.ok(null, list);
	}

	private static CommonStruct addChatGroupUser(Call c) throws AException {
		Map<String, String> g = group(c, c.arg("group_id"));
		String user = c.arg("user_id");
		if (c.store().findUser("easemob_id", user) == null) {
			throw new AException("没有这个用户");
		}
		if (member(c, g.get("id"), user) != null) {
			return BackendServer.fail("已经是群成员");
		}
		if (members(c, g.get("id")).size() >= Integer.parseInt(g.get("maxusers"))) {
			return BackendServer.fail("群组人数已满");
		}
		add(c, "group_member", Map.of("group_id", g.get("id"), "easemob_id", user));
		return BackendServer.ok(null, null);
	}

	/** user_ids: easemob ids, comma-joined; the owner removes members, a member only himself, and the owner stays */
	private static CommonStruct deleteChatGroupUser(Call c) throws TException {
		Map<String, String> g = group(c, c.arg("group_id"));
		List<String> users = Arrays.asList(c.arg("user_ids").split(","));
		String me = c.user().info.get("easemob_id");
		boolean owner = g.get("owner_id").equals(String.valueOf(c.user().id));
		if (!owner && !users.equals(List.of(me)) || users.contains(owner(c, g))) {
			return BackendServer.fail("无权删除这些成员");
		}
		c.store().records(BOARD, "group_member").removeIf(m -> m.get("group_id").equals(g.get("id")) && users.contains(m.get("easemob_id")));
		return BackendServer.ok(null, null);
	}

	/** type 0: first_flag "1" while the user has made no group yet; type 1: takes the points of a further group */
	private static CommonStruct checkPointsForCreateGroup(Call c) throws TException {
		Store.User u = c.user();
		if ("0".equals(c.arg("type"))) {
			boolean made = !rows(c, "group", g -> g.get("owner_id").equals(String.valueOf(u.id))).isEmpty();
			return BackendServer.ok(Map.of("first_flag", made ? "0" : "1"), null);
		}
		int points = Integer.parseInt(u.info.get("points"));
		if (points < GROUP_POINTS) {
			return BackendServer.fail("积分不足");
		}
		u.info.put("points", String.valueOf(points - GROUP_POINTS));
		return BackendServer.ok(null, null);
	}

	/** dataList [{groupname, desc, public, maxusers, owner (easemob id)}], binaryList [{head_portrait: 图片}] */
	private static CommonStruct addChatGroup(Call c) throws TException {
		Store.User u = c.user();
		if (c.dataList.isEmpty() || c.binaryList.isEmpty() || c.binaryList.get(0).get("head_portrait") == null) {
			throw new AException("缺少群组资料");
		}
		Map<String, String> data = c.dataList.get(0);
		Map<String, String> g = new HashMap<String, String>();
		g.put("id", String.valueOf(c.store().nextId("group")));
		g.put("name", data.get("groupname"));
		g.put("description", data.get("desc"));
		g.put("maxusers", data.get("maxusers"));
		g.put("public", data.get("public"));
		g.put("owner_id", String.valueOf(u.id));
		g.put("sort", "0");
		g.put("icon_url", c.store().putFile(TBaseHelper.byteBufferToByteArray(c.binaryList.get(0).get("head_portrait")), "jpg"));
		add(c, "group", g);
		add(c, "group_member", Map.of("group_id", g.get("id"), "easemob_id", u.info.get("easemob_id")));
		return BackendServer.ok(Map.of("id", g.get("id")), null);
	}

	/** One page of the topics that pass the filter, the last posted first; hot: those with the most replies first. */
	private static List<CommonStruct> topics(Call c, Predicate<Map<String, String>> filter, boolean hot) throws AException {
		List<Map<String, String>> all = rows(c, "question", filter);
		all.sort(Comparator.comparing((Map<String, String> q) -> Long.parseLong(q.get("id"))).reversed());
		if (hot) {
			all.sort(Comparator.comparing((Map<String, String> q) -> replies(c, q.get("id")).size()).reversed());
		}
		List<CommonStruct> list = new ArrayList<CommonStruct>();
		for (Map<String, String> q : page(c, all)) {
			list.add(topic(c, q));
		}
		return list;
	}

	/** A topic as the app reads it: its author, its count of replies, its last reply and its pictures. */
	private static CommonStruct topic(Call c, Map<String, String> q) {
		Map<String, String> map = new HashMap<String, String>(q);
		Map<String, String> author = user(c, q.get("user_id"));
		for (String key : new String[] {"pet_name", "head_portrait", "easemob_id"}) {
			map.putIfAbsent(key, author.get(key));
		}
		List<Map<String, String>> replies = replies(c, q.get("id"));
		long last = Long.parseLong(q.get("time"));
		for (Map<String, String> r : replies) {
			last = Math.max(last, Long.parseLong(r.get("time")));
		}
		map.put("count", String.valueOf(replies.size()));
		map.put("last_reply_time", String.valueOf(last));
		List<Map<String, String>> images = new ArrayList<Map<String, String>>();
		for (Map<String, String> i : rows(c, "question_image", i -> q.get("id").equals(i.get("question_id")))) {
			images.add(Map.of("big_image", c.url(i.get("big_image")), "small_image", c.url(i.get("small_image"))));
		}
		map.put("image_count", String.valueOf(images.size()));
		return BackendServer.ok(map, images);
	}

	/** The answers and the replies to answers of a topic. */
	private static List<Map<String, String>> replies(Call c, String questionId) {
		List<Map<String, String>> list = rows(c, "answer", a -> questionId.equals(a.get("question_id")));
		list.addAll(rows(c, "write_back", w -> questionId.equals(w.get("question_id"))));
		return list;
	}

	/** A topic of the users or a pinned one, or null. */
	private static Map<String, String> question(Call c, String id) {
		List<Map<String, String>> found = rows(c, "question", q -> id.equals(q.get("id")));
		found.addAll(c.catalogue().rows("community_top", "id", id, c));
		return found.isEmpty() ? null : found.get(0);
	}

	private static Map<String, String> group(Call c, String id) throws AException {
		List<Map<String, String>> found = rows(c, "group", g -> id.equals(g.get("id")));
		if (found.isEmpty()) {
			throw new AException("群组不存在");
		}
		return found.get(0);
	}

	/** A group that the user of the call owns. */
	private static Map<String, String> ownGroup(Call c, String id) throws TException {
		Map<String, String> g = group(c, id);
		if (!g.get("owner_id").equals(String.valueOf(c.user().id))) {
			throw new AException("只有群主才能删除群组");
		}
		return g;
	}

	private static String owner(Call c, Map<String, String> g) {
		return user(c, g.get("owner_id")).get("easemob_id");
	}

	private static List<Map<String, String>> members(Call c, String groupId) {
		return rows(c, "group_member", m -> groupId.equals(m.get("group_id")));
	}

	private static Map<String, String> member(Call c, String groupId, String easemobId) {
		List<Map<String, String>> found = rows(c, "group_member",
				m -> groupId.equals(m.get("group_id")) && easemobId.equals(m.get("easemob_id")));
		return found.isEmpty() ? null : found.get(0);
	}

	/** The profile of a user by id; the community's own posts (user 0) carry their author in the row. */
	private static Map<String, String> user(Call c, String id) {
		Store.User u = c.store().user(Integer.parseInt(id));
		return u == null ? Map.of() : u.info;
	}

	/** The community's records of a kind that pass the filter, oldest first, in a new list (the server answers one call at a time). */
	private static List<Map<String, String>> rows(Call c, String kind, Predicate<Map<String, String>> filter) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : c.store().records(BOARD, kind)) {
			if (filter.test(r)) {
				list.add(r);
			}
		}
		return list;
	}

	private static void add(Call c, String kind, Map<String, String> row) {
		c.store().records(BOARD, kind).add(row);
	}

	private static List<Map<String, String>> page(Call c, List<Map<String, String>> all) throws AException {
		return page(c, all, "page");
	}

	private static List<Map<String, String>> page(Call c, List<Map<String, String>> all, String key) throws AException {
		int page = Integer.parseInt(c.arg(key));
		return all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A picture's small copy (at most SMALL pixels a side), as JPEG; bytes that are no picture stay as they are. */
	private static byte[] small(byte[] bytes) {
		try {
			BufferedImage big = ImageIO.read(new ByteArrayInputStream(bytes));
			if (big == null) {
				return bytes;
			}
			double scale = Math.min(1, (double) SMALL / Math.max(big.getWidth(), big.getHeight()));
			int w = Math.max(1, (int) (big.getWidth() * scale)), h = Math.max(1, (int) (big.getHeight() * scale));
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			small.getGraphics().drawImage(big.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return bytes;
		}
	}
}
