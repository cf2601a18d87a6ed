/*
 * Registers a new account by phone number and, once the server accepts it, saves the login details
 * locally. process hashes the typed password with MD5 and AES-encrypts the hash before sending. It
 * then stores the username, the plain password and the phone account type through ProfileManager.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;
import com.belvetia.BloodPressure.util.AESUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class RegisterByPhoneTask extends SessionTask {
	private String mUsername;
	private String mPassword;
	private String mIdentifyingCode;

	public RegisterByPhoneTask(Context context, String username,
			String password, String idCode) {
		super(context);
		mUsername = username;
		mPassword = password;
		mIdentifyingCode = idCode;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// The hash is hex text: md5Hex returns a 32-character lowercase string, or null if hashing
		// fails.
		String passwordMd5 = this.md5Hex(mPassword);
		String passwordEn = new AESUtil().encryptHex(passwordMd5, mUsername,
				session);
		bClient.registByPhoneNumber(session, mUsername, passwordEn, mIdentifyingCode);
		// Runs only if registByPhoneNumber returned without throwing. The plain password is stored
		// because setLogin in SessionTask reads it back and hashes it again to log in when the
		// server reports the user is not logged in.
		ProfileManager.getInstance().setUsername(mContext, mUsername);
		ProfileManager.getInstance().setPassword(mContext, mPassword);
		ProfileManager.getInstance().setType(mContext, TYPE_PHONE);
	}

}
