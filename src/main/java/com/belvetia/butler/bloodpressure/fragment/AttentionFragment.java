/*
 * Shows a daily blood-pressure self-management questionnaire, fills it from saved data, and
 * submits it as one '&'-joined record that is both stored locally and uploaded. onCreateView binds
 * the views and listeners and loads defaults, the user's height and weight, and any same-day
 * blood-pressure reading. It may then overwrite all of these from a stored same-day record or from
 * a record passed in the launching intent. The height, weight and bmi fields are shared by the
 * loaders, the validator and the submit handler, and the height and weight watchers recalculate
 * the today-BMI box whenever either box changes. On submit the record is saved under a preference
 * key and uploaded, and a successful upload opens the history screen.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.DailySelfManageHistoryActivity;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AttentionFragment extends BaseFragment implements
        SessionTask.Callback {
    /**
     * The host activity, captured in onCreateView; every toast, manager lookup and task below uses
     * it, so nothing here works before onCreateView runs.
     */
    private Context mContext;

    private EditText et_target_hbp, et_target_lbp;
    private EditText et_today_hbp, et_today_lbp;
    private EditText et_standard_bmi_low, et_standard_bmi_high, et_today_bmi,
            et_height, et_weight;
    private RadioGroup rg_food, rg_exercise, rg_drug, rg_smoke, rg_drunk,
            rg_sleep;
    private Button bt_submit;

    private List<BloodPressInfo> bpHistoryList;
    private List<UserInfo> userInfos;
    private UserInfo userInfo;
    /**
     * Height in centimetres and weight in kilograms; initDatas fills them from the profile and
     * checkEts re-parses them on each submit, so the submit BMI uses the box values at click time.
     */
    private float height, weight, bmi;

    /**
     * Parsed by checkEts from the today boxes; the saved record uses the box text, not these ints.
     */
    private int high_bp, low_bp;

    private Calendar mCalendar;
    private SimpleDateFormat mFormat;
    /**
     * '#.#' keeps at most one decimal and drops a trailing zero, e.g. 22.49 becomes '22.5' and
     * 22.0 becomes '22'.
     */
    private DecimalFormat format;
    /**
     * Holds the record from the intent's 'data' extra until a submit replaces it with the freshly
     * built record.
     */
    private String result;
    /**
     * A record split on '&': index 0 is the timestamp, 1-9 the box texts, 10-15 the answer codes
     * and 16 the literal 'end'.
     */
    private String[] data;
    /**
     * The last submitted record, read from the same preference key that the submit handler writes.
     */
    private String history;

    private CommonTwoTask uploadSelfManageTask;

    /**
     * False makes the screen a read-only view of a passed record: the submit button is hidden and
     * every input is disabled.
     */
    private boolean edit = true;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mContext = getActivity();
        View view = inflater.inflate(R.layout.self_manage_attention_fragment,
                container, false);
        format = new DecimalFormat("#.#");
        // Day-level pattern, used only to test whether two instants fall on the same calendar day
        // in the default time zone.
        mFormat = new SimpleDateFormat("yyyy-MM-dd");

        history = GlobalValueManager.getInstance(mContext).getString(mContext,
                "key_daily_self_manage_today");
        
    	result = getActivity().getIntent().getStringExtra("data");
    	// Both extras are read before initViews, which needs edit to decide whether to disable the
    	// inputs.
    	edit = getActivity().getIntent().getBooleanExtra("edit", true);
    	
    	// initViews must run first because initDatas writes into the views it binds; the text
    	// watchers are already attached, so setting height and weight in initDatas also fires the
    	// BMI recalculation.
    	initViews(view);
        initDatas();

        // In edit mode a non-empty stored record wins, but it is applied only if its millisecond
        // timestamp data[0] is from today; otherwise the initDatas defaults stay and the intent
        // record is ignored. In read-only mode, or when nothing is stored, the intent record is
        // shown instead.
        if (edit && history.length() > 0) {
            data = history.split("&");
            // 校验是否是当天的数据
            if (mFormat.format(new Date(Long.valueOf(data[0]))).equals(
                    mFormat.format(new Date()))) {
                initDatasHistory();// 显示最后一次保存的当天的信息
            }
        } else if (result != null && !result.isEmpty()) {
        	//传回的数据
            data = result.split("&");
            initDatasHistory();
        }
        
        
        return view;
    }

    /**
     * Binds every input, selects option 1 in each answer group so each group starts with a checked
     * button, applies read-only mode, and attaches the submit and BMI listeners.
     */
    private void initViews(View view) {

        et_target_hbp = (EditText) view.findViewById(R.id.et_target_hbp);
        et_target_lbp = (EditText) view.findViewById(R.id.et_target_lbp);

        et_today_hbp = (EditText) view.findViewById(R.id.et_today_hbp);
        et_today_lbp = (EditText) view.findViewById(R.id.et_today_lbp);

        et_standard_bmi_low = (EditText) view
                .findViewById(R.id.et_standard_bmi_low);
        et_standard_bmi_high = (EditText) view
                .findViewById(R.id.et_standard_bmi_high);

        et_today_bmi = (EditText) view.findViewById(R.id.et_today_bmi);

        et_height = (EditText) view.findViewById(R.id.et_height);
        et_weight = (EditText) view.findViewById(R.id.et_weight);

        rg_food = (RadioGroup) view.findViewById(R.id.rg_food);
        rg_food.check(R.id.rb_food_option_1);

        rg_exercise = (RadioGroup) view.findViewById(R.id.rg_exercise);
        rg_exercise.check(R.id.rb_exercise_option_1);

        rg_drug = (RadioGroup) view.findViewById(R.id.rg_drug);
        rg_drug.check(R.id.rb_drug_option_1);

        rg_smoke = (RadioGroup) view.findViewById(R.id.rg_smoke);
        rg_smoke.check(R.id.rb_smoke_option_1);

        rg_drunk = (RadioGroup) view.findViewById(R.id.rg_drunk);
        rg_drunk.check(R.id.rb_drunk_option_1);

        rg_sleep = (RadioGroup) view.findViewById(R.id.rg_sleep);
        rg_sleep.check(R.id.rb_sleep_option_1);

        bt_submit = (Button) view.findViewById(R.id.bt_submit);

        if (edit == false) {
        	bt_submit.setVisibility(View.GONE);
			
        	et_target_hbp.setEnabled(false);
			et_target_lbp.setEnabled(false);

			et_today_hbp.setEnabled(false);
			et_today_lbp.setEnabled(false);

			et_standard_bmi_low.setEnabled(false);
			et_standard_bmi_high.setEnabled(false);

			et_today_bmi.setEnabled(false);

			et_height.setEnabled(false);
			et_weight.setEnabled(false);

			setGroupEnabled(rg_food, false);
			setGroupEnabled(rg_drug, false);
			setGroupEnabled(rg_drunk, false);
			setGroupEnabled(rg_exercise, false);
			setGroupEnabled(rg_sleep, false);
			setGroupEnabled(rg_smoke, false);
		}

        bt_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // checkEts both validates the boxes and refreshes height and weight, so the BMI
                // below uses the current boxes; e.g. 170 cm and 65 kg give 650000 / 28900 = 22.49,
                // shown as '22.5'.
                if (checkEts()) {
                    // 合并所有选择结果

                    bmi = ((weight * 100 * 100) / (height * height));

                    // This one-decimal value overwrites what the watchers showed, and
                    // combineResult reads it back from the box, so the record stores '22.5' rather
                    // than '22.49'.
                    et_today_bmi.setText("" + format.format(bmi));

                    // combineResult writes into result; the record is then saved locally before
                    // the upload starts, so it stays as today's record even if the upload fails.
                    combineResult();

                    // 记录到本地
                    GlobalValueManager.getInstance(mContext).setString(
                            mContext,
                            "key_daily_self_manage_today",
                            result);

                    // 上传调查问卷
                    UploadSelfManageTask(result);

                } else {
                	// checkEts has already set the specific message for each bad box as that box's
                	// hint.
                	Toast.makeText(mContext, "内容有错误", Toast.LENGTH_LONG).show();
                }

            }
        });

        // 体重变化监听
        et_weight.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields must be non-empty before calculating. An empty pair shows "0", and a
                // value that is not a number also shows "0".
                if (s.length() > 0
                        && et_height.getText().toString().length() > 0) {

                    // The result has two decimals ('0.00'), unlike the one-decimal value written
                    // on submit or load.
                    String reslut = calculateBMI(et_height.getText().toString(),
                            et_weight.getText().toString());
                    et_today_bmi.setText(reslut);
                } else {
                    et_today_bmi.setText("0");
                }

            }

        });

        // 身高变化监听
        et_height.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Mirrors the weight watcher: recalculates only when both boxes hold text,
                // otherwise shows '0'.
                if (s.length() > 0
                        && et_weight.getText().toString().length() > 0) {

                    String reslut = calculateBMI(et_height.getText().toString(),
                            et_weight.getText().toString());
                    et_today_bmi.setText(reslut);
                } else {
                    et_today_bmi.setText("0");
                }
            }

        });
    }

    /**
     * Copies a split record into the form; data needs at least 16 entries, and entries 10-15 must
     * parse as integers. Because the watchers are live, setting height (data[8]) and weight
     * (data[9]) after data[7] recomputes today's BMI, so the box ends up showing the two-decimal
     * calculateBMI value for the stored height and weight.
     */
    private void initDatasHistory() {
        et_target_hbp.setText(data[1]);
        et_target_lbp.setText(data[2]);

        et_today_hbp.setText(data[3]);
        et_today_lbp.setText(data[4]);

        et_standard_bmi_low.setText(data[5]);
        et_standard_bmi_high.setText(data[6]);

        et_today_bmi.setText(data[7]);

        et_height.setText(data[8]);
        et_weight.setText(data[9]);

        // Each answer code checks the option with the same number, and any code outside a group's
        // range falls back to option 1, e.g. food code 7 checks option 1.
        switch (Integer.valueOf(data[10])) {
        case 1:
            rg_food.check(R.id.rb_food_option_1);
            break;
        case 2:
            rg_food.check(R.id.rb_food_option_2);
            break;
        case 3:
            rg_food.check(R.id.rb_food_option_3);
            break;
        case 4:
            rg_food.check(R.id.rb_food_option_4);
            break;
        case 5:
            rg_food.check(R.id.rb_food_option_5);
            break;
        default:
            rg_food.check(R.id.rb_food_option_1);
            break;
        }

        switch (Integer.valueOf(data[11])) {
        case 1:
            rg_exercise.check(R.id.rb_exercise_option_1);
            break;
        case 2:
            rg_exercise.check(R.id.rb_exercise_option_2);
            break;
        case 3:
            rg_exercise.check(R.id.rb_exercise_option_3);
            break;
        case 4:
            rg_exercise.check(R.id.rb_exercise_option_4);
            break;
        default:
            rg_exercise.check(R.id.rb_exercise_option_1);
            break;
        }

        switch (Integer.valueOf(data[12])) {
        case 1:
            rg_drug.check(R.id.rb_drug_option_1);
            break;
        case 2:
            rg_drug.check(R.id.rb_drug_option_2);
            break;
        default:
            rg_drug.check(R.id.rb_drug_option_1);
            break;
        }

        switch (Integer.valueOf(data[13])) {
        case 1:
            rg_smoke.check(R.id.rb_smoke_option_1);
            break;
        case 2:
            rg_smoke.check(R.id.rb_smoke_option_2);
            break;
        case 3:
            rg_smoke.check(R.id.rb_smoke_option_3);
            break;
        case 4:
            rg_smoke.check(R.id.rb_smoke_option_4);
            break;
        default:
            rg_smoke.check(R.id.rb_smoke_option_1);
            break;
        }

        switch (Integer.valueOf(data[14])) {
        case 1:
            rg_drunk.check(R.id.rb_drunk_option_1);
            break;
        case 2:
            rg_drunk.check(R.id.rb_drunk_option_2);
            break;
        case 3:
            rg_drunk.check(R.id.rb_drunk_option_3);
            break;
        default:
            rg_drunk.check(R.id.rb_drunk_option_1);
            break;
        }

        switch (Integer.valueOf(data[15])) {
        case 1:
            rg_sleep.check(R.id.rb_sleep_option_1);
            break;
        case 2:
            rg_sleep.check(R.id.rb_sleep_option_2);
            break;
        case 3:
            rg_sleep.check(R.id.rb_sleep_option_3);
            break;
        case 4:
            rg_sleep.check(R.id.rb_sleep_option_4);
            break;
        default:
            rg_sleep.check(R.id.rb_sleep_option_1);
            break;
        }
    }

    /**
     * Sets fixed targets (140/90 mmHg, BMI 20-24), then takes height and weight from the first
     * user in the stored list. A blank profile value leaves that field at its previous value,
     * which is 0 on first load. The profile id selects the blood-pressure list, and the first
     * entry of that list is shown only if it was taken today.
     */
    private void initDatas() {
        et_target_hbp.setText("140mmHg");
        et_target_lbp.setText("90mmHg");

        et_standard_bmi_high.setText("24");
        et_standard_bmi_low.setText("20");

        // 读取用户身高体重等信息
        userInfos = GlobalValueManager.getInstance(mContext).getUserInfoList();
        if (userInfos != null && userInfos.size() > 0) {
            userInfo = userInfos.get(0);

            if (userInfo.height != null && userInfo.height.length() > 0) {
                height = Float.valueOf(userInfo.height);
            }
            if (userInfo.weight != null && userInfo.weight.length() > 0) {
                weight = Float.valueOf(userInfo.weight);
            }

            // Float text such as '170.0'; these setText calls fire the watchers, and the
            // one-decimal BMI set next replaces their two-decimal result.
            et_height.setText("" + height);
            et_weight.setText("" + weight);

            bmi = ((weight * 100 * 100) / (height * height));

            et_today_bmi.setText("" + format.format(bmi));
        }

        // 读取当前血压最后一条记录
        if (userInfo != null) {
            // Runs only when a profile exists; user_Id must parse as an integer.
            bpHistoryList = DataBaseManager.getInstance(mContext)
                    .getBloodPressList(Integer.parseInt(userInfo.user_Id));
        }

        // 显示血压的最后一次记录（当天在进行调查）
        if (bpHistoryList != null && !bpHistoryList.isEmpty()) {
            BloodPressInfo bpInfo = bpHistoryList.get(0);
            // Blood-pressure times are in seconds, unlike the millisecond timestamp in saved
            // records, hence the multiplication by 1000.
            Date date = new Date(Long.valueOf(bpInfo.time) * 1000);
            Date now = new Date();

            if (mFormat.format(now).equals(mFormat.format(date))) {
                et_today_hbp.setText(bpInfo.getHigh_press());
                et_today_lbp.setText(bpInfo.getLow_press());
            }
        }
    }

    /**
     * Parses the two today blood-pressure boxes as integers and height and weight as floats. It
     * checks every box instead of stopping at the first failure, so each bad box gets its own
     * hint, and it stores the parsed values in high_bp, low_bp, height and weight. An empty box
     * also fails parsing, so its 'empty' hint is replaced right away by the 'error' hint. The
     * target and standard-BMI boxes are not checked.
     */
    private boolean checkEts() {

        boolean result = true;

        String hbp = et_today_hbp.getText().toString().trim();

        if (hbp.isEmpty()) {
            result = false;
            SetHint(et_today_hbp, "血压不能为空");
        }

        try {
            high_bp = Integer.parseInt(hbp);
        } catch (NumberFormatException e) {
            result = false;
            SetHint(et_today_hbp, "血压错误");
        }

        String lbp = et_today_lbp.getText().toString().trim();

        if (lbp.isEmpty()) {
            result = false;
            SetHint(et_today_lbp, "血压不能为空");
        }

        try {
            low_bp = Integer.parseInt(lbp);
        } catch (NumberFormatException e) {
            result = false;
            SetHint(et_today_lbp, "血压错误");
        }

        String str_height = et_height.getText().toString().trim();
        if (str_height.isEmpty()) {
            result = false;
            SetHint(et_height, "身高不能为空");
        }
        try {
            // Only the number format is checked here; no range limit applies.
            height = Float.parseFloat(str_height);
        } catch (NumberFormatException e) {
            result = false;
            SetHint(et_height, "身高错误");
        }

        String str_weight = et_weight.getText().toString().trim();
        if (str_weight.isEmpty()) {
            result = false;
            SetHint(et_weight, "体重不能为空");
        }
        try {
            weight = Float.parseFloat(str_weight);
        } catch (NumberFormatException e) {
            result = false;
            SetHint(et_weight, "体重错误");
        }

        return result;
    }

    /**
     * Builds the 17-field record that initDatasHistory reads back: the current time in
     * milliseconds, the nine box texts in form order, the six answer codes, then 'end'. Box text
     * is taken as is, so the targets keep their 'mmHg' suffix, e.g.
     * T&140mmHg&90mmHg&135&85&20&24&22.5&170&65&1&2&1&1&1&1&end, where T is the timestamp.
     */
    private void combineResult() {
        mCalendar = Calendar.getInstance();
        String s0 = mCalendar.getTimeInMillis() + "&";
        String s1 = et_target_hbp.getText().toString() + "&";
        String s2 = et_target_lbp.getText().toString() + "&";
        String s3 = et_today_hbp.getText().toString() + "&";
        String s4 = et_today_lbp.getText().toString() + "&";
        String s5 = et_standard_bmi_low.getText().toString() + "&";
        String s6 = et_standard_bmi_high.getText().toString() + "&";
        String s7 = et_today_bmi.getText().toString() + "&";
        String s8 = et_height.getText().toString() + "&";
        String s9 = et_weight.getText().toString() + "&";
        String s10 = getRgStatus(rg_food) + "&";
        String s11 = getRgStatus(rg_exercise) + "&";
        String s12 = getRgStatus(rg_drug) + "&";
        String s13 = getRgStatus(rg_smoke) + "&";
        String s14 = getRgStatus(rg_drunk) + "&";
        String s15 = getRgStatus(rg_sleep) + "&";
        String end = "end";

        result = s0 + s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8 + s9 + s10 + s11
                + s12 + s13 + s14 + s15 + end;
    }

    /**
     * Maps the checked button of any of the six groups to its 1-based option number in a single
     * switch, which works because every button id across the groups is distinct. A group with no
     * checked button (id -1) yields an empty string.
     */
    private String getRgStatus(RadioGroup rg) {
        String result = "";
        int id = rg.getCheckedRadioButtonId();
        switch (id) {
        // 饮食
        case R.id.rb_food_option_1:
            result = "1";
            break;
        case R.id.rb_food_option_2:
            result = "2";
            break;
        case R.id.rb_food_option_3:
            result = "3";
            break;
        case R.id.rb_food_option_4:
            result = "4";
            break;
        case R.id.rb_food_option_5:
            result = "5";
            break;
        // 锻炼
        case R.id.rb_exercise_option_1:
            result = "1";
            break;
        case R.id.rb_exercise_option_2:
            result = "2";
            break;
        case R.id.rb_exercise_option_3:
            result = "3";
            break;
        case R.id.rb_exercise_option_4:
            result = "4";
            break;
        // 药物
        case R.id.rb_drug_option_1:
            result = "1";
            break;
        case R.id.rb_drug_option_2:
            result = "2";
            break;
        // 吸烟
        case R.id.rb_smoke_option_1:
            result = "1";
            break;
        case R.id.rb_smoke_option_2:
            result = "2";
            break;
        case R.id.rb_smoke_option_3:
            result = "3";
            break;
        case R.id.rb_smoke_option_4:
            result = "4";
            break;
        // 喝酒
        case R.id.rb_drunk_option_1:
            result = "1";
            break;
        case R.id.rb_drunk_option_2:
            result = "2";
            break;
        case R.id.rb_drunk_option_3:
            result = "3";
            break;
        // 睡眠
        case R.id.rb_sleep_option_1:
            result = "1";
            break;
        case R.id.rb_sleep_option_2:
            result = "2";
            break;
        case R.id.rb_sleep_option_3:
            result = "3";
            break;
        case R.id.rb_sleep_option_4:
            result = "4";
            break;

        }
        return result;
    }

    // 身高单位为厘米，体重单位为千克
    private String calculateBMI(String height, String weight) {
        // Divides by the square of the height in metres: '170' and '65' give 65 / (1.7 * 1.7) =
        // 22.49, formatted as '22.49'; unparseable input returns '0'.
        float w, h;
        try {
            w = Float.parseFloat(weight);
            h = Float.parseFloat(height);
        } catch (NumberFormatException e) {
            return "0";
        }
        double r = w / ((h / 100.0) * (h / 100.0));
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(r);
    }

    /**
     * Disabling a RadioGroup does not disable the buttons inside it, so each child is disabled as
     * well.
     */
    private void setGroupEnabled(RadioGroup rg, boolean enabled) {
        rg.setEnabled(enabled);
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Uses a red hint as the error message; Android shows a hint only while the box has no text.
     */
    private void SetHint(EditText et, String str) {
        et.setHintTextColor(mContext.getResources().getColor(R.color.red));
        et.setHint(str);
    }

    /**
     * Sends the record as 'content', with type and page fixed at '0', to the
     * 'operateSelfManagement' call through CommonTwoTask without a progress dialog. The outcome
     * comes back through onSuccess or onFail on this fragment.
     */
    private void UploadSelfManageTask(String content) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("content", content);
        map.put("type", "0");
        map.put("page", "0");

        uploadSelfManageTask = new CommonTwoTask(mContext,
                "operateSelfManagement", map);
        uploadSelfManageTask.setShowProgressDialog(false);
        uploadSelfManageTask.setCallback(this);
        uploadSelfManageTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        // The type check limits the reaction to the upload task; after the toast it opens the
        // self-management history screen.
        if (task instanceof CommonTwoTask) {
            Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(mContext,
                    DailySelfManageHistoryActivity.class));
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // The not-logged-in case is checked first, whatever the task, and calls the login prompt
        // with no arguments, so choosing cancel there finishes the host activity; other upload
        // failures only show a toast.
        if (e instanceof UserNotLoginException) {
            userLoginDialog();
        } else if (task instanceof CommonTwoTask) {
            Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
        }
    }
}
