/*
 * Collects a consultation request. onResume shows the first stored user's profile, the user types
 * a description, and submitting while logged in sends both as one map through
 * UploadInquiryInfoTask. On success it opens MainActivity on its doctor page and closes this
 * screen. Failures become a session-expired toast, a login dialog, or the exception message. The
 * "flag" extra is sent as the request's "type" field.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.UploadInquiryInfoTask;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 填写咨询信息：个人资料加病情描述，提交后到医生页面查看咨询。
 * 参数flag：0 向管家医生咨询，1 向专家医生咨询
 */
public class WriteInquiryInfoActivity extends BaseActivity implements View.OnClickListener,
		SessionTask.Callback {
	private int flag;
	private LinearLayout user_info_layout;
	private TextView name_tv, gender_tv, age_tv, weight_tv, history_tv;
	private EditText content_et;
	private Button submit_btn;
	/** 用户列表第一个用户 */
	private UserInfo mUserInfo;
	private UploadInquiryInfoTask uploadInquiryInfoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_inquiry_info);
		DisplayUtil.initSystemBar(this);
		// Defaults to 0 when the caller passes no flag.
		flag = getIntent().getIntExtra("flag", 0);

		user_info_layout = (LinearLayout) findViewById(R.id.user_info_layout);
		user_info_layout.setOnClickListener(this);
		name_tv = (TextView) findViewById(R.id.name_tv);
		gender_tv = (TextView) findViewById(R.id.gender_tv);
		age_tv = (TextView) findViewById(R.id.age_tv);
		weight_tv = (TextView) findViewById(R.id.weight_tv);
		history_tv = (TextView) findViewById(R.id.history_tv);
		content_et = (EditText) findViewById(R.id.content_et);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到页面都重新读取，在个人资料页面修改后能显示出来
		List<UserInfo> userInfos = GlobalValueManager.getInstance(this).getUserInfoList();
		// With no stored users, mUserInfo stays null and the labels keep their old text, so
		// uploadInfo refuses to submit.
		if (userInfos != null && userInfos.size() > 0) {
			mUserInfo = userInfos.get(0);
			name_tv.setText(mUserInfo.pet_name);
			// Any gender other than "0", including null, shows as male; family history likewise
			// shows "有" unless it is "0".
			gender_tv.setText("0".equals(mUserInfo.gender) ? "女" : "男");
			if (mUserInfo.born_time != null && mUserInfo.born_time.length() > 0) {
				// Age is the difference in calendar years only, ignoring month and day. For
				// example, a birth year of Y and a current year of Y+30 always show 30.
				age_tv.setText(Calendar.getInstance().get(Calendar.YEAR)
						- Integer.parseInt(AESUtil.getYYYY(mUserInfo.born_time)) + "");
			}
			weight_tv.setText(mUserInfo.weight);
			history_tv.setText("0".equals(mUserInfo.history) ? "无" : "有");
		}
	}

	public void finish(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == user_info_layout) {
			startActivity(new Intent(this, PersonalInfoActivity.class));
		} else if (v == submit_btn) {
			// Login state is read from the stored "key_is_login" flag. When it is not set, a login
			// dialog appears instead of the upload.
			if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")) {
				uploadInfo();
			} else {
				userLoginDialog(1);
			}
		}
	}

	/**
	 * 检查资料和描述后提交咨询
	 */
	private void uploadInfo() {
		// Age and weight are checked through their labels, so a missing birthday or weight blocks
		// the submit.
		if (mUserInfo == null || name_tv.getText().length() == 0 || age_tv.getText().length() == 0
				|| weight_tv.getText().length() == 0) {
			Toast.makeText(this, "请补全用户个人信息，再进行提交", Toast.LENGTH_SHORT).show();
			return;
		}
		if (content_et.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请填写详细描述", Toast.LENGTH_SHORT).show();
			return;
		}
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		Map<String, String> dataMap = new HashMap<String, String>();
		// The fields mix raw and displayed values: name and weight come from the UserInfo, while
		// gender, age and history are the label texts. The time range is sent empty.
		dataMap.put("type", flag + "");
		dataMap.put("name", mUserInfo.pet_name);
		dataMap.put("gender", gender_tv.getText().toString());
		dataMap.put("age", age_tv.getText().toString());
		dataMap.put("weight", mUserInfo.weight);
		dataMap.put("history", history_tv.getText().toString());
		dataMap.put("data_begin_time", "");
		dataMap.put("data_end_time", "");
		dataMap.put("content", content_et.getText().toString());
		dataList.add(dataMap);
		// No attachments are sent: the byte-buffer list is empty.
		uploadInquiryInfoTask = new UploadInquiryInfoTask(this, "uploadAskDoctor", dataList,
				new ArrayList<Map<String, ByteBuffer>>());
		uploadInquiryInfoTask.setCallback(this);
		uploadInquiryInfoTask.setShowProgressDialog(true);
		uploadInquiryInfoTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// 提交成功后到医生页面查看咨询
		if (task instanceof UploadInquiryInfoTask) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("flag", "doctor");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (e instanceof SessionExpiredException) {
			Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
		} else if (e instanceof UserNotLoginException) {
			userLoginDialog();
		} else {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
