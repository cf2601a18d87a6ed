/*
 * Connects MallFragment's annotated view fields to the views of an inflated layout and later
 * releases them. bind looks up each id through the ButterKnife finder, casts the view to the
 * field's type and stores it on the target. unbind clears the same eleven fields. bind must run
 * before the fragment uses any of these fields, and after unbind they are null again.
 */
package com.belvetia.butler.bloodpressure.fragment.mall;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

/**
 * Typed to MallFragment or a subclass so that bind and unbind can write the fragment's
 * package-private view fields directly.
 */
public class MallFragment$$ViewBinder<T extends MallFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the description
    // string names the field in that failure; castView does the same for a wrong view type.
    view = finder.findRequiredView(source, R.id.intelligent_hardware, "field 'intelligent_hardware'");
    target.intelligent_hardware = (TextView) finder.castView(view, R.id.intelligent_hardware, "field 'intelligent_hardware'");
    view = finder.findRequiredView(source, R.id.drugs, "field 'drugs'");
    target.drugs = (TextView) finder.castView(view, R.id.drugs, "field 'drugs'");
    view = finder.findRequiredView(source, R.id.mall_more, "field 'mall_more'");
    target.mall_more = (TextView) finder.castView(view, R.id.mall_more, "field 'mall_more'");
    view = finder.findRequiredView(source, R.id.dot_container, "field 'dot_container'");
    target.dot_container = (LinearLayout) finder.castView(view, R.id.dot_container, "field 'dot_container'");
    // Unlike every other lookup here, this id comes from the design support library's R class, so
    // the inflated layout must contain a view with that id.
    view = finder.findRequiredView(source, android.support.design.R.id.title, "field 'title'");
    target.title = (TextView) finder.castView(view, android.support.design.R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.rv_hot_goods, "field 'rv_hot_goods'");
    target.rv_hot_goods = (RecyclerView) finder.castView(view, R.id.rv_hot_goods, "field 'rv_hot_goods'");
    view = finder.findRequiredView(source, R.id.rl_title, "field 'rl_title'");
    target.rl_title = (RelativeLayout) finder.castView(view, R.id.rl_title, "field 'rl_title'");
    view = finder.findRequiredView(source, R.id.tv_search_hint, "field 'tv_search_hint'");
    // The search hint view must be a TextSwitcher, because the fragment later installs a view
    // factory and in/out animations on it.
    target.tv_search_hint = (TextSwitcher) finder.castView(view, R.id.tv_search_hint, "field 'tv_search_hint'");
    view = finder.findRequiredView(source, R.id.rv_week_jingxuan, "field 'rv_week_jingxuan'");
    target.rv_week_jingxuan = (RecyclerView) finder.castView(view, R.id.rv_week_jingxuan, "field 'rv_week_jingxuan'");
    view = finder.findRequiredView(source, R.id.sv_container, "field 'sv_container'");
    target.sv_container = (ScrollView) finder.castView(view, R.id.sv_container, "field 'sv_container'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are dropped; listeners, adapters and the views themselves are left
    // as they are.
    target.intelligent_hardware = null;
    target.drugs = null;
    target.mall_more = null;
    target.dot_container = null;
    target.title = null;
    target.swipeRefreshLayout = null;
    target.rv_hot_goods = null;
    target.rl_title = null;
    target.tv_search_hint = null;
    target.rv_week_jingxuan = null;
    target.sv_container = null;
  }
}
