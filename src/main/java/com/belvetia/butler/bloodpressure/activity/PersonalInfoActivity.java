/*
 * Lets the logged-in user view and edit their profile. onResume fills the views from the first
 * UserInfo in GlobalValueManager's list; row clicks open InfoChangeActivity (request 101), a date
 * popup for the birthday, or a camera/gallery chooser for the portrait. The portrait path runs
 * camera (request 1) or gallery (2), then the system crop screen (1001), whose bitmap is
 * compressed into buff. Save sends userInfo's text fields plus the optional portrait through
 * UploadUserInfoTask "setUserInfo"; on code "0000" it stores the returned portrait URL in the user
 * list and closes the activity.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.UploadUserInfoTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.belvetia.butler.bloodpressure.util.PermissionUtil;
import com.belvetia.butler.bloodpressure.view.InputYMDDatePopup;
import com.belvetia.butler.bloodpressure.view.SelectPicturePopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * 这是个人信息界面
 *
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener ,SessionTask.Callback {
    /*view*/
    private ImageView iv_portrait;
    private RelativeLayout rl_portrait, rl_birthday, rl_height, rl_name, rl_weight, rl_sex, rl_familyill;
    private TextView tv_name, tv_sex, tv_height, tv_weight, tv_birthday, tv_familyill, tv_personal_info_invite_code;
    private ImageButton back_ib;
    private TextView save_tv;
    private LinearLayout ll_personal_info_all;
    /*变量*/
    private int requestCode = 101;            //请求码
    private boolean isChanged = false;        //信息是否改变
    /**
     * Set once a cropped portrait is shown locally, so onResume, which runs again after the crop
     * screen returns, does not replace the preview with the server image.
     */
    private boolean isPortraitChanged = false;//头像是否改变

    /*task*/
    private UploadUserInfoTask uploadUserInfoTask;

    /*data*/
    private ByteBuffer buff;                   //头像数据
    /**
     * Taken from GlobalValueManager in onResume; userInfo is its first element and stays null
     * until a logged-in user with a non-empty list is found, and onClick ignores edit rows while
     * it is null.
     */
    private List<UserInfo> userInfos;
    private UserInfo userInfo;
    private GlobalValueManager globalValueManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        //设置状态栏颜色为主题颜色
        DisplayUtil.initSystemBar(this);

        // A user who is not logged in gets the login dialog, but the rest of the screen is still
        // set up.
        if(!GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")) {
            userLoginDialog();
        }
        globalValueManager = GlobalValueManager.getInstance(this);

        //根布局和头像
        ll_personal_info_all = (LinearLayout) findViewById(R.id.ll_personal_info_all);
        iv_portrait = (ImageView) findViewById(R.id.personal_info_portrait_iv);
        rl_portrait = (RelativeLayout) findViewById(R.id.rl_personal_info_portrait);
        rl_portrait.setOnClickListener(this);

        //名字
        rl_name = (RelativeLayout) findViewById(R.id.rl_personal_info_name);
        rl_name.setOnClickListener(this);

        //性别
        rl_sex = (RelativeLayout) findViewById(R.id.rl_personal_info_sex);
        rl_sex.setOnClickListener(this);

        //身高
        rl_height = (RelativeLayout) findViewById(R.id.rl_personal_info_height);
        rl_height.setOnClickListener(this);

        //体重
        rl_weight = (RelativeLayout) findViewById(R.id.rl_personal_info_weight);
        rl_weight.setOnClickListener(this);

        //生日
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_personal_info_birthday);
        rl_birthday.setOnClickListener(this);

        //家族病史
        rl_familyill = (RelativeLayout) findViewById(R.id.rl_personal_info_familyill);
        rl_familyill.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_personal_info_name);
        tv_sex = (TextView) findViewById(R.id.tv_personal_info_sex);
        tv_height = (TextView) findViewById(R.id.tv_personal_info_height);
        tv_weight = (TextView) findViewById(R.id.tv_personal_info_weight);
        tv_birthday = (TextView) findViewById(R.id.tv_personal_info_birthday);
        tv_familyill = (TextView) findViewById(R.id.tv_personal_info_familyill);

        //邀请码
        tv_personal_info_invite_code = (TextView) findViewById(R.id.tv_personal_info_invite_code);
        isChanged = false;

        //返回按钮
        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);

        //保存按钮
        save_tv = (TextView) findViewById(R.id.save_tv);
        save_tv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * 根据现有的数据给个人信息进行完善
         */
        userInfos = globalValueManager.getUserInfoList();
        // Both the login flag and a non-empty user list are required; otherwise the views keep
        // their current text and userInfo keeps its previous value.
        if(globalValueManager.getBoolean(this, "key_is_login") &&
                (userInfos != null && userInfos.size() > 0)){
            userInfo = userInfos.get(0);
            tv_name.setText(userInfo.pet_name);
            if(userInfo.gender != null){
                // Gender "1" shows 男 and any other non-null value 女; a null gender leaves the text
                // unchanged.
                tv_sex.setText(userInfo.gender.equals("1") ? "男" : "女");
            }
            tv_height.setText(userInfo.height);
            tv_weight.setText(userInfo.weight);
            if(userInfo.born_time != null && userInfo.born_time.length() > 0){
                // born_time holds seconds as a string (the birthday popup writes it that way
                // below); the text shown here is parsed again as year-month-day split on "-" when
                // the birthday row is clicked.
                tv_birthday.setText(AESUtil.getYMDTime(userInfo.born_time));
            }
            // Only "1" shows 有; any other value, null included, shows 无.
            tv_familyill.setText("1".equals(userInfo.history) ? "有" : "无");
            tv_personal_info_invite_code.setText(userInfo.invite_code);
            if(!isPortraitChanged){
                /*网络加载圆角头像*/
                LoadImageUtil.displayRoundImage(userInfo.head_portrait, iv_portrait, this, R.drawable.personal_portrait, 20);
            }
        }

    }

    /**
     * 点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Handled before the userInfo check below, so the portrait can be changed even when no
        // user data was loaded.
        if (view == rl_portrait){           //更换头像
            final SelectPicturePopup spp = new SelectPicturePopup(this);
            spp.showPopup(ll_personal_info_all);

            spp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void getFlag(int flag) {
                    // Flag 0 means take a photo and flag 1 means pick from the gallery.
                    if (flag == 0) {
                        //判断API版本 6.0以上进行手动授权
                        if (!PermissionUtil.canMakeSmores()) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定调用相机拍照后照片的储存路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(), "headportrait.jpg")));
                            // The photo is written to headportrait.jpg in the external storage
                            // root; the request-1 branch of onActivityResult reads that same path.
                            startActivityForResult(intent, 1);
                        }else{
                            //6.0版本手动授权
                            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                            // onRequestPermissionsResult then launches the camera with activity
                            // request code 1.
                            requestPermissions(perms, PermissionUtil.Permission_CAMERA_REQUEST_CODE);
                        }
                        spp.dismiss();
                    } else if (flag == 1) {
                        Intent intents = new Intent(Intent.ACTION_PICK, null);
                        intents.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intents, 2);
                        spp.dismiss();
                    }
                }
            });
        }else if(userInfo == null && view != back_ib){
            return;
        }else if(view == rl_name){         //编辑名字
            Intent intent = new Intent(this, InfoChangeActivity.class);
            intent.putExtra("name", "name");
            intent.putExtra("value", userInfo.pet_name);
            startActivityForResult(intent, requestCode);
        }else if(view == rl_sex){          //编辑性别
            Intent intent = new Intent(this, InfoChangeActivity.class);
            intent.putExtra("name", "sex");
            intent.putExtra("value", userInfo.gender);
            startActivityForResult(intent, requestCode);
        }else if(view == rl_height){        //编辑身高
            Intent intent = new Intent(this, InfoChangeActivity.class);
            intent.putExtra("name", "height");
            intent.putExtra("value", userInfo.height);
            startActivityForResult(intent, requestCode);
        }else if(view == rl_weight){        //编辑体重
            Intent intent = new Intent(this, InfoChangeActivity.class);
            intent.putExtra("name", "weight");
            intent.putExtra("value", userInfo.weight);
            startActivityForResult(intent, requestCode);
        }else if(view == rl_birthday){      //编辑出生年月
            // Example: a displayed "1985-6-9" opens the popup at 1985, 6, 9; empty text falls back
            // to 1970-1-1.
            String date = tv_birthday.getText().toString();
            int year, month, day;
            if(date != null && date.length() > 0) {
                String[] dates = date.split("-");
                year = Integer.valueOf(dates[0]);
                month = Integer.valueOf(dates[1]);
                day = Integer.valueOf(dates[2]);
            }else{
                year = 1970;
                month = 1;
                day = 1;
            }
            final InputYMDDatePopup datePopup = new InputYMDDatePopup(this, year, month, day, 0);
            datePopup.showPopup(ll_personal_info_all);
            datePopup.setOnInputDatePopupListener(
                    new InputYMDDatePopup.InputDatePopupOnClickListener() {
                        @Override
                        public void obtainMessage(String year, String month, String day) {
                            tv_birthday.setText(year + "-" + month + "-" + day);
                            datePopup.dismiss();
                            Calendar c = Calendar.getInstance();
                            // Calendar months are zero-based, so month "6" becomes 5 (June); the
                            // time of day stays at the current time because only the date is set.
                            c.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day));
                            // Stored in seconds; unlike the other rows, the birthday is written
                            // straight into userInfo and sent on the next save.
                            userInfo.born_time = c.getTimeInMillis()/1000 + "";
                        }
                    });
            // Set as soon as the popup opens, before a date is chosen.
            isChanged = true;
        }else if(view == rl_familyill){     //编辑有无家族病史
            Intent intent = new Intent(this, InfoChangeActivity.class);
            intent.putExtra("name", "familyill");
            intent.putExtra("value", userInfo.history);
            startActivityForResult(intent, requestCode);
        }else if(view == back_ib){
            finish();
        }else if(view == save_tv){      //保存修改的信息
            uploadUserInfo();
        }
    }

    /**
     * 请求权限后的回调
     * @param permsRequestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case PermissionUtil.Permission_CAMERA_REQUEST_CODE: {
                // Both permissions must be granted, in the order they were requested; otherwise
                // the camera is not started.
                if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                //摄像头权限申请之后拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后照片的储存路径
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "headportrait.jpg")));
                startActivityForResult(intent, 1);
                break;
            }
        }
    }

    /**
     * 上传用户信息
     */
    private void uploadUserInfo(){
        // Text fields go as one map in dataList; the portrait goes as a separate binary map, added
        // only when a cropped image exists.
        List<Map<String, String>> dataList = new ArrayList<>();
        Map<String, String> dataMap = new HashMap<>();

        dataMap.put("pet_name", userInfo.pet_name);
        dataMap.put("gender", userInfo.gender);
        dataMap.put("weight", userInfo.weight);
        dataMap.put("height", userInfo.height);
        dataMap.put("born_time", userInfo.born_time);

        dataMap.put("history", userInfo.history);

        dataList.add(dataMap);

        List<Map<String, ByteBuffer>> binaryList = new ArrayList<>();
        Map<String, ByteBuffer> binaryMap = new HashMap<>();
        if (buff != null) {
            binaryMap.put("head_portrait", buff);
            binaryList.add(binaryMap);
        }
        // Reached only through the save button, after the userInfo check in onClick, so userInfo
        // is non-null here.
        uploadUserInfoTask = new UploadUserInfoTask(this, "setUserInfo", dataList, binaryList);
        uploadUserInfoTask.setCallback(this);
        uploadUserInfoTask.setShowProgressDialog(true);
        uploadUserInfoTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The InfoChangeActivity result only sets isChanged; no extras are read here, and onResume
        // runs next and reloads userInfo from GlobalValueManager.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                isChanged = true;
            }
        } else if (requestCode == 1) {      //相机拍照
            if (resultCode == Activity.RESULT_OK) {
                // The camera photo is read back only while external storage is mounted; otherwise
                // the capture is dropped without a message.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File temp = new File(Environment.getExternalStorageDirectory() + "/headportrait.jpg");
                    startPhotoZoom (Uri.fromFile(temp));
                }
            }
        } else if (requestCode == 2) {      //图库
            if (resultCode == Activity.RESULT_OK) {
                startPhotoZoom(data.getData());
            }
        } else if (requestCode == 1001) {
            if (data != null) {
                setPicToView(data);
            }
        }
    }

    /**
     *	裁剪图片方法实现
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop screen for a square 150x150 image returned as a bitmap in the
        // "data" extra, which setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1001);
    }

    /**
     * 保存裁剪之后的图片数据
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        // A crop that returns no bitmap leaves buff and the preview unchanged.
        if (extras != null && extras.getParcelable("data") != null) {
            isPortraitChanged = true;
            Bitmap photo = extras.getParcelable("data");
            new BitmapDrawable(photo);
            //传输到服务器
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 60; the bytes are wrapped in buff and sent as "head_portrait" on the
            // next save.
            photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            buff = ByteBuffer.wrap(stream.toByteArray());

            iv_portrait.setImageBitmap(photo);
        }
    }


    @Override
    public void onSuccess(SessionTask task) {
        //网络请求成功
        if(task instanceof UploadUserInfoTask){
            // Only code "0000" counts as success; any other code leaves the activity open with no
            // message.
            if(uploadUserInfoTask.getCommonStruct().getCode().equals("0000")){
                //将新增的头像图片的url放到本地
                userInfo.head_portrait = uploadUserInfoTask.getCommonStruct().getCommonMap().get("head_portrait");
                //使用userInfo替换原本的userInfo
                userInfos.clear();
                userInfos.add(userInfo);
                /*将userInfo存到内存*/
                GlobalValueManager.getInstance(this).setUserInfoList(this);
                finish();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // TException and AException show their message for any task; other exceptions are handled
        // only for the upload task.
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            if (task instanceof UploadUserInfoTask){
                // An expired session shows a fixed message, a missing login reopens the login
                // dialog, and anything else shows the exception message.
                if (e instanceof SessionExpiredException) {
                    Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
                } else if (e instanceof UserNotLoginException) {
                    userLoginDialog();
                } else {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
