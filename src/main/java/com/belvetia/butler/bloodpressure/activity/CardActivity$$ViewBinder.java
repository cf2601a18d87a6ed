/*
 * Wires CardActivity's web view, toolbar and progress bar fields to their layout views by id, and
 * clears them again. bind looks up each id, stopping with the quoted field name if a view is
 * missing, and casts each view to its field's type. unbind nulls the same three fields so the
 * activity no longer holds the views.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class CardActivity$$ViewBinder<T extends com.belvetia.butler.bloodpressure.activity.CardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wv_content, "field 'wv_content'");
    target.wv_content = finder.castView(view, R.id.wv_content, "field 'wv_content'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pb_webview, "field 'pb_webview'");
    target.pb_webview = finder.castView(view, R.id.pb_webview, "field 'pb_webview'");
  }

  @Override public void unbind(T target) {
    target.wv_content = null;
    target.toolbar = null;
    target.pb_webview = null;
  }
}
