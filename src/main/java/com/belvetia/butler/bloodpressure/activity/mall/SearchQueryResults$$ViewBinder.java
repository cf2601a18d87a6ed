/*
 * Looks up the three views of a SearchQueryResults screen by resource id, casts each one to the
 * type of its matching field and stores it there. unbind clears the same three fields.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.view.LazyGridView;

public class SearchQueryResults$$ViewBinder<T extends com.belvetia.butler.bloodpressure.activity.mall.SearchQueryResults> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView makes each of these views mandatory. If the layout lacks one of the ids,
    // binding fails here, and the quoted field name appears in the message.
    view = finder.findRequiredView(source, R.id.no_data_layout, "field 'no_data_layout'");
    target.no_data_layout = finder.castView(view, R.id.no_data_layout, "field 'no_data_layout'");
    view = finder.findRequiredView(source, R.id.lgv_have_data_layout, "field 'lgv_have_data_layout'");
    target.lgv_have_data_layout = finder.castView(view, R.id.lgv_have_data_layout, "field 'lgv_have_data_layout'");
    view = finder.findRequiredView(source, R.id.error_msg, "field 'error_msg'");
    target.error_msg = finder.castView(view, R.id.error_msg, "field 'error_msg'");
  }

  @Override
  public void unbind(T target) {
    // After unbind the target holds no references to the views of its old layout.
    target.no_data_layout = null;
    target.lgv_have_data_layout = null;
    target.error_msg = null;
  }
}
