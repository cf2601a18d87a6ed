/*
 * Lets a user set a new password by phone verification. The code button checks the number,
 * requests a code through GetPhoneChangeCodeTask and starts a 120-second countdown on a shared
 * Timer. The submit button checks the phone, password and code, then sends them with
 * ChangeByPhoneNumberTask. Both tasks report to onSuccess and onFail, which tell them apart by
 * type. The countdown value is shared between the timer's tick and onFail, which zeroes it to end
 * the countdown early when sending fails.
 */
package com.belvetia.BloodPressure.ui.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.task.ChangeByPhoneNumberTask;
import com.belvetia.BloodPressure.task.GetPhoneChangeCodeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ChangeByPhoneNumberActivity extends BaseActivity implements SessionTask.Callback, View.OnClickListener {

    /**
     * Whole-string match: a '1', one character from the class [3458], then nine digits, so only
     * 11-character input passes.
     */
    private static final String PHONE_PATTERN = "[1]{1}[3458]{1}[0-9]{9}";

    private EditText etPhone, etPassword, etCode;
    private Button code, btnBack, btnRegister;

    private LinearLayout linear;
    private TimerTask task;

    private ChangeByPhoneNumberTask mChangeTask;
    private GetPhoneChangeCodeTask mPhoneTask;

    /**
     * Seconds left in the countdown shown on the code button; set to 120 before each schedule and
     * decremented once per tick.
     */
    private int time = 120;

    /**
     * One Timer for the activity's lifetime; each code request schedules a new TimerTask on it,
     * and onDestroy cancels it so no tick runs after the activity is gone.
     */
    private Timer timer = new Timer();

    /**
     * Number used for the last code request; only the code-button branch writes it, while
     * initViews and find use their own local phone.
     */
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        initViews();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    protected int getLayout() {
        return R.layout.activity_change;
    }

    protected void initViews() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        etCode = (EditText) findViewById(R.id.et_verification_code);
        code = (Button) findViewById(R.id.btn_get_verification_code);
        code.setOnClickListener(this);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // Pre-fills the number from the launching intent's "phone" extra; this local shadows the
        // field of the same name.
        String phone = getIntent().getStringExtra("phone");
        etPhone.setText(phone);

        linear = (LinearLayout) findViewById(R.id.linearlayout);
        // Tapping empty space clears focus from the fields and hides the keyboard; returning false
        // leaves the touch unconsumed, so the layout still gets it.
        linear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideFocus();
                return false;
            }
        });

    }

    private void hideFocus() {
        // Making the container focusable in touch mode lets it take focus away from the EditTexts.
        linear.setFocusableInTouchMode(true);
        linear.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0); // 强制隐藏键盘
    }

    @Override
    public void onClick(View v) {
        hideFocus();
        if (v == btnBack) {
            finish();
        } else if (v == btnRegister) {
            find();
        } else if (v == code) {
            phone = etPhone.getText().toString();
            if (!isValidPhone(phone)) {
                String message = getString(R.string.account_register_email_invalid);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                return;
            }
            // The button stays disabled until the countdown ends, so a second click cannot
            // schedule a second TimerTask next to the first.
            code.setEnabled(false);
            mPhoneTask = new GetPhoneChangeCodeTask(this, phone, (byte) 1);
            mPhoneTask.setCallback(this);
            mPhoneTask.setShowProgressDialog(true);
            mPhoneTask.execute();

            // Each tick hops to the UI thread. With time at 120, the first tick (delay 0) shows
            // "120", then "119" and so on down to "1". The next tick finds time at 0, re-enables
            // the button, restores its label and cancels itself, about 120 seconds after the
            // click. time still drops to -1 after that.
            task = new TimerTask() {
                @Override
                public void run() {
                    ChangeByPhoneNumberActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (time <= 0) {
                                code.setEnabled(true);
                                code.setText("获取验证码");
                                task.cancel();
                            } else {
                                code.setText(time+"");
                            }
                            time--;
                        }
                    });
                }
            };
            // Reset before scheduling, so a repeat request starts again from 120 instead of the
            // negative value left by the last run.
            time=120;
            timer.schedule(task, 0, 1000);
        }

        // Runs after every click that gets here; an invalid phone number returns above.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etCode.getWindowToken(), 0);
        }
    }

    /**
     * Checks run in order: phone pattern, then password and code both non-empty, then password
     * length 6 to 20 inclusive. The first failure shows a toast and returns without sending a
     * request.
     */
    private void find() {
        String phone = etPhone.getText().toString();
        String password = etPassword.getText().toString();
        String code = etCode.getText().toString();

        if (!isValidPhone(phone)) {
            String message = getString(R.string.account_register_email_invalid);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            String message = getString(R.string.account_register_password_empty);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        // A 5-character password fails here; 6 and 20 characters pass.
        if (password.length() < 6 || password.length() > 20) {
            String message = getString(R.string.account_register_password_length_error);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        mChangeTask = new ChangeByPhoneNumberTask(this, phone, password, code);
        mChangeTask.setCallback(this);
        mChangeTask.setShowProgressDialog(true);
        mChangeTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        // A successful change closes the screen with RESULT_OK; a successful code request only
        // shows a toast and leaves the countdown running.
        if (task instanceof ChangeByPhoneNumberTask) {
            String message = "修改成功";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else if (task instanceof GetPhoneChangeCodeTask) {
            Toast.makeText(this, "验证码发送成功，请查收", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (task instanceof ChangeByPhoneNumberTask) {
            String message = "修改失败";
            // Only InvalidIdentifyingCodeException gets the wrong-code message; every other
            // failure keeps the general one.
            if (e instanceof InvalidIdentifyingCodeException) {
                message = "修改失败,验证码输入有误";
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else if (task instanceof GetPhoneChangeCodeTask) {
            String message = "验证码发送失败";
            // Any AException is reported with the daily-limit message.
            if (e instanceof AException) {
                message = "今日验证码获取已超过三次，请于明日再试";
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // Zeroing time makes the next tick re-enable the code button and stop the countdown,
            // so the user can retry without waiting out the 120 seconds.
            time = 0;
        }
    }

    /**
     * Null or empty input is rejected before matching; matches() requires the whole string to fit
     * PHONE_PATTERN.
     */
    private boolean isValidPhone(String phone) {
        return TextUtils.isEmpty(phone) ? false : phone.matches(PHONE_PATTERN);
    }

}
