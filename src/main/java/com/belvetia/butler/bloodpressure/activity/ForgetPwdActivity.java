/*
 * Drives a two-step password reset. The first page takes a phone number and an SMS code; the
 * second takes a new password. Requesting a code starts a CommonTask and a 90-second countdown on
 * the send button, run by a shared Timer. "Next" checks the code with a CommonTwoTask; on the
 * success code it swaps to the second layout and sets activityPage to 2. Reset sends the new
 * password, with the phone and code still held in the first page's fields, through the same
 * commonTask slot. The isReset flag then tells the callbacks which of the two CommonTask requests
 * answered.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.TelephonyUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdActivity extends BaseActivity implements SessionTask.Callback, View.OnClickListener {

    private Button nextBtn;
    private Button resetBtn;
    private ImageButton back_ib;
    private Button sms_get_btn;
    private EditText verify_code_et;
    private EditText phone_et;
    private LinearLayout one_layout;
    private LinearLayout two_layout;
    private EditText pwd_et;
    private CommonTwoTask checkCodeTask;
    /**
     * Seconds left on the send button. It is set back to 90 before each countdown and drops by one
     * on every timer tick.
     */
    private int time = 90;
    private CommonTask commonTask;
    private TimerTask timeTask;
    /**
     * One Timer serves the whole activity. Each code request schedules a new countdown task on it.
     */
    private Timer timer = new Timer();

    /**
     * Parameter map shared by the code request and the reset request. It is cleared before each
     * use so keys from the other call do not leak in.
     */
    private HashMap<String, String> verifyCodeMap = new HashMap<String, String>();

    /**
     * Picks between the two CommonTask results: false for the code request, true for the reset.
     */
    private boolean isReset = false;
    /**
     * 1 means the phone and code page is showing; 2 means the new-password page is showing.
     */
    private int activityPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        DisplayUtil.initSystemBar(this);
        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        resetBtn.setOnClickListener(this);
        sms_get_btn = (Button) findViewById(R.id.sms_get_btn);
        sms_get_btn.setOnClickListener(this);
        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        verify_code_et = (EditText) findViewById(R.id.verify_code_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
        one_layout = (LinearLayout) findViewById(R.id.one_layout);
        two_layout = (LinearLayout) findViewById(R.id.two_layout);
        pwd_et = (EditText) findViewById(R.id.pwd_et);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops any countdown tick from touching views after the activity is
        // gone.
        timer.cancel();
    }


    public void onClick(View v) {
        // Both fields are read on every click, reset included. The first page's views only become
        // GONE, so their text is still there on page 2.
        String phoneNumber = phone_et.getText().toString();
        String verify_code = verify_code_et.getText().toString();
        switch (v.getId()) {
            // The back button and the back key share one rule: page 2 goes back to page 1, and
            // page 1 closes the activity.
            case R.id.back_ib:
                if(activityPage==1){
                    finish();
                }else if(activityPage==2){
                    activityPage = 1;
                    one_layout.setVisibility(View.VISIBLE);
                    two_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.sms_get_btn:
                if (phoneNumber != null && phoneNumber.length() > 0) {
                    if (!TelephonyUtil.isValidPhone(phoneNumber)) {
                        Toast.makeText(this, R.string.phone_number_not_right, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Parameters for getIdentifyingCode. The values are passed to the server as
                    // they stand.
                    verifyCodeMap.clear();
                    verifyCodeMap.put("identify_type", "2");
                    verifyCodeMap.put("phone_number", phoneNumber);
                    verifyCodeMap.put("code_type", "6");
                    // Only one CommonTask runs at a time. A click during a running request skips
                    // the request, but the countdown below still restarts.
                    if (commonTask == null || commonTask.getStatus() != AsyncTask.Status.RUNNING) {
                        isReset = false;
                        commonTask = new CommonTask(this, "getIdentifyingCode", verifyCodeMap);
                        commonTask.setCallback(this);
                        commonTask.setShowProgressDialog(true);
                        commonTask.execute();
                    }
                    // The button stays disabled until the countdown reaches zero or the code check
                    // succeeds.
                    sms_get_btn.setEnabled(false);

                    // The tick runs on the timer thread, so its view updates are posted to the UI
                    // thread. Starting from 90, the first tick shows "90" at once. About 90
                    // seconds later a tick sees 0, which restores the button's label and cancels
                    // the task. time then ends at -1.
                    timeTask = new TimerTask() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (time <= 0) {
                                        sms_get_btn.setEnabled(true);
                                        sms_get_btn.setText(getString(R.string.sms_get_code_string));
                                        timeTask.cancel();
                                    } else {
                                        sms_get_btn.setText(time + "");
                                    }
                                    time--;
                                }

                            });
                        }
                    };

                    // time is reset before scheduling because the first tick fires with zero
                    // delay.
                    time = 90;
                    timer.schedule(timeTask, 0, 1000);
                } else {
                    Toast.makeText(ForgetPwdActivity.this, R.string.phone_number_not_null, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.next_btn:

                if (phoneNumber != null && phoneNumber.length() > 0) {
                    if (!TelephonyUtil.isValidPhone(phoneNumber)) {
                        Toast.makeText(this, R.string.phone_number_not_right, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The code check goes through a CommonTwoTask so that onSuccess and onFail can
                    // tell it apart from the CommonTask requests by class.
                    if (verify_code != null && verify_code.length() > 0) {
                        HashMap<String,String> map = new HashMap<>();
                        map.put("phone_number",phoneNumber);
                        map.put("identify_code",verify_code);
                        checkCodeTask = new CommonTwoTask(this, "checkIdentifyingCode", map);
                        checkCodeTask.setCallback(this);
                        checkCodeTask.setShowProgressDialog(true);
                        checkCodeTask.execute();
                    } else {
                        Toast.makeText(this, R.string.verify_code_not_null, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.phone_number_not_null, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.reset_btn:
                String password = pwd_et.getText().toString();
                // isReset is set before the length check, so it stays true even when the password
                // is rejected.
                isReset = true;
                // Passwords of 6 to 18 characters, inclusive, are accepted. For example, 5
                // characters are rejected and 18 pass.
                if (password.length() < 6 || password.length() > 18) {
                    String message = getString(R.string.account_register_password_length_error);
                    Toast.makeText(ForgetPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyCodeMap.clear();
                verifyCodeMap.put("newPasswordEn",password);
                // The reset reuses the code and phone number from the first page's fields, read at
                // the top of onClick.
                verifyCodeMap.put("identifyingCode",verify_code);
                verifyCodeMap.put("phone_number",phoneNumber);
                // If the code request is still running, this click sends nothing.
                if (commonTask == null || commonTask.getStatus() != AsyncTask.Status.RUNNING) {
                    commonTask = new CommonTask(this, "resetPassword", verifyCodeMap);
                    commonTask.setCallback(this);
                    commonTask.setShowProgressDialog(true);
                    commonTask.execute();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. Other keys fall through to the default handling.
        boolean result = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if(activityPage==1){
                finish();
            }else if(activityPage==2){
                activityPage = 1;
                one_layout.setVisibility(View.VISIBLE);
                two_layout.setVisibility(View.GONE);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof CommonTask) {
            // Only the code "0000" counts as success. Any other code in this branch shows nothing.
            if(commonTask.getCommonStruct().getCode().equals("0000")){
                if(isReset){
                    Toast.makeText(ForgetPwdActivity.this, R.string.reset_pwd_success, Toast.LENGTH_SHORT).show();
                    finish();
                }else {

                    Toast.makeText(ForgetPwdActivity.this, R.string.verify_code_send_success, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (task instanceof CommonTwoTask) {
            // Stopping the countdown and restoring the button lets a new code be requested at once
            // after going back to page 1.
            if(checkCodeTask.getCommonStruct().getCode().equals("0000")){
                sms_get_btn.setEnabled(true);
                sms_get_btn.setText(getString(R.string.sms_get_code_string));
                // the countdown only exists if a code was requested in this session
                if (timeTask != null) {
                    timeTask.cancel();
                }
                one_layout.setVisibility(View.GONE);
                two_layout.setVisibility(View.VISIBLE);
                activityPage = 2;
            }else {
                Toast.makeText(ForgetPwdActivity.this, R.string.verify_code_not_use, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {

        // Exception types are checked before task types, so these three messages appear whichever
        // task failed.
        if (e instanceof DuplicateUsernameException) {
            Toast.makeText(ForgetPwdActivity.this, R.string.this_phone_number_is_register, Toast.LENGTH_SHORT).show();
        } else if (e instanceof WrongUsernameOrPasswordException) {
            Toast.makeText(ForgetPwdActivity.this, R.string.this_phone_number_not_register, Toast.LENGTH_SHORT).show();
            sms_get_btn.setEnabled(true);
            sms_get_btn.setText(getString(R.string.sms_get_code_string));
            // Stops the countdown so the user can try another number straight away.
            timeTask.cancel();
        } else if (e instanceof InvalidIdentifyingCodeException) {
            Toast.makeText(ForgetPwdActivity.this, R.string.verify_code_not_use, Toast.LENGTH_SHORT).show();
        } else if (task instanceof CommonTask) {
            // Any other failure gets a fixed label plus the exception message; isReset picks the
            // label.
            if(isReset){
                Toast.makeText(ForgetPwdActivity.this,"重置密码失败:"+e.getMessage(),Toast.LENGTH_SHORT).show();
            }else {

                Toast.makeText(ForgetPwdActivity.this,"验证码发送失败:"+e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }else if (task instanceof CommonTwoTask) {
            Toast.makeText(ForgetPwdActivity.this, "检验验证码失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
