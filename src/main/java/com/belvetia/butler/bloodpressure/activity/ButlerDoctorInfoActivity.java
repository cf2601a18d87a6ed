/*
 * Shows one doctor's profile and lets the user apply for, or end, a doctor-patient relationship
 * with that doctor. The profile either arrives ready-made as a serialized DoctorInfo in the
 * launching intent (flag 0) or is fetched by doctor id through a getDoctorInfoById CommonTask
 * (flag 1). Both paths end in setContent, which fills the views and sets status. The relation
 * button reads status to choose between an applyDPRelationship and a releaseDPRelationship
 * CommonTwoTask, and onSuccess and onFail receive the results of all these tasks through
 * SessionTask.Callback.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
import com.belvetia.butler.bloodpressure.dialog.AgreeDoctorRelativeDialog;
import com.belvetia.butler.bloodpressure.otto.BusProvider;
import com.belvetia.butler.bloodpressure.otto.MessageEvent;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;

public class ButlerDoctorInfoActivity extends BaseActivity implements
		View.OnClickListener, SessionTask.Callback {

	private ImageView doctor_head_iv;
	private TextView doctor_name_tv;
	private TextView doctor_title_tv;
	private TextView hospital_tv;
	private TextView department_tv;
	private TextView practice_experience_tv;
	private TextView speciality_tv;
	private Button ralative_btn;
	private ImageButton back_ib;
	private CommonTwoTask replyTask;
	/**
	 * Profile being shown, either taken from the intent or rebuilt from the server response; its
	 * doctor id is sent with both relation requests.
	 */
	private DoctorInfo di;
	private CommonTask getDoctorInfoTask;
	/**
	 * Id read from the "code" extra in flag 1 mode; the scanner screen fills it with the text
	 * after "doctor_id=" in a scanned code.
	 */
	private String doctor_id;
	/**
	 * Launch mode from the intent: 0 means a DoctorInfo is passed in, 1 means only an id is passed
	 * and the profile must be loaded, and any other value loads nothing.
	 */
	private int flag = 0;
	/**
	 * Relation value copied from the profile in setContent; it stays null until a profile is
	 * shown, and onClick and onSuccess use it to tell an application ("0") from a release.
	 */
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulter_doctor_info);
		DisplayUtil.initSystemBar(this);
		doctor_head_iv = (ImageView) findViewById(R.id.doctor_head_iv);
		doctor_name_tv = (TextView) findViewById(R.id.doctor_name_tv);
		doctor_title_tv = (TextView) findViewById(R.id.doctor_title_tv);
		hospital_tv = (TextView) findViewById(R.id.hospital_tv);
		department_tv = (TextView) findViewById(R.id.department_tv);
		practice_experience_tv = (TextView) findViewById(R.id.practice_experience_tv);
		speciality_tv = (TextView) findViewById(R.id.speciality_tv);

		ralative_btn = (Button) findViewById(R.id.ralative_btn);
		ralative_btn.setOnClickListener(this);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		flag = getIntent().getIntExtra("flag", 0);
		if (flag == 0) {
			di = (DoctorInfo) getIntent().getSerializableExtra("di");
			setContent();
		} else if (flag == 1) {
			doctor_id = getIntent().getStringExtra("code");
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("doctor_id", doctor_id);
			// The request carries only doctor_id; setContent runs later from onSuccess once the
			// response arrives.
			getDoctorInfoTask = new CommonTask(this, "getDoctorInfoById", m);
			getDoctorInfoTask.setCallback(this);
			getDoctorInfoTask.setShowProgressDialog(true);
			getDoctorInfoTask.execute();
		}
	}

	private void setContent() {
		LoadImageUtil.displayRoundImage(di.getHead_portrait(), doctor_head_iv,
				this, R.drawable.doctor_default_icon, 20);
		doctor_name_tv.setText(di.getName());
		doctor_title_tv.setText(di.getDoctor_title());
		hospital_tv.setText(di.getHospital_name());
		department_tv.setText(di.getDepartment());
		practice_experience_tv.setText(di.getPractice_experience());
		speciality_tv.setText(di.getSpeciality());
		status = di.getRelation();
		// Only "1" gets the label for ending the relationship; every other value gets the apply
		// label.
		if (status.equals("1")) {
			ralative_btn.setText("解除医患关系");
		} else {
			ralative_btn.setText("申请成为我的医生");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.ralative_btn:
			// Taps are ignored until a profile has been shown, because status is set only in
			// setContent.
			if (status == null) {
				break;
			}
			if (status.equals("0")) {
				// Status "0" asks for a remark first; the apply request is sent only when the
				// dialog hands the entered text to its listener, and the text goes out as
				// "remark".
				AgreeDoctorRelativeDialog dialog = new AgreeDoctorRelativeDialog(
						this);
				dialog.show();
				dialog.setOnReplyDoctorListener(new AgreeDoctorRelativeDialog.OnReplyDoctorListener() {
					@Override
					public void getContent(String content) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("doctor_id", di.getDoctor_id());
						map.put("remark", content);
						replyTask = new CommonTwoTask(
								ButlerDoctorInfoActivity.this,
								"applyDPRelationship", map);
						replyTask.setCallback(ButlerDoctorInfoActivity.this);
						replyTask.setShowProgressDialog(true);
						replyTask.execute();
					}
				});
			} else {
				// Any other status sends the release request at once, carrying only the doctor id.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("doctor_id", di.getDoctor_id());
				replyTask = new CommonTwoTask(this, "releaseDPRelationship", map);
				replyTask.setCallback(this);
				replyTask.setShowProgressDialog(true);
				replyTask.execute();
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onSuccess(SessionTask task) {
		// Still holds the value it had when the button was pressed, so it tells which of the two
		// requests just succeeded.
		if (task instanceof CommonTwoTask) {
			if (status.equals("0")) {
				Toast.makeText(this, "申请已发送成功", Toast.LENGTH_SHORT).show();
			} else {
				// After a release, a "delete" MessageEvent is posted on the shared bus so that
				// subscribers can react, and then the screen closes.
				BusProvider.getInstance().post(new MessageEvent("delete"));
				Toast.makeText(this, "医患关系解除成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if (task instanceof CommonTask) {
			CommonStruct cs = getDoctorInfoTask.getCommonStruct();
			// "0000" counts as success: the response's common map is copied field by field into a
			// new DoctorInfo, and a missing key passes null to its setter.
			if (cs.getCode().equals("0000")) {
				di = new DoctorInfo();
				Map<String, String> mm = cs.getCommonMap();
				di.setAge(mm.get("age"));
				di.setDepartment(mm.get("department"));
				di.setDoctor_id(mm.get("doctor_id"));
				di.setDoctor_title(mm.get("doctor_title"));
				di.setGender(mm.get("gender"));
				di.setHead_portrait(mm.get("head_portrait"));
				di.setHospital_name(mm.get("hospital_name"));
				di.setName(mm.get("name"));
				di.setPractice_experience(mm.get("practice_experience"));
				di.setProvince(mm.get("province"));
				di.setRelation(mm.get("relation"));
				di.setSpeciality(mm.get("speciality"));
				setContent();
			} else {
				// Any other code shows the server's message; the views keep their layout content
				// and status stays null.
				Toast.makeText(this, cs.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Transport and service errors show their message for any task. Session and login errors
		// are handled only for a CommonTwoTask, so for any other task those remaining failures
		// show nothing.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CommonTwoTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				// A not-logged-in error opens the login dialog from BaseActivity instead of
				// showing a toast.
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
