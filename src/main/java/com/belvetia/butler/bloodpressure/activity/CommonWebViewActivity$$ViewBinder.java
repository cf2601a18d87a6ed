/*
 * ButterKnife binder for CommonWebViewActivity. bind looks up the progress bar and the title view
 * by id, casts them into the target's fields, and uses the quoted field names in its errors.
 * unbind sets both fields back to null.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class CommonWebViewActivity$$ViewBinder<T extends com.belvetia.butler.bloodpressure.activity.CommonWebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pb_webview, "field 'pbWebview'");
    target.pbWebview = finder.castView(view, R.id.pb_webview, "field 'pbWebview'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
  }

  @Override public void unbind(T target) {
    target.pbWebview = null;
    target.titleTv = null;
  }
}
