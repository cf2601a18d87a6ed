/*
 * Shows a share preview built from intent extras: a title, an optional image and a box for the
 * user's comment. Pressing send posts the extras and the comment as a "shareToCommunity" request,
 * and the task result comes back through the callback methods. The screen closes only when the
 * server returns code "0000".
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.Share2CommunityTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

import org.apache.thrift.TException;

/**
 * 分享到社区
 */
public class ShareToCommunityActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback {
	
	/**
	 * cancle_ib closes the screen and send_ib starts the share request.
	 */
	private ImageButton cancle_ib, send_ib;
	private TextView title_tv;
	private ImageView share_iv;
	private EditText edit_in_sharing;
	
	private Share2CommunityTask share2CommunityTask;
	
	/**
	 * These extras are read once in onCreate and are sent unchanged, even when null, in the
	 * request.
	 */
	private String title;
	private String icon_url;
	private String link_url;
	private String type;
	
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_to_community);
		
		// Sets up the system bar for this screen before the views are bound.
		DisplayUtil.initSystemBar(this);
		
		cancle_ib = (ImageButton) findViewById(R.id.cancle_ib);
		send_ib = (ImageButton) findViewById(R.id.send_ib);
		cancle_ib.setOnClickListener(this);
		send_ib.setOnClickListener(this);
		
		title_tv = (TextView) findViewById(R.id.title_tv);
		share_iv = (ImageView) findViewById(R.id.share_iv);
		edit_in_sharing = (EditText) findViewById(R.id.edit_in_sharing);
		
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		title = intent.getStringExtra("title");
		icon_url = intent.getStringExtra("icon_url");
		link_url = intent.getStringExtra("link_url");
		
		title_tv.setText(title);
		// The image is loaded only when an icon URL is given. The loader is set up here with
		// default settings before displayImage is called, with memory and disk caching and a
		// placeholder shown while loading.
		if (!TextUtils.isEmpty(icon_url)) {
			share_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);// 从图片的中间开始向四周扩散
			// 初始化 universalImageLoader
			ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
			ImageLoader.getInstance().init(configuration);
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showImageOnLoading(R.drawable.bkg_image_loading);
			DisplayImageOptions options = builder.build();
			ImageLoader.getInstance().displayImage(icon_url, share_iv, options);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_ib:
			// The comment text is read when send is pressed and may be empty; no check is made
			// before sending.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", type);
			map.put("title", title);
			map.put("content", edit_in_sharing.getText().toString());
			map.put("icon_url", icon_url);
			map.put("link_url", link_url);
			share2CommunityTask = new Share2CommunityTask(this, "shareToCommunity", map);
			share2CommunityTask.setCallback(this);
			share2CommunityTask.setShowProgressDialog(true);
			share2CommunityTask.execute();
			break;
			
		case R.id.cancle_ib:
			finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof Share2CommunityTask) {
			// A finished task counts as a share only when the result code is "0000". Any other
			// code keeps the screen open with a failure toast, so the user can send again.
			if (share2CommunityTask.getResultStatus().getCode().equals("0000")) {
				Toast.makeText(this, R.string.share_to_success_string, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException are checked first, so they show their message even for a share
		// task. For a share task, an expired session shows a fixed message and a not-logged-in
		// error opens the login dialog.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof Share2CommunityTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
