/*
 * Logs in through the userLogin endpoint and, on a 0000 reply, stores the login. It saves the
 * username, password and login type through ProfileManager, and sets key_is_login, the user ids
 * and the easemob id and password in GlobalValueManager. It also registers user_id as the
 * MiPushClient alias and fills a UserInfo for getUserInfo. Before the call, a non-empty password
 * found under sessionIdEn is replaced in map by a value built from the session, so the request
 * carries that value instead.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 该类用于登陆，不仅仅是进行一次登陆，登陆成功后会进行保存相关内容，请注意。<br>
 *     目前登陆成功后会设置环信的对象ID和密码
 */
public class LoginTask extends SessionTask {

    private CommonStruct cs;
	private HashMap<String, String> map = null;
	private UserInfo ui;
	private Context context;
	/**
	 * The value first found under sessionIdEn. Keeping it in a field lets a second process call,
	 * which finds only the derived value in map, still use it and save it on success.
	 */
	private String pwd;

	public LoginTask(Context context, HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.context = context;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {

		MhealthService.Client bclient = (MhealthService.Client) client;
        // a retry after an expired session finds the encrypted value in map: the password is the first one
        if (pwd == null) {
            pwd = map.get("sessionIdEn");
        }
        //有密码时才把session加密后替换密码
        if((pwd != null) && (pwd.length()>0)){
            // The derived value depends on the session, the username and md5Hex(pwd), so it is
            // rebuilt on each call with the current session. An empty or absent password skips
            // this step, and map is sent as given.
            String passwordMd5 = md5Hex(pwd);
            String sessionEn = new AESUtil().encryptHex(session,map.get("username"),passwordMd5);
            // The remove and put leave a single entry under sessionIdEn. map is the caller's
            // object and is changed in place.
            map.remove("sessionIdEn");
            map.put("sessionIdEn", sessionEn);
        }
		cs = bclient.bloodPressCommonAPI(session, "userLogin", map);

		// Nothing is saved unless the code is 0000. On any other code, ui stays null on a fresh
		// task.
		if(cs.getCode().equals("0000")){
			ProfileManager.getInstance().setUsername(context, map.get("username"));
            ProfileManager.getInstance().setPassword(context, pwd);
			ProfileManager.getInstance().setType(context, map.get("login_type"));

			GlobalValueManager.getInstance(context).setBoolean(context,"key_is_login",true);

			Map<String, String> m = cs.getCommonMap();
            ui = new UserInfo();
            ui.user_Id = m.get("user_id");
			// The same user_id is stored under both key_user_id and key_main_id.
			GlobalValueManager.getInstance(context).setString(context, "key_user_id", m.get("user_id"));
			GlobalValueManager.getInstance(context).setString(context, "key_main_id", m.get("user_id"));
			ui.phone_number = m.get("phone_number");
			ui.pet_name = m.get("pet_name");
			ui.head_portrait = m.get("head_portrait");
			ui.gender = m.get("gender");
			ui.born_time = m.get("born_time");
			ui.height = m.get("height");
			ui.weight = m.get("weight");
			ui.history = m.get("history");
			ui.points = m.get("points");
			ui.invite_code = m.get("invite_code");
			ui.account_no = m.get("account_no");
            ui.easemob_id = m.get("easemob_id");
            ui.easemob_password = m.get("easemob_password");
            ui.amount = m.get("amount");
			// The alias is the user_id from this reply, so each login points the alias at the
			// account that just logged in.
			MiPushClient.setAlias(context, m.get("user_id"), null);
            GlobalValueManager.getInstance(context).setString(context,"key_easemob_id", m.get("easemob_id"));
            GlobalValueManager.getInstance(context).setString(context,"key_easemob_pwd", m.get("easemob_password"));
		}

	}

	public UserInfo getUserInfo() {
		return ui;
	}

}
