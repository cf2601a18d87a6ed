/*
 * Logs a user in through the generic bloodPressCommonAPI call with method name "userLogin",
 * forwarding the caller's argument map unchanged. When the returned code is "0000", it saves login
 * state through ProfileManager and GlobalValueManager, builds a UserInfo from the response's
 * common map and registers the user id as the MiPushClient alias. Any other code keeps only the
 * server message. Callers read getCode after process has run, then getUserInfo or getMessage.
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
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class UserLoginTask extends SessionTask {
	
		/**
		 * Filled only on the "0000" path, and stays null otherwise or before process runs.
		 */
		private UserInfo ui;
		/**
		 * Sent to the server as-is, and read back on success for its username, sessionIdEn and
		 * login_type entries.
		 */
		private final HashMap<String, String> argsMap;
		private String code;
		private String message;
		private final Context context;

		public String getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		public UserLoginTask(Context context, HashMap<String, String> argsMap) {
			super(context);
			this.argsMap = argsMap;
			this.context = context;
		}

		@Override
		protected void process(TServiceClient client, String session)
				throws TException, AException, SessionExpiredException,
				UserNotLoginException, DuplicateUsernameException,
				WrongUsernameOrPasswordException,
				InvalidIdentifyingCodeException {
			MhealthService.Client bclient = (MhealthService.Client) client;
			CommonStruct cs = bclient
					.bloodPressCommonAPI(session, "userLogin", argsMap);
			this.code = cs.getCode();
			// Only the exact string "0000" takes the success path; every other code, including an
			// empty one, falls to the else branch.
			if(code.equals("0000")){
				ProfileManager pm = ProfileManager.getInstance();
				pm.setUsername(context, argsMap.get("username"));
				// The value stored as the password is the sessionIdEn request entry, not a
				// separate password entry.
				pm.setPassword(context, argsMap.get("sessionIdEn"));
				pm.setType(context, argsMap.get("login_type"));
				GlobalValueManager gm = GlobalValueManager.getInstance(context);
				gm.setBoolean(context, "key_is_login", true);
				//保存用户数据
				Map<String, String> m = cs.getCommonMap();
				ui = new UserInfo();
				ui.user_Id = m.get("user_id");
				gm.setString(context, "key_user_id", m.get("user_id"));
				// The same user_id is written under both key_user_id and key_main_id.
				gm.setString(context, "key_main_id", m.get("user_id"));
				ui.phone_number = m.get("phone_number");
				ui.pet_name = m.get("pet_name");
				ui.head_portrait =  m.get("head_portrait");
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
				
				// The alias is set only once the user id has been read from the response.
				MiPushClient.setAlias(context, m.get("user_id"), null);
				gm.setString(context, "key_easemob_id", m.get("easemob_id"));
				gm.setString(context, "key_easemob_pwd", m.get("easemob_password"));
			}else {
				// ui is not assigned here, so getUserInfo returns null after a failed login on a
				// fresh task.
				this.message = cs.getMessage();
			}
		}

		public UserInfo getUserInfo() {
			return ui;
		}
	

}
