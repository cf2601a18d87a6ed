/*
 * Creates or edits a blood pressure measurement reminder. onCreate sets up hour and minute wheels
 * defaulting to 08:30 and wires the rows and buttons. fillMesRemind then copies an existing
 * reminder into the form when the intent's mode extra is edit. Two popups set mr.repeat_type and
 * mr.remind_type. sendBpRemind checks that both are set, builds the request map and runs a
 * CommonTwoTask as setRemind for a new reminder, or as modifyRemind with remind_id when editing.
 * The callbacks toast the outcome, and a successful edit also passes mr to
 * AlarmManagerUtil.enBpRemindAlarm before closing.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.MedicineRemind;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AlarmManagerUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.SelectRemindCyclePopup;
import com.belvetia.butler.bloodpressure.view.SelectRemindWayPopup;
import com.belvetia.butler.bloodpressure.view.WheelView;
import com.belvetia.butler.bloodpressure.wheelview.adapter.NumericWheelAdapter;

import java.util.HashMap;

import org.apache.thrift.TException;

public class AddBpRemindActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback {

    private ImageButton bpremind_back_ib, bpremind_sure_ib;
    public WheelView hourWv, minuteWv;
    private NumericWheelAdapter hourAdapter = null;
    private NumericWheelAdapter minuteAdapter = null;
    private int flag = 0;
    private boolean isShow = false;
    private EditText edt_drug_remark;            //备注
    private RelativeLayout ring_rl, repeat_rl;
    private LinearLayout allLayout;
    private TextView tv_repeat_value, tv_ring_value;//提醒方式，重复方式
    /**
     * The reminder being built; it starts empty, so a new reminder cannot be sent until both
     * popups have set repeat_type and remind_type.
     */
    private MedicineRemind mr;
    private CommonTwoTask setMedicineRemindTask;
    /**
     * Set only by fillMesRemind in edit mode; it picks the server method in sendBpRemind, and the
     * success message and alarm call in onSuccess.
     */
    private boolean isEdit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bpremind);
        DisplayUtil.initSystemBar(this);
        // 获取控件
        hourWv = (WheelView) findViewById(R.id.edit_hour_show);
        minuteWv = (WheelView) findViewById(R.id.edit_minute_show);
        // Wheel index equals the value because both ranges start at 0, so setCurrentItem(8)
        // selects hour 08 and setCurrentItem(30) selects minute 30; fillMesRemind and sendBpRemind
        // rely on this. %02d pads single digits for display only.
        hourAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
        hourAdapter.setLabel("");// 显示小时时候的单位
        hourWv.setViewAdapter(hourAdapter);
        hourWv.setCurrentItem(8);
        // Non-cyclic wheels stop at 00 and at 23 or 59 instead of wrapping around.
        hourWv.setCyclic(false);// 设置是否循环
        hourWv.setVisibleItems(5);// 显示5个item
        minuteAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        minuteAdapter.setLabel("");// 显示时分时候的单位
        minuteWv.setViewAdapter(minuteAdapter);
        minuteWv.setCurrentItem(30);
        minuteWv.setCyclic(false);
        minuteWv.setVisibleItems(5);
        allLayout = (LinearLayout) findViewById(R.id.add_remind_all_layout);
        bpremind_back_ib = (ImageButton) findViewById(R.id.bpremind_back_ib);
        bpremind_back_ib.setOnClickListener(this);
        bpremind_sure_ib = (ImageButton) findViewById(R.id.bpremind_sure_ib);
        bpremind_sure_ib.setOnClickListener(this);
        edt_drug_remark = (EditText) findViewById(R.id.edt_drug_remark);
        repeat_rl = (RelativeLayout) findViewById(R.id.repeat_rl);
        repeat_rl.setOnClickListener(this);
        ring_rl = (RelativeLayout) findViewById(R.id.ring_rl);
        ring_rl.setOnClickListener(this);
        tv_repeat_value = (TextView) findViewById(R.id.tv_repeat_value);
        tv_ring_value = (TextView) findViewById(R.id.tv_ring_value);
        mr = new MedicineRemind();
        // Must run after the wheels, text views and mr exist, since edit mode writes into all of
        // them.
        fillMesRemind();// 加载上次跳转带过来的值
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bpremind_back_ib:
                AddBpRemindActivity.this.finish();
                break;
            case R.id.bpremind_sure_ib:
                sendBpRemind();
                break;
            case R.id.repeat_rl:
                selectRemindCycle();
                break;
            case R.id.ring_rl:
                selectRingWay();
                break;
        }
    }

    private void fillMesRemind() {
        if (getIntent().getExtras() != null) {
            if ("edit".equals(getIntent().getExtras().getString("mode"))) {
                isEdit = true;
                // The mr extra must be present in edit mode; its fields are copied into this
                // activity's own mr one by one.
                MedicineRemind locmr = (MedicineRemind) getIntent().getSerializableExtra("mr");
                mr.remind_id = locmr.remind_id;
                mr.remind_time = locmr.remind_time;
                // remind_time must hold hour and minute separated by a colon; the hour part, for
                // example 8 from "8:05,", selects wheel item 8.
                hourWv.setCurrentItem(Integer.valueOf(locmr.remind_time.split(":")[0]));
                // A trailing comma on the minute part is dropped before parsing, so "05," becomes
                // "05" and selects item 5, while "30" is used as is.
                String s = locmr.remind_time.split(":")[1].endsWith(",") ? locmr.remind_time.split(":")[1].substring(0, locmr.remind_time.split(":")[1].length() - 1) : locmr.remind_time.split(":")[1];
                minuteWv.setCurrentItem(Integer.valueOf(s));
                edt_drug_remark.setText(locmr.remark);
                mr.repeat_type = locmr.repeat_type;
                // repeat_type and remind_type arrive as numeric strings; Integer.parseInt throws
                // if either is null or not a number.
                tv_repeat_value.setText(AlarmManagerUtil.parseRepeat(Integer.parseInt(locmr.repeat_type), 0));
                mr.remind_type = locmr.remind_type;
                setRemindType(Integer.parseInt(locmr.remind_type));
            }
        }
    }

    // 选择提醒周期
    public void selectRemindCycle() {
        SelectRemindCyclePopup fp = new SelectRemindCyclePopup(this);
        if (!isShow) {
            fp.showPopup(allLayout);
            fp.setOnSelectRemindCyclePopupListener(new SelectRemindCyclePopup.SelectRemindCyclePopupOnClickListener() {
                @Override
                public void obtainMessage(int flag, String ret) {
                    switch (flag) {
                        case 7:// 设置提醒周期
                            // Only flag 7 is handled; ret must parse as an int, which is stored
                            // back into mr.repeat_type as its decimal text and shown via
                            // AlarmManagerUtil.parseRepeat.
                            int repeat = Integer.valueOf(ret);
                            tv_repeat_value.setText(AlarmManagerUtil.parseRepeat(repeat, 0));
                            mr.repeat_type = "" + repeat;
                            break;
                    }
                }
            });
        } else {
            fp.dismiss();
        }
    }

    /**
     * Maps the stored code to its label: 0 is vibration, 1 ringtone, 2 ringtone and vibration; any
     * other value leaves the text unchanged.
     */
    private void setRemindType(int type) {
        if (type == 0) {
            tv_ring_value.setText("震动");
        } else if (type == 1) {
            tv_ring_value.setText("铃声");
        } else if (type == 2) {
            tv_ring_value.setText("铃声和震动");
        }
    }

    // 选择提醒方式
    public void selectRingWay() {
        SelectRemindWayPopup fp = new SelectRemindWayPopup(this);
        if (!isShow) {
            fp.showPopup(allLayout);
            fp.setOnSelectRemindWayPopupListener(new SelectRemindWayPopup.SelectRemindWayPopupOnClickListener() {
                @Override
                public void obtainMessage(int flag) {
                    // Flags 0, 1 and 2 store the same digit in mr.remind_type and set the label
                    // that setRemindType would give; other flags change nothing.
                    switch (flag) {
                        case 0:
                            mr.remind_type = "0";
                            tv_ring_value.setText("震动");
                            break;
                        case 1:
                            mr.remind_type = "1";
                            tv_ring_value.setText("铃声");
                            break;
                        case 2:
                            mr.remind_type = "2";
                            tv_ring_value.setText("铃声和震动");
                            break;
                    }
                }
            });
        } else {
            fp.dismiss();
        }
    }

    private void sendBpRemind(){
        // The repeat cycle is checked before the reminder type, so with both missing only the
        // cycle prompt appears; neither check reads the wheels.
        if (mr.repeat_type == null || mr.repeat_type.length() == 0) {
            Toast.makeText(this, "请选择日期提醒周期", Toast.LENGTH_SHORT).show();
        } else {
            if (mr.remind_type == null || mr.remind_type.length() == 0) {
                Toast.makeText(this, "请选择提醒类型", Toast.LENGTH_SHORT).show();
            } else {
                // Only minutes are zero-padded: hour 8 and minute 5 give "8:05", and hour 14 and
                // minute 30 give "14:30".
                mr.remind_time = hourWv.getCurrentItem() + ":" + (minuteWv.getCurrentItem() <= 9 ? ("0" + minuteWv.getCurrentItem()) : minuteWv.getCurrentItem());
                mr.title = "测压提醒";
                mr.content = "提醒您该测量血压了！";
                mr.type = "1";
                mr.isRemind = "1";
                mr.repeat = "1";
                mr.remark = edt_drug_remark.getText().toString();

                // The request map repeats the fixed title, content, repeat, isRemind and type
                // values set on mr above, plus begin_time 1; the remark is read from the field
                // again rather than from mr.
                HashMap<String, String> map = new HashMap<>();
                map.put("title", "测压提醒");
                map.put("content", "提醒您该测量血压了！");
                map.put("repeat", "1");
                map.put("isRemind", "1");
                map.put("remind_time",mr.remind_time);
                map.put("type", "1");
                map.put("begin_time", "1");
                map.put("repeat_type", mr.repeat_type );
                map.put("remind_type", mr.remind_type );
                map.put("remark", edt_drug_remark.getText().toString());
                if (!isEdit) {
                    setMedicineRemindTask = new CommonTwoTask(this, "setRemind", map);
                } else {
                    // remind_id comes from the reminder loaded in fillMesRemind; only modifyRemind
                    // sends it.
                    map.put("remind_id", mr.getRemind_id());
                    setMedicineRemindTask = new CommonTwoTask(this, "modifyRemind", map);
                }
                setMedicineRemindTask.setCallback(this);
                setMedicineRemindTask.setShowProgressDialog(true);
                setMedicineRemindTask.execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof CommonTwoTask) {
            if (!isEdit) {
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
            } else {
                // Only the edit path hands the updated mr to enBpRemindAlarm, with false as its
                // last argument; a new reminder just toasts and closes.
                AlarmManagerUtil.enBpRemindAlarm(this, mr, false);
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // TException and AException show their message first. Then, for a CommonTwoTask, an
        // expired session shows a fixed string, a missing login opens the login dialog, and
        // anything else gets a failure toast that reads as add failed even in edit mode.
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof CommonTwoTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                userLoginDialog();
            } else {
                Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
