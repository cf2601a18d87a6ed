/*
 * Shows one day's step record, passed as the Parcelable "step" argument, with its count, goal, a
 * progress ring, distance, calories and date. onCreate reads the argument, and onCreateView binds
 * the views and fills them in. The later lifecycle overrides only call super.
 */
package com.belvetia.butler.bloodpressure.fragment.step;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.step.StepCounterActivity;
import com.belvetia.butler.bloodpressure.bean.Step;
import com.belvetia.butler.bloodpressure.view.CircleProgressView;

import java.util.Calendar;

public class StepHistoryFragment extends Fragment{

    @Bind(R.id.tv_step_counts_a)
    TextView tv_step_counts_a;
    @Bind(R.id.circle_progress_view)
    CircleProgressView circle_progress_view;
    @Bind(R.id.tv_distance_a)
    TextView tv_distance_a;
    @Bind(R.id.tv_calorie_a)
    TextView tv_calorie_a;
    @Bind(R.id.tv_dest_steps)
    TextView tv_dest_steps;
    @Bind(R.id.day)
    TextView day;

    /**
     * Shared by all instances and incremented in each onCreate; nothing here decrements it.
     */
    public static int instanceCount;
    private Step mStep;
    private FragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
        // The arguments must hold a Step under "step"; otherwise mStep is null and onCreateView
        // fails on its first use.
        mStep = getArguments().getParcelable("step");
        activity = getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.step_history_layout, container, false);
        ButterKnife.bind(this, content);

        tv_step_counts_a.setText(mStep.count);
        // count and destination_step must be decimal integer strings, or parseInt throws
        // NumberFormatException.
        int count = Integer.parseInt(mStep.count);
        int dest_count = Integer.parseInt(mStep.destination_step);
        // A goal of "0" is shown and used as 5000, which also keeps the division below from
        // dividing by zero.
        if(mStep.destination_step.equals("0")){
            tv_dest_steps.setText("目标:5000步");
            dest_count = 5000;
        }else {
            tv_dest_steps.setText("目标:" + mStep.destination_step + "步");
        }
        // At or past the goal the ring is full. Below it, count 2500 with goal 5000 gives 2500f /
        // 5000 * 360 = 180 degrees; the float cast stops integer division from rounding 0.5 down
        // to 0.
        if(count >= dest_count){
            circle_progress_view.runWithAnimation(360);
        }else {
            float angle = ((float) count) / dest_count * 360;
            circle_progress_view.runWithAnimation(angle);
        }

        // "%,.1f" gives one decimal place with grouping separators for the default locale.
        tv_distance_a.setText(String.format("%,.1f", StepCounterActivity.step2Distance(count)));
        tv_calorie_a.setText(String.format("%,.1f",StepCounterActivity.step2Calorie(count, getContext())));
        Calendar mCalendar = Calendar.getInstance();
        // time holds seconds since the epoch, so it is scaled to milliseconds. Calendar months
        // start at 0, so month + 1 is added as a number before the string joins; month 0 and date
        // 5 show "1月5日".
        long sec = Long.parseLong(mStep.time);
        mCalendar.setTimeInMillis(sec*1000);
        int month = mCalendar.get(Calendar.MONTH);
        int date = mCalendar.get(Calendar.DAY_OF_MONTH);
        day.setText(month+1+"月"+date+"日");

        return content;
    }

    /**
     * This and the remaining lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
