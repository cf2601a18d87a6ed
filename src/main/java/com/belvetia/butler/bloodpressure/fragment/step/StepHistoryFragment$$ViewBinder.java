/*
 * Butter Knife binder that finds six views by resource id in the step history layout, five text
 * views and one circle progress view, and casts each into the fragment's matching package-visible
 * field. Because each lookup goes through findRequiredView, a layout lacking any of these ids
 * makes bind throw, so the layout and this binder must stay in step. The fragment calls bind from
 * onCreateView before it writes any text or starts the progress animation.
 */
package com.belvetia.butler.bloodpressure.fragment.step;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.view.CircleProgressView;

// Generated code from Butter Knife. Do not modify!
public class StepHistoryFragment$$ViewBinder<T extends com.belvetia.butler.bloodpressure.fragment.step.StepHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_step_counts_a, "field 'tv_step_counts_a'");
    target.tv_step_counts_a = (TextView) finder.castView(view, R.id.tv_step_counts_a, "field 'tv_step_counts_a'");
    view = finder.findRequiredView(source, R.id.circle_progress_view, "field 'circle_progress_view'");
    target.circle_progress_view = (CircleProgressView) finder.castView(view, R.id.circle_progress_view, "field 'circle_progress_view'");
    view = finder.findRequiredView(source, R.id.tv_distance_a, "field 'tv_distance_a'");
    target.tv_distance_a = (TextView) finder.castView(view, R.id.tv_distance_a, "field 'tv_distance_a'");
    view = finder.findRequiredView(source, R.id.tv_calorie_a, "field 'tv_calorie_a'");
    target.tv_calorie_a = (TextView) finder.castView(view, R.id.tv_calorie_a, "field 'tv_calorie_a'");
    view = finder.findRequiredView(source, R.id.tv_dest_steps, "field 'tv_dest_steps'");
    target.tv_dest_steps = (TextView) finder.castView(view, R.id.tv_dest_steps, "field 'tv_dest_steps'");
    view = finder.findRequiredView(source, R.id.day, "field 'day'");
    target.day = (TextView) finder.castView(view, R.id.day, "field 'day'");
  }

  /**
   * Sets all six view fields to null, so the fragment keeps no reference to the view tree after
   * unbind.
   */
  @Override public void unbind(T target) {
    target.tv_step_counts_a = null;
    target.circle_progress_view = null;
    target.tv_distance_a = null;
    target.tv_calorie_a = null;
    target.tv_dest_steps = null;
    target.day = null;
  }
}
