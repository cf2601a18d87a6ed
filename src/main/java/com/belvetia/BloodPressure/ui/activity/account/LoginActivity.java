/*
 * Signs a user in with an email or phone number and password, or through QQ or Weibo binding, and
 * finishes with RESULT_OK once login and any profile step are done. Typed credentials start a
 * LoginTask with type 0 for phone or 1 for email. The binding listeners start one with the
 * returned key and type 2 or 3. onSuccess passes the task's type to setUserInfo, which finishes at
 * once for 0 and 1. For 2 and 3 it first fetches the social profile and saves it with
 * SetUserInfoTask. bindRequestCode records which binding started, so onActivityResult can hand the
 * result to the matching manager.
 */
package com.belvetia.BloodPressure.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.BindQQManager;
import com.belvetia.BloodPressure.manager.BindWeiboManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.task.LoginTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.task.SetUserInfoTask;
import com.belvetia.BloodPressure.thrift.UserInfo;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.util.AESUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

public class LoginActivity extends BaseActivity implements SessionTask.Callback, BindWeiboManager.BindWeiboListener, BindQQManager.BindQQListener {

    private static final String EMAIL_PATTERN = "^([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,3}$";

    private static final String PHONE_PATTERN = "[1]{1}[3458]{1}[0-9]{9}";

    private EditText etEmail, etPassword;
    private Button btnRegister, btnLogin, btnGuest, btnResetPassword;
    private LinearLayout llWeibo, llQQ;

    private LoginTask mLoginTask;

