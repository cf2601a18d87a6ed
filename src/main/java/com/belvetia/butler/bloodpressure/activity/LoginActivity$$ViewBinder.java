/*
 * Connects LoginActivity's eleven view fields to the inflated layout and releases them again. bind
 * looks up each view by its R.id through the supplied Finder, casts it to the field's declared
 * type and stores it straight on the target; unbind nulls the same fields. The two methods must
 * stay in step: a field that is bound but not nulled leaves a reference to the old view on the
 * target after unbind.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws instead of returning null when an id is missing, so a layout lacking
   * any of these ids stops binding at that view, and the quoted field description is what the
   * error names.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single local view is reused for each lookup; castView converts it to the field's type,
    // so a layout element of an incompatible class fails here rather than later in the activity.
    view = finder.findRequiredView(source, R.id.tv_switch_password, "field 'tv_switch_password'");
    target.tv_switch_password = finder.castView(view, R.id.tv_switch_password, "field 'tv_switch_password'");
    view = finder.findRequiredView(source, R.id.ll_password_login, "field 'll_password_login'");
    target.ll_password_login = finder.castView(view, R.id.ll_password_login, "field 'll_password_login'");
    view = finder.findRequiredView(source, R.id.ll_identifying_code_login, "field 'll_identifying_code_login'");
    target.ll_identifying_code_login = finder.castView(view, R.id.ll_identifying_code_login, "field 'll_identifying_code_login'");
    view = finder.findRequiredView(source, R.id.tv_to_identify_code, "field 'tv_to_identify_code'");
    target.tv_to_identify_code = finder.castView(view, R.id.tv_to_identify_code, "field 'tv_to_identify_code'");
    view = finder.findRequiredView(source, R.id.et_phone_number, "field 'et_phone_number'");
    target.et_phone_number = finder.castView(view, R.id.et_phone_number, "field 'et_phone_number'");
    view = finder.findRequiredView(source, R.id.tv_get_identify_code, "field 'tv_get_identify_code'");
    target.tv_get_identify_code = finder.castView(view, R.id.tv_get_identify_code, "field 'tv_get_identify_code'");
    view = finder.findRequiredView(source, R.id.login_weixin_ib2, "field 'login_weixin_ib2'");
    target.login_weixin_ib2 = finder.castView(view, R.id.login_weixin_ib2, "field 'login_weixin_ib2'");
    view = finder.findRequiredView(source, R.id.login_qq_ib2, "field 'login_qq_ib2'");
    target.login_qq_ib2 = finder.castView(view, R.id.login_qq_ib2, "field 'login_qq_ib2'");
    view = finder.findRequiredView(source, R.id.login_weibo_ib2, "field 'login_weibo_ib2'");
    target.login_weibo_ib2 = finder.castView(view, R.id.login_weibo_ib2, "field 'login_weibo_ib2'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btn_login'");
    target.btn_login = finder.castView(view, R.id.btn_login, "field 'btn_login'");
    view = finder.findRequiredView(source, R.id.et_id_code, "field 'et_id_code'");
    target.et_id_code = finder.castView(view, R.id.et_id_code, "field 'et_id_code'");
  }

  /**
   * Clears exactly the fields bind assigned, in the same order, so the activity no longer
   * references views from the layout it was bound to.
   */
  @Override public void unbind(T target) {
    target.tv_switch_password = null;
    target.ll_password_login = null;
    target.ll_identifying_code_login = null;
    target.tv_to_identify_code = null;
    target.et_phone_number = null;
    target.tv_get_identify_code = null;
    target.login_weixin_ib2 = null;
    target.login_qq_ib2 = null;
    target.login_weibo_ib2 = null;
    target.btn_login = null;
    target.et_id_code = null;
  }
}
