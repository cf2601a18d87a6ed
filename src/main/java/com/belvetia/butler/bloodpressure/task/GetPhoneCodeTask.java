/*
 * Requests a verification code for a phone number through BloodPressService.getIdentifyingCode.
 * The number and type are captured at construction, and the number can be replaced with
 * setmPhoneNumber before process runs.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

/*
 * note: 获取手机验证码, type 指定验证码的用途 */
public class GetPhoneCodeTask extends SessionTask {
    private int type;
    private String mPhoneNumber;

    public GetPhoneCodeTask(Context context, String phoneNumber, int type) {
        super(context);
        mPhoneNumber = phoneNumber;
        this.type = type;
    }

    @Override
    protected void process(TServiceClient client, String session) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Nothing from the call is stored and the task has no result getter; a run succeeds only
        // when process returns without throwing.
        bClient.getIdentifyingCode(session, mPhoneNumber, type);
    }

    public String getmPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Affects only runs of process that start after this call.
     */
    public void setmPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }
}
