/*
 * ButterKnife binder for HealthEvaluateActivity: bind finds each required view by id in source,
 * casts it into the activity's package-visible fields, and hooks the back, begin and restart views
 * to the activity's single perfomeViewActions handler. unbind clears the same five fields again.
 * The field list and listener set mirror the @Bind and @OnClick annotations in the activity, so
 * the two must change together.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.view.XListView;

public class HealthEvaluateActivity$$ViewBinder<T extends HealthEvaluateActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with an error naming the field when the layout lacks the id, so
		// every id here must exist in activity_health_evaluate.
		view = (View) finder.findRequiredView(source, R.id.no_report_layout, "field 'no_report_layout'");
		target.no_report_layout = (RelativeLayout) finder.castView(view, R.id.no_report_layout, "field 'no_report_layout'");
		view = (View) finder.findRequiredView(source, R.id.have_report_layout, "field 'have_report_layout'");
		target.have_report_layout = (LinearLayout) finder.castView(view, R.id.have_report_layout, "field 'have_report_layout'");
		view = (View) finder.findRequiredView(source, R.id.home_title_layout, "field 'home_title_layout'");
		target.home_title_layout = (RelativeLayout) finder.castView(view, R.id.home_title_layout, "field 'home_title_layout'");
		// This view is both stored in a field and given a click listener, hence the combined
		// description used in error messages.
		view = (View) finder.findRequiredView(source, R.id.button_begin_survey, "field 'button_begin_survey' and method 'perfomeViewActions'");
		target.button_begin_survey = (ImageButton) finder.castView(view, R.id.button_begin_survey, "field 'button_begin_survey'");
		// DebouncingOnClickListener ignores a click that comes right after another, so double taps
		// do not start the action twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.perfomeViewActions(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.health_report_lv, "field 'health_report_lv'");
		target.health_report_lv = (XListView) finder.castView(view, R.id.health_report_lv, "field 'health_report_lv'");
		// back_ib and start_new_survey only get listeners; no field holds them.
		view = (View) finder.findRequiredView(source, R.id.back_ib, "method 'perfomeViewActions'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.perfomeViewActions(p0);
			}
		});
		view = (View) finder.findRequiredView(source, R.id.start_new_survey, "method 'perfomeViewActions'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.perfomeViewActions(p0);
			}
		});
	}

	@Override
	public void unbind(T target) {
		// Only field references are dropped; the click listeners stay attached to the views.
		target.no_report_layout = null;
		target.have_report_layout = null;
		target.home_title_layout = null;
		target.button_begin_survey = null;
		target.health_report_lv = null;
	}
}
