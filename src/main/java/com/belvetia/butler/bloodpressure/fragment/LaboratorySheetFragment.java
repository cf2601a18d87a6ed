/*
 * Shows the current user's case records, as read with getBingLiList(userId, 2), in a
 * pull-to-refresh list and syncs them with the server. On each resume the list is filled from the
 * local database, and then an OperateBingLiTask with operation "getCase" is sent carrying a tflag.
 * onSuccess stores the returned records, rereads the same database query and redraws. onFail stops
 * the refresh indicator and shows a message or the login dialog. Pull-to-refresh repeats the
 * request from the highest stored tflag, load-more is switched off, and tapping a row opens
 * CaseDetailsActivity with that record.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.CaseDetailsActivity;
import com.belvetia.butler.bloodpressure.adapter.CaseLvAdapter;
import com.belvetia.butler.bloodpressure.bean.BingLi;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.OperateBingLiTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class LaboratorySheetFragment extends BaseFragment implements
		SessionTask.Callback, XListView.IXListViewListener {

	private XListView labLv;
	private Context mContext;
	private List<BingLi> allList = new ArrayList<BingLi>();
	/**
	 * Sent as the "tflag" request parameter. It starts at 0 and is changed only by reading
	 * getBingLiMaxTflag, so the first resume with an empty database sends 0.
	 */
	private int tFlag = 0;
	private OperateBingLiTask operateBingLiTask;
	/**
	 * Stays null until rows exist; onSuccess checks it to choose between creating an adapter and
	 * notifying the existing one.
	 */
	private CaseLvAdapter adapter = null;
	private String userId;
	private BingLi bl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.laboratory_sheet_fragment_layout, container, false);

		mContext = getActivity();

		initViews(view);

		return view;
	}

	private void initViews(View view) {
		bl = new BingLi();
		labLv = (XListView) view.findViewById(R.id.lab_case_lv);
		labLv.setXListViewListener(this);
		labLv.setPullRefreshEnable(true);
		labLv.setPullLoadEnable(false);

		// Read once when the view is built; it is the key for every database read and write in
		// this fragment.
		userId = GlobalValueManager.getInstance(mContext).getString(mContext,
				"key_user_id");

		labLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BingLi bl = (BingLi) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, CaseDetailsActivity.class);
				// Putting the record in an extra requires BingLi to be Serializable or Parcelable.
				intent.putExtra("bl", bl);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		List<BingLi> list = DataBaseManager.getInstance(mContext)
				.getBingLiList(userId, 2);
		// allList is refilled in place rather than replaced, so an adapter built on it keeps
		// seeing the same list object.
		allList.clear();
		allList.addAll(list);
		if (allList != null && !allList.isEmpty()) {
			// A new adapter is set on every resume that finds cached rows; with an empty cache
			// none is set here and onSuccess creates it.
			adapter = new CaseLvAdapter(mContext, allList);
			labLv.setAdapter(adapter);
			// With cached rows, the request starts from the highest stored tflag.
			tFlag = DataBaseManager.getInstance(mContext).getBingLiMaxTflag(
					userId);
			bl.tflag = tFlag + "";
			getCaseTask();
		} else {
			bl.tflag = tFlag + "";
			getCaseTask();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getCaseTask() {

		// The request carries only the tflag, e.g. a stored maximum of 17 gives the map
		// {tflag=17}.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tflag", tFlag + "");
		operateBingLiTask = new OperateBingLiTask(mContext, "getCase", map);
		operateBingLiTask.setCallback(this);
		if (tFlag == 0)
			operateBingLiTask.setShowProgressDialog(false);
		else
			operateBingLiTask.setShowProgressDialog(false);
		operateBingLiTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Stopped before any check, so the pull indicator clears even when the task type or the
		// returned list does not match.
		labLv.stopRefresh();
		// 获取病例

		if (task instanceof OperateBingLiTask) {
			List<BingLi> list = operateBingLiTask.getBingLiList();
			// A null list leaves both the database and the shown rows unchanged.
			if (list != null) {
				// Every returned record is passed to deleteBingLi first, and only then is the
				// whole list added, so the insert comes after the deletes for the same records.
				for (BingLi biLi : list) {
					DataBaseManager.getInstance(mContext).deleteBingLi(biLi,
							userId);
				}
				DataBaseManager.getInstance(mContext).addBingLiList(list,
						userId);
				// The view is rebuilt from the database query rather than from the network list,
				// so it shows exactly what the query returns after the update.
				List<BingLi> mList = DataBaseManager.getInstance(mContext)
						.getBingLiList(userId, 2);
				allList.clear();
				allList.addAll(mList);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new CaseLvAdapter(mContext, allList);
					labLv.setAdapter(adapter);
				}
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		labLv.stopRefresh();
		// The checks run in order, so a TException or AException shows its message before the
		// session and login checks are reached; those later checks apply only to
		// OperateBingLiTask.
		if (e instanceof TException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			if (task instanceof OperateBingLiTask) {
				// 获取病例
				if (e instanceof SessionExpiredException) {
					Toast.makeText(mContext, R.string.session_expired,
							Toast.LENGTH_SHORT).show();
				} else if (e instanceof UserNotLoginException) {
					userLoginDialog();
				} else {
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}

		}
	}

	@Override
	public void onRefresh() {
		// Each refresh reads the current maximum again, e.g. 17 if stored records go up to 17,
		// even when the list was empty at resume.
		tFlag = DataBaseManager.getInstance(mContext).getBingLiMaxTflag(userId);
		bl.tflag = tFlag + "";
		getCaseTask();
	}

	@Override
	public void onLoadMore() {

	}

}
