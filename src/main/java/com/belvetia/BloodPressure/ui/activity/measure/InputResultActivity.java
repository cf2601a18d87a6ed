/*
 * Shows one blood pressure reading passed in by intent, classifies it, animates it, and lets the
 * user save it to the server or share a screenshot through the WeChat SDK. onCreate assigns the
 * model and the WeChat API before calling super.onCreate, and initViews fills the views from that
 * model. After a 100 ms delay, indicate highlights the band whose label matches the state, and
 * startScale1 and startScale2 pulse a heart image back and forth. Saving runs through upload into
 * UploadBloodPressureTask, and GetMemberTask runs from onResume. Both report back through
 * onSuccess or onFail, which tell the tasks apart by type and update the static member fields
 * shared with BloodPressureActivity.
 */
package com.belvetia.BloodPressure.ui.activity.measure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.DataBaseManager;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.model.BloodPressureModel;
import com.belvetia.BloodPressure.task.GetMemberTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.task.UploadBloodPressureTask;
import com.belvetia.BloodPressure.thrift.BloodPressInfo;
import com.belvetia.BloodPressure.thrift.MemberInfo;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;
import com.belvetia.BloodPressure.ui.activity.drugbox.Util;
import com.belvetia.BloodPressure.ui.widget.calendar.SelectPicPopupWindow;
import com.belvetia.BloodPressure.util.AESUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.util.List;

public class InputResultActivity extends BaseActivity implements SessionTask.Callback
{
    private TextView tvTime;
    private TextView tvLowPressure;
    private TextView tvHighPressure;
    private TextView tvHeartRate;
    private TextView tvState;
    private TextView tvHeartState;
    private TextView tvDifference;
    private TextView tvMotion;
    private TextView tvThreehigh;
    private TextView tvTwohigh;
    private TextView tvOnehigh;
    private TextView tvNormalhigh;
    private TextView tvNormal;
    private TextView tvLow;
    private ImageView ivIcon;
    private EditText etAddition;

    private LinearLayout scrn;
    private ImageButton ibBack;
    /**
     * Chooses the share target: false sends to a chat session and true to the timeline. The menu
     * handler sets it just before addShareTo reads it.
     */
    private boolean circle = false;
    private ImageButton btnFinish;
    private TextView tvLink;
    private ImageButton ibShare;

    /**
     * A new popup is built on every share tap, and itemsOnClick dismisses it before acting on the
     * choice.
     */
    private SelectPicPopupWindow menuWindow;
    private BloodPressureModel mBloodPressureModel;
    /**
     * Kept so upload can refuse to start a second upload while one is RUNNING, and so onSuccess
     * can read getBpId from the task that finished.
     */
    private UploadBloodPressureTask mUploadBloodPressureTask;
    /**
     * The record sent by the latest upload. onSuccess stamps it with the server id and stores it
     * in the local database.
     */
    private BloodPressInfo mCurrentUploadingInfo = null;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;
    private ImageView mHeart;
    /**
     * State label resolved once in initViews and handed to indicate, which compares it against
     * string resources to pick a band.
     */
    private String sBlood;
    /**
     * Rebuilt by initImageView on each link tap. It is a field so the image's click listener can
     * dismiss it.
     */
    private Dialog dialog;

