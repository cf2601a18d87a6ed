/*
 * Stand-in for the account part of the app's backend (see BackendServer): identifying codes,
 * registration, the logins, passwords, the profile and the switch to a family member.
 * Passwords arrive as task/CommonTask, LoginTask, ChangePasswordTask and SessionTask.setLogin wrap
 * them with the session and util.AESUtil, and are checked with the same AESUtil. The app's login
 * proof is keyed with the MD5 of the password, so that MD5 (never the plain password) is what an
 * account keeps. No SMS or voice call goes out: the code is written to the log instead.
 */
package backend;

import backend.BackendServer.Call;

import com.belvetia.bloodpressure.rpc.UserInfo;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;

public class AccountApi {

	/** login_type: 0 手机号, 1 邮箱, 2 新浪微博, 3 QQ, 4 微信, 8 短信验证码 */
	private static final String PHONE = "0", EMAIL = "1", SINA = "2", QQ = "3", WEIXIN = "4", SMS = "8";

	/** The profile keys that setUserInfo changes. */
	private static final String[] PROFILE = {"pet_name", "gender", "weight", "height", "born_time", "history"};

	public static void register(BackendServer s) {
		s.common("getIdentifyingCode", AccountApi::getIdentifyingCode);
		s.common("checkIdentifyingCode", c -> {
			checkCode(c, c.arg("phone_number"), c.arg("identify_code"));
			return BackendServer.ok(null, null);
		});
		s.common("registUser", AccountApi::registUser);
		s.common("userLogin", AccountApi::userLogin);
		s.common("resetPassword", AccountApi::resetPassword);
		s.common("changePassword", AccountApi::changePassword);
		s.common("logout", c -> {
			c.session.mainId = 0;
			c.session.userId = 0;
			return BackendServer.ok(null, null);
		});
		s.common("getAccountInfo", c -> BackendServer.ok(account(c.mainUser()), null));
		s.common("switchLoginUser", AccountApi::switchLoginUser);
		s.upload("setUserInfo", AccountApi::setUserInfo);
		s.typed("getUserInfo", a -> getUserInfo(s.store(), (String) a[0]));
	}

	/** code_type 1 注册（手机号须未注册），其余（6 找回密码，10 短信登录）须已注册；identify_type 1 语音，2 短信 */
	private static CommonStruct getIdentifyingCode(Call c) throws TException {
		String phone = c.arg("phone_number");
		String type = c.arg("code_type");
		boolean registered = c.store().findUser("phone_number", phone) != null;
		if (type.equals("1") && registered) {
			throw new DuplicateUsernameException("该手机号已注册");
		}
		if (!type.equals("1") && !registered) {
			throw new WrongUsernameOrPasswordException("该手机号尚未注册");
		}
		String code = Store.digits(6);
		c.store().putCode(phone, code);
		BackendServer.log(("1".equals(c.args.get("identify_type")) ? "voice call" : "SMS")
				+ " not sent (stand-in); identifying code for " + phone + " (code_type " + type + "): " + code);
		return BackendServer.ok(null, null);
	}

	private static void checkCode(Call c, String phone, String code) throws InvalidIdentifyingCodeException {
		if (!code.equals(c.store().code(phone))) {
			throw new InvalidIdentifyingCodeException("验证码错误");
		}
	}

	private static CommonStruct registUser(Call c) throws TException {
		String phone = c.arg("phone_number");
		if (c.store().findUser("phone_number", phone) != null) {
			throw new DuplicateUsernameException("该手机号已注册");
		}
		checkCode(c, phone, c.arg("identifyingCode"));
		String password = unwrap(c.arg("passwordEn"), phone, c.session.id);
		Store.User u = newUser(c, phone, null, null, null);
		u.password = password;
		login(c, u);
		return BackendServer.ok(account(u), null);
	}

	private static CommonStruct userLogin(Call c) throws TException {
		String type = c.arg("login_type");
		String username = c.arg("username");
		String proof = c.arg("sessionIdEn");
		Store.User u;
		switch (type) {
		case PHONE:
		case EMAIL:
			u = c.store().findUser(type.equals(PHONE) ? "phone_number" : "email", username);
			if (u == null || u.password == null || !proof.equals(new AESUtil().encryptHex(c.session.id, username, u.password))) {
				throw new WrongUsernameOrPasswordException("用户名或密码错误");
			}
			break;
		case SMS:
			u = c.store().findUser("phone_number", username);
			if (u == null) {
				throw new WrongUsernameOrPasswordException("该手机号尚未注册");
			}
			// the code itself; or, when the app logs in again by itself (SessionTask.setLogin), the
			// code it kept as the password, wrapped like one
			String code = c.store().code(username);
			if (code == null || !(proof.equals(code)
					|| proof.equals(new AESUtil().encryptHex(c.session.id, username, DigestUtils.md5Hex(code))))) {
				throw new InvalidIdentifyingCodeException("验证码错误");
			}
			break;
		case SINA:
		case QQ:
		case WEIXIN:
			// the platform has vouched for the user; the first login makes the account
			u = c.store().findOpenId(type + ":" + username);
			if (u == null) {
				u = newUser(c, null, c.args.get("pet_name"), c.args.get("head_portrait"), c.args.get("gender"));
				u.openId = type + ":" + username;
			}
			break;
		default:
			throw new AException("不支持的登录方式 " + type);
		}
		login(c, u);
		return BackendServer.ok(account(u), null);
	}

