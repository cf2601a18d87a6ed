/*
 * Changes the password of an account identified by username and an identifying code, then stores
 * the new login details locally. The new password is passed through md5Hex, encrypted with AESUtil
 * using the username and session, and sent. Only after the RPC returns without an exception are
 * the username, the plain password and the phone login type written through ProfileManager.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.InvalidIdentifyingCodeException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class ChangeByPhoneNumberTask extends SessionTask {
    private String mUsername;
    private String mNewPassword;
    private String mIdentifyingCode;

    public ChangeByPhoneNumberTask(Context context, String username,
                                   String password, String identifyingCode) {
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
        String passwordMd5, passwordEn;
        // The md5Hex result, not the raw password, is what gets encrypted.
        passwordMd5 = md5Hex(mNewPassword);
        AESUtil aes = new AESUtil();
        passwordEn = aes.encryptHex(passwordMd5, mUsername, session);
        // If this throws, the ProfileManager writes below are skipped and the stored login details
        // stay as they were.
        bClient.changePasswordByPhoneNumber(session, passwordEn, mUsername, mIdentifyingCode);
        //保存用户登录信息
        ProfileManager.getInstance().setUsername(mContext, mUsername);
        // The plain password is stored here, not the encrypted form sent to the server.
        ProfileManager.getInstance().setPassword(mContext, mNewPassword);
        ProfileManager.getInstance().setType(mContext, TYPE_PHONE);
    }
}
