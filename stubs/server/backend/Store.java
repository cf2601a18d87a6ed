/*
 * Stand-in for the database of the app's backend (see BackendServer): users, sessions,
 * identifying codes, uploaded files and per-user records, in memory, one Store per server run.
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

	/** A session handed out by getSession; userId/mainId are 0 until a login. */
	public static class Session {
		public final String id;
		/** The user who logged in. */
		public volatile int mainId;
		/** The user the session acts for: mainId, or a family member switched to. */
		public volatile int userId;

		Session(String id) {
			this.id = id;
		}
	}

	/** An account. info holds its profile under the keys the app reads (user_id, phone_number, pet_name...). */
	public static class User {
		public final int id;
		public final Map<String, String> info = new ConcurrentHashMap<String, String>();
		/** The MD5 hex of the password as the app derives it (the plain password never comes here); null for third-party accounts. */
		String password;
		/** login_type + ":" + the platform's user id, for third-party accounts. */
		String openId;

		User(int id) {
			this.id = id;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final Map<Integer, User> users = new ConcurrentHashMap<Integer, User>();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, List<Map<String, String>>> records = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, Integer> ids = new HashMap<String, Integer>();

	static String random(int hexDigits) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < hexDigits) {
			sb.append(Integer.toHexString(RANDOM.nextInt(16)));
		}
		return sb.toString();
	}

	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	Session newSession() {
		Session s = new Session(random(32));
		sessions.put(s.id, s);
		return s;
	}

	/** The session with this id, or null (unknown or expired). */
	public Session session(String id) {
		return id == null ? null : sessions.get(id);
	}

	/** The next id of a kind of record ("user", "reading"...), counting from 1 per kind. */
	public synchronized int nextId(String kind) {
		int id = ids.getOrDefault(kind, 0) + 1;
		ids.put(kind, id);
		return id;
	}

	public User newUser() {
		User u = new User(nextId("user"));
		users.put(u.id, u);
		return u;
	}

	/** The user with this id, or null. */
	public User user(int id) {
		return users.get(id);
	}

	/** The user whose info has this value under key; an empty value finds nobody. */
	public User findUser(String key, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (value.equals(u.info.get(key))) {
				return u;
			}
		}
		return null;
	}

	User findOpenId(String openId) {
		for (User u : users.values()) {
			if (openId.equals(u.openId)) {
				return u;
			}
		}
		return null;
	}

	void putCode(String phone, String code) {
		codes.put(phone, code);
	}

	/** The last identifying code made for this phone number, or null. */
	public String code(String phone) {
		return codes.get(phone);
	}

	/** Keeps uploaded bytes; returns their path on the server (BackendServer.Call.url makes it an address). */
	public String putFile(byte[] bytes, String extension) {
		String path = "/file/" + nextId("file") + "." + extension;
		files.put(path, bytes);
		return path;
	}

	byte[] file(String path) {
		return files.get(path);
	}

	/** A user's records of one kind ("family", "reading"...), oldest first: the stored list itself. */
	public synchronized List<Map<String, String>> records(int userId, String kind) {
		return records.computeIfAbsent(userId + "/" + kind, k -> new ArrayList<Map<String, String>>());
	}
}
