/*
 * Shows the signed-in account's phone number and email, and links to the password change screen.
 * onCreate starts a CommonTwoTask named getAccountInfo with an empty parameter map and a progress
 * dialog, registering this activity as its callback. onSuccess reads the result map from that same
 * task field, while onFail turns errors into toasts or a login dialog.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;

public class AccountManagerActivity extends BaseActivity implements SessionTask.Callback ,View.OnClickListener{
    private ImageButton back_ib;
    private TextView phone_number_tv, email_tv;
    private RelativeLayout update_pwd_layout;
    /**
     * Kept as a field so onSuccess can read the result from this task instead of from the task
     * argument.
     */
    private CommonTwoTask getAccountInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        DisplayUtil.initSystemBar(this);
        phone_number_tv = (TextView)findViewById(R.id.phone_number_tv);
        email_tv = (TextView)findViewById(R.id.email_tv);
        back_ib = (ImageButton)findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        update_pwd_layout = (RelativeLayout) findViewById(R.id.update_pwd_layout);
        update_pwd_layout.setOnClickListener(this);
        // The account lookup takes no parameters, so the map stays empty.
        HashMap<String, String> map = new HashMap<String, String>();
        getAccountInfoTask = new CommonTwoTask(this, "getAccountInfo", map);
        getAccountInfoTask.setCallback(this);
        getAccountInfoTask.setShowProgressDialog(true);
        getAccountInfoTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        if( task instanceof CommonTwoTask ){
            // The keys phone_number and email must match those in the result map; a missing key
            // makes get return null, which is passed on to setText.
            Map<String, String> map = getAccountInfoTask.getCommonStruct().getCommonMap();
            String phone = map.get("phone_number");
            String email = map.get("email");
            phone_number_tv.setText(phone);
            email_tv.setText(email);
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // Branches are tried in order and the first match wins, so an exception class that also
        // extends TException would take the first branch. For a CommonTwoTask, an expired session
        // shows a fixed string, a missing login opens userLoginDialog, and anything else shows its
        // message. Other task types with other exceptions show nothing.
        if( e instanceof TException ){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if( e instanceof AException ){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if( task instanceof CommonTwoTask ){
            if( e instanceof SessionExpiredException ){
                Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
            }else if( e instanceof UserNotLoginException ){
                userLoginDialog();
            }else {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_ib:
                finish();
                break;
            case R.id.update_pwd_layout:
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
        }
    }
}
