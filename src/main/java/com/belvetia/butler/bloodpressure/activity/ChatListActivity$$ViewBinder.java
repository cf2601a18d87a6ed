/*
 * Binds the five ButterKnife-annotated fields of ChatListActivity to their views and clears them
 * again. bind looks up each id as a required view and casts it to the field's widget type. unbind
 * sets the same five fields back to null, so they must not be used after it.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class ChatListActivity$$ViewBinder<T extends ChatListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair looks up the view and then casts it. The quoted field name appears only in the
    // exception ButterKnife throws when the id is missing or the view has the wrong type.
    view = (View) finder.findRequiredView(source, R.id.pic_tv, "field 'picTv'");
    target.picTv = (TextView) finder.castView(view, R.id.pic_tv, "field 'picTv'");
    view = (View) finder.findRequiredView(source, R.id.camera_tv, "field 'cameraTv'");
    target.cameraTv = (TextView) finder.castView(view, R.id.camera_tv, "field 'cameraTv'");
    view = (View) finder.findRequiredView(source, R.id.voice_tv, "field 'voiceTv'");
    target.voiceTv = (TextView) finder.castView(view, R.id.voice_tv, "field 'voiceTv'");
    view = (View) finder.findRequiredView(source, R.id.add_more_layout, "field 'addMoreLayout'");
    target.addMoreLayout = (LinearLayout) finder.castView(view, R.id.add_more_layout, "field 'addMoreLayout'");
    view = (View) finder.findRequiredView(source, R.id.add_more_btn, "field 'addMoreBtn'");
    target.addMoreBtn = (ImageButton) finder.castView(view, R.id.add_more_btn, "field 'addMoreBtn'");
  }

  @Override public void unbind(T target) {
    target.picTv = null;
    target.cameraTv = null;
    target.voiceTv = null;
    target.addMoreLayout = null;
    target.addMoreBtn = null;
  }
}
