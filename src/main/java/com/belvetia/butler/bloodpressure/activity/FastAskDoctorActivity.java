/*
 * Collects a quick consultation form about high blood pressure and sends it with
 * UploadInquiryInfoTask. The form holds profile rows, four single-choice answers, an illness group
 * and an examination group of checkboxes, an optional date range, a description and up to three
 * photos. onCreate binds views, builds the pickers and wires listeners, and onResume refills the
 * profile rows from GlobalValueManager. The photo grid reads the static Bimp lists, which the
 * camera result and a background loader fill. uploadInfo checks each field in turn, then starts
 * the task, whose outcome arrives in onSuccess or onFail.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.piccamera.Bimp;
import com.belvetia.butler.bloodpressure.piccamera.FileUtils;
import com.belvetia.butler.bloodpressure.piccamera.PhotoActivity;
import com.belvetia.butler.bloodpressure.piccamera.SelectPicActivity;
import com.belvetia.butler.bloodpressure.pickerview.OptionsPickerView;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.UploadInquiryInfoTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.belvetia.butler.bloodpressure.view.SelectDatePopup;
import com.belvetia.butler.bloodpressure.view.SelectPicturePopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * Implements all three listener interfaces, so this one instance handles row clicks, checkbox
 * changes and the upload task's result.
 */
public class FastAskDoctorActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SessionTask.Callback {

    /** 血压多久 */
    @Bind(R.id.bloodpress_date_tv)
    TextView bloodpressDateTv;
    /** 血压多久容器 */
    @Bind(R.id.blood_press_date_layout)
    RelativeLayout bloodPressDateLayout;
    /** 睡眠怎么样 */
    @Bind(R.id.sleep_how_tv)
    TextView sleepHowTv;
    /** 睡眠怎么样容器 */
    @Bind(R.id.sleep_how_layout)
    RelativeLayout sleepHowLayout;
    /** 饮食怎么样 */
    @Bind(R.id.food_how_tv)
    TextView foodHowTv;
    /** 饮食怎么样容器 */
    @Bind(R.id.food_how_layout)
    RelativeLayout foodHowLayout;
    /** 是否经常感觉压力很大 */
    @Bind(R.id.pressure_how_tv)
    TextView pressureHowTv;
    /** 是否经常感觉压力很大 容器 */
    @Bind(R.id.pressure_how_layout)
    RelativeLayout pressureHowLayout;
    /** 用户头像 */
    @Bind(R.id.user_head_iv)
    ImageView userHeadIv;
    /** 宠物名 */
    @Bind(R.id.pet_name_tv)
    TextView petNameTv;
    /** 性别 */
    @Bind(R.id.gender_tv)
    TextView genderTv;
    /** 年龄 */
    @Bind(R.id.age_tv)
    TextView ageTv;
    /** 体重 */
    @Bind(R.id.weight_tv)
    TextView weightTv;
    /** 是否有高血压史 */
    @Bind(R.id.bp_history_tv)
    TextView bpHistoryTv;
    /** 个人信息容器 */
    @Bind(R.id.user_info_layout)
    RelativeLayout userInfoLayout;
    /** 记录日期 */
    @Bind(R.id.bp_date_tv)
    TextView bpDateTv;
    /** 记录日期容器 */
    @Bind(R.id.bp_data_layout)
    RelativeLayout bpDataLayout;
    /** 病例容器 */
    @Bind(R.id.case_layout)
    RelativeLayout caseLayout;
    /**
     * Shows one cell per decoded photo in Bimp.bmp plus a trailing add cell; init() attaches
     * GridAdapter and the item click handler.
     */
    @Bind(R.id.noScrollgridview)
    GridView noScrollgridview;
    /** 提交 */
    @Bind(R.id.bt_submit)
    Button btSubmit;
    /** 无其他病症 */
    @Bind(R.id.no_illness_cb)
    CheckBox noIllnessCb;
    /** 糖尿病 */
    @Bind(R.id.diabetes_cb)
    CheckBox diabetesCb;
    /** 高血糖 */
    @Bind(R.id.hyperglycemia_cb)
    CheckBox hyperglycemiaCb;
    /** 肾脏疾病 */
    @Bind(R.id.nephropathy_cb)
    CheckBox nephropathyCb;
    /** 高血脂 */
    @Bind(R.id.hyperlipidemia_cb)
    CheckBox hyperlipidemiaCb;
    /** 颈椎病 */
    @Bind(R.id.spondylosis_cb)
    CheckBox spondylosisCb;
    /** 其他病症 */
    @Bind(R.id.other_illness_cb)
    CheckBox otherIllnessCb;
    /** 血压多久的选择器 */
    private OptionsPickerView bp_date_pvOptions;
    /** 睡眠怎么样的选择器 */
    private OptionsPickerView sleep_how_pvOptions;
    /** 饮食怎么样的选择器 */
    private OptionsPickerView food_how_pvOptions;
    /** 是否压力很大的选择器 */
    private OptionsPickerView pressure_how_pvOptions;
    /**
     * These four lists hold the picker options in display order. Each picker's listener reads
     * options1 back out of its own list, so the row text is exactly one list entry, and uploadInfo
     * sends that text.
     */
    private ArrayList<String> bp_date_list = new ArrayList<String>();
    private ArrayList<String> sleep_how_list = new ArrayList<String>();
    private ArrayList<String> food_how_list = new ArrayList<String>();
    private ArrayList<String> pressure_how_list = new ArrayList<String>();
    /**
     * Taken once in onCreate. onResume uses only its year to compute the age shown in ageTv.
     */
    private Calendar calendar;
    /** 没做过血常规、血生化等检查 */
    @Bind(R.id.check_no_cb)
    CheckBox checkNoCb;
    /** 血糖检查 */
    @Bind(R.id.check_glucose_cb)
    CheckBox checkGlucoseCb;
    /** 血脂检查 */
    @Bind(R.id.check_blood_fat_cb)
    CheckBox checkBloodFatCb;
    /** 肝肾功能检查 */
    @Bind(R.id.check_hepatorenal_function_cb)
    CheckBox checkHepatorenalFunctionCb;
    /** 电解质检查 */
    @Bind(R.id.check_electrolyte_cb)
    CheckBox checkElectrolyteCb;
    /** 甲状腺素水平检查 */
    @Bind(R.id.check_thyroid_levels_cb)
    CheckBox checkThyroidLevelsCb;
    /** 心电图检查 */
    @Bind(R.id.check_electrocardiogram_cb)
    CheckBox checkElectrocardiogramCb;
    /** 尿常规 */
    @Bind(R.id.check_urinalysis_cb)
    CheckBox checkUrinalysisCb;
    /** 颅脑ct */
    @Bind(R.id.check_brain_ct_cb)
    CheckBox checkBrainCtCb;
    /** 四肢血压检查 */
    @Bind(R.id.check_bp_cb)
    CheckBox checkBpCb;
    /** 24小时动态血压监测 */
    @Bind(R.id.check_24_bp_cb)
    CheckBox check24BpCb;
    /** 动脉血管超声检查 */
    @Bind(R.id.check_arterial_ultrasound_cb)
    CheckBox checkArterialUltrasoundCb;
    /** 心脏超声检查 */
    @Bind(R.id.check_cardiac_ultrasound_cb)
    CheckBox checkCardiacUltrasoundCb;
    /**
     * Used as the anchor view when SelectDatePopup and SelectPicturePopup are shown.
     */
    @Bind(R.id.all_layout)
    LinearLayout all_layout;
    /**
     * Hidden once a date range is picked, when bpDateTv becomes visible in its place.
     */
    @Bind(R.id.bp_arrow_ib)
    ImageButton bpArrowIb;
    /** 详细描述 */
    @Bind(R.id.info_et)
    EditText infoEt;

