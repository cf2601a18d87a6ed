/*
 * Connects the list_view and tv_clear_history fields of MallGoodsSearchActivity to their layout
 * views through ButterKnife; bind looks up each required id in the source and casts the view to
 * the field type, and unbind sets both fields back to null.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class MallGoodsSearchActivity$$ViewBinder<T extends MallGoodsSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'list_view'");
    target.list_view = finder.castView(view, R.id.list_view, "field 'list_view'");
    view = finder.findRequiredView(source, R.id.tv_clear_history, "field 'tv_clear_history'");
    target.tv_clear_history = finder.castView(view, R.id.tv_clear_history, "field 'tv_clear_history'");
  }

  @Override public void unbind(T target) {
    target.list_view = null;
    target.tv_clear_history = null;
  }
}
