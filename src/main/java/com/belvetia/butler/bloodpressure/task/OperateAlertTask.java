/*
 * Performs one operateAlert request that carries an operation type, a friend id and an Alert, and
 * keeps the Alert the server returns in retAlert. All inputs are set through setters after
 * construction, so setType, setFriendId and setAlert need to be called before the task runs. Any
 * field left unset is passed as 0 or null.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.Alert;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class OperateAlertTask extends SessionTask {

    private Alert alert;
    private int friendId;
    private int type;
    private Alert retAlert;
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFriendId() {
        return friendId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }
    
    public Alert getRetAlert() {
        return retAlert;
    }

    public void setRetAlert(Alert retAlert) {
        this.retAlert = retAlert;
    }

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public OperateAlertTask(Context context) {
        super(context);
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The type is narrowed to a byte, so values outside -128 to 127 wrap. For example, 300 is
        // sent as 44.
        retAlert=bClient.operateAlert(session, (byte)type, friendId, alert);
    }
    
}
