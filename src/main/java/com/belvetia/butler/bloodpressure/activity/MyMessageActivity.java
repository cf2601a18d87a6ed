/*
 * Shows the user's messages in a list that supports pull-to-refresh and load-more, backed by a
 * message list shared through GlobalValueManager. Pages are fetched with GetMessageTask. Every
 * task reports back to onSuccess or onFail, which branch on the task's type. Tapping an item marks
 * it through UpdateMessageStatusTask and then, depending on its category, opens a screen, shows an
 * agree/decline dialog, or shows a reply dialog. Each successful status update reloads page 1.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.Message;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.AgreeDPRelationTask;
import com.belvetia.butler.bloodpressure.task.AgreeFriendTask;
import com.belvetia.butler.bloodpressure.task.GetMessageTask;
import com.belvetia.butler.bloodpressure.task.SendPersonalLetterTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.UpdateMessageStatusTask;
import com.belvetia.butler.bloodpressure.view.CustomDialog;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.thrift.TException;

public class MyMessageActivity extends BaseActivity implements SessionTask.Callback,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView lv_my_message;
	private GetMessageTask mGetMessageTask;
	private AgreeDPRelationTask mAgreeDPRelationTask;
	private AgreeFriendTask mAgreeFriendTask;
	private UpdateMessageStatusTask mUpdateMessageStatusTask;
	private MessageAdapter adapterMessage;
	private Context mContext;
	/**
	 * Reply dialog built for private messages. It is kept in a field so onSuccess can dismiss it
	 * once SendPersonalLetterTask succeeds.
	 */
	private CustomDialog dialog;
	private InputMethodManager imm;
	/**
	 * Last page that arrived successfully; load-more asks for the page after it.
	 */
	private int page = 1;
	/**
	 * Page the running GetMessageTask was started with, copied into page only when that task
	 * succeeds.
	 */
	private int mLoadingPage = 1;
	/**
	 * This is the same list object held by GlobalValueManager, and the adapter wraps this
	 * reference too. Clearing or appending in onSuccess is therefore what the list shows after
	 * notifyDataSetChanged.
	 */
	private List<Message> mMessageList;
	private SendPersonalLetterTask mLetterTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message_layout);

		mContext = getApplicationContext();

		initViews();
	}

	private void initViews() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		lv_my_message = (XListView) findViewById(R.id.my_message_lv);
		lv_my_message.setXListViewListener(this);
		// Load-more starts enabled. onSuccess turns it off when a page comes back with fewer than
		// 10 messages.
		lv_my_message.setPullLoadEnable(true);
		lv_my_message.setPullRefreshEnable(true);
		lv_my_message.setOnItemClickListener(this);

		mMessageList = GlobalValueManager.getInstance(this).getMessageList();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every resume, including returns from detail screens. With an empty cache it
		// loads page 1 behind a progress dialog. Otherwise it shows the cached messages at once
		// and refreshes page 1 silently.
		if (mMessageList.isEmpty()) {
			getMessageTask(1, true);
		} else {
			adapterMessage = new MessageAdapter(mContext, mMessageList);
			lv_my_message.setAdapter(adapterMessage);
			getMessageTask(1, false);
		}

	}

	public void finish(View v) {
		finish();
	}

	/**
	 * 获取数据
	 */
	public void getMessageTask(int page, boolean showPD) {
		// Only one fetch runs at a time. A request made while one is running is dropped, so
		// mLoadingPage stays with the running task. For example, onLoadMore during a refresh does
		// nothing.
		if (mGetMessageTask == null
				|| mGetMessageTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadingPage = page;
			mGetMessageTask = new GetMessageTask(this, page);
			mGetMessageTask.setCallback(this);
			mGetMessageTask.setShowProgressDialog(showPD);
			mGetMessageTask.execute();
		}
	}

	/**
	 * 同意用户关注医生
	 * 
	 * @param m
	 */
	private void agreeToPatient(Message m) {
		// Same single-run guard as getMessageTask; a second agree made while one runs is ignored.
		if (mAgreeDPRelationTask == null
				|| mAgreeDPRelationTask.getStatus() != AsyncTask.Status.RUNNING) {
			mAgreeDPRelationTask = new AgreeDPRelationTask(this, m);
			mAgreeDPRelationTask.setCallback(this);
			mAgreeDPRelationTask.setShowProgressDialog(false);
			mAgreeDPRelationTask.execute();
		}
	}

	/**
	 * 同意好友请求
	 * 
	 * @param m
	 */
	private void agreeToFriend(Message m) {
		// Same single-run guard for friend requests.
		if (mAgreeFriendTask == null
				|| mAgreeFriendTask.getStatus() != AsyncTask.Status.RUNNING) {
			mAgreeFriendTask = new AgreeFriendTask(this, m);
			mAgreeFriendTask.setCallback(this);
			mAgreeFriendTask.setShowProgressDialog(false);
			mAgreeFriendTask.execute();
		}
	}

	/**
	 * 任务成功
	 */
	@Override
	public void onSuccess(SessionTask task) {
		// Both indicators are stopped whichever task succeeded, since the refresh and load-more
		// animations may have been started by either gesture.
		lv_my_message.stopLoadMore();
		lv_my_message.stopRefresh();
		if (task instanceof GetMessageTask) {
			List<Message> list = ((GetMessageTask) task).getMessageList();
			if (list != null) {
				// A short page is treated as the last one. For example, 7 messages disables
				// load-more, while exactly 10 keeps it on. A null list leaves the list, adapter
				// and paging untouched.
				if (list.size() < 10) {
					lv_my_message.setPullLoadEnable(false);
				} else {
					lv_my_message.setPullLoadEnable(true);
				}

				// Page 1 replaces the list and later pages append. The page the task was started
				// with becomes the current page.
				page = mLoadingPage;
				if (page == 1) {
					mMessageList.clear();
				}
				mMessageList.addAll(list);
				GlobalValueManager.getInstance(mContext).setMessageList(
						mContext);
				// 设置适配器
				if (adapterMessage == null) {
					// Created here only when onResume found an empty cache and the first fetch has
					// now returned.
					adapterMessage = new MessageAdapter(mContext, mMessageList);
					lv_my_message.setAdapter(adapterMessage);
				} else {
					adapterMessage.notifyDataSetChanged();
				}
			}
		} else if (task instanceof AgreeDPRelationTask) {
			Toast.makeText(this,
					"\u606d\u559c\u4f60\uff0c\u4e0e\u533b\u751f\u5efa\u7acb\u5173\u7cfb\u6210\u529f\n\u53ef\u53bb\u6211\u7684\u533b\u751f\u91cc\u627e\u5230\u4ed6\u8fdb\u884c\u4ea4\u6d41", Toast.LENGTH_SHORT)
					.show();
			// After agreeing, the status update uses the message's id.
			int id = ((AgreeDPRelationTask) task).getMessage().getMessageId();
			UpdateMessageStatusTask(id);
		} else if (task instanceof AgreeFriendTask) {
			Toast.makeText(this,
					"\u606d\u559c\u4f60\uff0c\u4e0e\u8be5\u7528\u6237\u4e92\u4e3a\u597d\u53cb\n\u53ef\u53bb\u6211\u7684\u6210\u5458\u91cc\u627e\u5230\u4ed6", Toast.LENGTH_SHORT)
					.show();
			int id = ((AgreeFriendTask) task).getMessage().getMessageId();
			UpdateMessageStatusTask(id);
		} else if (task instanceof SendPersonalLetterTask) {
			Toast.makeText(MyMessageActivity.this, "\u79c1\u4fe1\u53d1\u9001 \u6210\u529f",
					Toast.LENGTH_SHORT).show();
			// dialog was assigned in the private-message branch before this task could start, so
			// it is the reply dialog being dismissed.
			dialog.dismiss();
		} else if (task instanceof UpdateMessageStatusTask) {
			// Reloads page 1 after a status change, so the arrows and red dots reflect
			// the new visible value.
			getMessageTask(1, false);
		}
	}

	/**
	 * 任务失败
	 */
	@Override
	public void onFail(SessionTask task, Exception exception) {
		lv_my_message.stopLoadMore();
		lv_my_message.stopRefresh();
		// TException and AException are checked before the task type, so they show their raw
		// message for every task. Session and login handling applies only to GetMessageTask and
		// SendPersonalLetterTask. Other failures of the agree or status tasks show nothing.
		if (exception instanceof TException) {
			Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT)
					.show();
		} else if (exception instanceof AException) {
			Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT)
					.show();
		} else if (task instanceof GetMessageTask) {
			if (exception instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (exception instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (task instanceof SendPersonalLetterTask) {
			if (exception instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (exception instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, "\u79c1\u4fe1\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	@Override
	public void onRefresh() {
		// Resetting page here is matched by onSuccess, which sets it again from mLoadingPage.
		page = 1;
		getMessageTask(page, false);
	}

	@Override
	public void onLoadMore() {
		// Requests the next page, e.g. page 1 asks for page 2. The current page advances when it
		// arrives.
		getMessageTask(page + 1, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Message message = (Message) parent.getItemAtPosition(position);
		Intent intent;
		// Branches on the category's integer value; a value with no case does nothing on tap.
		switch (message.getCate().getValue()) {
		case 1: // 系统消息
			// A system message without a URL is neither marked nor opened.
			if (!TextUtils.isEmpty(message.getUrl())) {
				UpdateMessageStatusTask(message.getMessageId());
				intent = new Intent(MyMessageActivity.this,
						SystemActivity.class);
				intent.putExtra("message", message.getUrl());
				startActivity(intent);
			}
			break;
		case 2:

			UpdateMessageStatusTask(message.getMessageId());
			intent = new Intent(MyMessageActivity.this,
					MessageDetailActivity.class);
			intent.putExtra("message", message);
			startActivity(intent);

			break;

		case 3: // 回复通知
			UpdateMessageStatusTask(message.getMessageId());
			intent = new Intent(MyMessageActivity.this,
					MessageDetailActivity.class);
			intent.putExtra("message", message);
			startActivity(intent);
			break;

		case 4: // 问答
			UpdateMessageStatusTask(message.getMessageId());
			intent = new Intent(MyMessageActivity.this,
					CommunityDetailsActivity.class);
			intent.putExtra("questionID", message.getQuestion_id());
			startActivity(intent);
			break;

		case 5: // 关注请求
			// Requests whose visible is 2 open nothing. The adapter also hides their arrow and red
			// dot.
			if (message.getVisible() == 2) {
				break;
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both buttons mark the message; only the positive one also sends the
					// agreement. Closing the dialog any other way calls neither. A positive answer
					// therefore produces two status updates: one here and one after the agree task
					// succeeds.
					if (DialogInterface.BUTTON_POSITIVE == which) {
						agreeToPatient(message);
						UpdateMessageStatusTask(message.getMessageId());
					} else if (DialogInterface.BUTTON_NEGATIVE == which) {
						UpdateMessageStatusTask(message.getMessageId());
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_title_hint));
			builder.setMessage(message.summary);
			builder.setPositiveButton(getString(R.string.dialog_yes), listener);
			builder.setNegativeButton(getString(R.string.dialog_no), listener);
			builder.show();
			break;

		case 6: // 好友请求
			if (message.getVisible() == 2) {
				break;
			}

			DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Same flow as the doctor request, using AgreeFriendTask for the positive
					// answer.
					if (DialogInterface.BUTTON_POSITIVE == which) {
						agreeToFriend(message);
						UpdateMessageStatusTask(message.getMessageId());
					} else if (DialogInterface.BUTTON_NEGATIVE == which) {
						UpdateMessageStatusTask(message.getMessageId());
					}
				}
			};
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(getString(R.string.dialog_title_hint));
			build.setMessage(message.summary);
			build.setPositiveButton(getString(R.string.dialog_yes), listen);
			build.setNegativeButton(getString(R.string.dialog_no), listen);
			build.show();

			break;

		case 7: // 好友删除
			// Only marked; the adapter hides the arrow for this category.
			UpdateMessageStatusTask(message.getMessageId());

			break;
		case 8: // 私信
			UpdateMessageStatusTask(message.getMessageId());

			// A new dialog is built on each tap and replaces the previous one in the field.
			dialog = new CustomDialog(this, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.popup_exchange_layout,
					R.style.Theme_dialog);
			dialog.tv_title.setText(message.getTitle());

			dialog.bt_cancel.setText("\u53d6\u6d88");
			dialog.bt_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imm.hideSoftInputFromWindow(
							dialog.et_reply.getWindowToken(), 0);
					dialog.dismiss();
				}
			});

			dialog.et_exchange.setText(message.getContent());
			// The received content is shown read-only; the reply is typed into et_reply.
			dialog.et_exchange.setFocusable(false);
			dialog.et_reply.setVisibility(View.VISIBLE);
			dialog.line_reply.setVisibility(View.VISIBLE);

			dialog.bt_confirm.setText("\u53d1\u9001");

			dialog.bt_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Trimmed text that is empty shows a toast and keeps the dialog open. After a
					// send, the dialog closes only when onSuccess runs, so it stays open if
					// sending fails.
					if (dialog.et_reply.getText().toString().trim().length() > 0) {
						// The message's question id is what is passed on as the recipient user id.
						SendPrivateMessage(message.getQuestion_id(),
								dialog.et_reply.getText().toString().trim());
						imm.hideSoftInputFromWindow(
								dialog.et_reply.getWindowToken(), 0);
					} else {
						Toast.makeText(mContext, "\u5185\u5bb9\u4e3a\u7a7a", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			dialog.show();
			break;
		}
	}

	/**
	 * 设置消息状态
	 */
	private void UpdateMessageStatusTask(int m_id) {

		// Unlike the fetch and agree methods, this one has no running-task check. Each call starts
		// a new task and replaces the field, and every success triggers a silent page-1 reload.
		mUpdateMessageStatusTask = new UpdateMessageStatusTask(mContext, m_id);
		mUpdateMessageStatusTask.setCallback(this);
		mUpdateMessageStatusTask.setShowProgressDialog(false);
		mUpdateMessageStatusTask.execute();
	}

	/**
	 * 发送私信
	 * 
	 * @param id
	 *            用户答主ID
	 * @param content
	 *            用户答主内容
	 */
	private void SendPrivateMessage(int id, String content) {
		mLetterTask = new SendPersonalLetterTask(this, content);
		mLetterTask.setCallback(this);
		// Sending shows a progress dialog, unlike the status and agree tasks.
		mLetterTask.setShowProgressDialog(true);
		mLetterTask.setUser_id(id);
		mLetterTask.execute();
	}

	/**
	 * Shares the activity's list by reference and reads it on every call, so it has no copy to
	 * keep in sync.
	 */
	private class MessageAdapter extends BaseAdapter {

		private Context mContext;
		private List<Message> mList;

		public MessageAdapter(Context context, List<Message> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, not the message id.
			return position;
		}

		public int getMessageId(int position) {
			return mList.get(position).getMessageId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given. Its child views are looked up again on
			// every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_message, null);
			}

			Message message = mList.get(position);
			TextView tvTile, tvTime;
			ImageView iv_dot, iv_arrow;
			tvTile = (TextView) convertView.findViewById(R.id.tv_title);
			tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			iv_dot = (ImageView) convertView.findViewById(R.id.iv_red_dot);
			iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

			// 箭头设置
			switch (message.cate) {
			case DOCTOR_REQUEST:
				if (message.visible == 2) {
					iv_arrow.setVisibility(View.INVISIBLE);
				} else {
					iv_arrow.setVisibility(View.VISIBLE);
				}
				break;
			case FRIEND_REQUEST:
				if (message.visible == 2) {
					iv_arrow.setVisibility(View.INVISIBLE);
				} else {
					iv_arrow.setVisibility(View.VISIBLE);
				}
				break;
			case DELETE_FRIEND:
				iv_arrow.setVisibility(View.INVISIBLE);
				break;
			default:
				iv_arrow.setVisibility(View.VISIBLE);
				break;
			}

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// time_n is in seconds and is multiplied by 1000 for milliseconds. For example, 60
			// becomes 60000 ms, one minute after the epoch, formatted in the device's default time
			// zone.
			String time = simpleDateFormat.format(message.time_n * 1000L)
					.toString();
			tvTile.setText(message.getTitle());
			tvTime.setText(time);
			// The red dot shows for every message except those with visible 2.
			if (message.visible != 2) {
				iv_dot.setVisibility(View.VISIBLE);
			} else {
				iv_dot.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

}
