/*
 * Shows the chat between the user and one doctor for a single consultation, taking the doctor and
 * the consultation from the launching intent. Messages start from a per-consultation cache held by
 * GlobalValueManager and are then topped up by GetChatRecordTask. onResume fetches records newer
 * than maxId, and a pull-down fetches records older than minId. Typed text, and images read from a
 * file or cropped, go out through SendChatInfoTask. Both kinds of task report back to onSuccess or
 * onFail, which merge results into mList, store the cache again and recompute the id bounds with
 * updateId, while a touch release records the list position so a prepended page does not make the
 * visible row jump.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.ChatInfo;
import com.belvetia.bloodpressure.rpc.ChatListInfo;
import com.belvetia.bloodpressure.rpc.DoctorInfo;
import com.belvetia.bloodpressure.rpc.SengMsgInfo;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.adapter.ChatLvAdapter;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetChatRecordTask;
import com.belvetia.butler.bloodpressure.task.SendChatInfoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.TException;

/**
 * 
 * 与医生在线聊天的界面
 * 
 */
public class CounselingRoomActivity extends BaseActivity implements
		View.OnClickListener, SessionTask.Callback, XListView.IXListViewListener {
	/**
	 * Request code for the resubmit screen; an OK result under it makes onActivityResult close
	 * this chat.
	 */
	public static final int REQUEST_RESUBMIT = 1001;
	private TextView sendTextIb;

	/**
	 * Last message built for sending, replaced on each text or image send.
	 */
	private SengMsgInfo msg;
	private ImageButton sendImageIb;
	private EditText messageEt;

	private XListView chatLv;
	private ChatLvAdapter adapter;
	private RelativeLayout rl_chat_room;

	private SendChatInfoTask sendChatInfoTask;

	private TextView tv_hospital;
	private TextView tv_name, counseling_room_top_title_tv;
	private ImageView doctorHeadIv;
	private TextView tv_ask_content_in_chat;
	private LinearLayout doctor_info_layout;
	/**
	 * cli is the consultation from the askinfo extra; its ask id keys the cache and every record
	 * request, and a message count of -1 triggers the resubmit prompt in onResume.
	 */
	private ChatListInfo cli;
	/**
	 * di is the doctor from the doctorInfo extra; when it is null the header fields are not filled
	 * and taps on the doctor layout do nothing.
	 */
	private DoctorInfo di;
	private GetChatRecordTask mGetChatListTask;
	/**
	 * Messages the adapter shows; updateId takes the first element as the lower id bound and the
	 * last as the upper one, so inserts have to keep the ends in that order.
	 */
	private List<ChatInfo> mList = new ArrayList<ChatInfo>();
	private MediaPlayer mMediaPlayer = null;
	private String audioPath;
	private ByteBuffer buff;

	private int minId = 0; // 最小的id，用于下拉加载更早的记录
	private int maxId = 0; // 最大的id，用于获取新的记录
	
	/**
	 * x and top form the scroll anchor taken on each touch release: a list position and the pixel
	 * offset of its row, used to restore the view after older records are prepended.
	 */
	private int x;
	private int top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_counseling_room);
		di = (DoctorInfo) getIntent().getSerializableExtra("doctorInfo");
		cli = (ChatListInfo) getIntent().getSerializableExtra("askinfo");

		rl_chat_room = (RelativeLayout) findViewById(R.id.rl_chat_room);
		tv_ask_content_in_chat = (TextView) findViewById(R.id.tv_ask_content_in_chat);
		doctor_info_layout = (LinearLayout) findViewById(R.id.doctor_info_layout);
		tv_ask_content_in_chat.setText("咨询内容:" + cli.getContent());

		tv_name = (TextView) findViewById(R.id.counseling_room_doctor_name);
		tv_hospital = (TextView) findViewById(R.id.counseling_room_doctor_hospital);
		doctorHeadIv = (ImageView) findViewById(R.id.counseling_room_doctor_head_iv);

		counseling_room_top_title_tv = (TextView) findViewById(R.id.counseling_room_top_title_tv);
		if (di != null) {
			counseling_room_top_title_tv.setText(di.getName());
			tv_name.setText(di.getName() + " " + di.getDoctor_title());
			tv_hospital.setText(di.getHospital_name());
			if (!LoadImageUtil.displayImage(di.getHead_portrait(),
					doctorHeadIv, this, R.drawable.personal_portrait)) {
				doctorHeadIv.setImageResource(R.drawable.personal_portrait);
			}
		}
		sendTextIb = (TextView) findViewById(R.id.counseling_room_send_tv);
		sendTextIb.setOnClickListener(this);
		messageEt = (EditText) findViewById(R.id.counseling_room_ask_et);
		chatLv = (XListView) findViewById(R.id.chat_lv);
		chatLv.setPullLoadEnable(false);
		chatLv.setPullRefreshEnable(true);
		chatLv.setXListViewListener(this);
		// The list comes from the manager's cache for this ask id and is the object onSuccess
		// later fills; the later save calls pass only the ask id, no list.
		mList = GlobalValueManager.getInstance(CounselingRoomActivity.this)
				.getChatInfoList(CounselingRoomActivity.this,
						cli.getAsk_id() + "");
		adapter = new ChatLvAdapter(CounselingRoomActivity.this, mList, di);
		chatLv.setAdapter(adapter);
		// 设置新内容添加后自动滚到底部
		chatLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// Seeds minId and maxId from the cached records so the first fetch in onResume asks only
		// for records after the last cached one.
		updateId();
		doctor_info_layout = (LinearLayout) findViewById(R.id.doctor_info_layout);

		doctor_info_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (di != null) {
					Intent intent = new Intent(CounselingRoomActivity.this,
							DoctorInfoActivity.class);
					intent.putExtra("mode", "mode_view");
					// DoctorInfoActivity takes the bean DoctorInfo rather than the rpc one, so the
					// header fields are copied across and the numeric id is turned into a string.
					com.belvetia.butler.bloodpressure.bean.DoctorInfo d = new com.belvetia.butler.bloodpressure.bean.DoctorInfo();
					d.setDoctor_id(di.getId() + "");
					d.setName(di.getName());
					d.setDoctor_title(di.getDoctor_title());
					d.setHospital_name(di.getHospital_name());
					d.setHead_portrait(di.getHead_portrait());
					intent.putExtra("di", d);
					CounselingRoomActivity.this.startActivity(intent);
				}
			}
		});
		tv_ask_content_in_chat.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取聊天记录
		if (mList.size() == 0) {
			// An empty list sends anchor 0; a non-empty one sends maxId so only records after the
			// last known one are asked for, and direction 1 makes onSuccess append them.
			getChatListTask(0, 1, true);
		} else {
			getChatListTask(maxId, 1, true);
		}
		// This check runs on every resume, so the prompt can appear again each time the screen
		// comes back while the count is still -1.
		if (cli.getMessage_num() == -1)
			showAskDialog();
	}

	private void showAskDialog() {
		final SimpleDialog dialog = new SimpleDialog(this,
				R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setTitle("提示信息");

		String result = "由于医生工作繁忙，不能及时回答，" + "为了您更快获得满意的答案，" + "建议您先提交给系统推荐医生^_^";
		result += "\n\n是否提交给系统推荐医生？";

		SpannableString ss = new SpannableString(result);
		// The size span starts at the length of the first sentence, which is where the appended
		// question begins, so only the question is drawn at 40 pixels.
		ss.setSpan(
				new AbsoluteSizeSpan(40),
				"由于医生工作繁忙，不能及时回答，为了您更快获得满意的答案，建议您先提交给系统推荐医生^_^"
						.length(), result.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		dialog.dialog_message.setText(ss);
		dialog.bt_cancel.setText("不了，谢谢");
		dialog.bt_confirm.setText("咨询系统推荐医生");
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (arg0 == dialog.bt_cancel) {
					dialog.dismiss();
				} else if (arg0 == dialog.bt_confirm) {
					Intent intent = new Intent(CounselingRoomActivity.this,
							AskContentActivity.class);
					intent.putExtra("mode", AskContentActivity.MODE_RESUBMIT);
					intent.putExtra("id", cli.getAsk_id());
					// Opens the question editor in resubmit mode for this ask id; its result
					// returns to onActivityResult under REQUEST_RESUBMIT.
					startActivityForResult(intent, REQUEST_RESUBMIT);
					dialog.dismiss();
				}
			}
		});

		dialog.show();

	}

	private void updateId() {
		// With an empty list both ids keep their previous values, which start at 0.
		if (mList.size() > 0) {
			// 记录列表首尾两条消息的id
			maxId = mList.get(mList.size() - 1).getMsgId();
			minId = mList.get(0).getMsgId();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ask_content_in_chat:
			Intent intent = new Intent(this, AskContentActivity.class);
			intent.putExtra("id", cli.getAsk_id());
			startActivity(intent);
			break;
		case R.id.counseling_room_send_tv:

			String s = messageEt.getText().toString();
			// Whitespace-only input is not sent: the keyboard is hidden, the field cleared and a
			// toast shown. Non-blank text is sent untrimmed as a type 1 message tied to the doctor
			// and this ask id.
			if (!TextUtils.isEmpty(s.trim())) {

				msg = new SengMsgInfo();
				msg.setType(1);
				msg.setDoctorId(di.getId());
				msg.setContent(s);
				msg.setAsk_id(cli.getAsk_id());
				sendMessage(msg);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(messageEt.getWindowToken(), 0);
				}
				messageEt.setText("");
				Toast.makeText(this, "哦噢~发送内容不能为空~", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	/**
	 * Records the anchor before the event reaches any view: on each finger lift x becomes the
	 * position after the first visible one and top the offset of the second child row. For
	 * example, a first visible position of 5 gives x = 6.
	 */
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			x = chatLv.getFirstVisiblePosition()+1;   // 第一个可见项之后的位置
			top=chatLv.getChildAt(1).getTop();       // 第二个子视图顶部的偏移量
			System.out.println(x+","+top);
			break;
	

		}
		
		return super.dispatchTouchEvent(ev);
	};

	private void sendMessage(SengMsgInfo msgInfo) {
		// Only one send runs at a time; a tap during a running send starts nothing, and the text
		// stays in the field because it is cleared only on success.
		if (sendChatInfoTask == null
				|| sendChatInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			sendChatInfoTask = new SendChatInfoTask(CounselingRoomActivity.this,
					msgInfo);
			sendChatInfoTask.setCallback(this);
			sendChatInfoTask.execute();
		}

	}

	@Override
	public void onRefresh() {
		// Auto-scroll is turned off so prepending older records does not jump to the bottom;
		// onLoadMore turns it back on.
		chatLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		if (mGetChatListTask == null
				|| mGetChatListTask.getStatus() != AsyncTask.Status.RUNNING) {
			// Asks for records older than minId with direction 0, which onSuccess prepends; the
			// pull is skipped while an earlier fetch is still running.
			getChatListTask(minId, 0, false);
		}
	}

	/**
	 * aid is the anchor message id and mdirection picks its side: onSuccess appends for 1 and
	 * prepends otherwise. Each call replaces mGetChatListTask, so the running checks see only the
	 * latest fetch.
	 */
	public void getChatListTask(int aid, int mdirection, boolean showProgress) {
		mGetChatListTask = new GetChatRecordTask(CounselingRoomActivity.this,
				cli.getAsk_id(), aid, mdirection);
		mGetChatListTask.setCallback(this);
		mGetChatListTask.setShowProgressDialog(showProgress);
		mGetChatListTask.execute();
	}

	@Override
	public void onLoadMore() {
		chatLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// Fetches records newer than maxId like onResume, without a progress dialog, and restores
		// auto-scroll so they show at the bottom; pull-up loading is disabled in onCreate.
		getChatListTask(maxId, 1, false);
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Both list indicators are stopped for every task, a send included, so a pull in progress
		// ends either way.
		chatLv.stopLoadMore();
		chatLv.stopRefresh();
		if (task instanceof SendChatInfoTask) {
			Toast.makeText(CounselingRoomActivity.this, "发送成功",
					Toast.LENGTH_SHORT).show();
			messageEt.setText("");
			ChatInfo chat = ((SendChatInfoTask) task).getChatInfo();
			// The message returned for the send becomes the new last element, so updateId raises
			// maxId to its id.
			mList.add(chat);
			adapter.notifyDataSetChanged();
			chatLv.setSelection(mList.size());
			// 保存聊天记录
			GlobalValueManager.getInstance(CounselingRoomActivity.this)
					.setChatInfoList(CounselingRoomActivity.this,
							cli.getAsk_id() + "");
			// 更新记录的ID
			updateId();
		} else if (task instanceof GetChatRecordTask) {
			List<ChatInfo> list = ((GetChatRecordTask) task).getChatInfoList();

			if (((GetChatRecordTask) task).getDirection() == 1) {
				Iterator<ChatInfo> it = list.iterator();

				int size = mList.size();
				while (it.hasNext()) {
					ChatInfo chatInfo = it.next();
					// size is fixed before the loop, so every record goes to the same index and
					// pushes the earlier ones down: returned records A, B, C end up as C, B, A
					// after the existing messages.
					mList.add(size, chatInfo);
				}
				chatLv.setSelection(mList.size() - 1);
			} else {
				for (int i = 0; i < list.size(); i++) {
					ChatInfo ci = list.get(i);
					// Each record goes to index 0, so this page is reversed as well: A, B, C
					// returned become C, B, A ahead of the existing messages.
					mList.add(0, ci);
				}
			}
			// The manager is asked to store the records for this ask id after every merge, newer
			// or older.
			GlobalValueManager.getInstance(CounselingRoomActivity.this)
					.setChatInfoList(CounselingRoomActivity.this,
							cli.getAsk_id() + "");

			updateId();
			adapter.notifyDataSetChanged();
			
			if (((GetChatRecordTask) task).getDirection() != 1) {
				// Keeps the row under the finger in place after an older page: its position grows
				// by the number of prepended records, so x = 6 with 10 new records selects 16 at
				// the same top offset.
				chatLv.setSelectionFromTop(x+list.size(), top);
			}

		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		chatLv.stopLoadMore();
		chatLv.stopRefresh();
		// Thrift and AException errors show their own message whatever the task; only other
		// exceptions reach the per-task branches for session expiry, missing login or a generic
		// failure.
		if (e instanceof TException) {
			Toast.makeText(CounselingRoomActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(CounselingRoomActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();

		} else if (task instanceof SendChatInfoTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(CounselingRoomActivity.this,
						R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(CounselingRoomActivity.this, "发送失败",
						Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof GetChatRecordTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(CounselingRoomActivity.this,
						R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(CounselingRoomActivity.this, "获取消息失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_RESUBMIT:
			if (resultCode == RESULT_OK) {
				// The question was resubmitted, so this chat is closed.
				CounselingRoomActivity.this.finish();

			}
			break;
		}
	}

	    /**
	     * Reads the whole file into memory in 1 KB chunks, wraps the bytes and sends them as a
	     * type 2 image message to the doctor, with no ask id set. A read error is printed and
	     * nothing is sent, and the stream is closed in finally.
	     */
	    public void setSourceImageFileByte(File file) {  
	    	FileInputStream fis = null;  
	    	
			try {
				fis = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int b = -1;
				while ((b = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, b);
				}

				 buff = ByteBuffer.wrap(baos.toByteArray());
					
				if (buff != null) {
					msg = new SengMsgInfo();
					msg.setType(2);
					msg.setDoctorId(di.getId());
					msg.setImage(buff);
					sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	    }  
	      
	    			 
	    			
	 /**
	  * Launches the system crop action for a square 150 by 150 crop with return-data set, so the
	  * cropped bitmap comes back in the data extra that setPicToView reads; request code 1001 is
	  * used.
	  */
	 public void startPhotoZoom(Uri uri) {
	    	
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop为true是设置在开启的intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");

			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			// outputX,outputY 是剪裁图片的宽高
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
	 
			startActivityForResult(intent, 1001);
		}
		

		// 将剪裁后的图片作为消息发送
		private void setPicToView(Intent picdata) {
			Bundle bundle = picdata.getExtras();
			if (bundle != null) {
				// The bitmap is compressed to JPEG at quality 60 and sent as a type 2 image
				// message, with no ask id set.
				Bitmap photo = bundle.getParcelable("data");
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);

				buff = ByteBuffer.wrap(baos.toByteArray());
				
				
				if (buff != null) {
					msg = new SengMsgInfo();
					msg.setType(2);
					msg.setDoctorId(di.getId());
					msg.setImage(buff);
					sendMessage(msg);
				}
			}
		}

		/**
		 * Takes a View so it can serve as a click handler; it just closes the screen.
		 */
		public void finish(View view) {
			finish();
		}
}
