/*
 * Connects the three view fields of the address screen to its inflated layout and releases them
 * again. bind looks up each required view by id through the finder and casts it to the field's
 * declared type. unbind sets the same three fields back to null.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class AddressActivity$$ViewBinder<T extends AddressActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup passes a field description that the finder can use to report a required view
        // that cannot be found.
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = (View) finder.findRequiredView(source, R.id.rv_address, "field 'rv_address'");
        target.rv_address = (RecyclerView) finder.castView(view, R.id.rv_address, "field 'rv_address'");
        view = (View) finder.findRequiredView(source, R.id.btn_new_address, "field 'btn_new_address'");
        target.btn_new_address = (Button) finder.castView(view, R.id.btn_new_address, "field 'btn_new_address'");
    }

    /**
     * After this runs the target's view fields are null, so it belongs after the last use of those
     * views.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.rv_address = null;
        target.btn_new_address = null;
    }
}