    /**
     * heart holds the heart rate, which sets both the rate label and the pulse duration. number
     * counts finished pulse cycles for startScale2.
     */
    private int number = 0,heart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The reading arrives as the Serializable extra "model" and is published to
        // GlobalValueManager so other code can reach it.
        mBloodPressureModel = (BloodPressureModel) getIntent().getSerializableExtra("model");
        GlobalValueManager.getInstance(this).setBloodPressureModel(this, mBloodPressureModel);
        // The API is created and registered here, before any share path calls checkedWXApp or
        // addShareTo with it.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        // Called only after the model and api are assigned, so anything super.onCreate triggers
        // can already use them.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.activity_inputresult;
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        btnFinish = (ImageButton) findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);
        scrn = (LinearLayout) findViewById(R.id.linear_scrn);
        ibShare = (ImageButton) findViewById(R.id.ib_share);
        ibShare.setOnClickListener(this);

        tvMotion = (TextView) findViewById(R.id.tv_motion);

        tvTime = (TextView) findViewById(R.id.tv_time);
        // Uses getTime for display. setBloodPressureInfo uses getTime4Upload for the server.
        tvTime.setText(mBloodPressureModel.getTime());
        tvLowPressure = (TextView) findViewById(R.id.tv_low_pressure);
        tvHighPressure = (TextView) findViewById(R.id.tv_high_pressure);
        tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvHeartState = (TextView) findViewById(R.id.tv_heart_state);
        tvDifference = (TextView) findViewById(R.id.tv_high_low_difference);
        tvThreehigh = (TextView) findViewById(R.id.tv_inputresult_threehigh_bkg);
        tvTwohigh = (TextView) findViewById(R.id.tv_inputresult_twohigh_bkg);
        tvOnehigh = (TextView) findViewById(R.id.tv_inputresult_onehigh_bkg);
        tvNormalhigh=(TextView) findViewById(R.id.tv_inputresult_normalhigh_bkg);
        tvNormal=(TextView) findViewById(R.id.tv_inputresult_normal_bkg);
        tvLow=(TextView) findViewById(R.id.tv_inputresult_low_bkg);

        ivIcon=(ImageView) findViewById(R.id.iv_inputresult_identification);
        etAddition = (EditText) findViewById(R.id.et_addition);
        // Prefills the remark only when the model already carries one. Otherwise the field keeps
        // its layout default.
        if(!mBloodPressureModel.mAddition.isEmpty())
        {
            etAddition.setText(mBloodPressureModel.mAddition);
        }

        tvLink = (TextView) findViewById(R.id.tv_reference_link);
        tvLink.setOnClickListener(this);

        // The "" + prefix turns the int into a String. Passing a bare int to TextView.setText
        // would be treated as a resource id.
        tvLowPressure.setText("" + mBloodPressureModel.mLowPressure);
        tvHighPressure.setText("" + mBloodPressureModel.mHighPressure);
        tvHeartRate.setText("" + mBloodPressureModel.mHeartRate);

        heart = mBloodPressureModel.mHeartRate;
        // Rates of 60 through 100 inclusive get the third label. For example, 59 takes the first
        // branch, 100 the third and 101 the second.
        if(heart < 60){
            tvHeartState.setText("心率过缓");
        }else if(heart > 100){
            tvHeartState.setText("心率过速");
        }else{
            tvHeartState.setText("心率正常");
        }

        mHeart = (ImageView) findViewById(R.id.iv_heart_motion);

        // Java evaluates left to right, so the subtraction happens before the string
        // concatenation. For example, 130 and 85 display "45".
        tvDifference.setText(mBloodPressureModel.mHighPressure - mBloodPressureModel.mLowPressure + "");

        // Stored in a field so the delayed runnable below can pass it to indicate.
        sBlood = getString(mBloodPressureModel.mState.getStateRes());

        tvState.setText(getString(mBloodPressureModel.mState.getStateRes()));
       
        // Delay so that view positions are laid out before animating
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs after layout so count can read real on-screen positions. The band highlight
                // starts first, then the heart pulse.
                indicate(sBlood);
                startScale1();
            }
        },100);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Member data is fetched only when no member is selected yet in the static field shared
        // with BloodPressureActivity.
        if(BloodPressureActivity.memberInfo == null)
        {
            getMemberInfo();
        }
    }

    private void getMemberInfo()
    {
        String username = ProfileManager.getInstance().getUsername(this);
        // A missing username means there is no account to query, so no fetch is made.
        if(TextUtils.isEmpty(username))
        {
            return;
        }
        GetMemberTask mTask = null;
        if(mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            mTask = new GetMemberTask(this);
            mTask.setCallback(this);
            mTask.setShowProgressDialog(false);
            mTask.execute();
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Back asks whether to save. Confirm takes the same path as the finish button, and Cancel
        // closes without saving. Confirm does not close the screen itself: onSuccess does that
        // after a successful upload.
        if(v == ibBack)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您的血压数据还没有保存，确认保存？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The remark is read at confirmation time so the last edits go into the
                    // uploaded record.
                    mBloodPressureModel.mAddition = etAddition.getText().toString().trim();
                    // Account type 4 gets userLoginDialog instead of an upload.
                    if(ProfileManager.getInstance().getType(InputResultActivity.this) == 4)
                    {
                        userLoginDialog();
                    }
                    else
                    {
                        upload();
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });
            builder.show();
        }
        else if(v == tvLink)
        {
           
            // The dialog is rebuilt before each show, so each tap gets a fresh full-screen image
            // dialog.
            initImageView();
            dialog.show();
        
        }
        else if(v == btnFinish)
        {
            // Same save flow as the back-button confirmation, without the prompt.
            mBloodPressureModel.mAddition = etAddition.getText().toString().trim();
            if(ProfileManager.getInstance().getType(this) == 4)
            {
                userLoginDialog();
            }
            else
            {
                upload();
            }
        }else if(v == ibShare){
            // The popup is anchored at the bottom center of the window, and its buttons are
            // handled by itemsOnClick.
            menuWindow = new SelectPicPopupWindow(InputResultActivity.this, itemsOnClick);
            menuWindow.showAtLocation(InputResultActivity.this.findViewById(R.id.ib_share),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void upload()
    {
        // Repeated taps while an upload is RUNNING are ignored. A finished or failed task is
        // replaced by a new one.
        if(mUploadBloodPressureTask == null || mUploadBloodPressureTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            // The record is snapshotted from the model at this moment, including the remark just
            // copied from the edit field.
            mCurrentUploadingInfo = setBloodPressureInfo(mBloodPressureModel);
            if( mCurrentUploadingInfo != null) {
                mUploadBloodPressureTask = new UploadBloodPressureTask(this, mCurrentUploadingInfo);
                mUploadBloodPressureTask.setCallback(this);
                // Shows a progress dialog during the upload, unlike the silent member fetch.
                mUploadBloodPressureTask.setShowProgressDialog(true);
                mUploadBloodPressureTask.execute();
            }
        }
    }

    private BloodPressInfo setBloodPressureInfo(BloodPressureModel model)
    {
        BloodPressInfo info = new BloodPressInfo();
        info.setTime(model.getTime4Upload());
        info.setHigh_press("" + model.mHighPressure);
        info.setLow_press("" + model.mLowPressure);
        info.setHeart_rate("" + model.mHeartRate);
        info.setMood(model.mMotion.getTag());
        info.setRemark(model.mAddition);
        // The priority is converted to a byte by way of its text. Byte.parseByte throws
        // NumberFormatException for values outside -128..127.
        info.setLevel(Byte.parseByte("" + model.mState.getPriority()));
        // mMemberId may have been filled in by the GetMemberTask branch of onSuccess.
        info.setMemberId(model.mMemberId);
        return info;
    }

    //    menu_layout item 's on click event
    private View.OnClickListener itemsOnClick = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // The popup is closed first, so it is gone whichever button was pressed.
            menuWindow.dismiss();
            switch(v.getId())
            {
                case R.id.btn_take_photo:
                    // btn_take_photo shares to a chat session (circle false) and btn_pick_photo to
                    // the timeline (circle true). Both share a bitmap made from the scrn layout.
                    if(checkedWXApp(InputResultActivity.this, api))
                    {
                        circle = false;
                        addShareTo(AESUtil.generateScrn(InputResultActivity.this, scrn));
                    }
                    break;
                case R.id.btn_pick_photo:
                    if(checkedWXApp(InputResultActivity.this, api))
                    {
                        circle = true;
                        addShareTo(AESUtil.generateScrn(InputResultActivity.this, scrn));
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void addShareTo(Bitmap bmp){
        final WXImageObject imgObj = new WXImageObject(bmp);

        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.title = "我的血压状况";
        // A description is set only for a non-empty remark. Otherwise the message carries only the
        // title.
        if(!TextUtils.isEmpty(etAddition.getText().toString().trim())){
            msg.description = etAddition.getText().toString().trim();
        }

        // The thumbnail is half the scrn layout's size on each axis, so 1080x1600 gives 540x800.
        // It is made before bmp.recycle because a recycled bitmap can no longer be read.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, scrn.getWidth() / 2, scrn.getHeight() / 2, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Produces "img" followed by the current milliseconds, so each request gets a distinct
        // transaction string.
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Reads circle as set by the menu handler: false selects WXSceneSession and true selects
        // WXSceneTimeline.
        req.scene = circle == false ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    
    }

    private void initImageView()
    {
        dialog = new Dialog(this);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.image_dialog);
        ImageView image=(ImageView) dialog.findViewById(R.id.image_dialog);
        // Tapping anywhere on the image closes the dialog.
        image.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                if (dialog != null) {
                    dialog.dismiss();
                    }
            }
        });
    }

    private void indicate(String sBlood){
        // The first label match wins. If no resource matches, nothing animates and tvMotion keeps
        // its background. Bands map from high_pressure_3 down to low_pressure onto bp_level_6 down
        // to bp_level_1.
        if(sBlood.equals(getResources().getString(R.string.record_state_high_pressure_3))){
            // Stretches the band to four times its width with height unchanged, using the default
            // pivot at the view's top-left corner. FillAfter keeps it stretched. The icon does not
            // move here, because every offset is measured from tvThreehigh.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,4f,1.0f,1.0f);
            scaleAnimation.setDuration(1000);
            scaleAnimation.setFillAfter(true);
            tvThreehigh.startAnimation(scaleAnimation);
            tvMotion.setBackgroundResource(R.drawable.bp_level_6);
        }else if(sBlood.equals(getResources().getString(R.string.record_state_high_pressure_2))){
            // Moves the icon down by the gap between the top band and this band, as measured by
            // count. setFillAfter leaves it at the destination.
            TranslateAnimation translateAnim = new TranslateAnimation(0.0f, 0.0f, 0, count(tvThreehigh,tvTwohigh));
            translateAnim.setDuration(1000);
            translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnim.setFillAfter(true);
            ivIcon.setAnimation(translateAnim);
            translateAnim.start();

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,4f,1.0f,1.0f);
            scaleAnimation.setDuration(1000);
            scaleAnimation.setFillAfter(true);
            tvTwohigh.startAnimation(scaleAnimation);
            tvMotion.setBackgroundResource(R.drawable.bp_level_5);
        }else if(sBlood.equals(getResources().getString(R.string.record_state_high_pressure_1))){
            TranslateAnimation translateAnim = new TranslateAnimation(0.0f, 0.0f, 0, count(tvThreehigh,tvOnehigh));
            translateAnim.setDuration(1000);
            translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnim.setFillAfter(true);
            ivIcon.setAnimation(translateAnim);
            translateAnim.start();

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,4f,1.0f,1.0f);
            scaleAnimation.setDuration(1000);
            scaleAnimation.setFillAfter(true);
            tvOnehigh.startAnimation(scaleAnimation);
            tvMotion.setBackgroundResource(R.drawable.bp_level_4);
        }else if(sBlood.equals(getResources().getString(R.string.record_state_normal_high))){
            TranslateAnimation translateAnim = new TranslateAnimation(0.0f, 0.0f, 0, count(tvThreehigh,tvNormalhigh));
            translateAnim.setDuration(1000);
            translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnim.setFillAfter(true);
            ivIcon.setAnimation(translateAnim);
            translateAnim.start();

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,4f,1.0f,1.0f);
            scaleAnimation.setDuration(1000);
            scaleAnimation.setFillAfter(true);
            tvNormalhigh.startAnimation(scaleAnimation);
            tvMotion.setBackgroundResource(R.drawable.bp_level_3);
        }else if(sBlood.equals(getResources().getString(R.string.record_state_normal))){
            TranslateAnimation translateAnim = new TranslateAnimation(0.0f, 0.0f, 0, count(tvThreehigh,tvNormal));
            translateAnim.setDuration(1000);
            translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnim.setFillAfter(true);
            ivIcon.setAnimation(translateAnim);
            translateAnim.start();

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,4f,1.0f,1.0f);
            scaleAnimation.setDuration(1000);
            scaleAnimation.setFillAfter(true);
            tvNormal.startAnimation(scaleAnimation);
            tvMotion.setBackgroundResource(R.drawable.bp_level_2);
        }else if(sBlood.equals(getResources().getString(R.string.record_state_low_pressure))){
            TranslateAnimation translateAnim = new TranslateAnimation(0.0f, 0.0f, 0, count(tvThreehigh,tvLow));
            translateAnim.setDuration(1000);
            translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnim.setFillAfter(true);
            ivIcon.setAnimation(translateAnim);
            translateAnim.start();

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,4f,1.0f,1.0f);
            scaleAnimation.setDuration(1000);
            scaleAnimation.setFillAfter(true);
            tvLow.startAnimation(scaleAnimation);
            tvMotion.setBackgroundResource(R.drawable.bp_level_1);
        }
    }


    // Vertical distance from view1 to view2 in the window, minus a 6dp offset
    private int count(View view1,View view2){
        // Window coordinates are valid only after layout, which is why indicate runs from
        // postDelayed. For example, with view1 at y=300, view2 at y=420 and diptopx returning 12,
        // the result is 108.
        int[] location1= new int[2];
        view1.getLocationInWindow(location1);
        int[] location2 = new int[2];
        view2.getLocationInWindow(location2);
        return (location2[1]-location1[1]- AESUtil.diptopx(this,6));
    }
    @Override
    public void onSuccess(SessionTask task)
    {
        // Each task reports here, so the branches tell them apart by runtime type.
        if(task instanceof GetMemberTask)
        {
            GetMemberTask mTask = (GetMemberTask) task;
            Context context = mTask.getContext();
            List<MemberInfo> list = mTask.getMemberInfo();

            List<MemberInfo> mMemberList = GlobalValueManager.getInstance(context).getMemberList();
            // The shared list is cleared in place. When the fetch returns null or nothing, it
            // stays empty and setMemberList is not called.
            mMemberList.clear();
            if(list != null && list.size() > 0)
            {
                mMemberList.addAll(list);
                GlobalValueManager.getInstance(context).setMemberList(context);
            }

            BloodPressureActivity.mMemberInfoList = GlobalValueManager.getInstance(this).getMemberList();
            // With no selection, the first member is chosen. If the selected member has an empty
            // pet name, the first member replaces it. Otherwise it is matched by id to refresh its
            // data. With no id match, memberInfo and mMemberId are left unchanged.
            if(BloodPressureActivity.mMemberInfoList.size() > 0 && BloodPressureActivity.memberInfo == null)
            {
                BloodPressureActivity.memberInfo = BloodPressureActivity.mMemberInfoList.get(0);
                mBloodPressureModel.mMemberId = BloodPressureActivity.memberInfo.getId();
            }
            else if (BloodPressureActivity.memberInfo != null)
            {
                if (TextUtils.isEmpty(BloodPressureActivity.memberInfo.getPet_name()) && !BloodPressureActivity.mMemberInfoList.isEmpty()) {
                    BloodPressureActivity.memberInfo = BloodPressureActivity.mMemberInfoList.get(0);
                    mBloodPressureModel.mMemberId = BloodPressureActivity.memberInfo.getId();
                } else {
                    for (MemberInfo info : BloodPressureActivity.mMemberInfoList)
                    {
                        if (info.getId() == BloodPressureActivity.memberInfo.getId())
                        {
                            BloodPressureActivity.memberInfo = info;
                            mBloodPressureModel.mMemberId = BloodPressureActivity.memberInfo.getId();
                        }
                    }
                }
            }
        }
        else if(task instanceof UploadBloodPressureTask)
        {
            // The server-assigned id is stored on the record before the record is saved locally.
            mCurrentUploadingInfo.setId(mUploadBloodPressureTask.getBpId());
            Log.e("input_result", mUploadBloodPressureTask.getBpId()+"");
            DataBaseManager.getInstance(this).addUploadBloodPress(mCurrentUploadingInfo);
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            // The flag is set before finish() so it is already true when this screen closes.
            AESUtil.bloodchange = true;
            finish();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e)
    {
        // A failed member fetch is ignored silently, and the screen stays usable.
        if(task instanceof GetMemberTask)
        {

        }
        else if(task instanceof UploadBloodPressureTask)
        {
            // The screen stays open after a failed upload, so the user can retry with the same
            // data.
            Toast.makeText(this, "数据上传失败,可能网络不通畅~", Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean checkedWXApp(Context context, IWXAPI api)
    {
        boolean checked = true;
        // Sharing proceeds only if the app is installed and also supports the API. Otherwise a
        // toast is shown and false is returned.
        if(!(api.isWXAppInstalled() && api.isWXAppSupportAPI()))
        {
            checked = false;
            Toast.makeText(context, "微信未安装,请安装后再分享", Toast.LENGTH_SHORT).show();
        }
        return checked;
    }

    private String buildTransaction(final String type)
    {
        // A null type yields just the milliseconds, with no prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private void startScale1() {
        // Shrinks the heart to half size around its center. Each half lasts 30000/heart ms, so at
        // 75 bpm that is 400 ms, and one shrink-and-grow cycle takes 800 ms, which is 60000/75,
        // one beat.
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(30000/heart);
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ends the shrink by starting the grow half, so the two methods alternate.
                startScale2();
            }
        });
        mHeart.startAnimation(scaleAnim);
    }

    private void startScale2() {
        ScaleAnimation scaleAnim = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(30000/heart);
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // number is checked before it is incremented, so there are heart/20 restarts after
                // the first cycle. At 75 bpm, 75/20=3 gives four cycles in total, and the heart
                // ends at full size. Below 20 bpm there is only one cycle.
                if(number < heart/20){
                    startScale1();
                }
                number++;
            }
        });
        mHeart.startAnimation(scaleAnim);
    }

}
