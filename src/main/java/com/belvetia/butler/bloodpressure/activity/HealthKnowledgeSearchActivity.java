/*
 * Searches health-knowledge articles by keyword within one category and lists the results, loading
 * further pages when the user pulls up. search starts a new query at page 1 and clears the old
 * results, and onLoadMore requests the next page with the current keyword. onSuccess appends each
 * page to allList, the list shared with the adapter, and onFail rolls the page number back.
 * Tapping a row opens HealthKnowledgeDetailsActivity for that article.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.tType;
import com.belvetia.butler.bloodpressure.adapter.BpKnowledageLvAdapter;
import com.belvetia.butler.bloodpressure.task.SearchHealthKnowledgeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

/**
 *
 * 搜索界面
 *
 */
public class HealthKnowledgeSearchActivity extends BaseActivity implements SessionTask.Callback,XListView.IXListViewListener{

	private XListView searchLv;
	private EditText searchEt;
	private SearchHealthKnowledgeTask searchHealthKnowledgeTask;
	private List<CommonText> allList = new ArrayList<CommonText>();
	private BpKnowledageLvAdapter adapter = null;

	private tType type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_knowledge_search);
		// The "position" extra picks the category: 0 tips, 1 recipes, 2 recommend, 3 video. Any
		// other value leaves type null, and that null is passed to every task and to the details
		// screen.
		int position = getIntent().getIntExtra("position", 0);
		switch (position) {
		case 0:
			type = tType.tips;
			break;
		case 1:
			type = tType.recipes;
			break;
		case 2:
			type = tType.recommend;
			break;
		case 3:
			type = tType.video;
			break;
		default:
			break;
		}
		searchLv = (XListView) findViewById(R.id.search_healthknowledge_lv);
		searchLv.setXListViewListener(this);
		// Only pull-up loading is used; onRefresh does nothing.
		searchLv.setPullRefreshEnable(false);
		searchLv.setPullLoadEnable(true);

		searchEt = (EditText) findViewById(R.id.search_et);

		searchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommonText ct = (CommonText) parent.getItemAtPosition(position);
				Intent intent = new Intent(HealthKnowledgeSearchActivity.this,HealthKnowledgeDetailsActivity.class);
				intent.putExtra("flag", 1);
				// The details screen receives flag 1, the article id as a string and the category.
				intent.putExtra("id", String.valueOf(ct.getArgs_id()));
				intent.putExtra("tType", type);
				startActivity(intent);
			}
		});

	}

	public void finish(View view) {
		finish();
	}

	/**
	 * Page numbers start at 1. search() starts again from page 1, and only onLoadMore advances it.
	 */
	private int page = 1;
	public void search(View view) {
		if (searchEt.getText().toString().length() >0) {
			page = 1;
			// The old results are cleared and the adapter notified before the request, so they
			// vanish at once instead of mixing with the new query's pages.
			allList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			searchHealthKnowledgeTask = new SearchHealthKnowledgeTask(this, searchEt.getText().toString());
			searchHealthKnowledgeTask.setType(type);
			searchHealthKnowledgeTask.setCallback(this);
			searchHealthKnowledgeTask.setPage(page);
			searchHealthKnowledgeTask.setShowProgressDialog(true);
			searchHealthKnowledgeTask.execute();
		}else {
			Toast.makeText(this, "请输入关键字之后在搜索哦", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Called on both outcomes so the footer leaves its loading state whether or not a page
		// arrived.
		searchLv.stopLoadMore();
		if (task instanceof SearchHealthKnowledgeTask) {
			List<CommonText> list = searchHealthKnowledgeTask.getHealthKnowledgeList();

			if (list != null) {
				allList.addAll(list);
			}
			// A page with fewer than 10 items is treated as the last one, so pull-up loading is
			// switched off; a null list leaves it on.
			if (list != null && list.size()<10) {
				searchLv.setPullLoadEnable(false);
			}
			// The adapter is built on the first successful result and wraps allList itself, so
			// later pages only need a notify.
			if (adapter == null) {
				adapter = new BpKnowledageLvAdapter(this, allList,type);
				searchLv.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		searchLv.stopLoadMore();
		// Undoes onLoadMore's increment so the next pull asks for the same page again; page 1 is
		// never lowered.
		if (task instanceof SearchHealthKnowledgeTask && page > 1) {
			page--;
		}
		if (e instanceof TException) {
			Toast.makeText(HealthKnowledgeSearchActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {

			Toast.makeText(HealthKnowledgeSearchActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

		} else if (task instanceof SearchHealthKnowledgeTask) {
			if (e instanceof SessionExpiredException) {
				// 会话过期

				Toast.makeText(HealthKnowledgeSearchActivity.this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				// 用户没有登陆
				userLoginDialog();
			} else {
				Toast.makeText(HealthKnowledgeSearchActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// With no keyword there is nothing to page through, so the footer is reset and page stays
		// unchanged.
		if (searchEt.getText().toString().length() == 0) {
			searchLv.stopLoadMore();
			return;
		}
		page++;
		searchHealthKnowledgeTask = new SearchHealthKnowledgeTask(this, searchEt.getText().toString());
		searchHealthKnowledgeTask.setCallback(this);
		searchHealthKnowledgeTask.setPage(page);
		searchHealthKnowledgeTask.setType(type);
		searchHealthKnowledgeTask.setShowProgressDialog(false);
		searchHealthKnowledgeTask.execute();
	}

}
