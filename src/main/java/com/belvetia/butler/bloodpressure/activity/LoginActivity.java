/*
 * Login screen offering three routes to a session: username or email with a password, phone number
 * with an SMS code, and third-party OAuth through the Umeng social SDK for WEIXIN, SINA and QQ.
 * Each route fills a HashMap of request arguments (login_type, username, sessionIdEn, plus profile
 * fields for third parties) and runs a LoginTask or UserLoginTask; the activity itself is the
 * SessionTask callback for LoginTask. On success the user is logged into Easemob chat, stored as
 * the only entry of GlobalValueManager's user list, registered as an Android account with
 * automatic sync, and sent on to MainActivity or, when height or weight is empty, to
 * SupplyUserInfoOneActivity. The shared loginTask field keeps a second LoginTask from starting
 * while one runs, and the phoneNumber field ties an SMS-code request to the later login.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.BindQQManager;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetIdentifyingCode;
import com.belvetia.butler.bloodpressure.task.LoginTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.UserLoginTask;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.TelephonyUtil;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback,BindQQManager.BindQQListener,BindQQManager.GetQQInfoListener{
    private static final String EMAIL_PATTERN = "^([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,3}$";
    public static final String KEY_ACCOUNT = "user_account";

    private String TAG = this.getClass().getSimpleName();

    /**
     * These views are found with findViewById in onCreate rather than bound by ButterKnife; they
     * form the password form and the first row of social buttons.
     */
    private TextView register_ib;
    private ImageButton back_ib;
    private ImageButton login_qq_ib;
    private ImageButton login_weibo_ib;
    private ImageButton login_weixin_ib;
    private Button login_btn;
    private TextView forget_pwd_tv;
    private EditText user_name_et;
    private EditText pwd_et;
    /**
     * ButterKnife-bound fields are package-private because the generated ViewBinder assigns them
     * directly; they stay null until ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.tv_to_identify_code)
    TextView tv_to_identify_code;//短信快捷登录切换
    @Bind(R.id.tv_switch_password)
    TextView tv_switch_password;//密码登录的切换
    @Bind(R.id.ll_password_login)
    LinearLayout ll_password_login;//密码登录
    @Bind(R.id.ll_identifying_code_login)
    LinearLayout ll_identifying_code_login;//验证码登录
    @Bind(R.id.login_weixin_ib2)
    ImageButton login_weixin_ib2;//微信2
    @Bind(R.id.login_qq_ib2)
    ImageButton login_qq_ib2;//qq2
    @Bind(R.id.login_weibo_ib2)
    ImageButton login_weibo_ib2;//weibo2
    @Bind(R.id.btn_login)
    Button btn_login;
    @Bind(R.id.et_phone_number)
    EditText et_phone_number;
    @Bind(R.id.et_id_code)//验证码
    EditText et_id_code;
    @Bind(R.id.tv_get_identify_code)
    TextView tv_get_identify_code;//获取验证码
    /**
     * Social SDK controller used by login and getUserInfo; onActivityResult forwards SSO results
     * to the handler registered in its config.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    /**
     * One LoginTask shared by the password, WEIXIN/SINA and QQ logins; a new one is refused while
     * this one is RUNNING, and onSuccess(SessionTask) reads the logged-in user from this field.
     */
    private LoginTask loginTask;
    /**
     * Set to REQUEST_CODE_QQ by qqLogin so that onActivityResult also forwards results to
     * BindQQManager.
     */
    private int bindRequestCode;

    /**
     * Reused argument map for every LoginTask; it is cleared before each fill so that keys from a
     * third-party attempt, such as pet_name or gender, are not carried into a later password
     * login.
     */
    private HashMap<String, String> loginMap = new HashMap<String, String>();
    private static final int REQUEST_CODE_QQ = 1;

    /**
     * QQ profile values cached by onSuccess(UserInfo); qq_key comes from onBindQQComplete and
     * becomes the username, so the bind callback has to arrive before the profile callback for the
     * username to be set.
     */
    private String qq_pet_name = null;
    private String qq_head_portrait = null;
    private String qq_gender = null;
    private String qq_key = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding has to come before the setOnClickListener calls on the @Bind fields below, which
        // are null until this call.
        ButterKnife.bind(this);
        DisplayUtil.initSystemBar(this);
        // Every view below gets this activity as its click listener, so onClick does all the
        // dispatching by view id.
        register_ib = (TextView) findViewById(R.id.register_ib);
        register_ib.setOnClickListener(this);

        login_qq_ib = (ImageButton) findViewById(R.id.login_qq_ib);
        login_qq_ib.setOnClickListener(this);

        login_weibo_ib = (ImageButton) findViewById(R.id.login_weibo_ib);
        login_weibo_ib.setOnClickListener(this);

        login_weixin_ib = (ImageButton) findViewById(R.id.login_weixin_ib);
        login_weixin_ib.setOnClickListener(this);

        login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);

        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);

        forget_pwd_tv = (TextView) findViewById(R.id.forget_pwd_tv);
        forget_pwd_tv.setOnClickListener(this);
        //设置新浪SSO handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        //添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WX_APP_ID","YOUR_WX_APP_SECRET");
        // Adds the WeChat handler to the social SDK so that doOauthVerify and getPlatformInfo can
        // serve SHARE_MEDIA.WEIXIN.
        wxHandler.addToSocialSDK();
        user_name_et = (EditText)findViewById(R.id.user_name_et);
        pwd_et = (EditText)findViewById(R.id.pwd_et);
        // The buttons ending in 2 sit in the SMS-login layout and map to the same actions as their
        // counterparts in the password layout.
        tv_switch_password.setOnClickListener(this);
        tv_to_identify_code.setOnClickListener(this);
        tv_get_identify_code.setOnClickListener(this);
        login_weixin_ib2.setOnClickListener(this);
        login_qq_ib2.setOnClickListener(this);
        login_weibo_ib2.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // The two form panels are switched only by visibility, so whatever was typed into either
        // form survives switching back and forth.
        switch (v.getId()){
            case R.id.back_ib:
                this.finish();
                break;
            case R.id.register_ib:
                Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.forget_pwd_tv:
                Intent pIntent = new Intent(LoginActivity.this,ForgetPwdActivity.class);
                startActivity(pIntent);
                break;
            case R.id.tv_to_identify_code:
                ll_password_login.setVisibility(View.GONE);
                ll_identifying_code_login.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_switch_password:
                ll_password_login.setVisibility(View.VISIBLE);
                ll_identifying_code_login.setVisibility(View.GONE);
                break;
            case R.id.login_weixin_ib:
                login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_qq_ib:
                qqLogin();
                break;
            case R.id.login_weibo_ib:
                login(SHARE_MEDIA.SINA);
                break;
            case R.id.login_weibo_ib2:
                login(SHARE_MEDIA.SINA);
                break;
            case R.id.login_weixin_ib2:
                login(SHARE_MEDIA.WEIXIN);
               break;
            case R.id.login_qq_ib2:
                qqLogin();
                break;
            case R.id.tv_get_identify_code:
                // The number goes into the phoneNumber field, not a local, because btn_login later
                // requires the entered number to equal the one the code was sent to.
                phoneNumber = String.valueOf(et_phone_number.getText());
                if(TextUtils.isEmpty(phoneNumber)){
                    ToastUtils.showToast(mContext, "请您先输入手机号！", ToastUtils.ToastTime.LENGTH_LONG);
                }else{
                    // For example 13812345678 passes, while 12812345678 (second digit 2) and
                    // 1381234567 (ten digits) fail.
                    if (!phoneNumber.matches(telRegex)) {
                        ToastUtils.showToast(mContext, "请输入正确的手机号！", ToastUtils.ToastTime.LENGTH_SHORT);
                    } else {
                        // The button stays disabled until the request ends: the failure paths in
                        // getIdentifyingCode re-enable it, and a successful send leaves it
                        // disabled for the 60-second countdown.
                        tv_get_identify_code.setClickable(false);
                        HashMap<String, String> argsMap = new HashMap<>();
                        argsMap.put("identify_type", "2");
                        argsMap.put("phone_number", phoneNumber);
                        argsMap.put("code_type", "10");
                        getIdentifyingCode(argsMap);
                    }
                }
                break;
            case R.id.btn_login:
                InputMethodManager imm8 = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden from both fields before validation, so the toasts below
                // are not covered.
                if (imm8 != null&&imm8.isActive()) {
                    imm8.hideSoftInputFromWindow(et_phone_number.getWindowToken(), 0);
                    imm8.hideSoftInputFromWindow(et_id_code.getWindowToken(), 0);
                }
                String idCode = String.valueOf(et_id_code.getText());
                String phonenumber = String.valueOf(et_phone_number.getText());
                if(TextUtils.isEmpty(phonenumber)){
                    ToastUtils.showToast(mContext, "请填写手机号！", ToastUtils.ToastTime.LENGTH_SHORT);
                }else if(!phonenumber.matches(telRegex)){
                        ToastUtils.showToast(mContext, "请输入正确的手机号！", ToastUtils.ToastTime.LENGTH_SHORT);
                }else if(!phonenumber.equals(phoneNumber)){
                    ToastUtils.showToast(mContext, "输入的手机号不是获取验证码的手机号！", ToastUtils.ToastTime.LENGTH_SHORT);
                }else if(!TextUtils.isEmpty(idCode)) {
                    HashMap<String, String> argsmap = new HashMap<>();
                    // The SMS code travels under sessionIdEn, the same key that carries the
                    // password in a password login.
                    argsmap.put("login_type", "8");
                    argsmap.put("username", phoneNumber);
                    argsmap.put("sessionIdEn", idCode);
                    doIdentifyCodeLogin(argsmap);
                }else{
                    ToastUtils.showToast(mContext, "请填写验证码！", ToastUtils.ToastTime.LENGTH_SHORT);
                }
                break;
            case R.id.login_btn:
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null&&imm.isActive()) {
                    imm.hideSoftInputFromWindow(user_name_et.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(pwd_et.getWindowToken(), 0);
                }
                String userName = user_name_et.getText().toString();
                String pwd = pwd_et.getText().toString();
                // A blank username stops here. Otherwise its format picks login_type: an email
                // gives "1", a phone number accepted by TelephonyUtil gives "0", and anything else
                // shows a toast.
                if(userName==null||userName.length()<=0){
                    Toast.makeText(this,R.string.username_not_null,Toast.LENGTH_SHORT).show();
                }
                else{
                    String login_type;
                    if(isValidEmail(userName)){
                        login_type = "1";
                    }
                    else if (TelephonyUtil.isValidPhone(userName)){
                        login_type = "0";
                    }
                    else{
                        Toast.makeText(this,"格式输入不正确，请重新输入",Toast.LENGTH_SHORT).show();
                        // This break leaves the whole switch, so the password check below is
                        // skipped for a malformed username.
                        break;
                    }
                    if(pwd==null||pwd.length()<=0){
                        Toast.makeText(this,R.string.password_not_null,Toast.LENGTH_SHORT).show();

                    }
                    else{
                        // A tap is ignored while a LoginTask is RUNNING, which stops double taps
                        // from starting two logins; a finished or failed task is simply replaced.
                        if(loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING)
                            break;
                        loginMap.clear();
                        loginMap.put("login_type", login_type);
                        loginMap.put("username", userName);
                        loginMap.put("sessionIdEn", pwd);
                        // Passing the activity as callback routes the result to onSuccess and
                        // onFail(SessionTask) below.
                        loginTask = new LoginTask(LoginActivity.this, loginMap);
                        loginTask.setCallback(this);
                        loginTask.setShowProgressDialog(true);
                        loginTask.execute();
                    }
                }
                break;
        }
    }

    /**
     * 进行短信快捷登录
     * @param argsmap
     */
    private void doIdentifyCodeLogin(HashMap<String,String> argsmap) {
        // Runs a UserLoginTask with a progress dialog that cannot be cancelled and an anonymous
        // callback of its own, so SMS-login results are handled here and never reach the
        // activity's LoginTask callbacks.
        UserLoginTask userLoginTask = new UserLoginTask(mContext,argsmap);
        userLoginTask.setShowProgressDialog(true);
        userLoginTask.setProgressDialogCancle(false);
        SessionTask.Callback callback = new SessionTask.Callback(){

            @Override
            public void onSuccess(SessionTask task) {
                UserLoginTask userLogin = (UserLoginTask)task;
                String code = userLogin.getCode();
                // A completed task is only a success when the returned code is "0000"; any other
                // code shows the server's message and the user stays on this screen.
                if (code.equals("0000")) {
                    UserInfo userInfo = userLogin.getUserInfo();
                    LogUtils.i(TAG,"----login-----"+userInfo.toString()+"===="+userInfo.head_portrait);
                    //环信登录
                    EMChatManager.getInstance().login(userInfo.easemob_id, userInfo.easemob_password, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            try {

                                    EMGroupManager.getInstance().loadAllGroups();
                                    EMChatManager.getInstance().loadAllConversations();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                        }

                        @Override
                        public void onError(int code, String message) {
                        }
                    });


                    // The global list is cleared and then holds only this user, and
                    // setUserInfoList then persists it.
                    List<UserInfo> userInfoList = GlobalValueManager.getInstance(mContext).getUserInfoList();
                    userInfoList.clear();
                    // An empty nickname becomes "anonymous", which is then also the Android
                    // account name, since an Account cannot be built with an empty name.
                    if(TextUtils.isEmpty(userInfo.pet_name)){
                        userInfo.pet_name = "anonymous";
                    }
                    userInfoList.add(userInfo);
                    GlobalValueManager.getInstance(mContext).setUserInfoList(mContext);

                    //添加账户
                    AccountManager accountManager = (AccountManager)getSystemService(ACCOUNT_SERVICE);
                    String accountName = userInfo.pet_name;
                    String accountType = "37mhealth.com";
                    Account account = new Account(accountName,accountType);
                    // addAccountExplicitly returns false if the account already exists or cannot
                    // be added; the result is only logged, and sync is enabled for the account
                    // either way.
                    boolean is_success = accountManager.addAccountExplicitly(account, null, null);
                    LogUtils.i(TAG, "添加账户AccountManager：" + is_success);

                    //意在开启自动同步账户
                    String AUTHORITY = "com.belvetia.BloodPressure.provider.stepprovider";
                    long SECONDS_PER_MINUTE = 60L;
                    long SYNC_INTERVAL_IN_MINUTES = 60L;
                    long syncInterval = SYNC_INTERVAL_IN_MINUTES * SECONDS_PER_MINUTE;
                    // The account is marked syncable for the step provider authority, automatic
                    // sync is switched on for it, and the global auto-sync setting is turned on as
                    // well.
                    ContentResolver.setIsSyncable(account,AUTHORITY , 1);
                    ContentResolver.setSyncAutomatically(account,AUTHORITY , true);
                    ContentResolver.setMasterSyncAutomatically(true);

                    //如有AccountAuthenticatorResponse，则将账户信息返回给它
                    AccountAuthenticatorResponse authenticatorResponse = getIntent()
                            .getParcelableExtra(
                                    AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
                    if (authenticatorResponse != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(AccountManager.KEY_ACCOUNT_NAME,
                                accountName);
                        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE,
                                accountType);

                        authenticatorResponse.onResult(bundle);
                    }

                    //更新数据库
                    DataBaseManager.getInstance(mContext).setAnonymousToCurrentUser();
                    // Non-empty height and weight lead to MainActivity with flag "login"; if
                    // either is empty, the user goes to SupplyUserInfoOneActivity with the
                    // UserInfo as extra. finish() in both branches removes the login screen from
                    // the back stack.
                    if(userInfo.height.length() > 0 && userInfo.weight.length() > 0){
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("flag", "login");
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(mContext, SupplyUserInfoOneActivity.class);
                        intent.putExtra("user_info", userInfo);
                        startActivity(intent);
                        finish();
                    }

                }else {
                    String message = userLogin.getMessage();
                    ToastUtils.showToast(mContext, message, ToastUtils.ToastTime.LENGTH_LONG);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                // Wrong credentials and an invalid code get fixed messages; any other exception
                // shows its own message.
                if (e instanceof WrongUsernameOrPasswordException) {
                    String message = getString(R.string.account_login_error);
                    ToastUtils.showToast(mContext, message, ToastUtils.ToastTime.LENGTH_LONG);
                } else if(e instanceof InvalidIdentifyingCodeException){
                    ToastUtils.showToast(mContext, "验证码错误！请检查", ToastUtils.ToastTime.LENGTH_LONG);
                }else{
                    ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);
                }
            }
        };
        userLoginTask.setCallback(callback);
        userLoginTask.execute();

    }

    private String phoneNumber;
    static final String telRegex = "^[1][3578]\\d{9}";//"[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8，"\\d{9}"代表后面是可以是0～9的数字，有9位
    //请求验证码
    private void getIdentifyingCode(HashMap<String,String> argsMap) {
        // Requests an SMS code without a progress dialog; the send button, disabled in onClick, is
        // re-enabled on a result code other than "0000" or on failure, while "0000" starts the
        // countdown that re-enables it later.
        GetIdentifyingCode identifyingCodeTask = new GetIdentifyingCode(mContext,argsMap);
        identifyingCodeTask.setShowProgressDialog(false);
        identifyingCodeTask.setProgressDialogCancle(false);
        SessionTask.Callback callback = new SessionTask.Callback(){

            @Override
            public void onSuccess(SessionTask task) {
                GetIdentifyingCode codeTask = (GetIdentifyingCode)task;
                if(codeTask.getCode().equals("0000")){
                    ToastUtils.showToast(mContext, "验证码下发成功！", ToastUtils.ToastTime.LENGTH_SHORT);
                    beginCountDownTime();
                }else{
                    tv_get_identify_code.setClickable(true);
                    String message = codeTask.getMessage();
                    ToastUtils.showToast(mContext, message, ToastUtils.ToastTime.LENGTH_LONG);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                tv_get_identify_code.setClickable(true);
                LogUtils.e(TAG, e.getMessage(), e);
                ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);
            }
        };
        identifyingCodeTask.setCallback(callback);
        identifyingCodeTask.execute();
    }

    private CountDownTimer countDownTimer;

    /**
     * 60秒的倒计时
     */
    private void beginCountDownTime() {
        // 60 000 ms in total with a 1 000 ms tick; each tick shows the whole seconds left by
        // integer division, so 59 500 ms remaining is shown as 重试(59s).
        countDownTimer = new CountDownTimer(1000*60,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                tv_get_identify_code.setText("重试("+millisUntilFinished/1000+"s)");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the label is reset and the button becomes clickable
                // again, allowing a new code request.
                tv_get_identify_code.setText("重试");
                tv_get_identify_code.setClickable(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating the views of an activity that is being
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Null or empty input returns false before matching; otherwise the whole string has to match
     * EMAIL_PATTERN.
     */
    private boolean isValidEmail(String email){
        boolean isValid = false;
        if(TextUtils.isEmpty(email)){
            return isValid;
        }
        isValid = email.matches(EMAIL_PATTERN);
        return isValid;
    }

    private void login(SHARE_MEDIA platform){
        // OAuth for the platform continues to getUserInfo only with a non-empty uid, otherwise
        // auth_failed is shown; onError and onCancel do nothing, so the user just stays on this
        // screen.
        mController.doOauthVerify(LoginActivity.this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                String uid = value.getString("uid");
                String access_token = value.getString("access_token");

                if(!TextUtils.isEmpty(uid)){
                    getUserInfo(platform,uid,access_token);
                }
                else{
                    Toast.makeText(LoginActivity.this,R.string.auth_failed,Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        });
    }

    /**
     * 调用第三方SDK获取用户资料
     * @param platform
     * @param uid
     */
    private void getUserInfo(SHARE_MEDIA platform,final String uid,final String access_token){
        // Fetches the platform profile; only status 200 with non-null info goes on to log in, with
        // the OAuth uid as username and an empty sessionIdEn in place of a password.
        mController.getPlatformInfo(LoginActivity.this,platform,new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String,Object> info) {
                if(status == 200){
                    if(info != null){
                        String loginType = null;
                        String pet_name = null;
                        String head_portrait = null;
                        String gender = null;
                        String user_name = uid;
                        // Profile keys differ by platform: WEIXIN gives type "4" from nickname,
                        // headimgurl and sex, and SINA gives type "2" from screen_name,
                        // profile_image_url and gender. The Integer gender is concatenated into
                        // text, so 1 becomes "1" and a missing value becomes "null"; any other
                        // platform leaves loginType null.
                        if(platform == SHARE_MEDIA.WEIXIN){
                            loginType = "4";
                            pet_name = (String) info.get("nickname");
                            head_portrait = (String) info.get("headimgurl");
                            gender = ""+(Integer)info.get("sex");
                        }
                        else if(platform == SHARE_MEDIA.SINA){
                            loginType = "2";
                            pet_name = (String) info.get("screen_name");
                            head_portrait = (String) info.get("profile_image_url");
                            gender = ""+(Integer)info.get("gender");
                        }
                        // Same guard as the password login: while a LoginTask is running, this
                        // profile result is dropped without starting another one.
                        if(loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING)
                            return;
                        loginMap.clear();
                        loginMap.put("login_type", loginType);
                        loginMap.put("username", user_name);
                        loginMap.put("sessionIdEn", "");
                        loginMap.put("pet_name", pet_name);
                        loginMap.put("head_portrait",head_portrait);
                        loginMap.put("gender",gender);
                        loginTask = new LoginTask(LoginActivity.this, loginMap);
                        // The result comes back to the activity's onSuccess and
                        // onFail(SessionTask), just like a password login.
                        loginTask.setCallback(LoginActivity.this);
                        loginTask.setShowProgressDialog(true);
                        loginTask.execute();

                    }
                }
                else{
                    Toast.makeText(LoginActivity.this,R.string.auth_get_user_info_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Once qqLogin has run, bindRequestCode stays REQUEST_CODE_QQ, so every later result is
        // also forwarded to BindQQManager.
        if (bindRequestCode == REQUEST_CODE_QQ) {//QQ
            BindQQManager.getInstance().bindCallBack(requestCode, resultCode, data);
        }
    }

    private void qqLogin() {
        // The activity acts as both bind and profile listener, so the results arrive in
        // onBindQQComplete and then in onSuccess(UserInfo), which starts the LoginTask.
        this.bindRequestCode = REQUEST_CODE_QQ;
        BindQQManager.getInstance().bind(LoginActivity.this, this, this);
    }


    @Override
    public void onSuccess(SessionTask task) {
        // Only LoginTask results are handled here, and the user is read from the loginTask field
        // rather than from the task argument. The steps after that match the SMS callback: chat
        // login, the global user list, account and sync setup, the reply to the authenticator,
        // then the move to the next screen.
        if(task instanceof LoginTask){
            UserInfo userInfo = loginTask.getUserInfo();
            LogUtils.i(TAG,"----login-----"+userInfo.toString()+"===="+userInfo.head_portrait);
            //环信登录
            EMChatManager.getInstance().login(userInfo.easemob_id, userInfo.easemob_password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    try {

                            EMGroupManager.getInstance().loadAllGroups();
                            EMChatManager.getInstance().loadAllConversations();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, String message) {
                }
            });
            List<UserInfo> userInfoList = GlobalValueManager.getInstance(this).getUserInfoList();
            userInfoList.clear();
            // The "anonymous" fallback keeps the account name below from being empty.
            if(TextUtils.isEmpty(userInfo.pet_name)){
                userInfo.pet_name = "anonymous";
            }
            userInfoList.add(userInfo);
            GlobalValueManager.getInstance(this).setUserInfoList(this);

            //添加账户
            AccountManager accountManager = (AccountManager)getSystemService(ACCOUNT_SERVICE);
            String accountName = userInfo.pet_name;
            String accountType = "37mhealth.com";
            Account account = new Account(accountName,accountType);
            boolean is_success = accountManager.addAccountExplicitly(account, null, null);
            LogUtils.i(TAG, "添加账户AccountManager：" + is_success);

            //意在开启自动同步账户
            String AUTHORITY = "com.belvetia.BloodPressure.provider.stepprovider";
            long SECONDS_PER_MINUTE = 60L;
            long SYNC_INTERVAL_IN_MINUTES = 60L;
            long syncInterval = SYNC_INTERVAL_IN_MINUTES * SECONDS_PER_MINUTE;
            ContentResolver.setIsSyncable(account,AUTHORITY , 1);
            ContentResolver.setSyncAutomatically(account,AUTHORITY , true);
            ContentResolver.setMasterSyncAutomatically(true);
            //如有AccountAuthenticatorResponse，则将账户信息返回给它
            AccountAuthenticatorResponse authenticatorResponse = getIntent()
                    .getParcelableExtra(
                            AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
            if (authenticatorResponse != null) {
                Bundle bundle = new Bundle();
                bundle.putString(AccountManager.KEY_ACCOUNT_NAME,
                        accountName);
                bundle.putString(AccountManager.KEY_ACCOUNT_TYPE,
                        accountType);

                authenticatorResponse.onResult(bundle);
            }

            DataBaseManager.getInstance(mContext).setAnonymousToCurrentUser();
            // Same routing rule as on the SMS path: a missing height or weight sends the user to
            // complete the profile before reaching MainActivity.
            if(userInfo.height.length() > 0 && userInfo.weight.length() > 0){
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("flag", "login");
                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(this, SupplyUserInfoOneActivity.class);
                intent.putExtra("user_info", userInfo);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // Only LoginTask failures are shown; wrong credentials get account_login_error, and
        // everything else shows the exception's own message.
        if(task instanceof LoginTask){
            if(e instanceof WrongUsernameOrPasswordException){
                String message = getString(R.string.account_login_error);
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBindQQComplete(String key) {
        // The key is kept for onSuccess(UserInfo), which sends it as the username with login_type
        // "3".
        qq_key = key;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        this.qq_pet_name = userInfo.pet_name;
        this.qq_head_portrait = userInfo.head_portrait;
        this.qq_gender = userInfo.gender;
        if(loginTask == null || loginTask.getStatus() != AsyncTask.Status.RUNNING) {
            String username = qq_key;
            String loginType = "3";
            loginMap.clear();
            loginMap.put("login_type", loginType);
            loginMap.put("username", username);
            loginMap.put("sessionIdEn", "");
            loginMap.put("pet_name", qq_pet_name);
            loginMap.put("head_portrait", qq_head_portrait);
            loginMap.put("gender", qq_gender);
            loginTask = new LoginTask(this, loginMap);
            loginTask.setCallback(this);
            loginTask.setShowProgressDialog(true);
            loginTask.execute();
        }
    }

    @Override
    public void onFail() {
        // Failure of the QQ bind or profile fetch only shows a toast; no LoginTask is started.
        Toast.makeText(this, "QQ登录失败", Toast.LENGTH_SHORT).show();
    }
}
