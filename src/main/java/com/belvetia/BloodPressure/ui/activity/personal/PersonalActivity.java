/*
 * Lets the user edit their profile (nickname, height, weight, birth date, sex, family history and
 * head portrait) and save it with background tasks. The screen works on the UserInfo object shared
 * as BloodPressureActivity.mUserInfo. refresh loads that object into the views, and submit writes
 * the typed fields back only after validating them. A new portrait goes from the camera or gallery
 * through a crop step and is kept as JPEG bytes. Those bytes are uploaded only after the profile
 * save succeeds, and the screen closes with result 10011 once the last task succeeds.
 */
package com.belvetia.BloodPressure.ui.activity.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvoro.BloodPressure.wheelview.MyDateTimePickerDialog;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.task.LogoutTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.task.SetUserInfoTask;
import com.belvetia.BloodPressure.task.UploadHeadPortraitTask;
import com.belvetia.BloodPressure.thrift.UserInfo;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;
import com.belvetia.BloodPressure.ui.widget.calendar.CircleImage;
import com.belvetia.BloodPressure.util.AESUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class PersonalActivity extends BaseActivity implements SessionTask.Callback, RadioGroup.OnCheckedChangeListener {
    private CircleImage ivPortrait;
    private ImageButton ibBack;
    private ImageButton btnFinish;
    private EditText etMemberName;
    private EditText etMemberHeight;
    private EditText etMemberWeight;
    private EditText etMemberAge;
    private LinearLayout linear;
    private RadioGroup rgSexGroup;
    private RadioButton rbSexmale;
    private RadioButton rbSexFemale;
    private RelativeLayout rlGeneticNo;
    private RelativeLayout rlGeneticYes;
    private ImageView ivGeneticNo;
    private ImageView ivGeneticYes;
    private UserInfo mUserInfo;
    private SetUserInfoTask mSetUserInfoTask;
    /**
     * The birth date parts are kept with a 1-based month (January is 1), unlike Calendar.MONTH.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private Calendar calendarSet;
    private String fileUrl;
    /**
     * Holds the compressed JPEG bytes of the cropped portrait. It is null until a crop returns a
     * bitmap, and whether it is set decides if a successful save is followed by an upload.
     */
    private ByteBuffer buff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mUserInfo = new UserInfo();
        // Both variables now point to one object, so every setter called here changes
        // BloodPressureActivity.mUserInfo directly. The sex and history clicks take effect even if
        // the user leaves without submitting.
        mUserInfo = BloodPressureActivity.mUserInfo;
        super.onCreate(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_personal;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivPortrait = (CircleImage) findViewById(R.id.iv_personal_portrait);
        ivPortrait.setOnClickListener(this);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        btnFinish = (ImageButton) findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);
        etMemberName = (EditText) findViewById(R.id.et_member_name);
        etMemberHeight = (EditText) findViewById(R.id.et_member_height);
        etMemberWeight = (EditText) findViewById(R.id.et_member_weight);
        etMemberAge = (EditText) findViewById(R.id.et_member_age);
        etMemberAge.setOnClickListener(this);
        rgSexGroup = (RadioGroup) findViewById(R.id.rg_member_sex_group);
        rgSexGroup.setOnCheckedChangeListener(this);
        rbSexmale = (RadioButton) findViewById(R.id.rb_member_sex_male);
        rbSexFemale = (RadioButton) findViewById(R.id.rb_member_sex_female);
        rlGeneticNo = (RelativeLayout) findViewById(R.id.rl_genetic_no);
        rlGeneticYes = (RelativeLayout) findViewById(R.id.rl_genetic_yes);
        rlGeneticNo.setOnClickListener(this);
        rlGeneticYes.setOnClickListener(this);
        ivGeneticNo = (ImageView) findViewById(R.id.iv_genetic_no);
        ivGeneticYes = (ImageView) findViewById(R.id.iv_genetic_yes);
        // Neither history mark shows until refresh or a click picks one.
        ivGeneticNo.setVisibility(View.GONE);
        ivGeneticYes.setVisibility(View.GONE);
        linear = (LinearLayout) findViewById(R.id.linearlayout);
        linear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch go on to normal handling after the keyboard is
                // hidden.
                hideFocus();
                return false;
            }
        });

        // Born time is stored in seconds, so it is multiplied by 1000 to get milliseconds. The
        // fixed substring positions read the year from characters 0-4, the month from 5-7 and the
        // day from 8-10 of the formatted date. With no stored date, today's date is used.
        if (mUserInfo.getBorn_time() > 0) {
            mYear = Integer.valueOf(AESUtil.getDateToString(mUserInfo.getBorn_time() * 1000).subSequence(0, 4).toString());
            mMonth = Integer.valueOf(AESUtil.getDateToString(mUserInfo.getBorn_time() * 1000).subSequence(5, 7).toString());
            mDay = Integer.valueOf(AESUtil.getDateToString(mUserInfo.getBorn_time() * 1000).subSequence(8, 10).toString());
        } else {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, so 1 is added to match the 1-based mMonth.
            mMonth = c.get(Calendar.MONTH) + 1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }

        refresh();
    }

    private void hideFocus() {
        // Making the layout focusable in touch mode lets it take focus away from whichever
        // EditText had it.
        linear.setFocusableInTouchMode(true);
        linear.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMemberName.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // This runs on every click, so the keyboard is closed before any of the actions below.
        hideFocus();
        if (v == ibBack) {
            // 如果软键盘是打开状态，先隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(etMemberAge.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etMemberHeight.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etMemberName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etMemberWeight.getWindowToken(), 0);
            }
            finish();
        } else if (v == btnFinish) {
            try {
                submit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (v == rlGeneticNo) {
            ivGeneticNo.setVisibility(View.VISIBLE);
            ivGeneticYes.setVisibility(View.GONE);
            // This writes straight into the shared UserInfo. The value reaches the server only
            // when submit starts the save task.
            mUserInfo.setHistory("no");
        } else if (v == rlGeneticYes) {
            ivGeneticNo.setVisibility(View.GONE);
            ivGeneticYes.setVisibility(View.VISIBLE);
            mUserInfo.setHistory("yes");
        } else if (v == ivPortrait) {
            final String[] cameraSelect = {"拍照", "从相册选取", "取消"};
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setItems(cameraSelect, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: // 调用手机的摄像头
                                    // The camera saves the full photo to headportrait.jpg in
                                    // external storage. The result for request code 1 reads that
                                    // same file back for cropping.
                                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "headportrait.jpg")));
                                    startActivityForResult(intent, 1);
                                    break;
                                case 1: // 打开相册
                                    // For request code 2, the chosen image's URI comes back as the
                                    // result intent's data.
                                    Intent intents = new Intent(Intent.ACTION_PICK, null);
                                    intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    startActivityForResult(intents, 2);
                                    break;
                                case 2:
                                    dialog.cancel();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();
        } else if (v == etMemberAge) {
            calendarSet = Calendar.getInstance();
            // Calendar takes a 0-based month, so mMonth - 1 converts back, and the picker opens on
            // the current birth date.
            calendarSet.set(mYear, mMonth - 1, mDay, 0, 0, 0);
            setTime(calendarSet);
        }
    }

    private void setTime(Calendar calendar) {
        // Years are limited to 1914 through the current year.
        final int yearNow = Calendar.getInstance().get(Calendar.YEAR);
        MyDateTimePickerDialog mdtpd = new MyDateTimePickerDialog(this, 1914, yearNow, calendar,
                new MyDateTimePickerDialog.OnDateTimeSetListener() {

                    public void onDateTimeSet(int year, int monthOfYear,
                                              int dayOfMonth, int hour, int minute) {
                        Calendar calendarNow = Calendar.getInstance();
                        int month = calendarNow.get(Calendar.MONTH);
                        int day = calendarNow.get(Calendar.DAY_OF_MONTH);
                        mYear = year;
                        // In the last allowed year, a date after today's month and day is clamped
                        // to today. With today June 10, picking August 3 or June 20 of this year
                        // both give June 10. monthOfYear is treated as 1-based here.
                        if (mYear == yearNow) {
                            if (monthOfYear > month + 1) {
                                mMonth = month + 1;
                                mDay = day;
                            } else if (monthOfYear == month + 1) {
                                mMonth = monthOfYear;
                                if (dayOfMonth > day) {
                                    mDay = day;
                                } else {
                                    mDay = dayOfMonth;
                                }
                            } else {
                                mMonth = monthOfYear;
                                mDay = dayOfMonth;
                            }
                        } else {
                            mMonth = monthOfYear;
                            mDay = dayOfMonth;
                        }
                        // The date is written without zero padding, for example 1990-3-5. submit
                        // converts this text back to seconds.
                        etMemberAge.setText(new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay));
                    }
                });
        mdtpd.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == rgSexGroup) {
            if (checkedId == R.id.rb_member_sex_male) {
                // This only updates the shared UserInfo. refresh also checks a radio button, which
                // reaches this listener because it was registered first.
                mUserInfo.setSex("male");
            } else if (checkedId == R.id.rb_member_sex_female) {
                mUserInfo.setSex("female");
            }
        }
    }

    private void submit() throws IOException {

        // 如果软键盘是打开状态，先隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(etMemberAge.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etMemberHeight.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etMemberName.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etMemberWeight.getWindowToken(), 0);
        }

        // Only the nickname is trimmed. Height and weight are parsed as typed, so a value with
        // spaces fails Integer.parseInt below and shows the format message.
        String mNickname = etMemberName.getText().toString().trim();
        String mHeight = etMemberHeight.getText().toString();
        String mWeight = etMemberWeight.getText().toString();
        String mAge = etMemberAge.getText().toString();

        if (TextUtils.isEmpty(mNickname) || TextUtils.isEmpty(mHeight)
                || TextUtils.isEmpty(mWeight) || TextUtils.isEmpty(mAge)) {
            Toast.makeText(this, "请将信息输入完整~", Toast.LENGTH_SHORT).show();
            // 当提交用户名为全空格时,将其置空
            if (TextUtils.isEmpty(mNickname)) {
                etMemberName.setText("");
            }
        } else {
            int height, weight;
            try {
                height = Integer.parseInt(etMemberHeight.getText().toString());
                weight = Integer.parseInt(etMemberWeight.getText().toString());
            } catch (Exception e) {
                Toast.makeText(this, "输入格式有误，请重新输入~", Toast.LENGTH_SHORT).show();
                return;
            }
            // The checks run in order: blank fields, number format, ranges (height 30 to 230,
            // weight 1 to 200), then nickname length. For example, height 175 with weight 0 stops
            // here with the range message.
            if (height < 30 || height > 230 || weight < 1 || weight > 200) {
                Toast.makeText(this, "输入的内容不在有效的范围内~", Toast.LENGTH_SHORT).show();
            } else if (mNickname.length() > 10) {
                Toast.makeText(this, "用户名控制在十个字符以内~", Toast.LENGTH_SHORT).show();
            } else {
                mUserInfo.setPet_name(mNickname);
                mUserInfo.setHeight(mHeight);
                mUserInfo.setWeight(mWeight);
                // The parsed milliseconds are divided by 1000 to store seconds, the reverse of the
                // multiplication used when reading the date.
                mUserInfo.setBorn_time(AESUtil.getStringToDate(etMemberAge.getText().toString()) / 1000);
                // All fields are set on the shared UserInfo before the task starts, so the task
                // sends the edited values.
                setUserInfoTask();
            }
        }
    }

    /**
     * 上传头像
     */
    public void uploadHead() {
        // Uploads the cropped bytes under the id held in BloodPressureActivity.memberInfo. The
        // result comes back through this activity's onSuccess or onFail.
        UploadHeadPortraitTask mTask = new UploadHeadPortraitTask(this, buff, BloodPressureActivity.memberInfo.id);
        mTask.setCallback(this);
        mTask.setShowProgressDialog(false);
        mTask.execute();
    }

    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private void setUserInfoTask() {
        // A save that is still running is not started again, so a quick second tap on finish sends
        // no extra request.
        if (mSetUserInfoTask == null || mSetUserInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            mSetUserInfoTask = new SetUserInfoTask(this, mUserInfo);
            mSetUserInfoTask.setCallback(this);
            mSetUserInfoTask.execute();
        }
    }

    private void refresh() {
        etMemberName.setText(mUserInfo.getPet_name());
        // Only the exact strings female and male check a radio button. Any other value leaves both
        // buttons unchecked.
        if (mUserInfo.getSex().equals("female")) {
            rbSexFemale.setChecked(true);
        } else if (mUserInfo.getSex().equals("male")) {
            rbSexmale.setChecked(true);
        }
        etMemberHeight.setText(mUserInfo.getHeight());
        etMemberWeight.setText(mUserInfo.getWeight());
        etMemberAge.setText(AESUtil.getDateToString(mUserInfo.getBorn_time() * 1000));

        // A portrait is loaded only when a URL is stored. Otherwise the view keeps its layout
        // image.
        if (!TextUtils.isEmpty(mUserInfo.getHead_portrait())) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showStubImage(R.drawable.ic_head);
            // The stub image shows while loading, and memory and disk caching keep the portrait
            // from being fetched on every visit. The number 47 is the corner radius in pixels.
            builder.displayer(new RoundedBitmapDisplayer(47));
            ImageLoader.getInstance().displayImage(mUserInfo.getHead_portrait(), ivPortrait, builder.build());
        }
        // Any value other than yes or no leaves both marks hidden, as set in initViews.
        if (mUserInfo.getHistory().equals("yes")) {
            ivGeneticYes.setVisibility(View.VISIBLE);
            ivGeneticNo.setVisibility(View.GONE);
        } else if (mUserInfo.getHistory().equals("no")) {
            ivGeneticNo.setVisibility(View.VISIBLE);
            ivGeneticYes.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof SetUserInfoTask) {
            String message = getString(R.string.personal_set_success);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // A pending portrait is uploaded only after the profile save succeeds. Without one the
            // screen closes right away.
            if (buff != null) {
                uploadHead();
            } else {
                AESUtil.userchange = true;
                // Both closing paths set AESUtil.userchange and return result 10011 before
                // finishing.
                setResult(10011);
                finish();
            }
        } else if (task instanceof UploadHeadPortraitTask) {
            UploadHeadPortraitTask mTask = (UploadHeadPortraitTask) task;
            fileUrl = mTask.getUrl();
            // An empty URL counts as a failed upload, but the screen still closes the same way as
            // after a success.
            if (TextUtils.isEmpty(fileUrl)) {
                Toast.makeText(this, "头像上传失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "头像上传成功", Toast.LENGTH_SHORT).show();
                // The new URL is stored on the shared UserInfo object that refresh reads the
                // portrait from.
                BloodPressureActivity.mUserInfo.setHead_portrait(fileUrl);
            }
            AESUtil.userchange = true;
            setResult(10011);
            finish();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // Both branches are empty, so a failed save or upload leaves the screen open with the
        // values that were entered.
        if (task instanceof LogoutTask) {

        } else if (task instanceof SetUserInfoTask) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果码不等于取消时候
        if (requestCode == 1) { // 拍照
            // -1 is Activity.RESULT_OK. A cancelled camera or gallery returns another code, and
            // nothing happens.
            if (resultCode == -1) {
                String sdStatus = Environment.getExternalStorageState();
                if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
                    Log.v("TestFile", "SD card is not avaiable/writeable right now.");
                    return;
                }
                // This is the same file the camera intent was told to write to.
                File temp = new File(Environment.getExternalStorageDirectory() + "/headportrait.jpg");
                startPhotoZoom(Uri.fromFile(temp));
            }
        } else if (requestCode == 2) { // 相册获取
            if (resultCode == -1) {
                startPhotoZoom(data.getData());
            }
        } else if (requestCode == 1001) {
            // Only a null intent is skipped here. setPicToView also skips when the intent carries
            // no extras or no bitmap.
            if (data != null) {
                setPicToView(data);
            }
        }
    }

    public void startPhotoZoom(Uri uri) {
        // 截图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The crop extras ask for a square 150 by 150 image returned inline in the result's data
        // extra. Request 1001 routes that result to setPicToView.
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // 返回裁剪后的图片数据
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1001);
    }

    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null && extras.getParcelable("data") != null) {
            Bitmap photo = extras.getParcelable("data");
            // The preview shows the full-quality bitmap, while buff holds a JPEG copy at quality
            // 60, and that copy is what gets uploaded.
            Drawable drawable = new BitmapDrawable(photo);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            // buff stays set for the rest of the activity's life, so the next successful save
            // uploads this picture.
            buff = ByteBuffer.wrap((stream.toByteArray()));
            ivPortrait.setImageDrawable(drawable);
        }
    }
}
