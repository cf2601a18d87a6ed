/*
 * Wires the device-switch and back buttons of SelectDeviceActivity to its handleClick method, each
 * through a ButterKnife debouncing click listener.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvetia.BloodPressure.R;

public class SelectDeviceActivity$$ViewBinder<T extends SelectDeviceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming this binding if the layout lacks the id, so both
    // ids must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.device_switch_ib, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.back_one_ib, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
  }

  /**
   * Nothing is cleared here because no target fields hold the views; the listeners stay on the
   * views.
   */
  @Override public void unbind(T target) {
  }
}
