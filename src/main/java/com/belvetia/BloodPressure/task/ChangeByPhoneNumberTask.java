/*
 * Resets a password using a verification code and then saves the new credentials locally. process
 * hashes the new password with md5Hex and encrypts that hash with AESUtil, with the username and
 * session as the other inputs. It sends the result, the username and the code to
 * changePasswordByPhoneNumber. Only when that call returns without throwing does it store the
 * username, the plain password and type 0 in ProfileManager.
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

public class ChangeByPhoneNumberTask extends SessionTask {
	private String mUsername;
	private String mNewPassword;
	private String mIdentifyingCode;
	public ChangeByPhoneNumberTask(Context context, String username, String password,
			String identifyingCode) {
		super(context);
		
		mUsername = username;
		mNewPassword = password;
		mIdentifyingCode = identifyingCode;

	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		String passwordMd5 = md5Hex(mNewPassword);
				
		// This encrypts the hex hash, not the plain password, with the username and session as the
		// other two arguments of encryptHex.
		String passwordEn = new AESUtil().encryptHex(passwordMd5, mUsername, session);
		
		bClient.changePasswordByPhoneNumber(session, passwordEn, mUsername, mIdentifyingCode);
		
		// These writes come after the remote call, so an exception thrown by that call leaves the
		// stored profile unchanged.
		ProfileManager.getInstance().setUsername(mContext, mUsername);
		ProfileManager.getInstance().setPassword(mContext, mNewPassword);
		ProfileManager.getInstance().setType(mContext, 0);
	}

	

}
