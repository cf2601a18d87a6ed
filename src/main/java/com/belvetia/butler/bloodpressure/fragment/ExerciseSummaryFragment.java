/*
 * Displays one text summary taken from the host Activity's Intent when the view is created.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.HealthPlan;

/**
 * 健康运动页面的简介页，显示打开页面时传入的方案简介
 */
public class ExerciseSummaryFragment extends BaseFragment {
	private TextView tv_summary;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exercise_summary_fragment_layout, container, false);
		tv_summary = (TextView) view.findViewById(R.id.tv_exercise_summary);
		// 方案由宿主页面的"plan"参数传入
		HealthPlan plan = (HealthPlan) getActivity().getIntent().getSerializableExtra("plan");
		// Without a plan extra the text view keeps its layout text; the summary is read only once,
		// so a later Intent won't update it.
		if (plan != null) {
			tv_summary.setText(plan.getSummary());
		}
		return view;
	}
}
