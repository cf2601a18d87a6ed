/*
 * Changes the signed-in user's password and then saves the new one locally. The username is read
 * from ProfileManager at construction. process hashes both passwords with md5Hex and builds two
 * ciphertexts with AESUtil: the session encrypted with the old password's hash, and the new
 * password's hash encrypted with the session. It sends both to changePassword. The local password
 * is updated only after that call returns without throwing.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;
import com.belvetia.BloodPressure.util.AESUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class ChangePasswordTask extends SessionTask {
	private String mUsername;
	private String mPasswordOld;
	private String mPassword;

	public ChangePasswordTask(Context context, String passwordOld,
			String password) {
		super(context);

		// Reads the inherited mContext here rather than the constructor's context argument.
		mUsername = ProfileManager.getInstance().getUsername(mContext);
		mPasswordOld = passwordOld;
		mPassword = password;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		String passwordOldMd5 = md5Hex(mPasswordOld);
		String passwordMd5 = md5Hex(mPassword);
		
		String sessionEn = new AESUtil().encryptHex(session, mUsername, passwordOldMd5);
		
		String passwordEn = new AESUtil().encryptHex(passwordMd5, mUsername, session);
		
		bClient.changePassword(session, sessionEn, passwordEn, (byte) 1);
		
		// Stores the plain new password, not its hash, and only after changePassword has returned
		// normally.
		ProfileManager.getInstance().setPassword(mContext, mPassword);
	}

}
