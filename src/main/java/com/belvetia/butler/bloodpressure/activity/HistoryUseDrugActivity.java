/*
 * Shows the user's past medication records as a paged, expandable list. onCreate requests page 1
 * through OperateUseMedicineRecordTask, and each tap on the list footer requests the next page.
 * Both requests report back to onSuccess or onFail on this activity. The page counter and the list
 * of loaded records are shared by these callbacks: a successful page is added to what is shown,
 * and a failed footer request rolls the counter back.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.DrugManagerELvAdapter;
import com.belvetia.butler.bloodpressure.bean.MedicineRecord;
import com.belvetia.butler.bloodpressure.task.OperateUseMedicineRecordTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class HistoryUseDrugActivity extends BaseActivity implements SessionTask.Callback, View.OnClickListener{

	private ImageButton backIb;
	private ExpandableListView eLv;
	private View footerView;
	
	/**
	 * Holds the most recently started request, since a footer tap replaces it; onSuccess reads its
	 * results from this field rather than from the task argument.
	 */
	private OperateUseMedicineRecordTask operateUseMedicineRecordTask;
	/**
	 * Every record loaded so far, in page order. The adapter is built on this same list, so
	 * changes here appear once notifyDataSetChanged is called.
	 */
	private List<MedicineRecord> mAllList = new ArrayList<MedicineRecord>();
	/**
	 * Number of the page last requested, starting at 1; it is sent to the server as a string under
	 * the "page" key.
	 */
	private int page = 1;
	//用药管理适配器
	private DrugManagerELvAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_use_drug);
		DisplayUtil.initSystemBar(this);
		eLv = (ExpandableListView)findViewById(R.id.lv_mydrug);
		backIb = (ImageButton)findViewById(R.id.history_use_drug_back_ib);
		backIb.setOnClickListener(this);
		HashMap<String, String> map = new HashMap<>();
		map.put("page", page + "");
		// Page 1 is requested straight away, with a progress dialog while it runs.
		operateUseMedicineRecordTask = new OperateUseMedicineRecordTask(this, "getHistoryMedicineRecord", map);
		operateUseMedicineRecordTask.setCallback(this);
		operateUseMedicineRecordTask.setShowProgressDialog(true);
		operateUseMedicineRecordTask.execute();
		
		footerView = LayoutInflater.from(this).inflate(R.layout.history_use_drug_lv_footer, null);
		// The footer works as a "load more" row and is attached before any adapter is set;
		// onSuccess later removes it or puts it back depending on page size.
		eLv.addFooterView(footerView);
		// 点击底部加载下一页
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<>();
				// The counter moves forward before the request is built, so the request carries
				// the new page number; onFail moves it back if the request fails.
				page++;
				map.put("page", page + "");
				operateUseMedicineRecordTask = new OperateUseMedicineRecordTask(HistoryUseDrugActivity.this, "getHistoryMedicineRecord", map);
				operateUseMedicineRecordTask.setCallback(HistoryUseDrugActivity.this);
				operateUseMedicineRecordTask.setShowProgressDialog(true);
				operateUseMedicineRecordTask.execute();
			}
		});
	}

	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof OperateUseMedicineRecordTask){
			CommonStruct cs = operateUseMedicineRecordTask.getRequestStatusResult();
			// Only a result code of "0000" changes the list; any other code leaves the display as
			// it was.
			if(cs.getCode().equals("0000")){
				List<MedicineRecord> list = operateUseMedicineRecordTask.getmMedicineRecordList();
				if(list != null){

					// A page with fewer than 10 records is taken as the last one. For example, 7
					// records remove the footer, while a full page of 10 keeps it or adds it back
					// if it was removed.
					if(list.size()<10){
						eLv.removeFooterView(footerView);
					}else if(eLv.getFooterViewsCount() == 0){
						eLv.addFooterView(footerView);
					}
					// A new first page replaces whatever was loaded before; later pages are
					// appended to it.
					if(page == 1){
						mAllList.clear();
					}
					mAllList.addAll(list);
					// The adapter is created on the first successful load and after that is only
					// told to refresh, because it already wraps mAllList.
					if(adapter == null){
						adapter = new DrugManagerELvAdapter(this, mAllList);
						eLv.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// A failed footer request gives its page back so the next tap asks for it again.
		if (task instanceof OperateUseMedicineRecordTask && page > 1) {
			page--;
		}
		if (e instanceof TException) {
			// 网络错误，给用户提示
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			// 业务逻辑错误，利用异常自身的信息给用户提示
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			// The session and login branches run only for exceptions that are neither TException
			// nor AException.
			if (task instanceof OperateUseMedicineRecordTask) {
				if (e instanceof SessionExpiredException) {
					// session
					Toast.makeText(this, R.string.session_expired,
							Toast.LENGTH_SHORT).show();
				} else if (e instanceof UserNotLoginException) {
					// 用户未登陆，需要弹出登陆框
					userLoginDialog();
				} else {
					// 其它错误，给用户提示
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.history_use_drug_back_ib:
				this.finish();
				break;

		}

	}
}
