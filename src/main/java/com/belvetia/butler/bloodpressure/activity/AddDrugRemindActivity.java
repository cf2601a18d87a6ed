/*
 * Lets the user create a new medicine reminder or edit an existing one, then sends it to the
 * server. onCreate binds the views, and when launched with mode "edit" it prefills the form from a
 * serialized MedicineRemind and carries its id, repeat type and remind type into the shared mr
 * object. The time and drug name come back from two picker screens through onActivityResult, while
 * the repeat cycle and ring way are chosen in popups that write straight into mr. sendDrugRemind
 * checks the form, copies it into a parameter map and runs a CommonTwoTask named setRemind or
 * modifyRemind. The SessionTask callbacks report the result, and after a successful edit they also
 * reschedule the local alarm from mr.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Medicine4;
import com.belvetia.butler.bloodpressure.bean.MedicineRecord;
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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class AddDrugRemindActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback {

    private EditText edt_drug_name;
    private EditText edt_drug_rate;
    private TextView tv_drug_remindtime;
    private Button getTimes;
    private EditText edt_drug_remark;
    private Button getDrugName;
    private ImageButton mesremind_back_ib;
    private ImageButton drugremind_sure_ib;

    private Medicine4 mMedicine;
    private LinearLayout allLayout;
    private boolean isShow = false;

    private RelativeLayout repeat_rl;
    private TextView tv_repeat_value;
    private RelativeLayout ring_rl;
    private TextView tv_ring_value;

    private Context mContext;
    private ByteBuffer buff;
    private int mId;
    private MedicineRecord mMedicineRecord;
    private List<MedicineRemind> mList = new ArrayList<MedicineRemind>();
    private CommonTwoTask setMedicineRemindTask;
    /**
     * Set once in fillDrugRemind; it picks the server method in sendDrugRemind, and the message
     * and alarm update in onSuccess.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_drugremind);
        DisplayUtil.initSystemBar(this);
        mContext = this;
        // initViews must run before fillDrugRemind, because it creates mr and binds the views that
        // fillDrugRemind writes into.
        initViews();

        fillDrugRemind();
    }

    /**
     * The reminder being built. The edit prefill, both popup listeners and sendDrugRemind all
     * write into this one instance, and onSuccess reads it back for the alarm.
     */
    private MedicineRemind mr;


    private void initViews() {

        edt_drug_name = (EditText) findViewById(R.id.edt_drug_name);
        edt_drug_rate = (EditText) findViewById(R.id.edt_drug_rate);
        tv_drug_remindtime = (TextView) findViewById(R.id.tv_drug_remindtime);
        getTimes = (Button) findViewById(R.id.getTimes);
        getTimes.setOnClickListener(this);
        edt_drug_remark = (EditText) findViewById(R.id.edt_drug_remark);
        getDrugName = (Button) findViewById(R.id.getDrugName);
        getDrugName.setOnClickListener(this);
        mesremind_back_ib = (ImageButton) findViewById(R.id.mesremind_back_ib);
        mesremind_back_ib.setOnClickListener(this);
        drugremind_sure_ib = (ImageButton) findViewById(R.id.drugremind_sure_ib);
        drugremind_sure_ib.setOnClickListener(this);
        allLayout = (LinearLayout) findViewById(R.id.add_remind_all_layout);

        repeat_rl = (RelativeLayout) findViewById(R.id.repeat_rl);
        repeat_rl.setOnClickListener(this);
        ring_rl = (RelativeLayout) findViewById(R.id.ring_rl);
        ring_rl.setOnClickListener(this);
        tv_repeat_value = (TextView) findViewById(R.id.tv_repeat_value);
        tv_ring_value = (TextView) findViewById(R.id.tv_ring_value);

        mr = new MedicineRemind();

    }

    private void fillDrugRemind() {
        // Without extras, or with any mode other than "edit", the form stays empty and the screen
        // adds a new reminder.
        if(getIntent().getExtras()!= null && "edit".equals(getIntent().getExtras().getString("mode"))){
            isEdit = true;
            MedicineRemind locmr = (MedicineRemind) getIntent().getSerializableExtra("mr");
            // Only the id and the two type codes are copied into mr here. Time, name and remark go
            // into the views, and sendDrugRemind reads them back from there.
            mr.remind_id = locmr.remind_id;

            tv_drug_remindtime.setText(locmr.remind_time);
            edt_drug_name.setText(locmr.title);
            edt_drug_remark.setText(locmr.remark);

            mr.repeat_type = locmr.repeat_type;
            // Both type codes are stored as strings, so they are parsed here; a value that is not
            // a number throws NumberFormatException.
            tv_repeat_value.setText(AlarmManagerUtil.parseRepeat(Integer.parseInt(locmr.repeat_type),0));

            mr.remind_type = locmr.remind_type;
            setRemindType(Integer.parseInt(locmr.remind_type));
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repeat_rl:
                selectRemindCycle();
                break;
            case R.id.ring_rl:
                selectRingWay();
                break;
            case R.id.mesremind_back_ib:
                finish();
                break;
            case R.id.drugremind_sure_ib:
                sendDrugRemind();
                break;
            case R.id.getTimes:
                Intent intent = new Intent(this, SelectTimeActivity.class);
                // Request codes 1011 and 1012 are matched in onActivityResult to send the returned
                // time or drug name to the right field.
                startActivityForResult(intent, 1011);
                break;
            case R.id.getDrugName:
                // Hides the soft keyboard attached to the drug-name field before the drug picker
                // opens.
                InputMethodManager manager = ((InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(edt_drug_name.getWindowToken(), 0);
                Intent intentSelect = new Intent(this, DrugSelectActivity.class);
                startActivityForResult(intentSelect, 1012);
                break;
            default:
                break;
        }
    }

    /**
     * 选择提醒周期
     */
    public void selectRemindCycle() {
        // A new popup is built on every call. Its listener fills mr.repeat_type, which
        // sendDrugRemind requires before it will submit.
        SelectRemindCyclePopup fp = new SelectRemindCyclePopup(this);
        if (!isShow) {
            fp.showPopup(this.allLayout);
            fp.setOnSelectRemindCyclePopupListener(new SelectRemindCyclePopup.SelectRemindCyclePopupOnClickListener() {
                @Override
                public void obtainMessage(int flag, String ret) {
                    switch (flag) {
                        // Only flag 7 carries a cycle. ret is parsed as an int; for example, "3"
                        // sets the label from parseRepeat(3, 0) and stores "3" back as text in mr.
                        case 7:
                            int repeat = Integer.valueOf(ret);
                            tv_repeat_value.setText(AlarmManagerUtil.parseRepeat(repeat,0));
                            mr.repeat_type = repeat + "";
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            fp.dismiss();
        }
    }

    /**
     * 设置提醒方式
     * @param type
     */
    private void setRemindType(int type) {
        // Codes 0, 1 and 2 map to vibration, ring, and ring plus vibration, the same labels the
        // ring popup sets. Any other code leaves the label unchanged.
        if(type == 0){
            tv_ring_value.setText("震动");
        }else if(type == 1){
            tv_ring_value.setText("铃声");
        }else if(type == 2){
            tv_ring_value.setText("铃声和震动");
        }
    }

    /**
     * 选择提醒方式
     */
    public void selectRingWay() {
        SelectRemindWayPopup fp = new SelectRemindWayPopup(this);
        if (!isShow) {
            fp.showPopup(this.allLayout);
            fp.setOnSelectRemindWayPopupListener(new SelectRemindWayPopup.SelectRemindWayPopupOnClickListener() {
                @Override
                public void obtainMessage(int flag) {
                    // Each known flag stores its code as a string in mr, the form that
                    // sendDrugRemind checks and sends. Unknown flags change nothing.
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
                        default:
                            break;
                    }
                }
            });
        } else {
            fp.dismiss();
        }
    }

    private void sendDrugRemind() {
        // The time is copied before the check, and only the check trims. A time made only of
        // spaces is refused, but an accepted time is sent without trimming.
        mr.remind_time = tv_drug_remindtime.getText().toString();
        if (tv_drug_remindtime.getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, "时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The name check does not trim, so a name made only of spaces is accepted.
        if (edt_drug_name.getText().toString().length() > 0) {
            mr.title = edt_drug_name.getText().toString();
        } else {
            Toast.makeText(this, "药品名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The reminder text is built from the drug name. type, isRemind and repeat are fixed
        // values and do not come from the form.
        mr.content = "到了该吃" + edt_drug_name.getText().toString() + "时间了";
        mr.type = "0";
        mr.isRemind = "1";
        mr.repeat = "1";
        mr.remark = edt_drug_remark.getText().toString();
        
        // Only the else branch does anything: it stops with a toast when no ring way is set. In
        // edit mode the prefill has already set it, so the check passes.
        if(mr.remind_type != null && mr.remind_type.length() > 0){
        }else{
            Toast.makeText(this, "请选择提醒类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if(mr.repeat_type != null && mr.repeat_type.length() > 0){
        }else{
            Toast.makeText(this, "请选择日期提醒周期", Toast.LENGTH_SHORT).show();
            return;
        }
        
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("title", mr.title);
        map.put("content", mr.content);
        map.put("repeat", mr.repeat);
        map.put("isRemind", "1");
        map.put("remind_time", mr.remind_time);
        // begin_time is always sent as "0", and isRemind is a literal rather than mr.isRemind.
        map.put("begin_time", "0");
        map.put("type", mr.type);
        map.put("repeat_type", mr.repeat_type); //周期 循环
        map.put("remind_type", mr.remind_type);//提醒方式
        map.put("remark", mr.remark);
        
        // Adding calls setRemind. Editing calls modifyRemind and also needs the remind_id kept
        // from the prefill, so it is only added to the map on that path.
        if(!isEdit){
            setMedicineRemindTask = new CommonTwoTask(this, "setRemind", map);
        }else{
            map.put("remind_id", mr.getRemind_id());
            setMedicineRemindTask = new CommonTwoTask(this, "modifyRemind", map);
        }
        setMedicineRemindTask.setCallback(this);
        // A progress dialog is shown while the task runs. The result comes back through onSuccess
        // or onFail, since this activity is the callback.
        setMedicineRemindTask.setShowProgressDialog(true);
        setMedicineRemindTask.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1011:
                // A result is used only with RESULT_OK, so cancelling a picker leaves the field as
                // it was. Code 1014 is accepted but does nothing.
                if (resultCode == RESULT_OK) {
                    if (data.getExtras() != null) {
                        String times = data.getExtras().getString("times");
                        tv_drug_remindtime.setText(times);

                    }
                }
                break;
            case 1014:
                break;
            case 1012:
                if (resultCode == RESULT_OK) {
                    if (data.getExtras() != null) {
                        String name = data.getExtras().getString("name");
                        edt_drug_name.setText(name);

                    }
                }
                break;
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof CommonTwoTask) {
            if(!isEdit){
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
            }else{
                // Only the edit path reschedules the alarm from the submitted mr here. The add
                // path shows its message and closes without touching alarms.
                AlarmManagerUtil.enDrugRemindAlarm(this, mr, false);
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();                
            }
            // The screen closes only on success; on failure it stays open with the form filled in.
            finish();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // Thrift and AException messages are shown as they are. The session-expired and
        // not-logged-in cases are checked only when the error is neither of those and the task is
        // a CommonTwoTask.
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
