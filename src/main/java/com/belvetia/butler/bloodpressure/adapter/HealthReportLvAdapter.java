/*
 * Turns a list of health reports into ListView rows, inflating one row layout per call and
 * switching between a real-report panel and a sample-report panel. report_type "4" selects the
 * sample panel. Types "1", "2" and "3" pick a week, month or custom report icon. Every non-sample
 * row shows its date span, its score and an unread marker.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.HealthReport;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.List;

public class HealthReportLvAdapter extends BaseAdapter {

    private Context context;

    /**
     * Reports in display order; report_type and read_status are compared as strings, so each must
     * hold text.
     */
    private List<HealthReport> list;

    public HealthReportLvAdapter(Context context, List<HealthReport> list) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not used, so no visibility state
        // carries over from a recycled row.
        View view = LayoutInflater.from(context).inflate(
                R.layout.health_report_lv_item, null);
        LinearLayout item_have_layout;//有数据
        LinearLayout item_sample_layout;//无数据，显示示例报告
        ImageView health_report_lv_item_iv;
        TextView health_report_lv_item_date_tv;
        TextView health_report_lv_item_score_tv;
        ImageView health_report_lv_item_new_tips;

        item_have_layout = (LinearLayout) view.findViewById(R.id.item_have_layout);
        item_sample_layout = (LinearLayout) view.findViewById(R.id.item_sample_report_layout);
        health_report_lv_item_iv = (ImageView) view.findViewById(R.id.health_report_lv_item_iv);
        health_report_lv_item_date_tv = (TextView) view.findViewById(R.id.health_report_lv_item_date_tv);
        health_report_lv_item_score_tv = (TextView) view.findViewById(R.id.health_report_lv_item_score_tv);
        health_report_lv_item_new_tips = (ImageView) view.findViewById(R.id.health_report_lv_item_new_tips);

        // Any type other than "4" takes the real-report panel; a type outside "1" to "3" leaves
        // the icon as the layout defines it.
        if (!list.get(position).report_type.equals("4")) {
            item_have_layout.setVisibility(View.VISIBLE);
            item_sample_layout.setVisibility(View.GONE);

            if (list.get(position).report_type.equals("1")) {
                health_report_lv_item_iv
                        .setBackgroundResource(R.drawable.week_report_icon);
            } else if (list.get(position).report_type.equals("2")) {
                health_report_lv_item_iv
                        .setBackgroundResource(R.drawable.month_report_icon);
            } else if (list.get(position).report_type.equals("3")) {
                health_report_lv_item_iv
                        .setBackgroundResource(R.drawable.custom_report_icon);
            }

            // Both ends are formatted with AESUtil.getYMDSTime and joined with a hyphen, giving
            // "begin-end".
            health_report_lv_item_date_tv.setText(AESUtil.getYMDSTime(list
                    .get(position).time_begin)
                    + "-"
                    + AESUtil.getYMDSTime(list.get(position).time_end));
            // The score string is shown exactly as stored, with no formatting.
            health_report_lv_item_score_tv
                    .setText(list.get(position).score);
            // read_status "0" marks the report as unread and shows the new-report badge; any other
            // value hides it.
            if (list.get(position).read_status.equals("0")) {
                health_report_lv_item_new_tips
                        .setVisibility(View.VISIBLE);
            } else {
                health_report_lv_item_new_tips
                        .setVisibility(View.GONE);
            }
        } else {
            // The sample panel needs no data from the item, so only the two visibility flags are
            // set.
            item_have_layout.setVisibility(View.GONE);
            item_sample_layout.setVisibility(View.VISIBLE);
        }

        return view;
    }

}
