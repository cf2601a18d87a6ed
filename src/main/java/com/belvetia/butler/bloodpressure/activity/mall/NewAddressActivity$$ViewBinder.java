/*
 * Binds the address screen's seven views into NewAddressActivity's fields and clears them again.
 * ButterKnife.bind(this) in the activity's onCreate runs bind after setContentView. unbind
 * releases the same seven references.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.view.View;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class NewAddressActivity$$ViewBinder<T extends NewAddressActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.ll_pick_contact, "field 'll_pick_contact'");
        target.ll_pick_contact = finder.castView(view, R.id.ll_pick_contact, "field 'll_pick_contact'");
        view = finder.findRequiredView(source, R.id.et_contact_phone, "field 'et_contact_phone'");
        target.et_contact_phone = finder.castView(view, R.id.et_contact_phone, "field 'et_contact_phone'");
        view = finder.findRequiredView(source, R.id.et_contact_name, "field 'et_contact_name'");
        target.et_contact_name = finder.castView(view, R.id.et_contact_name, "field 'et_contact_name'");
        view = finder.findRequiredView(source, R.id.et_province, "field 'et_province'");
        target.et_province = finder.castView(view, R.id.et_province, "field 'et_province'");
        view = finder.findRequiredView(source, R.id.et_city, "field 'et_city'");
        target.et_city = finder.castView(view, R.id.et_city, "field 'et_city'");
        view = finder.findRequiredView(source, R.id.et_detail_address, "field 'et_detail_address'");
        target.et_detail_address = finder.castView(view, R.id.et_detail_address, "field 'et_detail_address'");
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.ll_pick_contact = null;
        target.et_contact_phone = null;
        target.et_contact_name = null;
        target.et_province = null;
        target.et_city = null;
        target.et_detail_address = null;
    }
}