	private static CommonStruct resetPassword(Call c) throws TException {
		String phone = c.arg("phone_number");
		Store.User u = c.store().findUser("phone_number", phone);
		if (u == null) {
			throw new WrongUsernameOrPasswordException("该手机号尚未注册");
		}
		checkCode(c, phone, c.arg("identifyingCode"));
		u.password = unwrap(c.arg("newPasswordEn"), phone, c.session.id);
		return BackendServer.ok(null, null);
	}

	/** type is the login type, which tells whether the user name was the phone number or the email */
	private static CommonStruct changePassword(Call c) throws TException {
		Store.User u = c.mainUser();
		String username = u.info.get(EMAIL.equals(c.args.get("type")) ? "email" : "phone_number");
		if (u.password == null || !c.arg("sessionIdEn").equals(new AESUtil().encryptHex(c.session.id, username, u.password))) {
			throw new WrongUsernameOrPasswordException("原密码错误");
		}
		u.password = unwrap(c.arg("newPasswordEn"), username, c.session.id);
		return BackendServer.ok(null, null);
	}

	/** family_id: the main user or one of the family (records "family" of the main user, by family_id) */
	private static CommonStruct switchLoginUser(Call c) throws TException {
		Store.User main = c.mainUser();
		String id = c.arg("family_id");
		boolean family = id.equals(String.valueOf(main.id));
		for (Map<String, String> row : c.store().records(main.id, "family")) {
			family |= id.equals(row.get("family_id"));
		}
		if (!family) {
			throw new AException("不是您的家人");
		}
		c.session.userId = Integer.parseInt(id);
		return BackendServer.ok(null, null);
	}

	/** dataList [{pet_name, gender, weight, height, born_time, history}], binaryList [{head_portrait: 图片}] or [] */
	private static CommonStruct setUserInfo(Call c) throws TException {
		Store.User u = c.user();
		if (!c.dataList.isEmpty()) {
			for (String key : PROFILE) {
				String value = c.dataList.get(0).get(key);
				if (value != null) {
					u.info.put(key, value);
				}
			}
		}
		for (Map<String, ByteBuffer> binary : c.binaryList) {
			ByteBuffer portrait = binary.get("head_portrait");
			if (portrait != null) {
				u.info.put("head_portrait", c.url(c.store().putFile(TBaseHelper.byteBufferToByteArray(portrait), "jpg")));
			}
		}
		return BackendServer.ok(account(u), null);
	}

	private static UserInfo getUserInfo(Store store, String session) throws TException {
		Store.Session s = store.session(session);
		if (s == null) {
			throw new com.belvetia.bloodpressure.rpc.SessionExpiredException("会话已过期");
		}
		Store.User u = store.user(s.userId);
		if (u == null) {
			throw new com.belvetia.bloodpressure.rpc.UserNotLoginException("用户未登录");
		}
		Map<String, String> i = u.info;
		UserInfo ui = new UserInfo().setUser_id(u.id).setPhone_number(i.get("phone_number"))
				.setInvite_code(i.get("invite_code")).setEmail(i.get("email")).setPet_name(i.get("pet_name"))
				.setHead_portrait(i.get("head_portrait")).setSex(i.get("gender")).setHeight(i.get("height"))
				.setWeight(i.get("weight")).setHistory(i.get("history")).setJifen(Integer.parseInt(i.get("points")));
		if (!i.get("born_time").isEmpty()) {
			ui.setBorn_time(Long.parseLong(i.get("born_time")));
		}
		return ui;
	}

	private static Store.User newUser(Call c, String phone, String petName, String portrait, String gender) {
		Store.User u = c.store().newUser();
		String invite;
		do {
			invite = Store.random(6).toUpperCase();
		} while (c.store().findUser("invite_code", invite) != null);
		Map<String, String> i = u.info;
		i.put("user_id", String.valueOf(u.id));
		i.put("phone_number", phone == null ? "" : phone);
		i.put("email", "");
		i.put("pet_name", petName == null ? "" : petName);
		i.put("head_portrait", portrait == null ? "" : portrait);
		i.put("gender", gender == null ? "" : gender);
		i.put("born_time", "");
		i.put("height", "");
		i.put("weight", "");
		i.put("history", "");
		i.put("points", "0");
		i.put("amount", "0.00");
		i.put("invite_code", invite);
		i.put("account_no", "");
		// the account on the chat server that the backend opens with each user
		i.put("easemob_id", "mh" + u.id);
		i.put("easemob_password", Store.random(16));
		return u;
	}

	private static void login(Call c, Store.User u) {
		c.session.mainId = u.id;
		c.session.userId = u.id;
	}

	/** The user as registUser and userLogin answer it (registUser's screen reads born_time as "age"). */
	private static Map<String, String> account(Store.User u) {
		Map<String, String> m = new HashMap<String, String>(u.info);
		m.put("age", u.info.get("born_time"));
		return m;
	}

	/**
	 * The MD5 of a password that the app wrapped with AESUtil.encryptHex(md5, username, session):
	 * AES/CBC/PKCS5Padding, key the MD5 of the session, IV the MD5 of the user name. The result
	 * must wrap back to the same text with the app's AESUtil.
	 */
	private static String unwrap(String hex, String username, String session) throws AException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md.digest(session.getBytes(StandardCharsets.UTF_8)), "AES"),
					new IvParameterSpec(md.digest(username.getBytes(StandardCharsets.UTF_8))));
			String md5 = new String(cipher.doFinal(Hex.decodeHex(hex)), StandardCharsets.UTF_8);
			if (hex.equals(new AESUtil().encryptHex(md5, username, session))) {
				return md5;
			}
		} catch (Exception e) {
			// not wrapped with this session and user name
		}
		throw new AException("密码无法解密");
	}
}
