/*
 * Lists the user's cases of kind 3 from the local database and keeps them in step with the server.
 * Each resume shows the stored rows, then sends a "getCase" request carrying a tflag marker; a
 * pull-to-refresh sends the same request. Returned records are written to the database and the
 * list is reloaded from it, so the screen shows database rows rather than the raw response.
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

public class OtherCaseFragment extends BaseFragment implements SessionTask.Callback,XListView.IXListViewListener {
	private Context mContext;
	private OperateBingLiTask operateBingLiTask;
	private BingLi bl;
	private XListView otherLv;
	/**
	 * Backing list for the adapter; it is cleared and refilled in place so the adapter set on it
	 * sees each update.
	 */
	private List<BingLi> allList = new ArrayList<BingLi>();
	private CaseLvAdapter adapter = null;
	private String userId;
	/**
	 * Marker sent as "tflag"; starts at 0, and once rows are stored it is set to their highest
	 * tflag before each request.
	 */
	private int tFlag=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.other_case_fragment_layout,
				container, false);
		mContext = getActivity();
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		bl = new BingLi();
		otherLv = (XListView) view.findViewById(R.id.other_case_lv);
		otherLv.setXListViewListener(this);
		otherLv.setPullRefreshEnable(true);
		// Load-more is turned off, so onLoadMore, which does nothing, is never needed.
		otherLv.setPullLoadEnable(false);
		// This id scopes every database read and write in this fragment.
		userId = GlobalValueManager.getInstance(mContext).getString(mContext,
				"key_user_id");
		otherLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BingLi bl = (BingLi) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext,
						CaseDetailsActivity.class);
				intent.putExtra("bl", bl);
				startActivity(intent);
			}

		});		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		List<BingLi> list = DataBaseManager.getInstance(mContext)
				.getBingLiList(userId, 3);
		allList.clear();
		allList.addAll(list);
		// With nothing stored, the request uses the current tFlag, which is 0 on the first visit.
		if (allList == null || allList.isEmpty()) {
			bl.tflag = "" + tFlag;
			getCaseTask();
		} else {
			// A new adapter is made on each resume that finds stored rows, then the highest stored
			// tflag is sent with the request.
			adapter = new CaseLvAdapter(mContext, allList);
			otherLv.setAdapter(adapter);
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
		operateBingLiTask.setCallback(this);
		if(tFlag==0){
			operateBingLiTask.setShowProgressDialog(false);
		}else{
			operateBingLiTask.setShowProgressDialog(false);
		}
		operateBingLiTask.execute();

	}
	@Override
	public void onSuccess(SessionTask task) {
		otherLv.stopRefresh();
		if (task instanceof OperateBingLiTask) {
			List<BingLi> list = operateBingLiTask.getBingLiList();
			if (list != null) {
				// Each returned record is deleted for this user before the whole list is added, so
				// the database ends up holding the server's copy of each returned record.
				for (BingLi bli : list) {
					DataBaseManager.getInstance(mContext).deleteBingLi(bli,
							userId);
				}
				DataBaseManager.getInstance(mContext).addBingLiList(list,
						userId);

				// Reloading with the same query as onResume keeps the list in the database's order
				// and filter rather than the response order.
				List<BingLi> mList = DataBaseManager.getInstance(mContext)
						.getBingLiList(userId, 3);
				allList.clear();
				allList.addAll(mList);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new CaseLvAdapter(mContext, allList);
					otherLv.setAdapter(adapter);
				}
			}
		}
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		otherLv.stopRefresh();
		// Transport and service errors show their message; the session and login checks below run
		// only for other exception types from the case task.
		if (e instanceof TException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof OperateBingLiTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				// A missing login opens the login prompt instead of a toast.
				userLoginDialog();
			} else {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// A refresh reads the highest stored tflag again, so a pull sends the marker of the latest
		// record saved.
		tFlag = DataBaseManager.getInstance(mContext).getBingLiMaxTflag(
				userId);
		bl.tflag = "" + tFlag;
		getCaseTask();
	}

	@Override
	public void onLoadMore() {

	}

}
