/*
 * Lets the user bind a phone number: a valid number first gets a verification code sent to it, and
 * a second request then submits the number together with the entered code. Tapping the code button
 * starts a GetPhoneCodeTask and a 120-second countdown driven by a Timer whose ticks are posted to
 * the UI thread. Both tasks report back through onSuccess and onFail, which branch on the task
 * type. A successful bind stores a flag in GlobalValueManager, sets RESULT_OK and closes the
 * screen.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.BindAccountTask;
import com.belvetia.butler.bloodpressure.task.GetPhoneCodeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener,SessionTask.Callback{

    private EditText accountEt;
    private EditText getVerifyCodeEt;
    private Button  getVerifyCodeBtn;
    private String phoneNum;
    private BindAccountTask bindAccountTask;
    private GetPhoneCodeTask mPhoneTask;
    /**
     * Whole-string match for 11 digits starting with 1 and a second digit of 3, 4, 5 or 8;
     * 13812345678 passes, while 12812345678 and 1381234567 fail.
     */
    private static final String PHONE_PATTERN = "[1]{1}[3458]{1}[0-9]{9}";
    private TimerTask task;  //计时器的任务
    /**
     * Seconds left on the countdown, shared by the tick runnable, onClick and onFail.
     */
    private int time = 120;
    private Timer timer = new Timer();  //用于定时的计时器


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        accountEt = (EditText)findViewById(R.id.bind_phone_phone_number_et);
        getVerifyCodeEt = (EditText)findViewById(R.id.get_identifying_code_et);
        getVerifyCodeBtn = (Button)findViewById(R.id.get_identifying_code_btn);
        getVerifyCodeBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Stops every scheduled tick so no runnable touches the views after the activity is gone;
        // a cancelled Timer cannot schedule again.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Public with a View parameter, the signature a layout's android:onClick attribute needs; sure
     * has the same shape.
     */
    public void finish(View v){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.get_identifying_code_btn:
                phoneNum = accountEt.getText().toString();
                if (!isValidPhone(phoneNum)) {
                    String message = getString(R.string.account_user_name_is_wrong);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled before any request so repeated taps cannot start a second countdown;
                // only the tick that sees time at 0 enables it again.
                getVerifyCodeBtn.setEnabled(false);
                // An AsyncTask can execute only once, so a fresh task is built unless the previous
                // one is still running.
                if (mPhoneTask == null || mPhoneTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mPhoneTask = new GetPhoneCodeTask(this, phoneNum,6);
                    mPhoneTask.setCallback(this);
                    mPhoneTask.setShowProgressDialog(true);
                    mPhoneTask.execute();
                }
                task = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Ticks show 120, 119 … 1 on the button, then at 0 restore the
                                // label and cancel the task; with a 1000 ms period that is 121
                                // ticks, about two minutes.
                                if(time<=0){
                                    getVerifyCodeBtn.setEnabled(true);
                                    getVerifyCodeBtn.setText("获取验证码");
                                    task.cancel();
                                }else{
                                    getVerifyCodeBtn.setText( "" + time);
                                }
                                time--;
                            }
                        });

                    }
                };
                // Reset because the previous countdown ended with time at -1; the first tick fires
                // at once because the delay is 0.
                time = 120;
                timer.schedule(task, 0, 1000);
                break;
            default:
                break;
        }

    }

    private boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            return phone.matches(PHONE_PATTERN);
        }
    }

    public void sure(View v){
        bindPhone();
    }

    private void bindPhone(){
        // Reads the field again instead of using phoneNum, so the number bound is whatever is
        // typed at confirm time.
        String phone = accountEt.getText().toString();
        String code  = getVerifyCodeEt.getText().toString();
        if (!isValidPhone(phone)) {
            String message = getString(R.string.account_user_name_is_wrong);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(code)) {
            String message = "验证码不能为空";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        // Same guard as the code request: a new task is only created when none is running, so a
        // double tap sends one bind request.
        if (bindAccountTask == null || bindAccountTask.getStatus() != AsyncTask.Status.RUNNING) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method","set_account");
            params.put("type","bind_phone_number");
            params.put("phone_number", phone);
            params.put("identifying_code",code);
            bindAccountTask = new BindAccountTask(this, params);
            bindAccountTask.setCallback(this);
            bindAccountTask.setShowProgressDialog(true);
            bindAccountTask.execute();
        }
    }


    @Override
    public void onSuccess(SessionTask task) {
        if(task instanceof  GetPhoneCodeTask){
            Toast.makeText(this,"验证码发送成功，请查收",Toast.LENGTH_SHORT).show();
            // The countdown keeps running, so the button stays disabled until it reaches 0.
        }else if(task instanceof  BindAccountTask){
            // The reply is read from the field; a result of "ok" marks the account as phone-bound
            // and returns RESULT_OK, and any other value only shows the server's message, leaving
            // the screen open.
            Map<String, String>result = bindAccountTask.getResultMap();
            if(result.get("result").equals("ok")){
                GlobalValueManager.getInstance(this).setBoolean(this,"key_is_bind_phone",true);
                Toast.makeText(this,result.get("message"),Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }else{
                Toast.makeText(this,result.get("message"),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception ex) {
        if(task instanceof  GetPhoneCodeTask){
            if (ex instanceof DuplicateUsernameException) {
                Toast.makeText(this, "发送验证码失败,用户名已存在", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "验证码发送失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
            // The next tick re-enables the button so the user can retry.
            time = 0;
        }else if(task instanceof  BindAccountTask){
            // Every bind failure gets the same network hint, whatever the exception, and the user
            // can simply confirm again.
            Toast.makeText(this, "绑定失败，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
