/*
 * Lists the user's health reports in a paged, pull-to-refresh XListView, starting from a list kept
 * by GlobalValueManager. onResume either fetches page 1 with a progress dialog when that list is
 * empty, or shows the list and then refreshes without a dialog. Refresh resets page to 1 and
 * load-more advances it. Each starts a GetHealthReportTask only when none is running, and
 * onSuccess replaces the list on page 1 or appends to it otherwise. With more than one report the
 * list is shown; with one or none the no-report layout appears, and a single report becomes a
 * sample that can be opened.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.HealthReportLvAdapter;
import com.belvetia.butler.bloodpressure.bean.HealthReport;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetHealthReportTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class HealthReportActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, SessionTask.Callback {

	private ImageButton back_ib;

	/**
	 * The page requested most recently, starting at 1. onSuccess replaces the list when it is 1
	 * and appends otherwise, and onFail steps it back.
	 */
	private int page = 1;

	/**
	 * Obtained from GlobalValueManager in onCreate and changed in place. The adapter wraps this
	 * same list, so notifyDataSetChanged is enough after changes.
	 */
	private List<HealthReport> mHealthReportList;

	/**
	 * Shared request parameters, cleared before each request so that only "page" is sent.
	 */
	private HashMap<String, String> hrMap = new HashMap<String, String>();

	private GetHealthReportTask getHealthReportTask;

	private XListView health_report_lv;

	private LinearLayout no_report_layout, sample_report_layout,
			have_report_layout;

	/**
	 * Set only when there is exactly one report; onClick ignores taps on the sample while it is
	 * null.
	 */
	private HealthReport sampleHr;

	/**
	 * Created once when more than one report first appears; later updates only notify it.
	 */
	private HealthReportLvAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_health_report);
		DisplayUtil.initSystemBar(this);

		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);

		health_report_lv = (XListView) findViewById(R.id.health_report_lv);
		health_report_lv.setXListViewListener(this);
		health_report_lv.setPullRefreshEnable(true);
		health_report_lv.setPullLoadEnable(true);

		no_report_layout = (LinearLayout) findViewById(R.id.no_report_layout);
		have_report_layout = (LinearLayout) findViewById(R.id.have_report_layout);
		sample_report_layout = (LinearLayout) findViewById(R.id.sample_report_layout);
		sample_report_layout.setOnClickListener(this);

		mHealthReportList = GlobalValueManager.getInstance(this)
				.getHealthReportList();

		health_report_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HealthReport hr = (HealthReport) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(HealthReportActivity.this,
						CommonWebViewActivity.class);
				// Opens the tapped report's url in CommonWebViewActivity with flag 0.
				intent.putExtra("flag", 0);
				intent.putExtra("url", hr.url);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty list means nothing was stored yet, so page 1 is fetched with a visible progress
		// dialog.
		if (mHealthReportList.isEmpty() || mHealthReportList.size() <= 0) {
			// Skips starting a request while one is running, because tasks share page and hrMap.
			if (getHealthReportTask == null
					|| getHealthReportTask.getStatus() != AsyncTask.Status.RUNNING) {
				page = 1;
				hrMap.clear();
				hrMap.put("page", "" + page);

				getHealthReportTask = new GetHealthReportTask(this,
						"getHealthReport", hrMap);
				getHealthReportTask.setCallback(this);
				getHealthReportTask.setShowProgressDialog(true);
				getHealthReportTask.execute();
			}
		} else {
			// More than one report shows the list. Exactly one, such as a single stored report,
			// becomes sampleHr, and the no-report layout stays visible.
			if (mHealthReportList.size() > 1) {
				no_report_layout.setVisibility(View.GONE);
				have_report_layout.setVisibility(View.VISIBLE);

				adapter = new HealthReportLvAdapter(this, mHealthReportList);
				health_report_lv.setAdapter(adapter);

			} else {

				sampleHr = mHealthReportList.get(0);

				no_report_layout.setVisibility(View.VISIBLE);
				have_report_layout.setVisibility(View.GONE);
			}
			// The stored list is shown first, and then page 1 is fetched again without a dialog.
			onRefresh();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;

		case R.id.sample_report_layout: {
			if (sampleHr == null) break;
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("url", sampleHr.url);
			startActivity(intent);
			break;
		}
		}
	}

	@Override
	public void onRefresh() {
		if (getHealthReportTask == null
				|| getHealthReportTask.getStatus() != AsyncTask.Status.RUNNING) {
			page = 1;
			hrMap.clear();
			hrMap.put("page", "" + page);

			getHealthReportTask = new GetHealthReportTask(this,
					"getHealthReport", hrMap);
			getHealthReportTask.setCallback(this);
			getHealthReportTask.setShowProgressDialog(false);
			getHealthReportTask.execute();
		}
	}

	@Override
	public void onLoadMore() {
		if (getHealthReportTask == null
				|| getHealthReportTask.getStatus() != AsyncTask.Status.RUNNING) {
			// page is advanced before the request, e.g. from 1 to 2, so "2" is sent.
			page++;
			hrMap.clear();
			hrMap.put("page", "" + page);
			getHealthReportTask = new GetHealthReportTask(this,
					"getHealthReport", hrMap);
			getHealthReportTask.setCallback(this);
			getHealthReportTask.setShowProgressDialog(false);
			getHealthReportTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Both indicators stop on any result, whether refresh or load-more started the task.
		health_report_lv.stopLoadMore();
		health_report_lv.stopRefresh();
		if (task instanceof GetHealthReportTask) {
			List<HealthReport> list = getHealthReportTask.getHealthReportList();
			// Fewer than 10 results in a reply, e.g. 7, turn load-more off; 10 or more keep it on.
			if (list.size() >= 10) {
				health_report_lv.setPullLoadEnable(true);
			} else {
				health_report_lv.setPullLoadEnable(false);
			}
			if (page == 1) {
				mHealthReportList.clear();
				mHealthReportList.addAll(list);
				if (mHealthReportList.size() > 1) {
					no_report_layout.setVisibility(View.GONE);
					have_report_layout.setVisibility(View.VISIBLE);
					if (adapter == null) {
						adapter = new HealthReportLvAdapter(this,
								mHealthReportList);
						health_report_lv.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

				} else {
					if (!mHealthReportList.isEmpty()) {
						sampleHr = mHealthReportList.get(0);
					}

					no_report_layout.setVisibility(View.VISIBLE);
					have_report_layout.setVisibility(View.GONE);
				}
				// Stores the fresh page-1 list in GlobalValueManager so the next onResume starts
				// from it.
				GlobalValueManager.getInstance(this).setHealthReportList(this);
			} else {
				// Later pages only append. With no adapter, which happens when page 1 showed the
				// no-report layout, nothing is redrawn.
				mHealthReportList.addAll(list);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		health_report_lv.stopLoadMore();
		health_report_lv.stopRefresh();
		// Undoes the increment from onLoadMore, so a failed page 3 leaves page at 2 and the next
		// load-more asks for 3 again.
		if (task instanceof GetHealthReportTask && page > 1) {
			page--;
		}
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof GetHealthReportTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
