/*
 * Changes the logged-in user's password on the server and, on success, stores the new one locally.
 * The user name and account type come from ProfileManager. Both passwords are digested with md5Hex
 * and encrypted with AESUtil before being sent through bloodPressCommonAPI's changePassword
 * method.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.HashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 修改密码
 */
public class ChangePasswordTask extends SessionTask {
	private String oldPwd, newPwd;
    private Context context;
	public ChangePasswordTask(Context context, String oldPwd, String newPwd) {
		super(context);
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
        this.context = context;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bClient = (MhealthService.Client) client;

		String userName = ProfileManager.getInstance().getUsername(context);
		String type = ProfileManager.getInstance().getType(context);
		
		String passwordOldMd5 = md5Hex(oldPwd);
		String passwordMd5 = md5Hex(newPwd);

		// The session is encrypted with the user name and the old password's digest, and the new
		// digest with the user name and the session. The plain passwords never enter the map.
		String sessionEn = new AESUtil().encryptHex(session, userName,
				passwordOldMd5);// 使用旧密码
		String passwordEn = new AESUtil().encryptHex(passwordMd5, userName,
				session);// 新密码

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sessionIdEn", sessionEn);
		map.put("newPasswordEn", passwordEn);
		map.put("type", type);
		// On code "0000", the plain new password is saved through ProfileManager. Any other code
		// leaves the stored password unchanged, and the reply is not kept.
		if (bClient.bloodPressCommonAPI(session, "changePassword", map).getCode().equals("0000")) {
			ProfileManager.getInstance().setPassword(mContext,newPwd);
		}
	}

}
