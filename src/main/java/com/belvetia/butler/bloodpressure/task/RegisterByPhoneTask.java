/*
 * Registers an account by phone number. The password is MD5-hashed, then AES-encrypted using the
 * username and the session id, and sent to registByPhoneNumber with the identifying code and the
 * invite code. Only after that call returns does the task store the username, the password as
 * given and the phone login type in ProfileManager.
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

public class RegisterByPhoneTask extends SessionTask {
    private String mUsername, mPassword, mIdentifyingCode;
    private String invite_code;

    public RegisterByPhoneTask(Context context, String username, String password, String identifyingCode, String invite_code) {
        super(context);
        mUsername = username;
        mPassword = password;
        mIdentifyingCode = identifyingCode;
        this.invite_code = invite_code;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;

        // Hashing comes before encryption, so the server receives the encrypted hex of the hash,
        // not of the password text.
        String password = md5Hex(mPassword);
        // The session id feeds the encryption and is only available inside process, so this step
        // cannot move to the constructor.
        password = new AESUtil().encryptHex(password, mUsername, sessionId);
        bClient.registByPhoneNumber(sessionId, mUsername, password, mIdentifyingCode, invite_code);

        // These writes run only if registration did not throw, so a failed attempt stores nothing.
        // mPassword here is the caller's original text, not the hashed value.
        ProfileManager.getInstance().setUsername(mContext, mUsername);
        ProfileManager.getInstance().setPassword(mContext, mPassword);
        ProfileManager.getInstance().setType(mContext, TYPE_PHONE);
    }
}
