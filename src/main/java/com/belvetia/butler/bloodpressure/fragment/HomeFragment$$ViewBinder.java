package com.belvetia.butler.bloodpressure.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fast_ask_doctor_btn, "field 'fastAskDoctorBtn'");
    target.fastAskDoctorBtn = (ImageButton) finder.castView(view, R.id.fast_ask_doctor_btn, "field 'fastAskDoctorBtn'");
    view = finder.findRequiredView(source, R.id.health_evaluate_layout, "field 'health_evaluate_layout'");
    target.health_evaluate_layout = (LinearLayout) finder.castView(view, R.id.health_evaluate_layout, "field 'health_evaluate_layout'");
    view = finder.findRequiredView(source, R.id.tv_step, "field 'tv_step'");
    target.tv_step = (TextView) finder.castView(view, R.id.tv_step, "field 'tv_step'");
    view = finder.findRequiredView(source, R.id.calorie, "field 'calorie'");
    target.calorie = (TextView) finder.castView(view, R.id.calorie, "field 'calorie'");
    view = finder.findRequiredView(source, R.id.ib_home_scan, "field 'ib_home_scan'");
    target.ib_home_scan = (ImageButton) finder.castView(view, R.id.ib_home_scan, "field 'ib_home_scan'");
  }

  @Override public void unbind(T target) {
    target.fastAskDoctorBtn = null;
    target.health_evaluate_layout = null;
    target.tv_step = null;
    target.calorie = null;
    target.ib_home_scan = null;
  }
}
