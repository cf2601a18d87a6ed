/*
 * Logs a user in and, on success, saves the credentials through ProfileManager. process passes the
 * password through md5Hex, then has AESUtil encryptHex the session id using the username and that
 * hash. The encrypted string, not the password, goes to login along with the username and type.
 * The profile writes run only after login returns, so a thrown exception leaves stored credentials
 * unchanged.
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

public class LoginTask extends SessionTask {
	
	private String mUsername;
	
	private String mPassword;
	
	private String loginResult;
	
	/**
	 * The two-argument constructor passes 1, so the type is 1 unless the four-argument form is
	 * used.
	 */
	private int mType = 1;
	
	public int getType(){
		return mType;
	}


	public LoginTask(Context context, String username, String password, int type) 
	{
		super(context);
		
		mUsername = username;
		mPassword = password;
		mType = type;
	}
	public LoginTask(Context context, String username, String password) 
	{
		// Delegates so both constructors share one assignment path.
		this(context, username, password,1);

	}
	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		
		String password = md5Hex(mPassword);
		
		AESUtil aes = new AESUtil();
		// The hashed password, not mPassword, is the value supplied to encryptHex.
		String sessionEn = aes.encryptHex(sessionId, mUsername, password);
		// loginResult stays null if this call throws, and the profile writes below are skipped.
		loginResult = bClient.login(sessionId, mUsername, sessionEn, mType);

		
		ProfileManager.getInstance().setUsername(mContext, mUsername);
		// The original mPassword is stored, not the hash sent to encryptHex.
		ProfileManager.getInstance().setPassword(mContext, mPassword);
		ProfileManager.getInstance().setType(mContext, mType);

	}
	
	public String getLoginResult()
	{
		return loginResult;
	}

}
