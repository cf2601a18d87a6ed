/*
 * Lists members for editing and deletion and reloads them from the server with GetMemberTask.
 * mMemberInfoList is the full list that GlobalValueManager returned. mMList is a copy of it
 * without the first entry, and the adapter shows mMList. A pull to refresh, a return from
 * AddMemberActivity, a successful delete and resuming with an empty display list all lead to
 * onRefresh. onSuccess then rebuilds both lists and updates the static member fields of
 * BloodPressureActivity.
 */
package com.belvetia.BloodPressure.ui.activity.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.DataBaseManager;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.DeleteMemberTask;
import com.belvetia.BloodPressure.task.GetMemberTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.MemberInfo;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;
import com.belvetia.BloodPressure.ui.activity.record.AddMemberActivity;

import java.util.ArrayList;
import java.util.List;

public class MemberManagerActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback {

	/**
	 * The adapter keeps this same instance, so the list is only cleared and refilled, never
	 * reassigned; a new list would leave the adapter showing old rows.
	 */
	private List<MemberInfo> mMList = new ArrayList<MemberInfo>();
	private List<MemberInfo> mMemberInfoList;

	private ImageButton ibBack;
	private ImageButton ibAdd;
	private PullToRefreshListView lvMember;
	private MessageAdapter adapterMember;

	/**
	 * The last started task of each kind is kept so onRefresh and delMember can skip starting
	 * another while one is RUNNING.
	 */
	private GetMemberTask mGetMemberTask = null;
	private DeleteMemberTask mDeleteMemberTask = null;

	private static final int REQUEST_CODE_ADD_MEMBER = 10001;

	@Override
	protected int getLayout() {
		return R.layout.activity_members;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads automatically only when nothing is shown, for example on a first visit with just
		// one member. onRefresh's RUNNING check stops a second call from starting another task.
		if (mMList.isEmpty()) {
			lvMember.setRefreshing();
			onRefresh(lvMember);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		mMemberInfoList = GlobalValueManager.getInstance(this).getMemberList();

		mMList.clear();
		mMList.addAll(mMemberInfoList);

		// the first member is not shown in the list
		if (mMList.size() > 0) {
			mMList.remove(0);
		}

		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);

		ibAdd = (ImageButton) findViewById(R.id.ib_add);
		ibAdd.setOnClickListener(this);

		adapterMember = new MessageAdapter(this, mMList);
		lvMember = (PullToRefreshListView) findViewById(R.id.lv_message);
		lvMember.setAdapter(adapterMember);
		lvMember.setOnRefreshListener(this);
		lvMember.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == ibBack) {

			finish();
		} else if (v == ibAdd) {

			Intent intent = new Intent(this, AddMemberActivity.class);
			// Sends an empty member with position -1, unlike onItemClick, which sends an existing
			// member and its index.
			intent.putExtra("member", new MemberInfo());
			intent.putExtra("position", -1);
			startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);

		if (parent == lvMember.getRefreshableView()) {
			// ListView positions count header views; with one header, tapping position 1 gives i =
			// 0, the first shown member and the second in the full list.
			int i = position - lvMember.getRefreshableView().getHeaderViewsCount();
			Intent intent = new Intent(this, AddMemberActivity.class);
			intent.putExtra("member", mMList.get(i));
			intent.putExtra("position", i);
			startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		if (null == mGetMemberTask
				|| mGetMemberTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetMemberTask = new GetMemberTask(this);
			mGetMemberTask.setCallback(this);
			// The pull-to-refresh indicator already shows progress, so no dialog is used here.
			mGetMemberTask.setShowProgressDialog(false);
			mGetMemberTask.execute();
		}
	}

	/**
	 * Builds one row per entry of the shared display list, showing the nickname and a delete
	 * button; item ids are always 0.
	 */
	private class MessageAdapter extends BaseAdapter {

		private Context mContext;
		private List<MemberInfo> mList;

		public MessageAdapter(Context context, List<MemberInfo> list) {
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A row is inflated only when there is no recycled view; the delete listener is set
			// again on every bind, so a reused row acts on its current member.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_member, null);
			}

			final MemberInfo memberInfo = mList.get(position);
			TextView tvName = (TextView) convertView
					.findViewById(R.id.tv_member_name);
			Button btnDelete = (Button) convertView
					.findViewById(R.id.btn_members_delete);
			btnDelete.setBackgroundResource(R.drawable.uc_deletemember_btn);

			tvName.setText(memberInfo.getPet_name());

