/*
 * Lets the user add a new family member or edit an existing one, with name, height, weight, birth
 * date, sex and an optional cropped portrait. The member and its list position arrive as intent
 * extras. A position of -1 means adding, and any other value means editing. Tapping the portrait
 * runs a camera or gallery pick and then a crop, and keeps the cropped image as JPEG bytes in
 * buff. On submit, checked fields are copied into memberInfo and sent by AddMemberTask or
 * SetMemberTask; when buff is set, UploadHeadPortraitTask also runs, and the success callbacks set
 * AESUtil.memberchange and finish.
 */
package com.belvetia.BloodPressure.ui.activity.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galvoro.BloodPressure.wheelview.MyDateTimePickerDialog;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.task.AddMemberTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.task.SetMemberTask;
import com.belvetia.BloodPressure.task.UploadHeadPortraitTask;
import com.belvetia.BloodPressure.thrift.MemberInfo;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.widget.calendar.CircleImage;
import com.belvetia.BloodPressure.util.AESUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * 添加成员的 Activity
 */
public class AddMemberActivity extends BaseActivity implements SessionTask.Callback, RadioGroup.OnCheckedChangeListener {

	private CircleImage ivPortrait;

	private ImageButton ibBack;
	private ImageButton ibAdd;

	private EditText etMemberName;
	private EditText etMemberHeight;
	private EditText etMemberWeight;
	private EditText etMemberAge;

