/*
 * Shows one row per medicine reminder with its time, content, repeat days and remark, plus an
 * on/off toggle, and keeps each reminder's alarm in step with its isRemind flag. Flipping a toggle
 * marks the item locally, saves the row position, the toggle and the new state in fields, and
 * starts a "modifyRemind" task whose result comes back to onSuccess or onFail. Those callbacks
 * read the saved fields, so a second flip before the first task returns overwrites what they see.
 * Both callbacks call notifyDataSetChanged, which rebuilds every row from the list.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.MedicineRemind;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AlarmManagerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * 提醒用药界面 lv的适配器
 */
public class RemindDrugLvAdapter extends BaseAdapter implements SessionTask.Callback {
    private Context context;    //上下文
    /**
     * Kept by reference, so isRemind changes made here are seen by whoever passed the list in.
     */
    private List<MedicineRemind> list;  //用药提醒集合

    public RemindDrugLvAdapter(Context context, List<MedicineRemind> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Index i names the day for bit i of repeat_type, counted from the least significant bit, so
     * index 0 is bit 0.
     */
    private String[] weeks = new String[]{"周一", "周二",
            "周三", "周四", "周五", "周六", "周日",};

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each toggle
        // below is a fresh view with no listener yet.
        View view = LayoutInflater.from(context).inflate(R.layout.drug_remind_lv_item, null);
        final MedicineRemind remind = list.get(position);
        RelativeLayout rl_remind = (RelativeLayout) view.findViewById(R.id.rl_drug_remind);
        TextView DateTv = (TextView) view.findViewById(R.id.drug_remind_lv_item_date);
        TextView ContentTv = (TextView) view.findViewById(R.id.drug_remind_lv_item_content);
        TextView drug_remind_repeat = (TextView) view.findViewById(R.id.drug_remind_repeat);
        TextView drug_remind_remark = (TextView) view.findViewById(R.id.drug_remind_remark);
        final ToggleButton tb = (ToggleButton) view.findViewById(R.id.tb_drug_remind_tb);
        String[] times = list.get(position).remind_time.split(":");
        DateTv.setText(list.get(position).remind_time);
        ContentTv.setText(list.get(position).content);
        // repeat_type must be a decimal integer string, or parseInt throws.
        drug_remind_repeat.setText(setRepeat(Integer.parseInt(remind.repeat_type)));
        drug_remind_remark.setText(list.get(position).remark);
        // Only the exact string "1" means on; any other value draws the row as off, with grey
        // text, and disables the alarm. setChecked runs before the listener is attached below, so
        // drawing a row never starts a modify task.
        if (list.get(position).isRemind.equals("1")) {
            tb.setChecked(true);
            // Every redraw re-applies the alarm for this reminder, so the alarm follows the flag
            // after each notifyDataSetChanged.
            AlarmManagerUtil.enDrugRemindAlarm(context, list.get(position), true);
            rl_remind.setBackgroundColor(context.getResources().getColor(R.color.white));
            DateTv.setTextColor(context.getResources().getColor(R.color.black_33));
            ContentTv.setTextColor(context.getResources().getColor(R.color.black_33));
            drug_remind_repeat.setTextColor(context.getResources().getColor(R.color.black_33));
        } else {
            tb.setChecked(false);
            AlarmManagerUtil.enDrugRemindAlarm(context, list.get(position), false);
            rl_remind.setBackgroundColor(context.getResources().getColor(R.color.page_bg_color));
            DateTv.setTextColor(context.getResources().getColor(R.color.comment_bt_66));
            ContentTv.setTextColor(context.getResources().getColor(R.color.comment_bt_66));
            drug_remind_repeat.setTextColor(context.getResources().getColor(R.color.comment_bt_66));
        }
        tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // These three fields tell onSuccess and onFail which row, which toggle and which
                // state the server call was for.
                isTbChecked = isChecked;
                tbFlag = tb;
                MedicineRemind mr = list.get(position);
                // The list item changes before the server answers; onFail turns it back.
                mr.isRemind = isTbChecked ? "1" : "0";
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("remind_id", mr.remind_id);
                params.put("title", mr.title);
                params.put("content", mr.content);
                params.put("repeat", mr.repeat);
                params.put("isRemind", mr.isRemind);
                params.put("remind_time", mr.remind_time);
                params.put("type", mr.type);
                // begin_time is always sent as the fixed string "1" and is not taken from the
                // item.
                params.put("begin_time", "1");
                params.put("repeat_type", mr.repeat_type);
                params.put("remind_type", mr.remind_type);
                params.put("remark", mr.remark);
                positionFlag = position;
                // A new task is made for each flip, and the callback routes its result to this
                // adapter.
                editMedicineRemindTask = new CommonTwoTask(context, "modifyRemind", params);
                editMedicineRemindTask.setCallback(RemindDrugLvAdapter.this);
                editMedicineRemindTask.setShowProgressDialog(true);
                editMedicineRemindTask.execute();
            }
        });
        return view;
    }

    private int positionFlag = 0;

    private boolean isTbChecked;    //tbggleButton状态
    private ToggleButton tbFlag;  //用药提醒开关
    private CommonTwoTask editMedicineRemindTask;   //修改用药提醒任务

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof CommonTwoTask) {// 修改任务
            tbFlag.setChecked(isTbChecked);
            list.get(positionFlag).isRemind = isTbChecked ? "1" : "0";
            notifyDataSetChanged();
            GlobalValueManager.getInstance(context).setDrugRemindList(context);
            MedicineRemind mr = list.get(positionFlag);
            AlarmManagerUtil.enDrugRemindAlarm(context, mr, isTbChecked);
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // Stores the opposite of the attempted state; for example, a failed switch-on (isTbChecked
        // true) stores "0", and the redraw shows the toggle off again.
        if (task instanceof CommonTwoTask) {// 修改失败，恢复原状态并重绘
            list.get(positionFlag).isRemind = isTbChecked ? "0" : "1";
            notifyDataSetChanged();
        }

        // TException and AException show the same message; the session and login messages are
        // shown only for the modify task.
        if (e instanceof TException) {// 服务器异常处理
            Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) { // 返回成功，具体业务逻辑异常
            Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
        } else {// 未知异常
            if (task instanceof CommonTwoTask) {// 修改用药提醒任务
                if (e instanceof SessionExpiredException) {// session失效
                    Toast.makeText(context, R.string.session_expired, Toast.LENGTH_SHORT).show();
                } else if (e instanceof UserNotLoginException) { // 用户未登陆
                    Toast.makeText(context, R.string.user_not_login, Toast.LENGTH_SHORT).show();
                } else {// 未知错误
                    Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 将Int转换为周期
     */
    private String setRepeat(int repeat) {
        // Builds a comma-joined list of days from the bits of repeat. For example, 5 is "101": i=0
        // reads the last char '1' and adds 周一, i=1 reads '0', and i=2 reads the first '1' and adds
        // 周三, giving "周一,周三".
        StringBuilder sb = new StringBuilder("");
        String str_repeat = Integer.toBinaryString(repeat);
        System.out.println("int=" + repeat);
        System.out.println("string=" + str_repeat);
        System.out.println("length=" + str_repeat.length());
        for (int i = 0; i < str_repeat.length(); i++) {
            System.out.println("i=" + i + "  char=" + str_repeat.charAt(i));
            // Reading from the end of the string ties bit i to weeks[i]; repeat must fit in seven
            // bits (0 to 127) to stay inside the seven-entry array.
            if (str_repeat.charAt(str_repeat.length() - i - 1) == '1') {
                sb.append(weeks[i] + ",");
            }
        }
        String cycle;
        // An input of 0 gives "0", which has no ones, so an empty builder means every day;
        // otherwise the trailing comma is cut off.
        if (sb.length() == 0) {
            cycle = "每天";
        } else {
            cycle = sb.substring(0, sb.length() - 1);
        }
        return cycle;
    }

}
