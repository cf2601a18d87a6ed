/*
 * Binds the survey screen's views and back button to a SurveyWebViewActivity through Butter Knife.
 * bind looks up the web view and progress bar by id and stores them in the target's fields. It
 * also gives the back button a debounced click listener that forwards to the target's handleClick.
 * unbind clears only the two stored fields.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvetia.BloodPressure.R;

// Generated code from Butter Knife. Do not modify!
public class SurveyWebViewActivity$$ViewBinder<T extends com.belvetia.butler.bloodpressure.activity.SurveyWebViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wv_content, "field 'wv_content'");
    target.wv_content = (WebView) finder.castView(view, R.id.wv_content, "field 'wv_content'");
    view = finder.findRequiredView(source, R.id.pb_webview, "field 'pb_webview'");
    target.pb_webview = (ProgressBar) finder.castView(view, R.id.pb_webview, "field 'pb_webview'");
    // The back button is looked up only to attach the listener and is not kept in a field, so
    // unbind has nothing of its own to clear for it.
    view = finder.findRequiredView(source, R.id.back_ib, "method 'handleClick'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.handleClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.wv_content = null;
    target.pb_webview = null;
  }
}