    /**
     * First entry of GlobalValueManager's user list, set in onResume. It stays null when that list
     * is null or empty, and uploadInfo then stops at its first check.
     */
    private UserInfo mUserInfo;
    private List<UserInfo> mUserInfoList;
    /**
     * endTime and startTime are formatted bounds computed in onCreate, now and thirty days
     * earlier, and handed to SelectDatePopup.
     */
    private String endTime;
    private String startTime;
    private UploadInquiryInfoTask uploadInquiryInfoTask;
    private GridAdapter adapter;
    private static final int TAKE_PICTURE = 0;
    /**
     * Image payloads for the upload: one map per readable photo, under the key "image". uploadInfo
     * replaces the list on each submit.
     */
    private List<Map<String, ByteBuffer>> img = new ArrayList<Map<String, ByteBuffer>>();
    /**
     * Sent as the "type" entry of the form; nothing in this class changes it.
     */
    private int flagType = 2;
    /**
     * Output file of the latest camera capture. photo() sets it and onActivityResult adds it to
     * Bimp.drr, because the camera writes straight to this file.
     */
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up every @Bind id in it and
        // throws if one is missing. All the listener wiring below depends on those fields being
        // non-null.
        setContentView(R.layout.activity_fast_ask_doctor);
        ButterKnife.bind(this);
        calendar = Calendar.getInstance();
        bloodPressDateLayout.setOnClickListener(this);
        sleepHowLayout.setOnClickListener(this);
        foodHowLayout.setOnClickListener(this);
        pressureHowLayout.setOnClickListener(this);
        bpDataLayout.setOnClickListener(this);
        caseLayout.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        // Each picker is single-level: setPicker gets one list, and the listeners ignore option2
        // and options3.
        bp_date_pvOptions = new OptionsPickerView(this);
        sleep_how_pvOptions = new OptionsPickerView(this);
        food_how_pvOptions = new OptionsPickerView(this);
        pressure_how_pvOptions = new OptionsPickerView(this);
        /** 血压多久的选项 */
        bp_date_list.add("刚发现");
        bp_date_list.add("三个月以内");
        bp_date_list.add("半年以下");
        bp_date_list.add("一年以下");
        bp_date_list.add("一年以上");
        bp_date_pvOptions.setPicker(bp_date_list);
        bp_date_pvOptions.setCyclic(false);
        bp_date_pvOptions.setTitle("高血压多久了？");
        bp_date_pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String temp = bp_date_list.get(options1);
                // The chosen entry becomes the row text, which uploadInfo sends as how_long and
                // refuses to send while empty.
                bloodpressDateTv.setText(temp);
            }
        });
        /** 睡眠怎么样选项 */
        sleep_how_list.add("睡眠良好");
        sleep_how_list.add("睡眠不足");
        sleep_how_pvOptions.setPicker(sleep_how_list);
        sleep_how_pvOptions.setCyclic(false);
        sleep_how_pvOptions.setTitle("睡眠怎么样？");
        sleep_how_pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String temp = sleep_how_list.get(options1);
                sleepHowTv.setText(temp);
            }
        });
        /** 饮食怎么样的选项 */
        food_how_list.add("口味偏重，希望多加调料调味");
        food_how_list.add("适中");
        food_how_list.add("比较清淡");
        food_how_pvOptions.setPicker(food_how_list);
        food_how_pvOptions.setCyclic(false);
        food_how_pvOptions.setTitle("饮食如何？");
        food_how_pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String temp = food_how_list.get(options1);
                foodHowTv.setText(temp);
            }
        });
        /** 是否压力很大的选项 */
        pressure_how_list.add("是");
        pressure_how_list.add("否");
        pressure_how_pvOptions.setPicker(pressure_how_list);
        pressure_how_pvOptions.setCyclic(false);
        pressure_how_pvOptions.setTitle("是否经常感觉压力很大？");
        pressure_how_pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String temp = pressure_how_list.get(options1);
                pressureHowTv.setText(temp);
            }
        });
        // Times are in seconds. Example: with current = 1,000,000,000 the start is 1,000,000,000 −
        // 30 × 86,400 = 997,408,000.
        long current = System.currentTimeMillis() / 1000;
        long endTime2 = current;
        // 三十天前（秒）
        long startTime2 = current - 30 * 24 * 60 * 60;
        startTime = AESUtil.getDateToString(startTime2);
        endTime = AESUtil.getDateToString(endTime2);
        // Registers this activity as the change listener on both checkbox groups, so
        // onCheckedChanged can keep each group's "none" box exclusive.
        illnessSelect();
        checkSelect();
        userInfoLayout.setOnClickListener(this);
        // Runs last, after ButterKnife.bind, so the grid and all_layout are bound before its click
        // handler can show a popup.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so that edits made in PersonalInfoActivity, opened from
        // user_info_layout, show on return. Only the first user in the list is used.
        mUserInfoList = GlobalValueManager.getInstance(this).getUserInfoList();
        if (mUserInfoList != null && mUserInfoList.size() > 0) {
            mUserInfo = mUserInfoList.get(0);
            petNameTv.setText(mUserInfo.pet_name);
            // A gender value of "0" shows the female label and any other value the male label.
            // History works the same way below: "0" shows "none" and anything else shows "has".
            genderTv.setText(mUserInfo.gender.equals("0") ? "女" : "男");
            // Age in whole calendar years: the onCreate year minus the birth year taken from
            // born_time, ignoring month and day. Without a birthday the age stays empty.
            if (mUserInfo.born_time.length() > 0) {
                ageTv.setText(calendar.get(Calendar.YEAR)
                        - Integer.parseInt(AESUtil.getYYYY(mUserInfo.born_time)) + "");
            }
            // The kg suffix is for display only. uploadInfo sends mUserInfo.weight itself, not
            // this text.
            weightTv.setText(mUserInfo.weight + "kg");
            bpHistoryTv.setText(mUserInfo.history.equals("0") ? "无" : "有");
            // Loads the avatar rounded with radius 20, falling back to the personal_portrait
            // drawable.
            LoadImageUtil.displayRoundImage(mUserInfo.head_portrait, userHeadIv, this,
                    R.drawable.personal_portrait, 20);
        }
    }

    /** 检查选择 */
    private void checkSelect() {
        checkNoCb.setOnCheckedChangeListener(this);
        checkGlucoseCb.setOnCheckedChangeListener(this);
        checkBloodFatCb.setOnCheckedChangeListener(this);
        checkHepatorenalFunctionCb.setOnCheckedChangeListener(this);
        checkElectrolyteCb.setOnCheckedChangeListener(this);
        checkThyroidLevelsCb.setOnCheckedChangeListener(this);
        checkElectrocardiogramCb.setOnCheckedChangeListener(this);
        checkUrinalysisCb.setOnCheckedChangeListener(this);
        checkBrainCtCb.setOnCheckedChangeListener(this);
        checkBpCb.setOnCheckedChangeListener(this);
        check24BpCb.setOnCheckedChangeListener(this);
        checkArterialUltrasoundCb.setOnCheckedChangeListener(this);
        checkCardiacUltrasoundCb.setOnCheckedChangeListener(this);
    }

    /**
     * With true, clears every examination box and ticks checkNoCb. With false, it only unticks
     * checkNoCb and leaves the examination boxes as they are.
     */
    private void setCheckCbState(boolean isNoCheck) {
        if (isNoCheck) {
            checkGlucoseCb.setChecked(false);
            checkBloodFatCb.setChecked(false);
            checkHepatorenalFunctionCb.setChecked(false);
            checkElectrolyteCb.setChecked(false);
            checkThyroidLevelsCb.setChecked(false);
            checkElectrocardiogramCb.setChecked(false);
            checkUrinalysisCb.setChecked(false);
            checkBrainCtCb.setChecked(false);
            checkBpCb.setChecked(false);
            check24BpCb.setChecked(false);
            checkArterialUltrasoundCb.setChecked(false);
            checkCardiacUltrasoundCb.setChecked(false);
            // Ticking last matters. Unticking a ticked examination box above fires
            // onCheckedChanged, whose branch calls setCheckCbState(false) and unticks checkNoCb
            // partway through; this call ticks it again.
            checkNoCb.setChecked(true);
        } else {
            checkNoCb.setChecked(false);
        }
    }

    /** 疾病选择 */
    private void illnessSelect() {
        noIllnessCb.setOnCheckedChangeListener(this);
        diabetesCb.setOnCheckedChangeListener(this);
        hyperglycemiaCb.setOnCheckedChangeListener(this);
        nephropathyCb.setOnCheckedChangeListener(this);
        hyperlipidemiaCb.setOnCheckedChangeListener(this);
        spondylosisCb.setOnCheckedChangeListener(this);
        otherIllnessCb.setOnCheckedChangeListener(this);
    }

    /**
     * Example: diabetes is ticked and the user ticks "no illness". onCheckedChanged calls this
     * with true. Unticking diabetes re-enters onCheckedChanged, whose diabetes branch calls
     * setIllnessCbState(false) and unticks noIllnessCb. The remaining unticks change nothing, and
     * the closing setChecked(true) ticks noIllnessCb again. Its callback runs this method once
     * more, with nothing left to change.
     */
    private void setIllnessCbState(boolean isNoIllness) {
        if (isNoIllness) {
            diabetesCb.setChecked(false);
            hyperglycemiaCb.setChecked(false);
            nephropathyCb.setChecked(false);
            hyperlipidemiaCb.setChecked(false);
            spondylosisCb.setChecked(false);
            otherIllnessCb.setChecked(false);
            noIllnessCb.setChecked(true);
        } else {
            noIllnessCb.setChecked(false);
        }
    }

    /** 顶部的返回按键 */
    public void finish(View view) {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Dispatches by view id. The four question rows open their pickers, the profile row opens
        // PersonalInfoActivity, the date row and case row open popups, and the submit button
        // checks login and uploads.
        switch (v.getId()) {
            case R.id.user_info_layout:
                intent = new Intent(this, PersonalInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.blood_press_date_layout:
                bp_date_pvOptions.show();
                break;
            case R.id.sleep_how_layout:
                sleep_how_pvOptions.show();
                break;
            case R.id.food_how_layout:
                food_how_pvOptions.show();
                break;
            case R.id.pressure_how_layout:
                pressure_how_pvOptions.show();
                break;
            case R.id.bp_data_layout:
                // The popup is bounded by startTime and endTime from onCreate. Its callback writes
                // the two formatted dates joined by "-" into bpDateTv, and uploadInfo later splits
                // on that same character.
                final SelectDatePopup dPopup = new SelectDatePopup(this,startTime,endTime);
                dPopup.showPopup(all_layout);
                dPopup.setOnClickDateDialogListener(new SelectDatePopup.OnClickDateDialogListener() {
                    @Override
                    public void getTime(String start, String end) {
                        bpArrowIb.setVisibility(View.GONE);
                        bpDateTv.setVisibility(View.VISIBLE);
                        bpDateTv.setText(AESUtil.getYMDHZTime(start, 1) + "-" + AESUtil.getYMDHZTime(end, 1));
                        dPopup.dismiss();
                    }
                });
                break;
            case R.id.case_layout:
                final SelectPicturePopup spp = new SelectPicturePopup(this);
                spp.showPopup(all_layout);
                // Flag 0 starts the camera through photo(), and flag 1 opens SelectPicActivity.
                // Any other flag leaves the popup open.
                spp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
                    @Override
                    public void getFlag(int flag) {
                        if(flag == 0){
                            photo();
                            spp.dismiss();
                        }else if (flag == 1){
                            Intent intent = new Intent(FastAskDoctorActivity.this, SelectPicActivity.class);
                            startActivity(intent);
                            spp.dismiss();
                        }
                    }
                });
                break;
            case R.id.bt_submit:
                // Login state comes from the stored "key_is_login" boolean. Without it the login
                // dialog is shown and nothing is sent.
                if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")) {
                    uploadInfo();
                } else {
                    userLoginDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the "none" label when noIllnessCb is ticked. Otherwise it joins the ticked illness
     * labels with commas, in the order nephropathy, diabetes, hyperglycemia, hyperlipidemia,
     * spondylosis, other. With no box ticked it shows a toast and returns an empty string, and
     * uploadInfo then stops without a message of its own.
     */
    private String getOtherIllness() {
        String otherIllness = "";
        if (noIllnessCb.isChecked()) {
            otherIllness = "无";
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            if (nephropathyCb.isChecked()) {
                stringBuffer.append("肾脏疾病").append(",");
            }
            if (diabetesCb.isChecked()) {
                stringBuffer.append("糖尿病").append(",");
            }
            if (hyperglycemiaCb.isChecked()) {
                stringBuffer.append("高血糖").append(",");
            }
            if (hyperlipidemiaCb.isChecked()) {
                stringBuffer.append("高血脂").append(",");
            }
            if (spondylosisCb.isChecked()) {
                stringBuffer.append("颈椎病").append(",");
            }
            if (otherIllnessCb.isChecked()) {
                stringBuffer.append("其他").append(",");
            }
            if (!(stringBuffer == null || stringBuffer.length() <= 0)) {
                // Every label is appended with a comma after it, so dropping the last character
                // removes only the trailing separator. Example: two ticked boxes leave exactly one
                // comma, between the two labels.
                otherIllness = stringBuffer.toString().substring(0, stringBuffer.length() - 1);
            } else {
                Toast.makeText(this, "请选择是否有其他的疾病", Toast.LENGTH_SHORT).show();
            }
        }
        return otherIllness;
    }

    /**
     * Works like getOtherIllness for the examination group. Labels follow the field order, from
     * glucose to cardiac ultrasound, and an empty result is preceded by its own toast.
     */
    private String getCheckStrings() {
        String checkStrings = "";
        if (checkNoCb.isChecked()) {
            checkStrings = "没做过检查";
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            if (checkGlucoseCb.isChecked()) {
                stringBuffer.append("血糖").append(",");
            }
            if (checkBloodFatCb.isChecked()) {
                stringBuffer.append("血脂").append(",");
            }
            if (checkHepatorenalFunctionCb.isChecked()) {
                stringBuffer.append("肝肾功能").append(",");
            }
            if (checkElectrolyteCb.isChecked()) {
                stringBuffer.append("电解质").append(",");
            }
            if (checkThyroidLevelsCb.isChecked()) {
                stringBuffer.append("甲状腺素水平").append(",");
            }
            if (checkElectrocardiogramCb.isChecked()) {
                stringBuffer.append("心电图").append(",");
            }
            if (checkUrinalysisCb.isChecked()) {
                stringBuffer.append("尿常规").append(",");
            }
            if (checkBrainCtCb.isChecked()) {
                stringBuffer.append("颅脑CT").append(",");
            }
            if (checkBpCb.isChecked()) {
                stringBuffer.append("四肢血压检查").append(",");
            }
            if (check24BpCb.isChecked()) {
                stringBuffer.append("24小时动态血压监测").append(",");
            }
            if (checkArterialUltrasoundCb.isChecked()) {
                stringBuffer.append("动脉血管超声").append(",");
            }
            if (checkCardiacUltrasoundCb.isChecked()) {
                stringBuffer.append("心脏超声检查").append(",");
            }
            if (!(stringBuffer == null || stringBuffer.length() <= 0)) {
                checkStrings = stringBuffer.toString()
                        .substring(0, stringBuffer.length() - 1);
            } else {
                Toast.makeText(this, "请选择都做过哪些检查", Toast.LENGTH_SHORT).show();
            }
        }
        return checkStrings;
    }

    /**
     * Validates the form and sends it. Each failed check shows a toast and returns before anything
     * is sent, in this order: profile, date range (optional), the four picker answers, illnesses,
     * examinations, description, photo count.
     */
    private void uploadInfo() {
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        Map<String, String> dataMap = new HashMap<String, String>();
        // The form is one flat String map; dataList only ever holds this single map.
        dataMap.put("type", flagType + "");
        // Past this check mUserInfo is non-null, which the weight check further down relies on.
        if (mUserInfo != null && mUserInfo.pet_name != null && mUserInfo.pet_name.length() > 0) {
            dataMap.put("name", mUserInfo.pet_name);
        } else {
            Toast.makeText(this, "请补全用户个人信息，再进行提交", Toast.LENGTH_SHORT).show();
            return;
        }
        // Gender, age and history are read back from the rows that onResume filled. An empty
        // profile, or a user without a birth date (empty age), blocks submission here.
        if (genderTv.getText().toString().length() > 0) {
            dataMap.put("gender", genderTv.getText().toString());
        } else {
            Toast.makeText(this, "请补全用户个人信息，再进行提交", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ageTv.getText().toString().length() > 0) {
            dataMap.put("age", ageTv.getText().toString());
        } else {
            Toast.makeText(this, "请补全用户个人信息，再进行提交", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mUserInfo.weight != null && mUserInfo.weight.length() > 0) {
            dataMap.put("weight", mUserInfo.weight);
        } else {
            Toast.makeText(this, "请补全用户个人信息，再进行提交", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bpHistoryTv.getText().toString().length() > 0) {
            dataMap.put("history", bpHistoryTv.getText().toString());
        } else {
            Toast.makeText(this, "请补全用户个人信息，再进行提交", Toast.LENGTH_SHORT).show();
            return;
        }
        // The date range is optional. When none was picked, both time keys are sent as empty
        // strings.
        String bpDate = bpDateTv.getText().toString();
        if (bpDate.length() > 0) {
            // Relies on the two formatted dates written by the onClick date callback containing no
            // "-" themselves, so that the split yields exactly the start half and the end half.
            String[] bpDateInfo = bpDate.split("-");
            String startTime = bpDateInfo[0];
            String endTime = bpDateInfo[1];
            dataMap.put("data_begin_time", AESUtil.getStringToDateY(startTime) + "");
            dataMap.put("data_end_time", AESUtil.getStringToDateY(endTime) + "");
        } else {
            dataMap.put("data_begin_time", "");
            dataMap.put("data_end_time", "");
        }
        if (bloodpressDateTv.getText().toString().length() > 0) {
            dataMap.put("how_long", bloodpressDateTv.getText().toString());
        } else {
            Toast.makeText(this, "请选择高血压多久了", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sleepHowTv.getText().toString().length() > 0) {
            dataMap.put("sleep", sleepHowTv.getText().toString());
        } else {
            Toast.makeText(this, "请选择睡眠怎么样", Toast.LENGTH_SHORT).show();
            return;
        }
        if (foodHowTv.getText().toString().length() > 0) {
            dataMap.put("diet", foodHowTv.getText().toString());
        } else {
            Toast.makeText(this, "请选择饮食如何", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pressureHowTv.getText().toString().length() > 0) {
            dataMap.put("mental_stress", pressureHowTv.getText().toString());
        } else {
            Toast.makeText(this, "请选择是否经常感觉压力很大", Toast.LENGTH_SHORT).show();
            return;
        }
        // On success getOtherIllness and getCheckStrings each run twice. When either returns empty
        // it has already shown its own toast, so these branches just return.
        if (getOtherIllness().length() > 0) {
            dataMap.put("other_disease", getOtherIllness());
        } else {
            return;
        }
        if (getCheckStrings().length() > 0) {
            dataMap.put("checks", getCheckStrings());
        } else {
            return;
        }
        if (infoEt.getText().toString().length() > 0) {
            dataMap.put("content", infoEt.getText().toString());
        } else {
            Toast.makeText(this, "请填写详细描述", Toast.LENGTH_SHORT).show();
            return;
        }
        dataList.add(dataMap);
        List<String> pathStrings = new ArrayList<String>();
        // The three-photo cap is checked after every form field, so a complete form with four or
        // more photos is refused only at this point.
        if(Bimp.drr.size() > 3){
        	Toast.makeText(this, "目前仅支持最多上传3张图片", Toast.LENGTH_SHORT).show();
        	return;
        }
        // Each picked path is mapped to the copy that loading() saved under the same stem.
        // Example: for "/a/b/123.jpg" the stem is "123", and the file read is FileUtils.SDPATH +
        // "123.JPEG".
        for (int i = 0; i < Bimp.drr.size(); i++) {
            String Str = Bimp.drr.get(i).substring(
                    Bimp.drr.get(i).lastIndexOf("/") + 1,
                    Bimp.drr.get(i).lastIndexOf("."));
            String pathStr = FileUtils.SDPATH+Str+".JPEG";
            pathStrings.add(pathStr);
        }
        img = new ArrayList<Map<String, ByteBuffer>>();
        // Files that cannot be read yield null and are skipped, so img can hold fewer entries than
        // Bimp.drr.
        for (int i = 0; i < pathStrings.size(); i++) {
            final ByteBuffer bb = setSourceImageFileByte(new File(pathStrings.get(i)));
            if (bb != null) {
                Map<String, ByteBuffer> map = new HashMap<String, ByteBuffer>();
                map.put("image", bb);
                img.add(map);
            }
        }
        // The task reports back through setCallback to this activity's onSuccess or onFail, and
        // shows a progress dialog while it runs.
        uploadInquiryInfoTask = new UploadInquiryInfoTask(this, "uploadAskDoctor", dataList, img);
        uploadInquiryInfoTask.setCallback(this);
        uploadInquiryInfoTask.setShowProgressDialog(true);
        uploadInquiryInfoTask.execute();
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and wraps the bytes in a ByteBuffer. Any
     * exception, such as a missing file, is printed and null is returned. The stream is closed in
     * finally whether or not reading failed.
     */
    public ByteBuffer setSourceImageFileByte(final File sourceImageFile) {
        ByteBuffer byteBuffer = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(sourceImageFile);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                outStream.write(buf, 0, len);
            }
            byteBuffer = ByteBuffer.wrap(outStream.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return byteBuffer;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Setting a box to the state it already has fires no callback, so each item branch leaves
        // its own box as the user set it. What the item branches add is the call to
        // setIllnessCbState(false) or setCheckCbState(false), which unticks that group's "none"
        // box.
        switch (buttonView.getId()) {
            // Ticking "no illness" clears the six illness boxes. Unticking it only unticks it and
            // leaves the others unchanged.
            case R.id.no_illness_cb:
                if (isChecked) {
                    setIllnessCbState(true);
                } else {
                    noIllnessCb.setChecked(false);
                }
                break;
            case R.id.diabetes_cb:
                if (isChecked) {
                    diabetesCb.setChecked(true);
                } else {
                    diabetesCb.setChecked(false);
                }
                setIllnessCbState(false);
                break;
            case R.id.hyperglycemia_cb:
                if (isChecked) {
                    hyperglycemiaCb.setChecked(true);
                } else {
                    hyperglycemiaCb.setChecked(false);
                }
                setIllnessCbState(false);
                break;
            case R.id.nephropathy_cb:
                if (isChecked) {
                    nephropathyCb.setChecked(true);
                } else {
                    nephropathyCb.setChecked(false);
                }
                setIllnessCbState(false);
                break;
            case R.id.hyperlipidemia_cb:
                if (isChecked) {
                    hyperlipidemiaCb.setChecked(true);
                } else {
                    hyperlipidemiaCb.setChecked(false);
                }
                setIllnessCbState(false);
                break;
            case R.id.spondylosis_cb:
                if (isChecked) {
                    spondylosisCb.setChecked(true);
                } else {
                    spondylosisCb.setChecked(false);
                }
                setIllnessCbState(false);
                break;
            case R.id.other_illness_cb:
                if (isChecked) {
                    otherIllnessCb.setChecked(true);
                } else {
                    otherIllnessCb.setChecked(false);
                }
                setIllnessCbState(false);
                break;
            // The same rule for the examination group: ticking checkNoCb clears the twelve other
            // boxes through setCheckCbState(true).
            case R.id.check_no_cb:
                if (isChecked) {
                    setCheckCbState(true);
                } else {
                    checkNoCb.setChecked(false);
                }
                break;
            case R.id.check_glucose_cb:
                if (isChecked) {
                    checkGlucoseCb.setChecked(true);
                } else {
                    checkGlucoseCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            case R.id.check_blood_fat_cb:
                if (isChecked) {
                    checkBloodFatCb.setChecked(true);
                } else {
                    checkBloodFatCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            case R.id.check_hepatorenal_function_cb:
                if (isChecked) {
                    checkHepatorenalFunctionCb.setChecked(true);
                } else {
                    checkHepatorenalFunctionCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            case R.id.check_electrolyte_cb:
                if (isChecked) {
                    checkElectrolyteCb.setChecked(true);
                } else {
                    checkElectrolyteCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            case R.id.check_thyroid_levels_cb:
                if (isChecked) {
                    checkThyroidLevelsCb.setChecked(true);
                } else {
                    checkThyroidLevelsCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            case R.id.check_electrocardiogram_cb:
                if (isChecked) {
                    checkElectrocardiogramCb.setChecked(true);
                } else {
                    checkElectrocardiogramCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            case R.id.check_urinalysis_cb:
                if (isChecked) {
                    checkUrinalysisCb.setChecked(true);
                } else {
                    checkUrinalysisCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            case R.id.check_brain_ct_cb:
                if (isChecked) {
                    checkBrainCtCb.setChecked(true);
                } else {
                    checkBrainCtCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            case R.id.check_bp_cb:
                if (isChecked) {
                    checkBpCb.setChecked(true);
                } else {
                    checkBpCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            case R.id.check_24_bp_cb:
                if (isChecked) {
                    check24BpCb.setChecked(true);
                } else {
                    check24BpCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            case R.id.check_arterial_ultrasound_cb:
                if (isChecked) {
                    checkArterialUltrasoundCb.setChecked(true);
                } else {
                    checkArterialUltrasoundCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            case R.id.check_cardiac_ultrasound_cb:
                if (isChecked) {
                    checkCardiacUltrasoundCb.setChecked(true);
                } else {
                    checkCardiacUltrasoundCb.setChecked(false);
                }
                setCheckCbState(false);
                break;
            default:
                break;
        }
    }

	public void init(){

		// Returns the same grid ButterKnife already bound. The transparent selector removes the
		// pressed highlight on cells.
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Starts the background loader for any Bimp.drr paths not yet decoded. Refreshes reach the
		// grid later through the adapter's handler.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position,long id) {
				// Position bmp.size() is the trailing add cell, which offers camera or gallery
				// like the case row. Any other position opens PhotoActivity with that index as
				// "ID".
				if (position == Bimp.bmp.size()) {
					final SelectPicturePopup spp = new SelectPicturePopup(FastAskDoctorActivity.this);
					spp.showPopup(all_layout);
					spp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
						@Override
						public void getFlag(int flag) {
							if(flag == 0){
								photo();
								spp.dismiss();
							}else if (flag == 1){
								Intent intent = new Intent(FastAskDoctorActivity.this,SelectPicActivity.class);
								startActivity(intent);
								spp.dismiss();
							}
						}
					});
				} else {
					Intent intent = new Intent(FastAskDoctorActivity.this,PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp's lists and counter are static, so they outlive this activity. Clearing them means
		// the next instance starts with no photos and loading() begins again at index 0.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// One more than the number of decoded bitmaps, for the add cell. Example: with 3
			// bitmaps the count is 4, and position 3 is the add cell.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {
		
			// No item objects are exposed; getView reads Bimp.bmp directly by position.
			return null;
		}

		public long getItemId(int arg0) {
			
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled cell keeps its ViewHolder in the view tag, so the ImageView lookup runs
			// only when a cell is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);	
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Reset first, because a recycled cell may have been hidden earlier as the add cell at
			// position 3.
			holder.image.setVisibility(View.VISIBLE);
			if (position ==Bimp.bmp.size()) {
				// With three photos shown the add cell is hidden, matching the three-photo limit
				// uploadInfo enforces. Below that it shows the add icon.
				if(position == 3){
					holder.image.setVisibility(View.GONE);
				}else{
					holder.image.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.icon_addpic_unfocused));
				}
			}else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}
			
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Bound to the looper of the thread that constructs the adapter, which is the UI thread in
		 * init(). The loader thread posts what = 1 here, so notifyDataSetChanged runs on that
		 * thread. Other what values are ignored.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

	/**
	 * Bimp.max counts how many Bimp.drr entries already have a bitmap in Bimp.bmp, which keeps the
	 * two lists index-aligned. Each new path is decoded, appended, saved under its stem, and the
	 * grid refreshed. A path that cannot be loaded is dropped from Bimp.drr. When max reaches
	 * drr.size() the loop sends one last refresh and ends.
	 */
	public void loading() {
			// Each call starts a new thread; onRestart calls update() again on every restart.
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								// Bimp.max is the index of the next undecoded path. It grows only
								// after a successful add, which keeps bmp and drr aligned.
								String path = Bimp.drr.get(Bimp.max);
								System.out.println(path);
								Bitmap bm = Bimp.revitionImageSize(path);
								Bimp.bmp.add(bm);
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								// Saved under the path's stem, the same name uploadInfo rebuilds
								// to read the file back.
								FileUtils.saveBitmap(bm, "" + newStr);
								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (IOException e) {
								// Removing the failed path shifts the next one into index max, so
								// the loop retries at the same index without advancing.
								Bimp.drr.remove(Bimp.max);
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	protected void onRestart() {
		// Visibility follows Bimp.drr, which can include paths not yet decoded; update() then
		// starts decoding them.
		if(Bimp.drr.size() > 0){
			noScrollgridview.setVisibility(View.VISIBLE);
		}else{
			noScrollgridview.setVisibility(View.GONE);
		}
		adapter.update();
		super.onRestart();
	}

	public void photo() {
		// Creates the myimage folder on external storage if needed and names the file after the
		// current time in milliseconds, so each capture gets a new file. The path is kept in the
		// path field because the camera writes straight to EXTRA_OUTPUT, and onActivityResult
		// takes the path from there.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/myimage");
		if (!file.exists()) {
			file.mkdirs();
		}
		File file1 = new File(file, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		path = file1.getPath();
		Uri imageUri = Uri.fromFile(file1);

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only TAKE_PICTURE results are handled; other request codes fall through untouched.
		switch (requestCode) {
		case TAKE_PICTURE:
			// A cancelled capture adds nothing. At most 9 paths are kept here, while uploadInfo
			// refuses more than 3. Loading is left to onRestart's update().
			if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
				Bimp.drr.add(path);
			}
			break;
		}
	}

    @Override
    public void onSuccess(SessionTask task) {
        // After a successful upload, opens MainActivity with flag "doctor" and closes this form.
        // onDestroy then clears the Bimp lists.
        if (task instanceof UploadInquiryInfoTask) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("flag", "doctor");
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // TException and AException messages are shown as they are, for any task. Other exceptions
        // are handled only for the upload task. An expired session shows the session_expired
        // string, a missing login opens the login dialog, and anything else shows its message.
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            if (task instanceof UploadInquiryInfoTask) {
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