			// Deletion starts only from the dialog's positive button; the negative button has no
			// listener and just closes the dialog.
			btnDelete.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							delMember(memberInfo);
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(MemberManagerActivity.this);
					builder.setTitle(getString(R.string.dialog_title_hint));
					builder.setMessage("是否删除此成员?");
					builder.setPositiveButton(
							getString(R.string.dialog_yes), listener);
					builder.setNegativeButton(getString(R.string.dialog_no),
							null);
					builder.show();
				}
			});

			return convertView;
		}
	}

	/**
	 * Passes both the id and the member object so onSuccess can get the removed object back
	 * through getMember. A confirmation made while a delete is RUNNING is dropped.
	 */
	public void delMember(MemberInfo memberInfo) {
		if (null == mDeleteMemberTask
				|| mDeleteMemberTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDeleteMemberTask = new DeleteMemberTask(this, memberInfo.getId(), memberInfo);
			mDeleteMemberTask.setCallback(this);
			mDeleteMemberTask.setShowProgressDialog(true);
			mDeleteMemberTask.execute();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads for any result code, including a cancelled edit.
		if (requestCode == REQUEST_CODE_ADD_MEMBER) {
			lvMember.setRefreshing();
			onRefresh(lvMember);
		}
	}

	@Override
	public void onSuccess(SessionTask task) {

		if (task instanceof GetMemberTask) {
			// Reads from the field rather than the task parameter; both refer to the last started
			// GetMemberTask.
			List<MemberInfo> list = mGetMemberTask.getMemberInfo();

			// Refills the full list in place, then rebuilds the display list from it with the
			// first entry dropped, as in initViews.
			mMemberInfoList.clear();
			for (MemberInfo memberInfo : list) {
				mMemberInfoList.add(memberInfo);
			}

			mMList.clear();
			mMList.addAll(mMemberInfoList);

			if (mMList.size() > 0) {
				mMList.remove(0);
			}
			adapterMember.notifyDataSetChanged();

			lvMember.onRefreshComplete();

			// Stores the member list through GlobalValueManager and gives BloodPressureActivity
			// the list it now returns.
			GlobalValueManager.getInstance(this).setMemberList(this);
			BloodPressureActivity.mMemberInfoList = GlobalValueManager
					.getInstance(this).getMemberList();

			// Points the selected member at the fresh object with the same id; if no id matches,
			// the old selection is kept.
			for (MemberInfo memberInfo : BloodPressureActivity.mMemberInfoList) {
				if (memberInfo.getId() == BloodPressureActivity.memberInfo
						.getId()) {
					BloodPressureActivity.memberInfo = memberInfo;
				}
			}

			// Shown when the server returned at most one member, since the first one is never
			// listed.
			if (mMList.size() <= 0) {
				Toast.makeText(this, "暂无成员，点击“+”号添加新成员吧~",
						Toast.LENGTH_LONG).show();
			}
		} else if (task instanceof DeleteMemberTask) {
			MemberInfo memberInfo = mDeleteMemberTask.getMember();

			Toast.makeText(this, "删除成员成功", Toast.LENGTH_SHORT).show();

			// List.remove(Object) matches by equals, so this removes the entry that equals the
			// deleted member.
			mMemberInfoList.remove(memberInfo);

			mMList.clear();
			mMList.addAll(mMemberInfoList);

			// Index 0 is left out of the display list, as in initViews.
			mMList.remove(0);
			adapterMember.notifyDataSetChanged();

			// Also deletes the readings stored locally for the removed member's id.
			DataBaseManager.getInstance(this).deleteBloodPressByMember(
					memberInfo.getId());

			BloodPressureActivity.mMemberInfoList = GlobalValueManager
					.getInstance(this).getMemberList();

			// If the deleted member was the selected one, the selection moves to the first member
			// of the reloaded list, provided that list is not empty.
			if (memberInfo.getId() == BloodPressureActivity.memberInfo.getId()
					&& BloodPressureActivity.mMemberInfoList.size() > 0) {
				BloodPressureActivity.memberInfo = BloodPressureActivity.mMemberInfoList
						.get(0);
			}

			// Reloads from the server after the local update so both lists match the server's
			// data.
			lvMember.setRefreshing();
			onRefresh(lvMember);
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof GetMemberTask) {
			// A failed load only stops the indicator and leaves both lists as they were; a failed
			// delete changes nothing here.
			lvMember.onRefreshComplete();
		}
	}
}
