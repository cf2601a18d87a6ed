/*
 * Shows a paged, pull-to-refresh message list with tap actions per message category. It starts
 * from the list held by GlobalValueManager and fetches page 1 through GetMessageTask, showing a
 * progress dialog only when that list is missing or empty. onRefresh and onLoadMore reset or
 * advance the shared page counter and start a new fetch. onSuccess and onFail receive every task
 * this screen starts: a page-1 result replaces the list, later pages append, and a failed
 * load-more steps the counter back. After each successful fetch, an updateMessageStatus request
 * follows.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.BulterMsgLvAdapter;
import com.belvetia.butler.bloodpressure.bean.BulterMessage;
import com.belvetia.butler.bloodpressure.dialog.AgreeFamilyDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetMessageTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

/**
 * XListView drives onRefresh and onLoadMore, and SessionTask.Callback receives the outcome of the
 * fetch, agree and status tasks alike.
 */
public class BulterMessageListActivity extends BaseActivity implements
		XListView.IXListViewListener, SessionTask.Callback {

	private ImageButton back_ib;
	private XListView bulter_msg_lv;
	private List<BulterMessage> mList;
	private BulterMsgLvAdapter adapter;
	private GetMessageTask getMessageTask;
	private CommonTwoTask agreeFriendTask;
	/**
	 * One-based page number of the most recently requested page, shared by refresh, load-more and
	 * the result handlers.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulter_message_list);
		DisplayUtil.initSystemBar(this);
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bulter_msg_lv = (XListView) findViewById(R.id.bulter_msg_lv);
		bulter_msg_lv.setXListViewListener(this);
		bulter_msg_lv.setPullLoadEnable(true);
		bulter_msg_lv.setPullRefreshEnable(true);
		mList = GlobalValueManager.getInstance(this).getBulterMessageList();
		// Cached items are already visible, so the first fetch runs silently; otherwise a progress
		// dialog covers the empty screen.
		if (mList != null && mList.size() > 0) {
			adapter = new BulterMsgLvAdapter(this, mList);
			bulter_msg_lv.setAdapter(adapter);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", page + "");
			map.put("type", "1");
			getMessageTask = new GetMessageTask(this, "getMessage", map);
			getMessageTask.setCallback(this);
			getMessageTask.setShowProgressDialog(false);
			getMessageTask.execute();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", page + "");
			map.put("type", "1");
			getMessageTask = new GetMessageTask(this, "getMessage", map);
			getMessageTask.setCallback(this);
			getMessageTask.setShowProgressDialog(true);
			getMessageTask.execute();
		}

		bulter_msg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final BulterMessage msg = (BulterMessage) parent
						.getItemAtPosition(position);
				String type = msg.cate;
				// Status "2" is set on the tapped object before any navigation, and the
				// remove-then-add at the same index keeps its position while the adapter redraws
				// it.
				msg.status = "2";
				// list positions are offset by one for the list header
				mList.remove(position - 1);
				mList.add(position - 1, msg);
				adapter.notifyDataSetChanged();
				// Categories other than "3", "6", "1" and "9" only get the status change.
				if (type.equals("3")) {
					startActivity(new Intent(BulterMessageListActivity.this,
							FeedbackActivity.class));
				} else if (type.equals("6")) {
					final AgreeFamilyDialog dialog = new AgreeFamilyDialog(
							BulterMessageListActivity.this, msg.content);
					dialog.show();
					dialog.setOnClickAgreeFamilyDialogListener(new AgreeFamilyDialog.OnClickAgreeFamilyDialogListener() {

						@Override
						public void sendMsg(int flag) {
							// Only flag 1 sends agreeApplication for msg.args_id; any other flag
							// just closes the dialog.
							if (flag == 1) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("family_id", msg.args_id);
								agreeFriendTask = new CommonTwoTask(
										BulterMessageListActivity.this,
										"agreeApplication", map);
								agreeFriendTask
										.setCallback(BulterMessageListActivity.this);
								agreeFriendTask.setShowProgressDialog(true);
								agreeFriendTask.execute();
								dialog.cancel();
							} else {
								dialog.cancel();
							}
						}

					});
				} else if (type.equals("1")) {
					Intent intent = new Intent(BulterMessageListActivity.this,
							CommonWebViewActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("url", msg.url);
					startActivity(intent);
				} else if (type.equals("9")) {
					Intent intent = new Intent(BulterMessageListActivity.this,
							RedEnvolopeResultActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("id", msg.args_id);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts from page 1, so its result will replace rather than append.
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("type", "1");
		getMessageTask = new GetMessageTask(this, "getMessage", map);
		getMessageTask.setCallback(this);
		getMessageTask.setShowProgressDialog(false);
		getMessageTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Both indicators are stopped for every task, including the agree and status requests.
		bulter_msg_lv.stopLoadMore();
		bulter_msg_lv.stopRefresh();
		if (task instanceof CommonTwoTask) {
			Toast.makeText(this, "同意请求发送成功", Toast.LENGTH_SHORT).show();
		} else if (task == getMessageTask) {
			// The result is read from the task that finished.
			List<BulterMessage> list = ((GetMessageTask) task).getBulterMessageList();
			// A null or empty page leaves the list untouched, and the page counter is not stepped
			// back, so after an empty page 3 the next load-more asks for page 4.
			if (list != null && list.size() > 0) {
				if (mList == null) {
					mList = new ArrayList<BulterMessage>();
				}
				// Page 1 rebuilds the whole list and updates GlobalValueManager; later pages are
				// appended in arrival order.
				if (page == 1) {
					mList.clear();
					mList.addAll(list);
					GlobalValueManager.getInstance(this).setBulterMessageList(
							this);
				} else {
					mList.addAll(list);
				}

				// The adapter is created here when the screen started without cached items.
				if (adapter == null) {
					adapter = new BulterMsgLvAdapter(this, mList);
					bulter_msg_lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}

			// mark the messages as read on the server
			HashMap<String, String> map = new HashMap<String, String>();
			// This runs after every successful fetch, even an empty one, and its own result
			// returns to onSuccess, where it matches neither branch and starts no further fetch.
			map.put("mid", "");
			map.put("type", "3");
			CommonTask cancelTipTask = new CommonTask(this,
					"updateMessageStatus", map);
			cancelTipTask.setCallback(this);
			cancelTipTask.setShowProgressDialog(false);
			cancelTipTask.execute();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		bulter_msg_lv.stopLoadMore();
		bulter_msg_lv.stopRefresh();
		// A failed load-more gives back its page so the next load-more asks for it again.
		if (task == getMessageTask && page > 1) {
			page--;
		}
		// Thrift and AException messages are shown for any task, but session, login and generic
		// failures get feedback only for the agree request.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CommonTwoTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onLoadMore() {
		// The counter is advanced before the request, so onFail can undo it if this page fails.
		page++;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("type", "1");
		getMessageTask = new GetMessageTask(this, "getMessage", map);
		getMessageTask.setCallback(this);
		getMessageTask.setShowProgressDialog(false);
		getMessageTask.execute();
	}
}
