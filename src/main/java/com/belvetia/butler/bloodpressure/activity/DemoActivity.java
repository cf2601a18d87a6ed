/*
 * Shows a pull-to-refresh list that adds ten numbered rows to the top on each refresh and keeps
 * the row the user was viewing at the same place. dispatchTouchEvent saves that row's position and
 * top offset each time a finger lifts, and onRefresh reuses them after adding the data.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.DemoLvAdapter;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class DemoActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView xlv;
	private int count = 0;
	private int current_height = 0;
	private DemoLvAdapter adapter;
	private List<String> mList;
	private int x, top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo_layout);

		xlv = (XListView) findViewById(R.id.xlv);

		xlv.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(false);
		xlv.setXListViewListener(this);

		addData();

		adapter = new DemoLvAdapter(this, mList);
		xlv.setAdapter(adapter);
	}

	private void addData() {
		if (mList == null) {
			mList = new ArrayList<String>();
		}
		for (int i = 0; i < 10; i++) {
			// Inserting at index 0 reverses the order: starting from count 0 the list reads
			// "10","9",...,"1", and the next call adds "20" down to "11" above them.
			mList.add(0, (count + i + 1) + "");
		}
		count += 10;
	}

	public void finish(View view) {
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x = xlv.getFirstVisiblePosition() + 1;
			top = xlv.getChildAt(1).getTop();
			System.out.println(x + "," + top);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onRefresh() {
		addData();
		adapter.notifyDataSetChanged();
		// The ten new rows push the saved row ten positions down, so x + 10 puts it back at its
		// old pixel offset.
		xlv.setSelectionFromTop(x + 10,top);
		xlv.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}
}
