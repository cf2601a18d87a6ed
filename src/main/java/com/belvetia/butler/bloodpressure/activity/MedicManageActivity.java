/*
 * Hosts five drug-related pages in a ViewPager and keeps them in step, by index, with a row of
 * five radio buttons. It also fetches the first page of medication history and passes the list to
 * the history fragment, and deletes records on request, fetching the history again after a
 * successful delete. Both network tasks report back through SessionTask.Callback, and onSuccess
 * tells them apart by task class.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;
import com.belvetia.butler.bloodpressure.fragment.DrugCollectionFragment;
import com.belvetia.butler.bloodpressure.fragment.DrugFragment;
import com.belvetia.butler.bloodpressure.fragment.DrugStoreFragment;
import com.belvetia.butler.bloodpressure.fragment.HistoryDrugFragment;
import com.belvetia.butler.bloodpressure.fragment.MyDrugFragment;
import com.belvetia.butler.bloodpressure.task.AddUseMedicineRecordTask;
import com.belvetia.butler.bloodpressure.task.OperateUseMedicineRecordTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用药管理：我的用药、用药历史、药品库、药品分类、药品收藏五个标签页。
 * 用药历史页的记录由这里获取，长按删除也交给这里处理。
 */
public class MedicManageActivity extends BaseFragmentActivity implements SessionTask.Callback {

	private RadioGroup tabRg;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private RadioButton[] tabRbs;
	private HistoryDrugFragment historyDrugFragment;
	/** 获取用药历史记录 */
	private OperateUseMedicineRecordTask mOperateMedicineRecordTask;
	/** 删除用药记录 */
	private AddUseMedicineRecordTask deleteMedicineRecordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medic_manage);
		DisplayUtil.initSystemBar(this);

		tabRg = (RadioGroup) findViewById(R.id.medic_manage_rg);
		// This order must match fragmentsList, since both listeners translate between buttons and
		// pages by index only.
		tabRbs = new RadioButton[] { (RadioButton) findViewById(R.id.rb_my_drug),
				(RadioButton) findViewById(R.id.rb_history_drug),
				(RadioButton) findViewById(R.id.rb_drug_store),
				(RadioButton) findViewById(R.id.rb_drug_category),
				(RadioButton) findViewById(R.id.rb_drug_collection) };
		mPager = (ViewPager) findViewById(R.id.vPager_medic_manage);

		// Kept as a field so onSuccess can hand it fresh records.
		historyDrugFragment = new HistoryDrugFragment();
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new MyDrugFragment());// 我的用药
		fragmentsList.add(historyDrugFragment);// 用药历史
		fragmentsList.add(new DrugStoreFragment());// 药品库
		fragmentsList.add(new DrugFragment());// 药品分类
		fragmentsList.add(new DrugCollectionFragment());// 药品收藏

		// 给ViewPager设置适配器
		mPager.setAdapter(new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// With the limit equal to the page count, each page stays alive once created, so the
		// history fragment can be refreshed while another tab is showing.
		mPager.setOffscreenPageLimit(fragmentsList.size());

		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabRbs.length; i++) {
					// Moves the pager to the index of the checked button; the other direction is
					// handled by onPageSelected.
					if (tabRbs[i].getId() == checkedId) {
						mPager.setCurrentItem(i);
					}
				}
			}
		});
		// ViewPager翻页时，选中对应的RadioButton
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				tabRbs[arg0].setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Fetched at once, whichever tab is showing.
		getAllMedicineRecord();
	}

	public void finish(View view) {
		finish();
	}

	/**
	 * 获取用药历史记录（第一页），交给用药历史页筛选已结束的
	 */
	private void getAllMedicineRecord() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Only page 1 is requested, and no progress dialog is shown for this background load.
		map.put("page", "1");
		mOperateMedicineRecordTask = new OperateUseMedicineRecordTask(this, "getHistoryMedicineRecord", map);
		mOperateMedicineRecordTask.setCallback(this);
		mOperateMedicineRecordTask.setShowProgressDialog(false);
		mOperateMedicineRecordTask.execute();
	}

	/**
	 * 删除一条用药记录，成功后重新获取记录
	 */
	public void deleteMedicineRecord(int id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id + "");
		deleteMedicineRecordTask = new AddUseMedicineRecordTask(this, "deleteMedicineRecord", map);
		deleteMedicineRecordTask.setCallback(this);
		deleteMedicineRecordTask.setShowProgressDialog(true);
		deleteMedicineRecordTask.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof OperateUseMedicineRecordTask) {
			// Reads the list from the field, so the field must still hold the task that just
			// finished.
			historyDrugFragment.refreshData(mOperateMedicineRecordTask.getmMedicineRecordList());
		} else if (task instanceof AddUseMedicineRecordTask) {
			// Code "0000" shows the success toast and reloads the history; any other code shows
			// the server message.
			if (deleteMedicineRecordTask.getRequestStatusResult().getCode().equals("0000")) {
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				getAllMedicineRecord();
			} else {
				Toast.makeText(this, deleteMedicineRecordTask.getRequestStatusResult().getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Every failure of either task is shown only as the exception message.
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	}
}
