/*
 * First step of completing a profile. It pre-fills nickname, gender, birthday, family history and
 * avatar from the UserInfo in the "user_info" extra, lets the user edit them, and passes the
 * updated object on to SupplyUserInfoTwoActivity. An avatar comes from the camera (after a runtime
 * permission request when PermissionUtil says one is needed) or from the gallery; both routes go
 * through startPhotoZoom, and the crop result is compressed into headBytes. Request codes 1
 * (camera), 2 (gallery) and 1001 (crop) link each startActivityForResult call to its branch in
 * onActivityResult. The birthday is shown as "year-month-day" text and stored on the UserInfo as a
 * string of seconds.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.belvetia.butler.bloodpressure.util.PermissionUtil;
import com.belvetia.butler.bloodpressure.view.InputYMDDatePopup;
import com.belvetia.butler.bloodpressure.view.SelectPicturePopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

/**
 * 完善资料第一步：头像、昵称、性别、出生日期、家族病史，下一步填写身高体重
 */
public class SupplyUserInfoOneActivity extends BaseActivity implements View.OnClickListener {
	/** 根布局，弹出框的位置 */
	private LinearLayout all_layout;
	/** 头像 */
	private ImageView head_iv;
	/** 昵称 */
	private EditText pet_name_et;
	/** 性别 */
	private RadioButton male_rb, female_rb;
	/** 出生日期 */
	private TextView birthday_tv;
	/** 家族病史 */
	private RadioButton history_yes_rb, history_no_rb;
	/** 下一步 */
	private Button next_btn;
	/** 登录或注册页面传过来的用户信息 */
	private UserInfo mUserInfo;
	/** 裁剪后的头像数据，没有头像地址时传给第二步上传 */
	private byte[] headBytes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_user_info_one);
		DisplayUtil.initSystemBar(this);
		// The extra must be present, because every later step reads mUserInfo without a null
		// check.
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("user_info");

		all_layout = (LinearLayout) findViewById(R.id.all_layout);
		head_iv = (ImageView) findViewById(R.id.head_iv);
		head_iv.setOnClickListener(this);
		pet_name_et = (EditText) findViewById(R.id.pet_name_et);
		male_rb = (RadioButton) findViewById(R.id.male_rb);
		female_rb = (RadioButton) findViewById(R.id.female_rb);
		birthday_tv = (TextView) findViewById(R.id.birthday_tv);
		birthday_tv.setOnClickListener(this);
		history_yes_rb = (RadioButton) findViewById(R.id.history_yes_rb);
		history_no_rb = (RadioButton) findViewById(R.id.history_no_rb);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);

		//用已有的资料填好各项，性别和病史"1"为男、有，"0"为女、无
		pet_name_et.setText(mUserInfo.pet_name);
		// A gender value other than "1" or "0", including null, leaves both buttons unchecked, and
		// nextStep then asks the user to choose one. Family history below works the same way.
		male_rb.setChecked("1".equals(mUserInfo.gender));
		female_rb.setChecked("0".equals(mUserInfo.gender));
		if (mUserInfo.born_time != null && mUserInfo.born_time.length() > 0) {
			birthday_tv.setText(AESUtil.getYMDTime(mUserInfo.born_time));
		}
		history_yes_rb.setChecked("1".equals(mUserInfo.history));
		history_no_rb.setChecked("0".equals(mUserInfo.history));
		LoadImageUtil.displayRoundImage(mUserInfo.head_portrait, head_iv, this, R.drawable.personal_portrait, 10);
	}

	@Override
	public void onClick(View v) {
		if (v == head_iv) {            //选择头像
			final SelectPicturePopup spp = new SelectPicturePopup(this);
			spp.showPopup(all_layout);
			spp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void getFlag(int flag) {
					// 0 拍照，1 从图库选择
					if (flag == 0) {
						// When canMakeSmores returns false the camera opens at once. Otherwise
						// storage and camera permissions are requested first, and
						// onRequestPermissionsResult calls takePhoto only if all of them are
						// granted.
						if (!PermissionUtil.canMakeSmores()) {
							takePhoto();
						} else {
							//6.0版本手动授权，授权后再拍照
							String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
							requestPermissions(perms, PermissionUtil.Permission_CAMERA_REQUEST_CODE);
						}
						// The popup closes in both cases, even before the permission answer
						// arrives.
						spp.dismiss();
					} else if (flag == 1) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						// Request code 2 sends the picked image's URI to the crop step in
						// onActivityResult.
						startActivityForResult(intent, 2);
						spp.dismiss();
					}
				}
			});
		} else if (v == birthday_tv) {  //选择出生日期，没有时从1970-01-01开始
			// Starting values for the date popup when no birthday is shown yet.
			int year = 1970, month = 1, day = 1;
			String date = birthday_tv.getText().toString();
			if (date.length() > 0) {
				// Expects three dash-separated numbers, in the same year-month-day form the popup
				// listener below writes back.
				String[] dates = date.split("-");
				year = Integer.valueOf(dates[0]);
				month = Integer.valueOf(dates[1]);
				day = Integer.valueOf(dates[2]);
			}
			final InputYMDDatePopup datePopup = new InputYMDDatePopup(this, year, month, day, 0);
			datePopup.showPopup(all_layout);
			datePopup.setOnInputDatePopupListener(new InputYMDDatePopup.InputDatePopupOnClickListener() {
				@Override
				public void obtainMessage(String year, String month, String day) {
					birthday_tv.setText(year + "-" + month + "-" + day);
					datePopup.dismiss();
					Calendar c = Calendar.getInstance();
					// Calendar months are zero-based, hence the minus one. The time of day is left
					// at the current clock time from getInstance, so the stored value is not
					// midnight; for example, picking day 7 of month 3 sets March 7 at whatever
					// time it is now.
					c.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day));
					// 出生日期以秒保存
					mUserInfo.born_time = c.getTimeInMillis() / 1000 + "";
				}
			});
		} else if (v == next_btn) {
			nextStep();
		}
	}

	/**
	 * 检查各项后进入第二步
	 */
	private void nextStep() {
		// The checks run in screen order and stop at the first failure, so each tap shows at most
		// one toast.
		String petName = pet_name_et.getText().toString().trim();
		if (petName.length() == 0) {
			Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!male_rb.isChecked() && !female_rb.isChecked()) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			return;
		}
		if (birthday_tv.getText().toString().length() == 0) {
			Toast.makeText(this, "请选择出生日期", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!history_yes_rb.isChecked() && !history_no_rb.isChecked()) {
			Toast.makeText(this, "请选择有无家族病史", Toast.LENGTH_SHORT).show();
			return;
		}
		// 第二步没有头像地址时显示并上传这里选的头像
		if ((mUserInfo.head_portrait == null || mUserInfo.head_portrait.length() == 0) && headBytes == null) {
			Toast.makeText(this, "请选择头像", Toast.LENGTH_SHORT).show();
			return;
		}
		mUserInfo.pet_name = petName;
		// Writes back the same "1"/"0" codes that were read when pre-filling.
		mUserInfo.gender = male_rb.isChecked() ? "1" : "0";
		mUserInfo.history = history_yes_rb.isChecked() ? "1" : "0";
		Intent intent = new Intent(this, SupplyUserInfoTwoActivity.class);
		intent.putExtra("user_info", mUserInfo);
		// A newly cropped avatar replaces any existing one. head_portrait is set empty and the
		// JPEG bytes go to the next step in the "buff" extra.
		if (headBytes != null) {
			mUserInfo.head_portrait = "";
			intent.putExtra("buff", headBytes);
		}
		startActivity(intent);
	}

	/**
	 * 调用相机拍照，照片存到headportrait.jpg
	 */
	private void takePhoto() {
		// The camera writes the full-size photo to headportrait.jpg at the root of external
		// storage. onActivityResult reads the same path for request code 1.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "headportrait.jpg")));
		startActivityForResult(intent, 1);
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults array does nothing, and a single denied permission stops the loop
		// before any photo is taken.
		if (permsRequestCode == PermissionUtil.Permission_CAMERA_REQUEST_CODE && grantResults.length > 0) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			takePhoto();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {         //相机拍照
			if (resultCode == Activity.RESULT_OK) {
				// Passes the file that takePhoto asked the camera to write into the crop step.
				startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "headportrait.jpg")));
			}
		} else if (requestCode == 2) {  //图库
			if (resultCode == Activity.RESULT_OK) {
				// For a gallery pick, the chosen image's content URI is carried in the result's
				// data.
				startPhotoZoom(data.getData());
			}
		} else if (requestCode == 1001) {   //裁剪
			// Because the crop request sets return-data, the cropped Bitmap comes back in the
			// "data" extra. A cancelled crop carries no such extra and leaves headBytes and the
			// shown avatar unchanged.
			if (data != null && data.getExtras() != null && data.getExtras().getParcelable("data") != null) {
				Bitmap photo = data.getExtras().getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Compresses at JPEG quality 60 out of 100. The resulting bytes are what nextStep
				// forwards for upload.
				photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
				headBytes = stream.toByteArray();
				head_iv.setImageBitmap(photo);
			}
		}
	}

	/**
	 * 裁剪成150x150的头像
	 */
	private void startPhotoZoom(Uri uri) {
		// Uses the system crop action with a 1:1 aspect ratio and a 150x150 output. The result
		// returns under request code 1001.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1001);
	}
}