	private RadioButton rbSexmale;
	private RadioButton rbSexFemale;
	private RadioGroup rgSexGroup;
    /**
     * Replaced in onCreate by the "member" extra; onCheckedChanged writes the chosen sex into it
     * and submit writes the text fields.
     */
    public MemberInfo memberInfo = new MemberInfo();
	/**
	 * -1 marks a new member; submit uses it to choose between AddMemberTask and SetMemberTask.
	 */
	public int memberPosition = -1;
	/**
	 * Birth date shown in the picker; mMonth is 1-based (1 to 12), unlike Calendar.MONTH.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private LinearLayout linear;
	private Calendar calendarSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so both fields already hold the intent's values for any
        // setup that super.onCreate starts.
        memberInfo = (MemberInfo) getIntent().getSerializableExtra("member");
        memberPosition = getIntent().getIntExtra("position", -1);
        super.onCreate(savedInstanceState);
    }

	@Override
	protected int getLayout() {
		return R.layout.activity_member_add;
	}

	@Override
	protected void initViews() {
		super.initViews();

		this.ivPortrait = (CircleImage) findViewById(R.id.iv_personal_portrait);
		ivPortrait.setOnClickListener(this);

		this.ibBack = (ImageButton) findViewById(R.id.ib_back);
		this.ibBack.setOnClickListener(this);

		this.ibAdd = (ImageButton) findViewById(R.id.ib_add);
		this.ibAdd.setOnClickListener(this);

		this.etMemberName = (EditText) findViewById(R.id.et_member_name);
		this.etMemberHeight = (EditText) findViewById(R.id.et_member_height);
		this.etMemberWeight = (EditText) findViewById(R.id.et_member_weight);
		this.etMemberAge = (EditText) findViewById(R.id.et_member_age);
		this.etMemberAge.setOnClickListener(this);

		this.rgSexGroup = (RadioGroup) findViewById(R.id.rg_member_sex_group);
		this.rgSexGroup.setOnCheckedChangeListener(this);

		this.rbSexmale = (RadioButton) findViewById(R.id.rb_member_sex_male);
		this.rbSexFemale = (RadioButton) findViewById(R.id.rb_member_sex_female);
		
		// Born time is held in seconds; multiplying by 1000L gives milliseconds as a long for
		// AESUtil.getDateToString.
		this.etMemberName.setText(memberInfo.getPet_name());
		this.etMemberHeight.setText(memberInfo.getHeight());
		this.etMemberWeight.setText(memberInfo.getWeight());
		this.etMemberAge.setText(AESUtil.getDateToString(memberInfo.getBorn_time() * 1000L));
		// The portrait is loaded only when a URL is present; otherwise ivPortrait is left as it
		// is.
		if(!TextUtils.isEmpty(memberInfo.getHead_portrait())){
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);	
			builder.showStubImage(R.drawable.ic_head);
			builder.displayer(new RoundedBitmapDisplayer(47));
			
			ImageLoader.getInstance().displayImage(memberInfo.getHead_portrait(), ivPortrait, builder.build());
		} 
		// The group listener is already attached, so checking a button that was not yet checked
		// calls onCheckedChanged and rewrites memberInfo's sex; any stored value other than
		// "female" then becomes "male".
		if (memberInfo.getSex().equals("female")) {
			this.rbSexFemale.setChecked(true);
		} else {
			this.rbSexmale.setChecked(true);
		}
		
		linear = (LinearLayout) findViewById(R.id.linearlayout1);
		// Touching the background clears field focus and hides the keyboard; returning false
		// leaves the touch unconsumed so normal handling continues.
		linear.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideFocus();
				return false;
			}
		});
		// Reads year, month and day from fixed positions 0-4, 5-7 and 8-10 of the formatted
		// string, so a string such as 1980-05-09 gives 1980, 5 and 9; with no stored birth time,
		// today's date seeds the picker.
		if(memberInfo.getBorn_time() > 0L){
			mYear = Integer.valueOf(AESUtil.getDateToString(memberInfo.getBorn_time() * 1000L).subSequence(0, 4).toString());
			mMonth = Integer.valueOf(AESUtil.getDateToString(memberInfo.getBorn_time() * 1000L).subSequence(5, 7).toString());
			mDay = Integer.valueOf(AESUtil.getDateToString(memberInfo.getBorn_time() * 1000L).subSequence(8, 10).toString());
		}else{
			final Calendar c = Calendar.getInstance();  
			mYear = c.get(Calendar.YEAR); //获取当前年份 
			mMonth = c.get(Calendar.MONTH) + 1;//获取当前月份 
			mDay = c.get(Calendar.DAY_OF_MONTH);//获取当日期 
		}
	}
	
	/**
	 * Making the container focusable in touch mode lets it take focus from the EditText fields;
	 * all fields share one window, so the name field's token is enough to hide the keyboard.
	 */
	private void hideFocus(){
		linear.setFocusableInTouchMode(true);//设置触摸focus 若不设置 焦点不转移
		linear.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etMemberName.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every click first drops focus and the keyboard, before the branch for the clicked view
		// runs.
		hideFocus();
		if (v == this.ibBack) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			if (imm != null && imm.isActive()) {  
			    imm.hideSoftInputFromWindow(etMemberAge.getWindowToken(), 0);  
			    imm.hideSoftInputFromWindow(etMemberHeight.getWindowToken(), 0);  
			    imm.hideSoftInputFromWindow(etMemberName.getWindowToken(), 0);  
			    imm.hideSoftInputFromWindow(etMemberWeight.getWindowToken(), 0);  
			}   
			finish();
		} else if (v == this.ibAdd) {
			submit();
		} else if (v == this.ivPortrait) {
			// Item indexes map to the switch below: 0 camera, 1 gallery, 2 cancel; both picks
			// return through onActivityResult with request codes 1 and 2.
			String[] cameraSelect = { "拍照", "从相册选取", "取消" };
			new AlertDialog.Builder(this).setTitle("提示").setItems(cameraSelect, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the full photo to mebportrait.jpg in external
								// storage, and onActivityResult reads it back from the same path.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mebportrait.jpg")));
								startActivityForResult(intent, 1);
								break;

							case 1:
								Intent intents = new Intent(Intent.ACTION_PICK, null);
								intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								startActivityForResult(intents, 2);
								break;

							case 2:
								dialog.cancel();
								break;
							}
						}
					}).show();
		} else if(v == etMemberAge){
			calendarSet = Calendar.getInstance();
			// Calendar months are 0-based, so mMonth 5 (May) becomes 4 here.
			calendarSet.set(mYear, mMonth - 1, mDay, 0, 0, 0);
			setTime(calendarSet);
		}
	}
	
	private void setTime(Calendar calendar){
		final int mYear_now = Calendar.getInstance().get(Calendar.YEAR);//获取当前年份 
		// The dialog gets 1914, the current year and the starting calendar; the chosen date comes
		// back through onDateTimeSet.
		final MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(this, 1914,mYear_now, calendar,   
                new MyDateTimePickerDialog.OnDateTimeSetListener() {  
					
                    @Override
                    public void onDateTimeSet(int year, int monthOfYear,  
                            int dayOfMonth, int hour, int minute) {
                    	Calendar calendarNow = Calendar.getInstance();
                    	final int mMonth_now = calendarNow.get(Calendar.MONTH);//获取当前月份 
            			final int mDay_now = calendarNow.get(Calendar.DAY_OF_MONTH);//获取当日期 
                    	
                    	mYear = year;
                    	// The picker tops out at the current year, so a date in that year is clamped to
                    	// today's month and day. The listener's month is 1-based, hence the + 1.
                    	// Example: on 10 March, picking 20 May of the current year gives 10 March.
                    	if(mYear == mYear_now){
                    		if(monthOfYear > mMonth_now + 1){
                    			mMonth = mMonth_now + 1;
                    			mDay = mDay_now;
                    		}else if(monthOfYear == mMonth_now + 1){
                    			mMonth = monthOfYear;
                    			if(dayOfMonth > mDay_now){
                    				mDay = mDay_now;
                    			}else{
                    				mDay = dayOfMonth;
                    			}
                    		}else{
                    			// An earlier month of the current year is kept as picked, as is
                    			// any date in another year below.
                    			mMonth = monthOfYear;
                    			mDay = dayOfMonth;
                    		}
                    	}else{
                    		mMonth = monthOfYear;
                			mDay = dayOfMonth;
                    	}
                    	// Written without zero padding, e.g. 1980-5-9; submit converts this text
                    	// back with AESUtil.getStringToDate.
                    	etMemberAge.setText(new StringBuilder().append(mYear)
								.append("-").append(mMonth).append("-")
								.append(mDay).toString());
                    }  
                });  
        dialog.show();  
	}

	/**
	 * Stores "male" or "female" in memberInfo as soon as a button is checked, so submit needs no
	 * further handling of sex.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == this.rgSexGroup) {
			if (checkedId == R.id.rb_member_sex_male) {
				this.memberInfo.setSex("male");
			} else if (checkedId == R.id.rb_member_sex_female) {
				this.memberInfo.setSex("female");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; a cancelled camera or pick leaves buff and the portrait
		// unchanged.
		if (requestCode == 1) {
			if (resultCode == -1)
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Log.v("TestFile", "SD card is not avaiable/writeable right now.");
				} else {
					// Same file the camera intent was told to write; it is cropped only when
					// external storage is mounted.
					File temp = new File(Environment.getExternalStorageDirectory() + "/mebportrait.jpg");
					startPhotoZoom(Uri.fromFile(temp));

				}

		} else if (requestCode == 2) {
			// A gallery result carries the chosen image's Uri in data, which goes straight to the
			// crop step.
			if (resultCode == -1)
				startPhotoZoom(data.getData());

		} else if (requestCode == 1001) {
			// Only a non-null intent is passed on, since the cropped bitmap travels in its extras.
			if (data != null)
				setPicToView(data);

		}
	}

	public void submit() {
		
		// Hides the keyboard for each field before checking the input.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (imm != null && imm.isActive()) {  
		    imm.hideSoftInputFromWindow(etMemberAge.getWindowToken(), 0);  
		    imm.hideSoftInputFromWindow(etMemberHeight.getWindowToken(), 0);  
		    imm.hideSoftInputFromWindow(etMemberName.getWindowToken(), 0);  
		    imm.hideSoftInputFromWindow(etMemberWeight.getWindowToken(), 0);  
		}
		// The name must have non-space text; the other three only need to be non-empty, and their
		// contents are checked next.
		if (!TextUtils.isEmpty(this.etMemberName.getText().toString().trim())
				&& !TextUtils.isEmpty(this.etMemberHeight.getText().toString())
				&& !TextUtils.isEmpty(this.etMemberAge.getText().toString())
				&& !TextUtils.isEmpty(this.etMemberWeight.getText().toString())) {
			int height;
			int weight;
			try{
				// Non-integer text such as "170.5" throws NumberFormatException and shows the
				// format toast without sending anything.
				height =Integer.parseInt(this.etMemberHeight.getText().toString());
				weight = Integer.parseInt(this.etMemberWeight.getText().toString());
			}catch(Exception e){
				Toast.makeText(AddMemberActivity.this, "输入格式有误，请重新输入~", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Accepted ranges are height 30 to 230 and weight 1 to 200, both inclusive; for
			// example, 175 and 0 fail on the weight.
			if(height < 30 || height > 230 || weight < 1 || weight > 200){
				Toast.makeText(AddMemberActivity.this, "输入的内容不在有效的范围内~", Toast.LENGTH_SHORT).show();
				return;
			}
			// The length is checked on the untrimmed text, so at most 10 characters are allowed,
			// counting spaces.
			if(etMemberName.getText().toString().length() > 10){
				Toast.makeText(AddMemberActivity.this, "用户名控制在十个字符以内~", Toast.LENGTH_SHORT).show();
				return;
			}
			// The untrimmed name is stored, so leading or trailing spaces are kept.
			this.memberInfo.setPet_name(this.etMemberName.getText().toString());
			this.memberInfo.setHeight(this.etMemberHeight.getText().toString());
			this.memberInfo.setWeight(this.etMemberWeight.getText().toString());
			// Converts the picker text back to milliseconds and stores seconds, matching the *
			// 1000L in initViews.
			this.memberInfo.setBorn_time(AESUtil.getStringToDate(this.etMemberAge.getText().toString()) / 1000L);
			if (this.memberPosition == -1) {
				addMemberInfo(this.memberInfo);
			} else {
				// In edit mode the member already has an id, so the portrait upload starts right
				// away beside SetMemberTask, and the first success callback to arrive finishes the
				// screen. In add mode the upload waits for the id in onSuccess.
				setMemberInfo(this.memberInfo);
				if (buff != null) {
					UploadHeadPortraitTask mTask = new UploadHeadPortraitTask(this, buff, memberInfo.id);
					Log.e("devuser                成员id",memberInfo.id+"");
					mTask.setCallback(AddMemberActivity.this);
					mTask.setShowProgressDialog(false);
					mTask.execute();
				}
			}
		} else {
			Toast.makeText(AddMemberActivity.this, "请将信息输入完整~", Toast.LENGTH_SHORT).show();
			// A name made only of spaces is cleared, so the field shows as empty.
			if (TextUtils.isEmpty(this.etMemberName.getText().toString().trim())) {
				etMemberName.setText("");
			}
		}
	}

	/**
	 * Encodes the bitmap as PNG; PNG is lossless, so the quality value 100 has no effect.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * A new AddMemberTask starts only when none is running, so repeated taps during a request do
	 * not send the member twice.
	 */
	public void addMemberInfo(MemberInfo info) {
		AddMemberTask mTask = mAddMemberTask;
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new AddMemberTask(this, info);
			mAddMemberTask = mTask;
			mTask.setCallback(this);
			mTask.setShowProgressDialog(true);
			mTask.execute();
		}
	}

	/**
	 * Same guard as addMemberInfo, for the update request.
	 */
	public void setMemberInfo(MemberInfo info) {
		SetMemberTask mTask = mSetMemberTask;
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new SetMemberTask(this, info);
			mSetMemberTask = mTask;
			mTask.setCallback(this);
			mTask.setShowProgressDialog(true);
			mTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof AddMemberTask) {
			Toast.makeText(AddMemberActivity.this, "添加用户成功~", Toast.LENGTH_SHORT).show();
			// The new member's id is known only now, so the portrait upload is chained here and
			// finishing is left to the upload's callbacks.
			if (buff != null) {
				AddMemberTask mAddTask = (AddMemberTask) task;
				headId = mAddTask.getID();
				UploadHeadPortraitTask mTask = new UploadHeadPortraitTask(this, buff, headId);
				mTask.setCallback(AddMemberActivity.this);
				mTask.setShowProgressDialog(false);
				mTask.execute();
			} else {
				// AESUtil.memberchange is set on each success path just before finish.
				AESUtil.memberchange = true;
				finish();
			}
		} else if (task instanceof SetMemberTask) {
			Toast.makeText(AddMemberActivity.this, "修改用户信息成功~", Toast.LENGTH_SHORT).show();
			AESUtil.memberchange = true;
			finish();
		} else if (task instanceof UploadHeadPortraitTask) {
			UploadHeadPortraitTask mTask = (UploadHeadPortraitTask) task;
			// An empty URL is reported as a failed upload, but the member data was already saved,
			// so the screen still closes.
			if (mTask.getUrl().equals("")) {
				Toast.makeText(AddMemberActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddMemberActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
			}
			AESUtil.memberchange = true;
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Failures only show a toast; the screen stays open with its fields and buff as they were,
		// so the user can submit again.
		if (task instanceof AddMemberTask) {
			Toast.makeText(AddMemberActivity.this, "添加用户失败~请检查网络状况", Toast.LENGTH_SHORT).show();
		} else if (task instanceof SetMemberTask) {
			Toast.makeText(AddMemberActivity.this, "修改用户信息失败~请检查网络状况", Toast.LENGTH_SHORT).show();
		} else if (task instanceof UploadHeadPortraitTask) {
			Toast.makeText(AddMemberActivity.this, "头像上传失败~请检查网络状况", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the system crop activity for a square 150 by 150 image, returned as a bitmap in the
	 * result's "data" extra under request code 1001.
	 */
	public void startPhotoZoom(Uri uri) {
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

	/**
	 * Keeps the cropped bitmap as JPEG bytes at quality 60 in buff, which submit and onSuccess
	 * treat as the sign that a portrait should be uploaded.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null && extras.getParcelable("data") != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
			buff = ByteBuffer.wrap(stream.toByteArray());
			this.ivPortrait.setImageDrawable(drawable);
		}
	}

	/**
	 * Null until a portrait is cropped; only setPicToView sets it.
	 */
	private ByteBuffer buff;
	/**
	 * Id returned by AddMemberTask and used for a new member's portrait upload.
	 */
	private int headId;
	/**
	 * Last started tasks, kept so a running request is not started again.
	 */
	private AddMemberTask mAddMemberTask;
	private SetMemberTask mSetMemberTask;
}
