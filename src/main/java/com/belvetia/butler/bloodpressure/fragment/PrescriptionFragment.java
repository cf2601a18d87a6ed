/*
 * Lists the current user's cases of type 1 from the local database and pulls newer ones from the
 * server. onResume shows whatever is stored, then sends a "getCase" request whose tflag parameter
 * is 0 when nothing is stored, or else the value getBingLiMaxTflag returns for the user. onSuccess
 * swaps the returned cases into the database, re-reads the list and refreshes the adapter.
 * Pull-to-refresh sends the same request again, and load-more is turned off. Tapping a row opens
 * CaseDetailsActivity with that case as an extra.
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

/**
 * 处方已开Fragment
 */
public class PrescriptionFragment extends BaseFragment implements
		SessionTask.Callback, XListView.IXListViewListener {
	/**
	 * Shows the current user's cases read from the local database with type 1 (prescriptions).
	 * They are synced with the server step by step using a tflag.
	 */
	private Context mContext;
	/**
	 * onSuccess reads the result list from this field, not from its task parameter, so it always
	 * uses the most recently started request.
	 */
	private OperateBingLiTask operateBingLiTask;
	private XListView prescriptionLv;
	private BingLi bl;
	/**
	 * The same list instance is given to the adapter and is only cleared and refilled, so
	 * notifyDataSetChanged is enough to show new contents.
	 */
	private List<BingLi> allList = new ArrayList<BingLi>();
	private CaseLvAdapter adapter = null;
	private String userId;
	/**
	 * 0 means nothing is stored yet. That value gets a visible progress dialog in getCaseTask, and
	 * any other value loads silently.
	 */
	private int tFlag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.prescription_fragment_layout,
				container, false);
		mContext = getActivity();
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		bl = new BingLi();
		prescriptionLv = (XListView) view
				.findViewById(R.id.prescription_case_lv);
		prescriptionLv.setXListViewListener(this);
		prescriptionLv.setPullRefreshEnable(true);
		// Paging is off, which is why onLoadMore is empty.
		prescriptionLv.setPullLoadEnable(false);
		// Read once when the view is created; every database read and write in this fragment is
		// keyed by this id.
		userId = GlobalValueManager.getInstance(mContext).getString(mContext
				, "key_user_id");
		prescriptionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BingLi bl = (BingLi) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, CaseDetailsActivity.class);
				// The whole case object travels as an extra under the key "bl".
				intent.putExtra("bl", bl);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		List<BingLi> list = DataBaseManager.getInstance(mContext)
				.getBingLiList(userId, 1);
		allList.clear();
		allList.addAll(list);
		// With nothing stored, tFlag keeps its current value (0 on the first visit), and no
		// adapter is set until onSuccess creates one.
		if (allList == null || allList.isEmpty()) {
			bl.tflag = "" + tFlag;
			getCaseTask();
		} else {
			adapter = new CaseLvAdapter(mContext, allList);
			prescriptionLv.setAdapter(adapter);
			// With cases stored, the list is shown at once and the request asks from the stored
			// maximum tflag.
			tFlag = DataBaseManager.getInstance(mContext).getBingLiMaxTflag(
					userId);
			bl.tflag = "" + tFlag;
			getCaseTask();
		}
	}

	private void getCaseTask() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tflag", "" + tFlag);
		operateBingLiTask = new OperateBingLiTask(mContext, "getCase", map);
		operateBingLiTask.setCallback(PrescriptionFragment.this);
		// Example: an empty database gives tFlag 0 and a progress dialog; a stored maximum of 12
		// sends "12" and shows no dialog.
		if (tFlag == 0) {
			operateBingLiTask.setShowProgressDialog(true);
		} else {
			operateBingLiTask.setShowProgressDialog(false);
		}
		operateBingLiTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		// The refresh header is stopped before anything else, so it resets whether or not the
		// result has data.
		prescriptionLv.stopRefresh();
		if (task instanceof OperateBingLiTask) {
			List<BingLi> list = operateBingLiTask.getBingLiList();
			if (list != null) {
				// Each returned case is deleted for this user before the whole list is added. A
				// case that comes back again, as matched by deleteBingLi, is therefore replaced
				// rather than stored twice.
				for (BingLi bingLi : list) {
					DataBaseManager.getInstance(mContext).deleteBingLi(bingLi,
							userId);
				}
				DataBaseManager.getInstance(mContext).addBingLiList(list,
						userId);
				// Only type 1 is read back, so newly stored cases of another type are kept but not
				// listed here.
				List<BingLi> mList = DataBaseManager.getInstance(mContext)
						.getBingLiList(userId, 1);
				allList.clear();
				allList.addAll(mList);
				// The adapter is still null when the first onResume found the database empty.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new CaseLvAdapter(mContext, allList);
					prescriptionLv.setAdapter(adapter);
				}
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		prescriptionLv.stopRefresh();
		// The branches are tested in order and the first match wins. The session and login checks
		// are reached only for exceptions that are neither TException nor AException.
		if (e instanceof TException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		} else if (e instanceof AException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		} else if (task instanceof OperateBingLiTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				// A not-logged-in error opens BaseFragment's login dialog instead of showing a
				// toast.
				userLoginDialog();
			} else {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onRefresh() {
		// A pull-down re-reads the stored maximum tflag, which may have grown since onResume, so
		// the request asks from the newest stored value.
		tFlag = DataBaseManager.getInstance(mContext)
				.getBingLiMaxTflag(userId);
		bl.tflag = "" + tFlag;
		getCaseTask();
	}

	@Override
	public void onLoadMore() {
		
	}
}
