/*
 * Lets the user build one medical-record entry and upload it: a type from three radio buttons, a
 * date kept as seconds in time, a free-text remark and one or more pictures from the camera or the
 * gallery. Each picture is downscaled, JPEG-compressed and appended to binaryList while its
 * thumbnail is added to images_layout, so both keep the same order. saveCase sends everything
 * through AddCaseTask, and the outcome comes back to onSuccess or onFail through
 * SessionTask.Callback. In ask mode a successful save also hands the new record back to the caller
 * before the page closes.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.belvetia.bloodpressure.rpc.BingLi;
import com.belvetia.butler.bloodpressure.task.AddCaseTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.PermissionUtil;
import com.belvetia.butler.bloodpressure.view.InputYMDDatePopup;
import com.belvetia.butler.bloodpressure.view.SelectPicturePopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加病历：类型（处方、化验单、其他病例）、日期、备注和病历图片。
 * 参数flag为病历管理当前页（0 处方，1 化验单，2 其他），预选类型；
 * 参数mode为"mode_add_for_ask"时是咨询时添加，保存后把新病历以"bingli"返回。
 */
public class AddCaseActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera result from a gallery result.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int PICK_PICTURE = 2;

	private LinearLayout all_layout;
	/**
	 * Index order matters: getCaseType turns index 0, 1, 2 into types 1, 2, 3, and the "flag"
	 * extra indexes this array directly.
	 */
	private RadioButton[] typeRbs;
	private TextView date_tv;
	private EditText remark_et;
	private LinearLayout images_layout;
	private Button add_pic_btn;
	private Button save_btn;

	/** 是否是咨询时添加 */
	private boolean isForAsk;
	/** 病历日期，秒 */
	private long time;
	/** 病历图片数据 */
	private List<Map<String, ByteBuffer>> binaryList = new ArrayList<Map<String, ByteBuffer>>();
	/**
	 * Kept as a field because onSuccess reads the server reply from it rather than from the task
	 * argument.
	 */
	private AddCaseTask addCaseTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_case);
		DisplayUtil.initSystemBar(this);
		isForAsk = "mode_add_for_ask".equals(getIntent().getStringExtra("mode"));

		all_layout = (LinearLayout) findViewById(R.id.all_layout);
		typeRbs = new RadioButton[] { (RadioButton) findViewById(R.id.rb_prescription),
				(RadioButton) findViewById(R.id.rb_laboratory),
				(RadioButton) findViewById(R.id.rb_other_case) };
		typeRbs[getIntent().getIntExtra("flag", 0)].setChecked(true);
		date_tv = (TextView) findViewById(R.id.date_tv);
		date_tv.setOnClickListener(this);
		remark_et = (EditText) findViewById(R.id.remark_et);
		images_layout = (LinearLayout) findViewById(R.id.images_layout);
		add_pic_btn = (Button) findViewById(R.id.add_pic_btn);
		add_pic_btn.setOnClickListener(this);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);

		// 日期默认今天
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so one is added here and taken away again in setDate.
		setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private void setDate(int year, int month, int day) {
		// The unpadded year-month-day text is parsed back into numbers by onClick, so both sides
		// must keep the same format.
		date_tv.setText(year + "-" + month + "-" + day);
		Calendar c = Calendar.getInstance();
		// Only the date fields change; the hour, minute and second of the moment setDate runs are
		// kept. For example, month 3 is set as index 2.
		c.set(year, month - 1, day);
		time = c.getTimeInMillis() / 1000;
	}

	public void finish(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == date_tv) {
			// Splitting the shown text on "-" gives the three numbers that seed the popup with the
			// current choice.
			String[] dates = date_tv.getText().toString().split("-");
			final InputYMDDatePopup datePopup = new InputYMDDatePopup(this, Integer.valueOf(dates[0]),
					Integer.valueOf(dates[1]), Integer.valueOf(dates[2]), 0);
			datePopup.showPopup(all_layout);
			datePopup.setOnInputDatePopupListener(new InputYMDDatePopup.InputDatePopupOnClickListener() {
				@Override
				public void obtainMessage(String year, String month, String day) {
					setDate(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
					datePopup.dismiss();
				}
			});
		} else if (v == add_pic_btn) {
			final SelectPicturePopup spp = new SelectPicturePopup(this);
			spp.showPopup(all_layout);
			spp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void getFlag(int flag) {
					// 0 拍照，1 从图库选择
					if (flag == 0) {
						// When PermissionUtil.canMakeSmores() is false the camera starts at once;
						// otherwise storage and camera permissions are requested and
						// onRequestPermissionsResult starts the camera later.
						if (!PermissionUtil.canMakeSmores()) {
							takePhoto();
						} else {
							String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
							requestPermissions(perms, PermissionUtil.Permission_CAMERA_REQUEST_CODE);
						}
					} else if (flag == 1) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, PICK_PICTURE);
					}
					// The popup is dismissed whichever flag arrives.
					spp.dismiss();
				}
			});
		} else if (v == save_btn) {
			saveCase();
		}
	}

	/**
	 * 病历类型：1 处方，2 化验单，3 其他
	 */
	private int getCaseType() {
		for (int i = 0; i < typeRbs.length; i++) {
			if (typeRbs[i].isChecked()) {
				// Index plus one is the type code; with no button checked the method returns 1.
				return i + 1;
			}
		}
		return 1;
	}

	/**
	 * 上传病历
	 */
	private void saveCase() {
		// At least one picture is required; nothing is sent otherwise.
		if (binaryList.isEmpty()) {
			Toast.makeText(this, "请添加病历图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The form fields travel as a one-element list of string maps, while the pictures go
		// separately in binaryList.
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("type", getCaseType() + "");
		dataMap.put("time", time + "");
		dataMap.put("remark", remark_et.getText().toString());
		dataList.add(dataMap);
		addCaseTask = new AddCaseTask(this, "addCase", dataList, binaryList);
		addCaseTask.setCallback(this);
		addCaseTask.setShowProgressDialog(true);
		addCaseTask.execute();
	}

	/**
	 * 调用相机拍照，照片存到case.jpg
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo to this fixed file instead of returning it, so each new
		// photo replaces the previous file, and onActivityResult reads it back from the same path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile()));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	private File getPhotoFile() {
		return new File(Environment.getExternalStorageDirectory(), "case.jpg");
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
		if (permsRequestCode == PermissionUtil.Permission_CAMERA_REQUEST_CODE) {
			// An empty result array means the request was interrupted; the camera then stays
			// closed, as it does when any single permission is denied.
			if (grantResults.length == 0) {
				return;
			}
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
		// Cancelled or failed captures and picks add nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == TAKE_PICTURE) {
			// Camera results carry no data, so the picture is read from the file given as
			// EXTRA_OUTPUT.
			addPicture(Uri.fromFile(getPhotoFile()));
		} else if (requestCode == PICK_PICTURE && data != null) {
			addPicture(data.getData());
		}
	}

	/**
	 * 把图片缩到边长不超过1024，压缩后加入上传列表并显示
	 */
	private void addPicture(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight; it consumes the stream, which is
			// why the Uri is opened again for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			closeQuietly(in);
			int sampleSize = 1;
			// Doubles the sample size until the longer side divided by it is at most 1024.
			// Example: 3000 x 2000 gives 3000, then 1500 with 2, then 750 with 4, so the bitmap
			// decodes at about 750 x 500.
			while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1024) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			closeQuietly(in);
			// An undecodable stream gives null; the picture is then skipped and neither binaryList
			// nor the thumbnails change.
			if (bitmap == null) {
				return;
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 80; the bytes are stored under the key "image", one map per picture.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			Map<String, ByteBuffer> map = new HashMap<String, ByteBuffer>();
			map.put("image", ByteBuffer.wrap(stream.toByteArray()));
			binaryList.add(map);

			ImageView iv = new ImageView(this);
			// The thumbnail side is 80 density-independent pixels; at density 2 that is 160 px
			// with a 20 px right gap.
			int size = (int) (80 * DisplayUtil.getDensity(this));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = size / 8;
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageBitmap(bitmap);
			images_layout.addView(iv);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof AddCaseTask) {
			CommonStruct cs = addCaseTask.getCommonStruct();
			// Only code "0000" shows the success toast; any other code shows the server message
			// and keeps the form open for another try.
			if (cs.getCode().equals("0000")) {
				Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
				if (isForAsk) {
					// 咨询页面需要新病历的id、类型、日期和图片地址
					BingLi bl = new BingLi();
					// case_id must be an integer string; type and date in the returned BingLi come
					// from the form, and time is cast to int seconds.
					bl.setId(Integer.parseInt(cs.getCommonMap().get("case_id")));
					bl.setType(getCaseType());
					bl.setTime((int) time);
					bl.setUrl(cs.getCommonMap().get("url"));
					ArrayList<BingLi> list = new ArrayList<BingLi>();
					list.add(bl);
					Intent intent = new Intent();
					intent.putExtra("bingli", list);
					setResult(RESULT_OK, intent);
				}
				// Outside ask mode the page closes without setting a result.
				finish();
			} else {
				Toast.makeText(this, cs.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Expired sessions get their own message and a missing login opens the login dialog; every
		// other failure shows the exception message.
		if (e instanceof SessionExpiredException) {
			Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
		} else if (e instanceof UserNotLoginException) {
			userLoginDialog();
		} else {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
