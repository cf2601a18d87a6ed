/*
 * Runs one chat screen with the chat SDK's EMChatManager, either as a single chat (flag 1) or as a
 * group chat (flag 2). onCreate resolves the conversation id, loads the latest 20 stored messages
 * into allList and registers for message and receipt events, which onDestroy unregisters. New
 * messages of this conversation, and messages that were sent successfully, pass through
 * appendMessage, which updates allList on the main thread and signals the handler. The handler
 * creates the adapter on first use and scrolls to the end. Text and image messages carry the same
 * sender and group attributes. Pull-to-refresh prepends older pages of history.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.EmojiGvAdapter;
import com.belvetia.butler.bloodpressure.adapter.GroupChatLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Emoji;
import com.belvetia.butler.bloodpressure.bean.GroupInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.EmojiUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupChatActivity extends BaseActivity implements EMEventListener, View.OnClickListener, XListView.IXListViewListener{
	
	private ImageButton back_ib;
	private ImageButton group_details_ib;
	private TextView title_tv;
	private XListView chat_lv;
	private EditText content_et;
	private LinearLayout pic_layout;
	private GridView emoji_gv;
	private ImageButton camera_ib;
	private ImageButton emoj_ib;
	private TextView send_ib;
	private LinearLayout ll_camera;
	private LinearLayout ll_pic;
	/**
	 * Set just before the camera starts, so onActivityResult can find the photo that the camera
	 * app wrote to this path.
	 */
	private File cameraFile;
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera shot.
	 */
	public static final int REQUEST_CODE_PICTURE = 1;
	public static final int REQUEST_CODE_CAMERA = 2;
	
	
	private List<Emoji> emojiList;
	/**
	 * Track which bottom panel is open. The toggles in onClick and the tap on the input box keep
	 * at most one of them true.
	 */
	private boolean isEmojiShowing = false;
	private boolean isPicShowing = false;
	
	/**
	 * Backs the adapter, ordered oldest to newest. Index 0 is the anchor for loading older
	 * history, and new messages go to the end.
	 */
	private List<EMMessage> allList = new ArrayList<EMMessage>();
	/**
	 * Stays null while the conversation has no stored messages; the handler creates it when the
	 * first message is appended.
	 */
	private GroupChatLvAdapter adapter = null;//通用
	private GroupInfo groupInfo;
	private UserInfo mUserInfo;
	/**
	 * Messages are loaded, refreshed and stored in this conversation. easemob_id holds the own
	 * account id in single chat. In group mode both hold the group id.
	 */
	private String to_easemob_id;
	private String easemob_id;
	/**
	 * Read from the intent extra "flag" and defaults to 1. It picks the id setup in onCreate, the
	 * load calls and the chat type of outgoing messages.
	 */
	public int flag = 1;//[1]：单聊 [2]：群聊

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat);
		
		DisplayUtil.initSystemBar(this);	
		
		flag = getIntent().getIntExtra("flag", 1);
		title_tv = (TextView) findViewById(R.id.title_tv);
		
		group_details_ib = (ImageButton) findViewById(R.id.group_details_ib);
		group_details_ib.setOnClickListener(this);
		if (flag == 2) {//群组
			groupInfo = (GroupInfo) getIntent().getSerializableExtra("group");
			group_details_ib.setVisibility(View.VISIBLE);
			// In group mode both ids are the group id, so events and loads are matched against the
			// group.
			easemob_id = groupInfo.id;
			to_easemob_id = groupInfo.id;
			title_tv.setText(groupInfo.name);
		} else {
			group_details_ib.setVisibility(View.GONE);
			to_easemob_id = getIntent().getStringExtra("to_easemob_id");
			easemob_id = GlobalValueManager.getInstance(this).getString(this, "key_easemob_id");
			title_tv.setText(getIntent().getStringExtra("pet_name"));
		}
	
		// Assumes the stored user info list holds at least one entry. The first entry provides the
		// sender's avatar and name for every outgoing message and the camera file name.
		mUserInfo = GlobalValueManager.getInstance(this).getUserInfoList().get(0);
		
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		ll_camera = (LinearLayout) findViewById(R.id.ll_camera);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		ll_pic.setOnClickListener(this);
		ll_camera.setOnClickListener(this);
		
		chat_lv = (XListView) findViewById(R.id.chat_lv);
		chat_lv.setXListViewListener(this);
		// Pull-down loads older history through onRefresh. Pull-up is disabled, which is why
		// onLoadMore can stay empty.
		chat_lv.setPullRefreshEnable(true);
		chat_lv.setPullLoadEnable(false);
		
		content_et = (EditText) findViewById(R.id.content_et);
		pic_layout = (LinearLayout) findViewById(R.id.pic_layout);
		camera_ib = (ImageButton) findViewById(R.id.camera_ib);
		camera_ib.setOnClickListener(this);
		emoji_gv = (GridView) findViewById(R.id.emoji_gv);
		
		emojiList = EmojiUtil.initEmoji();
		emoji_gv.setAdapter(new EmojiGvAdapter(this, emojiList));
		
		emoj_ib = (ImageButton) findViewById(R.id.emoj_ib);
		emoj_ib.setOnClickListener(this);
		send_ib = (TextView) findViewById(R.id.send_ib);
		send_ib.setOnClickListener(this);
		
		// Tapping the input box closes both panels and clears both flags, so the next icon tap
		// opens its panel instead of closing it.
		content_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emoji_gv.setVisibility(View.GONE);
				pic_layout.setVisibility(View.GONE);
				isEmojiShowing = false;
				isPicShowing = false;
			}
		});
		
		emoji_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Emoji emoji = (Emoji) parent.getItemAtPosition(position);
				// Any other item is inserted as an image span built from the emoji's id and name.
				// "[delete]" acts as a backspace.
				if (!emoji.getName().equals("[delete]")) {
					SpannableString spannableString = EmojiUtil.addFace(
							GroupChatActivity.this, emoji.getId(), emoji.getName());
					content_et.append(spannableString);
				} else {
					int selection = content_et.getSelectionStart();
					String text = content_et.getText().toString();
					// Nothing is deleted when the caret is at the start.
					if (selection > 0) {
						String text2 = text.substring(selection-1);
						// The substring runs from the caret to the end, so it equals "]" only when
						// the caret sits right after a closing bracket at the end of the text.
						// Then everything from the last "[" up to the caret is removed as one
						// emoji, e.g. "ab[smile]" with the caret at 9 deletes 2 to 9 and leaves
						// "ab". In every other case a single character before the caret is
						// removed.
						if("]".equals(text2) && text.lastIndexOf("[") >= 0){
							int start = text.lastIndexOf("[");
							int end = selection;
							content_et.getText().delete(start, end);
						}
						else{
							content_et.getText().delete(selection - 1, selection);
						}
					}
				}
			}
		});
		
		// Events arrive from the SDK, possibly off the main thread, which is why onEvent only goes
		// through appendMessage or refreshUI.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { 
					EMNotifierEvent.Event.EventNewMessage,//接收消息
					EMNotifierEvent.Event.EventOfflineMessage,//接受离线消息
					EMNotifierEvent.Event.EventDeliveryAck,//发送消息送达
					EMNotifierEvent.Event.EventReadAck//已读回执
				});
		
		EMConversation mEM = EMChatManager.getInstance().getConversation(to_easemob_id);
		List<EMMessage> list = null;
		if (flag == 1) {
			// A null start id loads the newest 20 messages. Single and group conversations use
			// different load calls.
			list = mEM.loadMoreMsgFromDB(null, 20);
		} else {
			list = mEM.loadMoreGroupMsgFromDB(null, 20);
		}
		allList = list;
		// With no stored messages the adapter is left null, and the handler creates it when the
		// first message is appended.
		if (!allList.isEmpty() && adapter == null){
			adapter = new GroupChatLvAdapter(this, allList);
			chat_lv.setAdapter(adapter);//只需要第一次,其他的全部直接通知已经改变
			// Selecting the position past the last index scrolls to the newest message.
			chat_lv.setSelection(allList.size());//最后显示一条
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the listener added in onCreate, so the SDK no longer delivers events to this
		// finished activity.
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onDestroy();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there. What 1 means a message was
	 * appended: ensure the adapter exists, redraw and scroll to the end.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				
				if (adapter == null){
					adapter = new GroupChatLvAdapter(GroupChatActivity.this, allList);
					chat_lv.setAdapter(adapter);//只需要第一次,其他的全部直接通知已经改变
				}
				
				adapter.notifyDataSetChanged();//通知已经改变,加一条到集合里面,将会刷新界面
				chat_lv.setSelection(allList.size());//最后显示一条
			}
		}
	};
	
	private void refreshUI(){
		// Sends the redraw signal without changing allList, so only the delivery or read state
		// shown for existing rows is refreshed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handler.obtainMessage();
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * The add and the redraw signal run together on the main thread, so the list never changes
	 * while the adapter is reading it.
	 */
	private void appendMessage(final EMMessage message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				allList.add(message);
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	private void showSendError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GroupChatActivity.this, "消息发送失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onEvent(EMNotifierEvent event) {
		// New messages of this conversation are appended; receipts only refresh. EventOfflineMessage, though
		// registered, falls to default.
		switch (event.getEvent()) {
		case EventNewMessage:{
			EMMessage message = (EMMessage) event.getData();//拿到消息
			EMMessage.ChatType type = message.getChatType();
			String from;
			// For group and chat room messages the target is the group id. For single chats it is
			// the sender, because the receiver is this account.
			if (type == EMMessage.ChatType.GroupChat || type == EMMessage.ChatType.ChatRoom) {
				from = message.getTo();//群组id
			} else {
				from = message.getFrom();//单聊-->fromId
			}
			// Messages that belong to other conversations are dropped here and are not shown.
			if (!from.equals(to_easemob_id)) {
				break;
			}
			appendMessage(message);//刷新界面
			break;
		}
		case EventDeliveryAck: {//发送消息送达
			EMMessage message = (EMMessage) event.getData();//,拿到消息
			refreshUI();//刷新界面
			break;
		}
		case EventReadAck: {//已读回执
			EMMessage message = (EMMessage) event.getData();//拿到消息
			refreshUI();//刷新界面
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.camera_ib://功能图标的显示
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			isEmojiShowing = false;
			if (!isPicShowing) {
				pic_layout.setVisibility(View.VISIBLE);
				emoji_gv.setVisibility(View.GONE);
				isPicShowing = true;
			} else {
				pic_layout.setVisibility(View.GONE);
				emoji_gv.setVisibility(View.GONE);
				isPicShowing = false;
			}
			break;
		case R.id.send_ib://发送一条文本消息
			// Whitespace-only input is rejected, but the message body at 523 carries the untrimmed
			// text.
			String content = content_et.getText().toString().trim();
			if (content.length() > 0) {
				EMConversation mEM = EMChatManager.getInstance().getConversation(to_easemob_id);
				final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				if (flag == 1) {
					message.setChatType(EMMessage.ChatType.Chat);
					// Single chats still get empty group attributes, so every message carries the
					// same attribute keys as group messages.
					message.setAttribute("group_name", "");
					message.setAttribute("group_id", "");
					message.setAttribute("group_icon", "");
				} else {
					message.setChatType(EMMessage.ChatType.GroupChat);
					message.setAttribute("group_name", groupInfo.name);
					message.setAttribute("group_id", groupInfo.id);
					message.setAttribute("group_icon", groupInfo.icon_url);
				}
				TextMessageBody txtBody = new TextMessageBody(content_et.getText().toString());
				message.addBody(txtBody);
				message.setAttribute("user_head_portrait", mUserInfo.head_portrait);
				message.setAttribute("user_pet_name", mUserInfo.pet_name);
				message.setAttribute("message_type", "1024");
				message.setReceipt(to_easemob_id);//接收方的环信号
				// The message is stored in the local conversation before sending. On error only a
				// toast is shown, and allList is not changed.
				mEM.addMessage(message);//加入数据库,
				
				EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The input is cleared only after a successful send, so text that
								// failed to send stays in the box.
								content_et.setText("");//消息发送成功,
							}
						});
						appendMessage(message);//刷新界面
					}
					@Override
					public void onProgress(int arg0, String arg1) {
					}
					@Override
					public void onError(int arg0, String arg1) {
						showSendError();
					}
				});	
			} else {
				Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_pic://选择图片
			Intent intent;
			// Below API 19 a generic content picker filtered to images is used. From 19 on, the
			// picker works on the external media images directly.
			if (Build.VERSION.SDK_INT < 19) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			} else {
				intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			startActivityForResult(intent, REQUEST_CODE_PICTURE);
			break;
		case R.id.ll_camera://拍照
			// The photo goes to external storage, so capture is refused with a toast when that
			// storage is not mounted.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String st = getResources().getString(R.string.sd_card_does_not_exist);
				Toast.makeText(this, st, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The file name is the user's pet name followed by the current time in milliseconds,
			// which keeps each shot's name different.
			cameraFile = new File(Environment.getExternalStorageDirectory(), mUserInfo.pet_name
					+ System.currentTimeMillis() + ".jpg");
		    cameraFile.getParentFile().mkdirs();
			// EXTRA_OUTPUT makes the camera app write the full image to cameraFile. The result
			// intent is therefore not read for camera shots.
			startActivityForResult(
					new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
							MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
					REQUEST_CODE_CAMERA);
			break;
		case R.id.group_details_ib:
			Intent intent2 = new Intent(GroupChatActivity.this, GroupDetailsActivity.class);
			intent2.putExtra("groupInfo", groupInfo);
			startActivity(intent2);
			break;
		case R.id.emoj_ib://表情图标的显示
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			isPicShowing = false;
			if (!isEmojiShowing) {
				emoji_gv.setVisibility(View.VISIBLE);
				pic_layout.setVisibility(View.GONE);
				isEmojiShowing = true;
			} else {
				pic_layout.setVisibility(View.GONE);
				emoji_gv.setVisibility(View.GONE);
				isEmojiShowing = false;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends a stored image file with the same attributes as a text message. It is appended to the
	 * list only after the SDK reports success.
	 */
	private void sendPicture(String filePath) {
		EMConversation mEM = EMChatManager.getInstance().getConversation(to_easemob_id);
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		if (flag == 1) {
			message.setChatType(EMMessage.ChatType.Chat);
			message.setAttribute("group_name", "");
			message.setAttribute("group_id", "");
			message.setAttribute("group_icon", "");
		} else {
			message.setChatType(EMMessage.ChatType.GroupChat);
			message.setAttribute("group_name", groupInfo.name);
			message.setAttribute("group_id", groupInfo.id);
			message.setAttribute("group_icon", groupInfo.icon_url);
		}
		message.setAttribute("user_head_portrait", mUserInfo.head_portrait);
		message.setAttribute("user_pet_name", mUserInfo.pet_name);
		message.setAttribute("message_type", "1024");
		message.setReceipt(to_easemob_id);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		// Requests that the original image be sent rather than a reduced copy.
		body.setSendOriginalImage(true);
		message.addBody(body);
		mEM.addMessage(message);//加入数据库
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				appendMessage(message);//刷新界面
			}
			@Override
			public void onProgress(int arg0, String arg1) {
			}
			@Override
			public void onError(int arg0, String arg1) {
				showSendError();
			}
		});
	}
	
	private void sendPicByUri(Uri selectedImage) {
		// Resolves a picked URI to a file path through the media DATA column.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		String st8 = getResources().getString(
				R.string.cant_find_pictures);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// The path stays null when the cursor is empty or has no DATA column. The literal
			// string "null" is rejected as well at 650.
			String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			cursor = null;
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPicture(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPicture(file.getAbsolutePath());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Cancelled or failed results are ignored. The camera branch also requires that the file
		 // was actually written.
		 if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) {// 发送照片
				if (cameraFile != null && cameraFile.exists())
					sendPicture(cameraFile.getAbsolutePath());
			} else if (requestCode == REQUEST_CODE_PICTURE) {// 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			}

		}
	}
	
	
	@Override
	public void onRefresh() {
		// 没有消息时无法加载更早的记录
		if (allList.isEmpty()) {
			chat_lv.stopRefresh();
			return;
		}
		EMConversation conversation = EMChatManager.getInstance().getConversation(to_easemob_id);
		// The oldest message shown is the anchor. Up to 20 messages before it are loaded and
		// inserted at index 0, so the list stays ordered oldest first. For example, 20 shown
		// messages become up to 40.
		EMMessage msg = allList.get(0);
		List<EMMessage> list = null;
		if (flag == 1) {
			list = conversation.loadMoreMsgFromDB(msg.getMsgId(), 20);
			allList.addAll(0, list);
			adapter.notifyDataSetChanged();
			chat_lv.stopRefresh();
		} else {
			list = conversation.loadMoreGroupMsgFromDB(msg.getMsgId(), 20);
			allList.addAll(0, list);
			adapter.notifyDataSetChanged();
			chat_lv.stopRefresh();
		}
		
	}
	@Override
	public void onLoadMore() {
		
		
	}
}
