/*
 * Calls a caller-named bloodPressCommonAPI method and keeps the raw reply. On a 0000 code, it also
 * turns the reply's isChatGroupUser value into a boolean. getIsHave means something only when
 * getCommonStruct().getCode() is 0000. Otherwise the flag keeps its earlier value, which is false
 * on a fresh task.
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

import java.util.HashMap;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/**
 * 判断是否为聊天群用户的task
 */
public class IsChatGroupUserTask extends SessionTask {

	private CommonStruct cs;
    /**
     * Defaults to false and is written only on a 0000 reply.
     */
    private boolean isHave;
	private String method;// 接口方法的名字
	private HashMap<String, String> map = null;

	public IsChatGroupUserTask(Context context, String method, HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method = method;
	}

	@Override
	protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {

		MhealthService.Client bclient = (MhealthService.Client) client;

		cs = bclient.bloodPressCommonAPI(session, method, map);

        if (cs.getCode().equals("0000")) {
            String isHaveStr = cs.getCommonMap().get("isChatGroupUser");
            // Only the exact string "0" gives false. Any other value, such as "1" or "2", gives
            // true.
            if (isHaveStr.equals("0")) {
                isHave = false;
            } else {
                isHave = true;
            }
        }
	}

	public CommonStruct getCommonStruct() {
		return cs;
	}

    public boolean getIsHave() {
        return isHave;
    }

}
