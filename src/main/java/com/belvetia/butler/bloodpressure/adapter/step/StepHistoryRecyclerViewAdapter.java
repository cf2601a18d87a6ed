/*
 * Shows a list of daily step records as RecyclerView rows, each with the date, step count,
 * distance and calories of one Step. onCreateViewHolder inflates the row layout and ViewHolder
 * looks up its six TextViews once. onBindViewHolder then fills them from the Step at that position
 * and colors the count by whether it reached the day's target. The list is kept by reference and
 * getItemCount reads its live size, so the adapter must be notified after the list changes.
 */
package com.belvetia.butler.bloodpressure.adapter.step;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.step.StepCounterActivity;
import com.belvetia.butler.bloodpressure.bean.Step;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StepHistoryRecyclerViewAdapter extends RecyclerView.Adapter<StepHistoryRecyclerViewAdapter.ViewHolder> {

    private final Context mContext;
    private final List<Step> steps;
    private String TAG = getClass().getSimpleName();

    public StepHistoryRecyclerViewAdapter(Context context, List<Step> steps) {
        this.mContext = context;
        this.steps = steps;
    }

    @Override
    public StepHistoryRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = View.inflate(mContext, R.layout.step_history_item, null);
        ViewHolder h = new ViewHolder(contentView);
        return h;
    }

    @Override
    public void onBindViewHolder(StepHistoryRecyclerViewAdapter.ViewHolder holder, int position) {
        Step step = steps.get(position);
        // step.time holds seconds since the epoch as a decimal string, and multiplying by 1000
        // gives the milliseconds Date expects. For example, "86400" is one day after the epoch,
        // shown in the device's default time zone.
        Date d = new Date(1000L * Long.parseLong(step.time));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        holder.tv_date.setText(sf.format(d));


        // step.count must be a plain decimal integer string, or parsing throws here before
        // anything else is bound.
        int count = Integer.parseInt(step.count);

        holder.tv_step.setText(String.valueOf(count));


        LogUtils.i(TAG, "目标步数:" + step.destination_step);
        // When the target is "0", a fixed 5000 steps is the threshold instead. Orange marks a
        // count at or above the threshold and grey marks one below it.
        if (!step.destination_step.equals("0")) {
            try {
                // Reaching the target exactly counts as met, so a count of 8000 with a target of
                // "8000" is orange.
                if (Integer.parseInt(step.count) >= Integer.parseInt(step.destination_step)) {
                    holder.tv_step.setTextColor(Color.parseColor("#FF9900"));
                } else {
                    holder.tv_step.setTextColor(Color.parseColor("#4a4a4a"));
                }
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        } else if (Integer.parseInt(step.count) >= 5000) {
            holder.tv_step.setTextColor(Color.parseColor("#FF9900"));
        } else {
            holder.tv_step.setTextColor(Color.parseColor("#4a4a4a"));
        }
        // With no stored distance, one is computed from the count by step2Distance and formatted
        // with grouping and one decimal, e.g. 1234.56 becomes "1,234.6" in an English locale.
        if (TextUtils.isEmpty(step.distance)) {
            holder.tv_distance.setText(String.format("%,.1f", StepCounterActivity.step2Distance(Integer.parseInt(step.count))));
            holder.distance_unit.setVisibility(View.VISIBLE);
        } else {
            holder.tv_distance.setText(step.distance);
            holder.distance_unit.setVisibility(View.VISIBLE);
        }
        // A missing calorie value shows the placeholder text and hides the unit. INVISIBLE keeps
        // the unit's space, so the row layout does not shift.
        if (TextUtils.isEmpty(step.calorie)) {
            holder.tv_calorie.setText("无");
            holder.calorie_unit.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_calorie.setText(step.calorie);
            holder.calorie_unit.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_date;
        public TextView tv_step;
        public TextView tv_distance;
        public TextView tv_calorie;
        public TextView distance_unit;
        public TextView calorie_unit;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_step = (TextView) itemView.findViewById(R.id.tv_step);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            tv_calorie = (TextView) itemView.findViewById(R.id.tv_calorie);
            distance_unit = (TextView) itemView.findViewById(R.id.distance_unit);
            calorie_unit = (TextView) itemView.findViewById(R.id.calorie_unit);
        }
    }
}
