/*
 * Binds two TextViews of a PayGoodsActivity to its views. bind looks up title_tv and
 * postage_information in the given source, failing if either is missing, then casts each view and
 * stores it in the target's field. unbind sets both fields back to null.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class PayGoodsActivity$$ViewBinder<T extends com.belvetia.butler.bloodpressure.activity.PayGoodsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = (View) finder.findRequiredView(source, R.id.postage_information, "field 'postage_information'");
    target.postage_information = (TextView) finder.castView(view, R.id.postage_information, "field 'postage_information'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
    target.postage_information = null;
  }
}
