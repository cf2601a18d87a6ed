/*
 * Runs a three-step wizard for creating a group: step one takes a name of 2 to 10 characters, step
 * two a description of at least 5 characters, and step three a head picture from the camera or the
 * gallery. Every picture goes through the system crop activity, and the returned 150x150 bitmap is
 * compressed to JPEG and kept in buff. Finish sends the name, description, fixed public and
 * member-limit values and the owner id, plus the picture bytes, through an UploadUserInfoTask
 * calling "addChatGroup". The SessionTask callbacks then close the screen on success or toast the
 * error.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.UploadUserInfoTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.ImeUtil;
import com.belvetia.butler.bloodpressure.view.SelectPicturePopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class CreateBpGroupActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback{
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and crop results apart, so
	 * the three values must stay distinct.
	 */
	protected static final int CAMERA_REQUEST_CODE = 1;
	protected static final int GALLERY_REQUEST_CODE = 2;
	protected static final int PHOTO_CROP_CODE = 1001;
	private Button finish_btn,two_next_btn,one_next_btn;
	private ImageButton back_ib;
	private EditText group_name_et,group_desc_et;
	private ImageView group_head_iv;
	/**
	 * Filled from the fields when steps one and two pass validation; finish_btn sends these stored
	 * copies and does not re-read the fields.
	 */
	private String groupName,descName;
	private LinearLayout one_step_layout,two_step_layout,three_step_layout;
	private LinearLayout all_layout;
	private UploadUserInfoTask createGroupTask;
	private UserInfo mUserInfo;
	private TextView title_tv;
	/**
	 * JPEG bytes of the cropped head picture; null until a crop result arrives, and finish_btn
	 * refuses to submit while it is null.
	 */
	private ByteBuffer buff;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_bp_group);
		DisplayUtil.initSystemBar(this);
		// The first entry of the stored user list supplies the owner id sent with the group;
		// List.get(0) throws if that list is empty.
		mUserInfo = GlobalValueManager.getInstance(this).getUserInfoList().get(0);
		all_layout = (LinearLayout)findViewById(R.id.all_layout);
		one_step_layout = (LinearLayout)findViewById(R.id.one_step_layout);
		two_step_layout = (LinearLayout)findViewById(R.id.two_step_layout);
		three_step_layout = (LinearLayout)findViewById(R.id.three_step_layout);
		group_name_et = (EditText)findViewById(R.id.group_name_et);
		group_desc_et = (EditText)findViewById(R.id.group_desc_et);
		one_next_btn = (Button)findViewById(R.id.one_next_btn);
		one_next_btn.setOnClickListener(this);
		two_next_btn = (Button)findViewById(R.id.two_next_btn);
		two_next_btn.setOnClickListener(this);
		finish_btn = (Button)findViewById(R.id.finish_btn);
		finish_btn.setOnClickListener(this);
		group_head_iv = (ImageView)findViewById(R.id.group_head_iv);
		group_head_iv.setOnClickListener(this);
		title_tv = (TextView)findViewById(R.id.title_tv);
		back_ib = (ImageButton)findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.one_next_btn:
			groupName = group_name_et.getText().toString();
			// Length counts chars and nothing is trimmed, so "ab" (2) passes, an 11-char name
			// fails, and spaces count toward the range.
			if(groupName.length()<2 || groupName.length()>10){
				Toast.makeText(this, "群组名字为空或者不符合要求", Toast.LENGTH_SHORT).show();
			}else{
				one_step_layout.setVisibility(View.GONE);
				two_step_layout.setVisibility(View.VISIBLE);
				title_tv.setText("创建高友群（2/3）");
			}
			break;
		case R.id.two_next_btn:
			descName = group_desc_et.getText().toString();
			// An empty description and one of 1 to 4 characters get separate messages; 5 or more
			// characters moves on to step three.
			if(descName.length()>0){
				if(descName.length()<5){
					Toast.makeText(this, "群组简介至少5个字", Toast.LENGTH_SHORT).show();
				}else{
					title_tv.setText("创建高友群（3/3）");
					three_step_layout.setVisibility(View.VISIBLE);
					one_step_layout.setVisibility(View.GONE);
					two_step_layout.setVisibility(View.GONE);
					// Closes the keyboard left open by the description field before step three is
					// shown.
					ImeUtil.hideSoftKeyboard(group_desc_et);
				}
			}else{
				Toast.makeText(this, "群组简介不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.group_head_iv:
			// The popup reports flag 0 for camera and 1 for gallery; any other flag does nothing
			// and leaves the popup open.
			final SelectPicturePopup spp = new SelectPicturePopup(this);
			spp.showPopup(all_layout);
			spp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
				
				@Override
				public void getFlag(int flag) {
					if(flag==0){
						Intent i1 = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full photo to groupportrait.jpg at the external
						// storage root, the same path the camera branch of onActivityResult reads
						// back, so the two must change together.
						i1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
								new File(Environment.getExternalStorageDirectory(),
										"groupportrait.jpg")));
						startActivityForResult(i1, CAMERA_REQUEST_CODE);
						spp.dismiss();
					}else if(flag==1){
						// The gallery pick returns the chosen image's Uri in the result Intent's
						// data.
						Intent i2 = new Intent(Intent.ACTION_PICK, null);
						i2.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(i2, GALLERY_REQUEST_CODE);
						spp.dismiss();
					}
				}
			});
			break;
		case R.id.finish_btn:
			if(buff!=null){
				List<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("groupname",groupName);
				dataMap.put("desc", descName);
				// The group is always sent as public with a cap of 30 members; these are fixed
				// here, not taken from the UI.
				dataMap.put("public", "1");
				dataMap.put("maxusers","30");
				dataMap.put("owner", mUserInfo.easemob_id);
				dataList.add(dataMap);
				// Binary parts travel in a separate list of name-to-ByteBuffer maps, with the
				// picture under "head_portrait".
				List<Map<String, ByteBuffer>> binaryList = new ArrayList<Map<String,ByteBuffer>>();
				Map<String, ByteBuffer> binaryMap = new HashMap<String, ByteBuffer>();
				if(buff!=null){
					binaryMap.put("head_portrait",buff);
					binaryList.add(binaryMap);
				}
				createGroupTask = new UploadUserInfoTask(this,"addChatGroup", dataList, binaryList);
				createGroupTask.setCallback(this);
				createGroupTask.setShowProgressDialog(true);
				createGroupTask.execute();
			}else{
				Toast.makeText(this, "群组头像不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result carries no data; the photo is read from the fixed file, and only when
        // external storage is mounted, otherwise nothing happens.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File temp = new File(Environment.getExternalStorageDirectory() + "/groupportrait.jpg");
                    startPhotoZoom(Uri.fromFile(temp));
                }
            }
        } else if (requestCode == GALLERY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                startPhotoZoom(data.getData());
            }
        } else if (requestCode == PHOTO_CROP_CODE) {
            // The crop result is checked only for non-null data, not for RESULT_OK; a result with
            // null data is ignored.
            if (data != null) {
                setPicToView(data);
            }
        }
    }


    /**
     * Asks an activity handling "com.android.camera.action.CROP" for a 1:1 crop scaled to 150x150,
     * with "return-data" set so the bitmap comes back in the result extras under "data" for
     * setPicToView.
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
        startActivityForResult(intent, PHOTO_CROP_CODE);
    }


    /**
     * Reads the bitmap from the "data" extra, compresses it to JPEG at quality 60, stores the
     * bytes in buff for finish_btn and shows the bitmap; missing extras or a null bitmap leave
     * buff and the image unchanged.
     */
    @SuppressWarnings("deprecation")
	private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo == null) {
                return;
            }
            new BitmapDrawable(photo);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            buff = ByteBuffer.wrap(baos.toByteArray());
            group_head_iv.setImageBitmap(photo);
        }
    }

	@Override
	public void onSuccess(SessionTask task) {
		// Only the upload task is run from this screen, so success means the group was created and
		// the wizard closes.
		if(task instanceof UploadUserInfoTask){
			Toast.makeText(this, "创建成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Thrift errors, AException and any other error from the upload task all show the
		// exception message; other errors from other task types show nothing.
		if(e instanceof TException){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(e instanceof AException){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(task instanceof UploadUserInfoTask){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
