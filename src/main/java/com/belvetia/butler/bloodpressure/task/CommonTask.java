/*
 * Sends a method name and string map through bloodPressCommonAPI and keeps the CommonStruct reply.
 * Before sending, the registUser and resetPassword methods have their password field replaced by
 * an encrypted form derived from the session. Every other method name sends the map as given.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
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

public class CommonTask extends SessionTask {

    private HashMap<String,String> map = null;
    private CommonStruct cs;
    private String method;


    public CommonTask(Context context,String method,HashMap<String,String> map) {
        super(context);
        this.map = map;
        this.method = method;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException,
            AException, SessionExpiredException, UserNotLoginException,
            DuplicateUsernameException,
            WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {

        MhealthService.Client bclient = (MhealthService.Client)client;

        // The password's plain text is digested with md5Hex, then encrypted with the phone_number
        // entry and the session. For example, passwordEn "abc" is replaced by
        // encryptHex(md5Hex("abc"), phone_number, session).
        if(method.equals("registUser")){
            String pwd = map.get("passwordEn");
			String passwordMd5 = md5Hex(pwd);
            String passwordEn = new AESUtil().encryptHex(passwordMd5,
					map.get("phone_number"), session);
            // This changes the caller's own map, so after process it holds the encrypted value
            // instead of the plain one.
            map.remove("passwordEn");
			map.put("passwordEn", passwordEn);
		} else if (method.equals("resetPassword")) {
			String pwd = map.get("newPasswordEn");
			String passwordMd5 = md5Hex(pwd);
			String passwordEn = new AESUtil().encryptHex(passwordMd5,
					map.get("phone_number"), session);
			map.remove("newPasswordEn");
			map.put("newPasswordEn", passwordEn);
			// calculate MD5 and encrypt by AES
		}


        // Runs for every method name, after any password replacement above.
        cs = bclient.bloodPressCommonAPI(session, method, map);

    }

    public CommonStruct getCommonStruct(){
        return cs;
    }
}