    /**
     * 14 is passed to startActivityForResult for registration; 22 and 23 are only stored in
     * bindRequestCode to mark which binding is in progress.
     */
    private static final int REQUEST_CODE_REGISTER = 14;
    private static final int REQUEST_CODE_WEIBO = 22;
    private static final int REQUEST_CODE_QQ = 23;
    /**
     * Set by weiboLogin or qqLogin before binding starts; onActivityResult forwards any
     * non-registration result to the manager it names. At 0, nothing is forwarded.
     */
    private int bindRequestCode;
    /**
     * Alias returned by the last successful LoginTask and passed to MiPushClient.setAlias.
     */
    private String mAlias = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindRequestCode = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration is matched by the request code; binding results are routed by
        // bindRequestCode instead, whatever request code they arrive with.
        if (requestCode == REQUEST_CODE_REGISTER) {
            if (resultCode == RESULT_OK) {
                // After a successful registration, the default pet name save is started, both
                // AESUtil flags are set, and the screen closes with RESULT_OK without waiting for
                // the save.
                setNormalUserInfo();
                AESUtil.measureresume = true;
                AESUtil.personalresume = true;
                setResult(RESULT_OK);
                finish();
            }
        } else if (bindRequestCode == REQUEST_CODE_WEIBO) {
            BindWeiboManager.getInstance().bindCallBack(requestCode, resultCode, data);
        }else if (bindRequestCode == REQUEST_CODE_QQ) {
            BindQQManager.getInstance().bindCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        super.initViews();

        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnGuest = (Button) findViewById(R.id.btn_guest);
        btnResetPassword = (Button) findViewById(R.id.btn_reset_password);

        btnRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnResetPassword.setOnClickListener(this);
        btnGuest.setOnClickListener(this);

        llWeibo = (LinearLayout) findViewById(R.id.ll_weibo);
        llQQ = (LinearLayout) findViewById(R.id.ll_qq);
        llWeibo.setOnClickListener(this);
        llQQ.setOnClickListener(this);
        // The Weibo entry is hidden, so only the QQ entry can start a binding from this layout.
        llWeibo.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnRegister) {
            startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_CODE_REGISTER);
        } else if (v == btnLogin) {
            login();
        } else if (v == btnResetPassword) {
            startActivity(new Intent(this, ResetPasswordActivity.class));
        } else if (v == llWeibo) {
            weiboLogin();
        } else if (v == llQQ) {
            qqLogin();
        } else if (v == btnGuest) {
            // Guest mode records profile type 4 and closes without setting a result.
            ProfileManager.getInstance().setType(this, 4);
            finish();
        }
    }

    private void login() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
        }
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();

        // -1 means neither pattern matched. Phone is checked after email, so it would win, though
        // an all-digit phone number can never contain the @ the email pattern needs.
        int type = -1;

        if (isValidEmail(email)) {
            type = 1;
        }

        if (isValidPhone(email)) {
            type = 0;
        }

        // While a LoginTask is still running, a further click is dropped with no message.
        if (mLoginTask == null || mLoginTask.getStatus() != AsyncTask.Status.RUNNING) {

            if (type==-1) {
                Toast.makeText(this, "请检查您输入的帐号是否为正确的邮箱或手机号", Toast.LENGTH_SHORT).show();
            }else {
                mLoginTask = new LoginTask(this, email, password,type);
                mLoginTask.setCallback(this);
                mLoginTask.setShowProgressDialog(true);
                mLoginTask.execute();
            }
        }
    }

    private void weiboLogin() {
        bindRequestCode = REQUEST_CODE_WEIBO;
        BindWeiboManager.getInstance().bind(this, this);
    }

    private void qqLogin() {
        bindRequestCode = REQUEST_CODE_QQ;
        BindQQManager.getInstance().bind(this, this);
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof LoginTask) {

            LoginTask mTask = (LoginTask) task;
            // The login result is used as the push alias.
            mAlias = mTask.getLoginResult();

            Log.e("\u522b\u540d\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002" , mAlias);

            MiPushClient.setAlias(getApplicationContext(),mAlias, null);

            setUserInfo(((LoginTask) task).getType());


        } else if (task instanceof SetUserInfoTask) {
            setResult(RESULT_OK);
            changelogin();
            finish();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (task instanceof LoginTask) {
            // Only a wrong username or password gets a toast; other login failures leave the
            // screen open with no message.
            if (e instanceof WrongUsernameOrPasswordException) {
                String message = getString(R.string.account_login_error);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                Log.e("\u522b\u540d\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002", "失败的");
            }
        } else if (task instanceof SetUserInfoTask) {
            // A failed profile save still ends the login, exactly like a successful one.
            setResult(RESULT_OK);
            changelogin();
            finish();
        }
    }

    private boolean isValidEmail(String email) {
        return TextUtils.isEmpty(email) ? false : email.matches(EMAIL_PATTERN);
    }

    private boolean isValidPhone(String phone) {
        return TextUtils.isEmpty(phone) ? false : phone.matches(PHONE_PATTERN);
    }

    @Override
    public void onBindWeiboComplete(String key) {
        // The key from the Weibo binding is sent as the account, with an empty password and type
        // 2; the request is ignored while another login is running.
        if (mLoginTask == null || mLoginTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLoginTask = new LoginTask(this, key, "", 2);
            mLoginTask.setCallback(this);
            mLoginTask.setShowProgressDialog(true);
            mLoginTask.execute();
        }
    }

    @Override
    public void onBindQQComplete(String key) {
        if (mLoginTask == null || mLoginTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Same as the Weibo case, but with type 3.
            mLoginTask = new LoginTask(this, key, "", 3);
            mLoginTask.setCallback(this);
            mLoginTask.setShowProgressDialog(true);
            mLoginTask.execute();
        }
    }

    private void setUserInfo(int type){
        // Types 0 (phone) and 1 (email) need no profile step. Types 2 and 3 finish only after the
        // profile fetch and the SetUserInfoTask reply. Any other value does nothing.
        if (type==1) {
            setResult(RESULT_OK);
            changelogin();
            finish();
        }else if (type==0) {
            setResult(RESULT_OK);
            changelogin();
            finish();
        }else if (type==2) {
            setWeiboUserInfo();
        }else if (type==3) {
            setQQUserInfo();
        }
    }

    /**
     * Sets both static AESUtil flags. The login paths call it before finishing, and the register
     * path in onActivityResult sets the same flags directly.
     */
    private void changelogin () {
        AESUtil.personalresume = true;
        AESUtil.measureresume = true;
    }

    /**
     * xy + 手机号最后四位
     */
    private void setNormalUserInfo() {
        String name = ProfileManager.getInstance().getUsername(this);
        UserInfo userInfo = new UserInfo();
        // Only an 11-character username gets a pet name: for "13800001234", substring(7) is
        // "1234", giving "xy1234". Any other length sends the UserInfo with no pet name set.
        if (name.length() == 11) {
            userInfo.setPet_name("xy" + name.substring(7));
        }

        // Unlike the social paths, no callback is attached to this task.
        new SetUserInfoTask(LoginActivity.this, userInfo).execute();
    }

    private void setWeiboUserInfo() {
        // Fetches the Weibo profile. On success it is saved with this activity as callback, so
        // onSuccess or onFail finishes the screen. If the fetch fails, the screen finishes at once
        // with RESULT_OK.
        BindWeiboManager.getInstance().getInfo(this, new BindWeiboManager.GetWeiboInfoListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                SetUserInfoTask task = new SetUserInfoTask(LoginActivity.this, userInfo);
                task.setCallback(LoginActivity.this);
                task.execute();
            }

            @Override
            public void onFail() {
                setResult(RESULT_OK);
                changelogin();
                finish();
            }
        });

    }

    private void setQQUserInfo() {
        // Same flow as setWeiboUserInfo, using the QQ manager.
        BindQQManager.getInstance().getInfo(this, new BindQQManager.GetQQInfoListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                SetUserInfoTask task = new SetUserInfoTask(LoginActivity.this, userInfo);
                task.setCallback(LoginActivity.this);
                task.execute();
            }

            @Override
            public void onFail() {
                setResult(RESULT_OK);
                changelogin();
                finish();
            }
        });

    }

}
