/*
 * Drives phone-number sign-up: the user asks for a registration code by SMS or by voice call, then
 * submits the code, a password and an optional invite code. Every request goes through one shared
 * CommonTask and one shared parameter map, and each request sets isRegister first. The task
 * reports back through onSuccess or onFail, which read isRegister to tell a code request from a
 * registration. A code request also starts a 90-second per-button countdown that blocks both code
 * buttons. A successful registration stores the account locally, logs into chat, sets the push
 * alias and opens the profile-completion screen.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.TelephonyUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback {

    private ImageButton back_ib;
    private EditText phone_et;
    private EditText verify_code_et, pwd_et, invite_code_et;
    private Button voice_get_btn, sms_get_btn, register_btn;

    /**
     * Countdown state for the voice-code button: time1 holds the seconds left, and timeTask1 is
     * the repeating task currently on timer1.
     */
    private int time1 = 90;
    private Timer timer1 = new Timer();
    private TimerTask timeTask1;

    /**
     * The same countdown state for the SMS-code button, kept separately so each button shows its
     * own remaining seconds.
     */
    private int time2 = 90;
    private Timer timer2 = new Timer();
    private TimerTask timeTask2;

    /**
     * One map reused for every request's parameters; each branch clears it before filling it, so
     * keys from a code request never leak into a registration request.
     */
    private HashMap<String, String> verifyCodeMap = new HashMap<String, String>();
    private CommonTask commonTask;
    private String phoneNumber, password;
    /**
     * Records whether the last request was a registration (true) or a code request (false);
     * onSuccess and onFail read it because they get no other hint of which call finished.
     */
    private boolean isRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        DisplayUtil.initSystemBar(this);

        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);

        phone_et = (EditText) findViewById(R.id.phone_et);
        verify_code_et = (EditText) findViewById(R.id.verify_code_et);
        pwd_et = (EditText) findViewById(R.id.pwd_et);
        invite_code_et = (EditText) findViewById(R.id.invite_code_et);

        voice_get_btn = (Button) findViewById(R.id.voice_get_btn);
        voice_get_btn.setOnClickListener(this);
        sms_get_btn = (Button) findViewById(R.id.sms_get_btn);
        sms_get_btn.setOnClickListener(this);

        register_btn = (Button) findViewById(R.id.register_btn);
        register_btn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling both timers discards their scheduled tasks, so no countdown tick tries to
        // touch the buttons after the activity is gone.
        timer1.cancel();
        timer2.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Both fields are re-read on every click, including Back, and onSuccess later stores these
        // exact values as the login credentials.
        phoneNumber = phone_et.getText().toString();
        password = pwd_et.getText().toString();

        switch (v.getId()) {
            case R.id.back_ib:
                finish();

                break;

            case R.id.sms_get_btn:
                // Set before validation, so even a rejected click marks the next callback as a
                // code-request result.
                isRegister = false;

                if (phoneNumber != null && phoneNumber.length() > 0) {
                    if (TelephonyUtil.isValidPhone(phoneNumber)) {

                        verifyCodeMap.clear();
                        verifyCodeMap.put("identify_type", "2");                        // 2 代表短信形式
                        verifyCodeMap.put("phone_number", phoneNumber);                 // 手机号码
                        verifyCodeMap.put("code_type", "1");                            // 1 代表注册时使用的验证码

                        // Starts a new request only when no task is currently running; a task can
                        // execute only once, so each request needs a fresh CommonTask.
                        if (commonTask == null || commonTask.getStatus() != AsyncTask.Status.RUNNING) {
                            commonTask = new CommonTask(this, "getIdentifyingCode", verifyCodeMap);
                            commonTask.setCallback(this);
                            commonTask.setShowProgressDialog(true);
                            commonTask.execute();
                        }

                        // Both buttons are disabled together, so the user cannot ask for a second
                        // code by the other channel while this countdown runs.
                        sms_get_btn.setEnabled(false);
                        voice_get_btn.setEnabled(false);
                        timeTask2 = new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask.run executes on the Timer's background thread, so the
                                // button updates are posted to the UI thread.
                                RegisterActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example trace: time2 starts at 90, so the label shows
                                        // 90, 89, … 1 on successive ticks; on the 91st tick time2
                                        // is 0, both buttons are re-enabled, the label is restored
                                        // and the task cancels itself, leaving time2 at -1.
                                        if (time2 <= 0) {
                                            sms_get_btn.setEnabled(true);
                                            voice_get_btn.setEnabled(true);
                                            sms_get_btn.setText(getString(R.string.sms_get_code_string));
                                            timeTask2.cancel();
                                        } else
                                            sms_get_btn.setText(time2 + "");
                                        time2--;
                                    }
                                });
                            }
                        };
                        // Reset just before scheduling so a second round counts from 90 again
                        // instead of continuing from -1.
                        time2 = 90;
                        // Zero delay shows 90 at once; after that the task repeats every 1000 ms
                        // on timer2 until it cancels itself.
                        timer2.schedule(timeTask2, 0, 1000);

                    } else {                        // 手机号不正确
                        Toast.makeText(this, R.string.phone_number_not_right, Toast.LENGTH_SHORT).show();
                    }
                } else {                           // 手机号是空的
                    Toast.makeText(this, R.string.phone_number_not_null, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.voice_get_btn:                // 语音验证码的获取
                isRegister = false;

                if (phoneNumber != null && phoneNumber.length() > 0) {
                    if (TelephonyUtil.isValidPhone(phoneNumber)) {

                        verifyCodeMap.clear();
                        // Same flow as the SMS branch, except identify_type is "1", and the
                        // countdown runs on timer1 and relabels the voice button.
                        verifyCodeMap.put("identify_type", "1");                        // 1 代表语音形式
                        verifyCodeMap.put("phone_number", phoneNumber);                 // 手机号码
                        verifyCodeMap.put("code_type", "1");                            // 1 代表注册时使用的验证码

                        if (commonTask == null || commonTask.getStatus() != AsyncTask.Status.RUNNING) {
                            commonTask = new CommonTask(this, "getIdentifyingCode", verifyCodeMap);
                            commonTask.setCallback(this);
                            commonTask.setShowProgressDialog(true);
                            commonTask.execute();
                        }

                        sms_get_btn.setEnabled(false);
                        voice_get_btn.setEnabled(false);
                        timeTask1 = new TimerTask() {
                            @Override
                            public void run() {
                                RegisterActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same countdown as the SMS branch: labels 90 down to 1,
                                        // then re-enable at 0.
                                        if (time1 <= 0) {
                                            sms_get_btn.setEnabled(true);
                                            voice_get_btn.setEnabled(true);
                                            voice_get_btn.setText(getString(R.string.voice_get_code_string));
                                            timeTask1.cancel();
                                        } else
                                            voice_get_btn.setText(time1 + "");
                                        time1--;
                                    }
                                });
                            }
                        };
                        time1 = 90;
                        timer1.schedule(timeTask1, 0, 1000);

                    } else {                        // 手机号不正确
                        Toast.makeText(this, R.string.phone_number_not_right, Toast.LENGTH_SHORT).show();
                    }
                } else {                           // 手机号是空的
                    Toast.makeText(this, R.string.phone_number_not_null, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.register_btn:

                // Marks the next callback as a registration result, even if validation below stops
                // the request.
                isRegister = true;

                if (phoneNumber != null && phoneNumber.length() > 0) {
                    if (TelephonyUtil.isValidPhone(phoneNumber)) {
                        String verifyCode = verify_code_et.getText().toString();

                        if (verifyCode != null && verifyCode.length() > 0) {
                            // Inclusive bounds: a 5-character password is rejected, while 6 and 18
                            // characters are accepted.
                            if (password.length() >= 6 && password.length() <= 18) {
                                verifyCodeMap.clear();
                                verifyCodeMap.put("passwordEn", password);                          // 密码, 先不加密
                                verifyCodeMap.put("identifyingCode", verifyCode);                   // 验证码
                                verifyCodeMap.put("phone_number", phoneNumber);                    // 手机号码
                                // The invite code is sent even when the field is empty, as an
                                // empty string.
                                verifyCodeMap.put("invite_code", invite_code_et.getText().toString());
                                if (commonTask == null || commonTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    commonTask = new CommonTask(this, "registUser", verifyCodeMap);
                                    commonTask.setCallback(this);
                                    commonTask.setShowProgressDialog(true);
                                    commonTask.execute();
                                }
                            } else {
                                String message = getString(R.string.account_register_password_length_error);
                                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(this, R.string.verify_code_not_null, Toast.LENGTH_SHORT).show();

                    } else {                        // 手机号不正确
                        Toast.makeText(this, R.string.phone_number_not_right, Toast.LENGTH_SHORT).show();
                    }
                } else {                           // 手机号是空的
                    Toast.makeText(this, R.string.phone_number_not_null, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    public void onSuccess(SessionTask task) {

        // Reads the response from the commonTask field rather than the task argument, which is
        // only checked for its type.
        if (task instanceof CommonTask) {
            if (isRegister) {
                // Only the "0000" response code leads to the account setup below; any other code
                // shows the server's message instead.
                if (commonTask.getCommonStruct().getCode().equals("0000")) {
                    Map<String, String> m = commonTask.getCommonStruct().getCommonMap();
                    UserInfo userInfo = new UserInfo();

                    userInfo.user_Id = m.get("user_id");
                    userInfo.phone_number = m.get("phone_number");
                    userInfo.pet_name = m.get("pet_name");
                    userInfo.head_portrait = m.get("head_portrait");
                    userInfo.gender = m.get("gender");
                    // The user's born_time is filled from the response's "age" entry.
                    userInfo.born_time = m.get("age");
                    userInfo.height = m.get("height");
                    userInfo.weight = m.get("weight");
                    userInfo.history = m.get("history");
                    userInfo.points = m.get("points");
                    userInfo.invite_code = m.get("invite_code");
                    userInfo.account_no = m.get("account_no");
                    userInfo.easemob_id = m.get("easemob_id");
                    userInfo.easemob_password = m.get("easemob_password");
                    userInfo.amount = m.get("amount");

                    // Clears the shared user list and adds only the newly registered user, then
                    // persists it through setUserInfoList.
                    List<UserInfo> userInfoList = GlobalValueManager.getInstance(this).getUserInfoList();
                    userInfoList.clear();
                    userInfoList.add(userInfo);

                    // Both the current-user key and the main-user key are set to the new user_id.
                    GlobalValueManager.getInstance(this).setString(this, "key_user_id", m.get("user_id"));
                    GlobalValueManager.getInstance(this).setString(this, "key_main_id", m.get("user_id"));

                    GlobalValueManager.getInstance(this).setUserInfoList(this);

                    Toast.makeText(this, R.string.register_success, Toast.LENGTH_SHORT).show();

                    // 设置用户登录信息
                    ProfileManager.getInstance().setUsername(this, phoneNumber);
                    // Stores the phone number and password from the last click, read in onClick,
                    // as the saved login, together with type "0".
                    ProfileManager.getInstance().setPassword(this, password);
                    ProfileManager.getInstance().setType(this, "0");

                    // 代表登录成功
                    GlobalValueManager.getInstance(this).setBoolean(this, "key_is_login", true);
                    GlobalValueManager.getInstance(this).setString(this, "key_easemob_id", m.get("easemob_id"));
                    GlobalValueManager.getInstance(this).setString(this, "key_easemob_pwd", m.get("easemob_password"));

                    // Ties push delivery to this device to the new user_id.
                    MiPushClient.setAlias(this, m.get("user_id"), null);

                    // Chat login is attempted only when the server returned a non-empty chat id;
                    // registration continues either way.
                    if (userInfo.easemob_id != null && userInfo.easemob_id.length() > 0) {
                        EMChatManager.getInstance().login(userInfo.easemob_id, userInfo.easemob_password, new EMCallBack() {  //回调
                            @Override
                            public void onSuccess() {
                                try {
                                    // Runs in the chat library's callback after a successful
                                    // login; failures while loading groups or conversations are
                                    // only printed.
                                    EMGroupManager.getInstance().loadAllGroups();
                                    EMChatManager.getInstance().loadAllConversations();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    }

                    // Passes the assembled UserInfo to the next screen; this activity is not
                    // finished here, so it stays on the back stack.
                    Intent intent = new Intent(this, SupplyUserInfoOneActivity.class);
                    intent.putExtra("user_info", userInfo);
                    startActivity(intent);

                } else {
                    // A response whose code is not "0000" counts as a failed registration, and the
                    // server's message is shown as is.
                    Toast.makeText(this, commonTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A code request counts as sent here; the countdown already started in onClick.
                Toast.makeText(this, R.string.verify_code_send_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // A duplicate phone number ends any countdown that is running and resets both code
        // buttons, so the user can retry with another number at once. The null checks cover a
        // button that never started its countdown.
        if (e instanceof DuplicateUsernameException) {
            Toast.makeText(this, R.string.this_phone_number_is_register, Toast.LENGTH_SHORT).show();
            voice_get_btn.setEnabled(true);
            voice_get_btn.setText(getString(R.string.voice_get_code_string));
            if (timeTask1 != null)
                timeTask1.cancel();
            sms_get_btn.setEnabled(true);
            sms_get_btn.setText(getString(R.string.sms_get_code_string));
            if (timeTask2 != null)
                timeTask2.cancel();
        } else if (e instanceof InvalidIdentifyingCodeException) {
            // An invalid code only shows a message; the countdown keeps running.
            Toast.makeText(this, R.string.verify_code_not_use, Toast.LENGTH_SHORT).show();
        } else if (task instanceof CommonTask) {
            // Any other failure from a CommonTask uses isRegister to choose between the
            // registration-failed and code-send-failed messages, each followed by the exception
            // text.
            if (isRegister)
                Toast.makeText(this, "注册失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "验证码发送失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
