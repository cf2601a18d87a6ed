/*
 * Shows the signed-in user's stored conversations from the local database in a pull-to-refresh
 * list, and opens the chat screen for a tapped row. The user id read in onCreate keys every
 * database read and every unread-tip reset. Direct-chat rows open GroupChatActivity at once. Group
 * rows first run GetChatGroupListTask with the row's id; onSuccess then opens the chat with the
 * first group returned, while onFail turns errors into toasts or a login prompt. A refresh just
 * re-reads the database.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.GroupMessageLvAdapter;
import com.belvetia.butler.bloodpressure.bean.GroupInfo;
import com.belvetia.butler.bloodpressure.bean.Message;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetChatGroupListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class GroupChatMessageActivity  extends BaseActivity implements XListView.IXListViewListener,SessionTask.Callback{
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_message);
		DisplayUtil.initSystemBar(this);
		message_lv=(XListView)findViewById(R.id.chat_msg_lv);
		message_lv.setXListViewListener(this);
		// Pull-up loading is turned off, which is why onLoadMore has no body; only pull-down
		// refresh reaches onRefresh.
		message_lv.setPullLoadEnable(false);
		message_lv.setPullRefreshEnable(true);
		// if user has already logined
		if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")) {
			user_id = GlobalValueManager.getInstance(this).getString(this, "key_user_id");
		}else {
			userLoginDialog();
		}
		// The list is only made visible and given an adapter when the database returns rows; with
		// none it keeps its layout visibility.
		List<Message> list = DataBaseManager.getInstance(this).getGroupMessageList(user_id);
		if (null!=list && list.size()>0) {
			message_lv.setVisibility(View.VISIBLE);
			message_lv.setAdapter(new GroupMessageLvAdapter(this, list));
		}
		message_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Message msg = (Message) parent.getItemAtPosition(position);
				// Rows with isGroup "0" are direct chats, but rows with message_type "2" don't
				// open a chat; they still get the adapter rebuild below.
				if (msg.isGroup.equals("0") && !msg.message_type.equals("2")) {
					// Resetting the tips before the rebuild below lets the row show without its
					// unread marker.
					DataBaseManager.getInstance(GroupChatMessageActivity.this).updateMessageTips(user_id, msg.easemob_id);
					Intent intent = new Intent(GroupChatMessageActivity.this, GroupChatActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("to_easemob_id", msg.easemob_id);
					intent.putExtra("pet_name", msg.user_pet_name);
					GroupChatMessageActivity.this.startActivity(intent);
				}
				if (msg.isGroup.equals("1")) {
					DataBaseManager.getInstance(GroupChatMessageActivity.this).updateMessageTips(user_id, msg.easemob_id);
					// Looks the group up by id alone: the user and name filters are empty, with
					// the first page and type "1".
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", msg.easemob_id);
					map.put("user_id", "");
					map.put("group_name", "");
					map.put("page_num", "1");
					map.put("type", "1");
					getChatGroupListTask = new GetChatGroupListTask(GroupChatMessageActivity.this, "getChatGroup", map);
					getChatGroupListTask.setCallback(GroupChatMessageActivity.this);
					getChatGroupListTask.setShowProgressDialog(true);
					getChatGroupListTask.execute();
				}
				// Rebuilds the adapter from the database on every tap, whichever branch ran, so
				// the reset tips show at once.
				message_lv.setAdapter(new GroupMessageLvAdapter(GroupChatMessageActivity.this, DataBaseManager.getInstance(GroupChatMessageActivity.this).getGroupMessageList(user_id)));

			}
		});
	}

	public void finish(View v){
		finish();
	}
	private XListView message_lv;
	private GetChatGroupListTask getChatGroupListTask;
	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetChatGroupListTask) {
			// Reads from the field, which holds the task last started from a tap. Only the first
			// group is used, and an empty result opens nothing.
			List<GroupInfo> list = getChatGroupListTask.getChatGroupList();
			if (null!=list && list.size()>0) {
				Intent intent = new Intent(this, GroupChatActivity.class);
				intent.putExtra("flag", 2);
				intent.putExtra("group", list.get(0));
				startActivity(intent);
			}
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Transport and server exceptions show their own message for any task, before the
		// task-specific handling below.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return ;
		}
		if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return ;
		}
		if (task instanceof GetChatGroupListTask) {
			if(e instanceof SessionExpiredException){
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
				return ;
			}
			if (e instanceof UserNotLoginException) {
				userLoginDialog();
				return ;
			}
			// Any other failure of the group lookup shows a fixed failure toast.
			Toast.makeText(this, "跳转失败", Toast.LENGTH_SHORT).show();
		}

	}
	@Override
	public void onRefresh() {
		// Refresh re-reads only the local database and makes no network call, so stopRefresh can
		// follow straight away.
		message_lv.setAdapter(new GroupMessageLvAdapter(this,DataBaseManager.getInstance(this).getGroupMessageList(user_id)));
		message_lv.stopRefresh();
	}
	@Override
	public void onLoadMore() {

	}
}
