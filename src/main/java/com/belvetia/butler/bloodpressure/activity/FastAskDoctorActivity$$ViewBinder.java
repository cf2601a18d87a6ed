/*
 * Binds the views of FastAskDoctorActivity for Butter Knife. bind finds each view in source by
 * resource id, casts it to the type of the matching target field, and stores it there. unbind sets
 * the same fields back to null. The activity calls ButterKnife.bind(this) in onCreate right after
 * setContentView, so every id used below must exist in the activity_fast_ask_doctor layout it
 * inflates.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.belvetia.BloodPressure.R;

/**
 * Assigns the activity's fields directly. This works because those fields have default access and
 * this class sits in the same package; making any of them private would break the assignments.
 */
public class FastAskDoctorActivity$$ViewBinder<T extends com.belvetia.butler.bloodpressure.activity.FastAskDoctorActivity> implements ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, which fails with the quoted field description when
   * the id is absent from source. castView fails with the same description when the view is not of
   * the field's type. A bad id or type therefore stops binding at the first failing field. No
   * field depends on another, so the order of the pairs does not matter.
   */
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    // The four question rows come in pairs: a clickable RelativeLayout and the TextView that shows
    // the answer chosen in that row's picker.
    view = finder.findRequiredView(source, R.id.blood_press_date_layout, "field 'bloodPressDateLayout'");
    target.bloodPressDateLayout = finder.castView(view, R.id.blood_press_date_layout, "field 'bloodPressDateLayout'");
    view = finder.findRequiredView(source, R.id.bloodpress_date_tv, "field 'bloodpressDateTv'");
    target.bloodpressDateTv = finder.castView(view, R.id.bloodpress_date_tv, "field 'bloodpressDateTv'");
    view = finder.findRequiredView(source, R.id.sleep_how_tv, "field 'sleepHowTv'");
    target.sleepHowTv = finder.castView(view, R.id.sleep_how_tv, "field 'sleepHowTv'");
    view = finder.findRequiredView(source, R.id.sleep_how_layout, "field 'sleepHowLayout'");
    target.sleepHowLayout = finder.castView(view, R.id.sleep_how_layout, "field 'sleepHowLayout'");
    view = finder.findRequiredView(source, R.id.food_how_tv, "field 'foodHowTv'");
    target.foodHowTv = finder.castView(view, R.id.food_how_tv, "field 'foodHowTv'");
    view = finder.findRequiredView(source, R.id.food_how_layout, "field 'foodHowLayout'");
    target.foodHowLayout = finder.castView(view, R.id.food_how_layout, "field 'foodHowLayout'");
    view = finder.findRequiredView(source, R.id.pressure_how_tv, "field 'pressureHowTv'");
    target.pressureHowTv = finder.castView(view, R.id.pressure_how_tv, "field 'pressureHowTv'");
    view = finder.findRequiredView(source, R.id.pressure_how_layout, "field 'pressureHowLayout'");
    target.pressureHowLayout = finder.castView(view, R.id.pressure_how_layout, "field 'pressureHowLayout'");
    // Profile rows, which the activity fills in onResume from the first stored user and later
    // reads back when validating the form.
    view = finder.findRequiredView(source, R.id.user_head_iv, "field 'userHeadIv'");
    target.userHeadIv = finder.castView(view, R.id.user_head_iv, "field 'userHeadIv'");
    view = finder.findRequiredView(source, R.id.pet_name_tv, "field 'petNameTv'");
    target.petNameTv = finder.castView(view, R.id.pet_name_tv, "field 'petNameTv'");
    view = finder.findRequiredView(source, R.id.gender_tv, "field 'genderTv'");
    target.genderTv = finder.castView(view, R.id.gender_tv, "field 'genderTv'");
    view = finder.findRequiredView(source, R.id.age_tv, "field 'ageTv'");
    target.ageTv = finder.castView(view, R.id.age_tv, "field 'ageTv'");
    view = finder.findRequiredView(source, R.id.weight_tv, "field 'weightTv'");
    target.weightTv = finder.castView(view, R.id.weight_tv, "field 'weightTv'");
    view = finder.findRequiredView(source, R.id.bp_history_tv, "field 'bpHistoryTv'");
    target.bpHistoryTv = finder.castView(view, R.id.bp_history_tv, "field 'bpHistoryTv'");
    view = finder.findRequiredView(source, R.id.user_info_layout, "field 'userInfoLayout'");
    target.userInfoLayout = finder.castView(view, R.id.user_info_layout, "field 'userInfoLayout'");
    // The optional date range row and its text. The text stays empty until a range is picked, and
    // the activity then hides bp_arrow_ib in its place.
    view = finder.findRequiredView(source, R.id.bp_date_tv, "field 'bpDateTv'");
    target.bpDateTv = finder.castView(view, R.id.bp_date_tv, "field 'bpDateTv'");
    view = finder.findRequiredView(source, R.id.bp_data_layout, "field 'bpDataLayout'");
    target.bpDataLayout = finder.castView(view, R.id.bp_data_layout, "field 'bpDataLayout'");
    view = finder.findRequiredView(source, R.id.case_layout, "field 'caseLayout'");
    target.caseLayout = finder.castView(view, R.id.case_layout, "field 'caseLayout'");
    // The photo grid. The activity looks it up again by this same id in init() before attaching
    // its adapter, which yields the same view.
    view = finder.findRequiredView(source, R.id.noScrollgridview, "field 'noScrollgridview'");
    target.noScrollgridview = finder.castView(view, R.id.noScrollgridview, "field 'noScrollgridview'");
    // Submit button; its click runs the activity's login check and then form validation.
    view = finder.findRequiredView(source, R.id.bt_submit, "field 'btSubmit'");
    target.btSubmit = finder.castView(view, R.id.bt_submit, "field 'btSubmit'");
    // Illness group: no_illness_cb plus six illness boxes. The activity's onCheckedChanged keeps
    // the first one exclusive of the other six.
    view = finder.findRequiredView(source, R.id.no_illness_cb, "field 'noIllnessCb'");
    target.noIllnessCb = finder.castView(view, R.id.no_illness_cb, "field 'noIllnessCb'");
    view = finder.findRequiredView(source, R.id.diabetes_cb, "field 'diabetesCb'");
    target.diabetesCb = finder.castView(view, R.id.diabetes_cb, "field 'diabetesCb'");
    view = finder.findRequiredView(source, R.id.hyperglycemia_cb, "field 'hyperglycemiaCb'");
    target.hyperglycemiaCb = finder.castView(view, R.id.hyperglycemia_cb, "field 'hyperglycemiaCb'");
    view = finder.findRequiredView(source, R.id.nephropathy_cb, "field 'nephropathyCb'");
    target.nephropathyCb = finder.castView(view, R.id.nephropathy_cb, "field 'nephropathyCb'");
    view = finder.findRequiredView(source, R.id.hyperlipidemia_cb, "field 'hyperlipidemiaCb'");
    target.hyperlipidemiaCb = finder.castView(view, R.id.hyperlipidemia_cb, "field 'hyperlipidemiaCb'");
    view = finder.findRequiredView(source, R.id.spondylosis_cb, "field 'spondylosisCb'");
    target.spondylosisCb = finder.castView(view, R.id.spondylosis_cb, "field 'spondylosisCb'");
    view = finder.findRequiredView(source, R.id.other_illness_cb, "field 'otherIllnessCb'");
    target.otherIllnessCb = finder.castView(view, R.id.other_illness_cb, "field 'otherIllnessCb'");
    // Examination group: check_no_cb plus twelve examination boxes, kept exclusive the same way as
    // the illness group.
    view = finder.findRequiredView(source, R.id.check_no_cb, "field 'checkNoCb'");
    target.checkNoCb = finder.castView(view, R.id.check_no_cb, "field 'checkNoCb'");
    view = finder.findRequiredView(source, R.id.check_glucose_cb, "field 'checkGlucoseCb'");
    target.checkGlucoseCb = finder.castView(view, R.id.check_glucose_cb, "field 'checkGlucoseCb'");
    view = finder.findRequiredView(source, R.id.check_blood_fat_cb, "field 'checkBloodFatCb'");
    target.checkBloodFatCb = finder.castView(view, R.id.check_blood_fat_cb, "field 'checkBloodFatCb'");
    view = finder.findRequiredView(source, R.id.check_hepatorenal_function_cb, "field 'checkHepatorenalFunctionCb'");
    target.checkHepatorenalFunctionCb = finder.castView(view, R.id.check_hepatorenal_function_cb, "field 'checkHepatorenalFunctionCb'");
    view = finder.findRequiredView(source, R.id.check_electrolyte_cb, "field 'checkElectrolyteCb'");
    target.checkElectrolyteCb = finder.castView(view, R.id.check_electrolyte_cb, "field 'checkElectrolyteCb'");
    view = finder.findRequiredView(source, R.id.check_thyroid_levels_cb, "field 'checkThyroidLevelsCb'");
    target.checkThyroidLevelsCb = finder.castView(view, R.id.check_thyroid_levels_cb, "field 'checkThyroidLevelsCb'");
    view = finder.findRequiredView(source, R.id.check_electrocardiogram_cb, "field 'checkElectrocardiogramCb'");
    target.checkElectrocardiogramCb = finder.castView(view, R.id.check_electrocardiogram_cb, "field 'checkElectrocardiogramCb'");
    view = finder.findRequiredView(source, R.id.check_urinalysis_cb, "field 'checkUrinalysisCb'");
    target.checkUrinalysisCb = finder.castView(view, R.id.check_urinalysis_cb, "field 'checkUrinalysisCb'");
    view = finder.findRequiredView(source, R.id.check_brain_ct_cb, "field 'checkBrainCtCb'");
    target.checkBrainCtCb = finder.castView(view, R.id.check_brain_ct_cb, "field 'checkBrainCtCb'");
    view = finder.findRequiredView(source, R.id.check_bp_cb, "field 'checkBpCb'");
    target.checkBpCb = finder.castView(view, R.id.check_bp_cb, "field 'checkBpCb'");
    view = finder.findRequiredView(source, R.id.check_24_bp_cb, "field 'check24BpCb'");
    target.check24BpCb = finder.castView(view, R.id.check_24_bp_cb, "field 'check24BpCb'");
    view = finder.findRequiredView(source, R.id.check_arterial_ultrasound_cb, "field 'checkArterialUltrasoundCb'");
    target.checkArterialUltrasoundCb = finder.castView(view, R.id.check_arterial_ultrasound_cb, "field 'checkArterialUltrasoundCb'");
    view = finder.findRequiredView(source, R.id.check_cardiac_ultrasound_cb, "field 'checkCardiacUltrasoundCb'");
    target.checkCardiacUltrasoundCb = finder.castView(view, R.id.check_cardiac_ultrasound_cb, "field 'checkCardiacUltrasoundCb'");
    // Root LinearLayout the activity passes as the anchor when it shows its date and picture
    // popups.
    view = finder.findRequiredView(source, R.id.all_layout, "field 'all_layout'");
    target.all_layout = finder.castView(view, R.id.all_layout, "field 'all_layout'");
    view = finder.findRequiredView(source, R.id.bp_arrow_ib, "field 'bpArrowIb'");
    target.bpArrowIb = finder.castView(view, R.id.bp_arrow_ib, "field 'bpArrowIb'");
    // Free-text description that the activity requires to be non-empty before it uploads.
    view = finder.findRequiredView(source, R.id.info_et, "field 'infoEt'");
    target.infoEt = finder.castView(view, R.id.info_et, "field 'infoEt'");
  }

  /**
   * Nulls every field that bind set, one for one, so the activity stops holding references to the
   * views. When a field is added to or removed from bind, this list has to change with it. After
   * this runs the fields are null again, so code that touches them later would throw.
   */
  @Override public void unbind(T target) {
    target.bloodPressDateLayout = null;
    target.bloodpressDateTv = null;
    target.sleepHowTv = null;
    target.sleepHowLayout = null;
    target.foodHowTv = null;
    target.foodHowLayout = null;
    target.pressureHowTv = null;
    target.pressureHowLayout = null;
    target.userHeadIv = null;
    target.petNameTv = null;
    target.genderTv = null;
    target.ageTv = null;
    target.weightTv = null;
    target.bpHistoryTv = null;
    target.userInfoLayout = null;
    target.bpDateTv = null;
    target.bpDataLayout = null;
    target.caseLayout = null;
    target.noScrollgridview = null;
    target.btSubmit = null;
    target.noIllnessCb = null;
    target.diabetesCb = null;
    target.hyperglycemiaCb = null;
    target.nephropathyCb = null;
    target.hyperlipidemiaCb = null;
    target.spondylosisCb = null;
    target.otherIllnessCb = null;
    target.checkNoCb = null;
    target.checkGlucoseCb = null;
    target.checkBloodFatCb = null;
    target.checkHepatorenalFunctionCb = null;
    target.checkElectrolyteCb = null;
    target.checkThyroidLevelsCb = null;
    target.checkElectrocardiogramCb = null;
    target.checkUrinalysisCb = null;
    target.checkBrainCtCb = null;
    target.checkBpCb = null;
    target.check24BpCb = null;
    target.checkArterialUltrasoundCb = null;
    target.checkCardiacUltrasoundCb = null;
    target.all_layout = null;
    target.bpArrowIb = null;
    target.infoEt = null;
  }
}
