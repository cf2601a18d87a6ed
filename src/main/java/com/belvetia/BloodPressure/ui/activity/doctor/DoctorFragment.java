/*
 * Shows a pull-to-refresh list of doctors that GetDoctorListTask fetches page by page, and opens a
 * detail screen for the doctor tapped. The list comes from GlobalValueManager and is the same
 * object the adapter reads, so onSuccess changes it in place and then calls notifyDataSetChanged.
 * A pull, or each onResume, loads page 1 and replaces the contents; tapping the footer loads the
 * next page and appends it. A new load starts only when the previous task is not running, and
 * mPage holds the page requested, stepping back by one on failure.
 */
package com.belvetia.BloodPressure.ui.activity.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.GetDoctorListTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.DoctorInfo;
import com.belvetia.BloodPressure.ui.fragment.BaseFragment;
import com.belvetia.BloodPressure.util.AESUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DoctorFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback {

	private PullToRefreshListView lvDoctor;
	private DoctorAdapter adapterDoctor;
	private GetDoctorListTask mGetDoctorListTask;
	private View mListFooter;
	/**
	 * Page of the most recent request; 1 means the list is being replaced rather than extended.
	 */
	private int mPage;
	/**
	 * Same instance as GlobalValueManager's doctor list and the adapter's list; after onCreate it
	 * is only cleared and appended to, never reassigned.
	 */
	private List<DoctorInfo> mList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mList = GlobalValueManager.getInstance(mContext).getDoctorList();
		mGetDoctorListTask = null;
		mPage = 1;
	}

	/**
	 * 
	 * onResume()时刷新列表，并重置AESUtil.doctorId对应医生的关系状态
	 * 
	 * **/
	@Override
	public void onResume() {
		super.onResume();
		// Shows the refresh indicator and starts a page-1 load each time the fragment resumes.
		lvDoctor.setRefreshing();
		onRefresh(lvDoctor);
		// Only the first entry whose id equals AESUtil.doctorId is changed: its relation becomes
		// 0, GlobalValueManager.setDoctorList is called, and doctorId becomes -1 so the reset runs
		// once.
		if (mList.size()>0) {
			for (int i = 0; i < mList.size(); i++) {
				if (AESUtil.doctorId == mList.get(i).getId()) {
					mList.get(i).setRelationWithDoctor((byte) 0);
					GlobalValueManager.getInstance(mContext).setDoctorList(
							mContext);
					AESUtil.doctorId = -1;
					adapterDoctor.notifyDataSetChanged();
					 break;
				}
			}
		}

	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_doctor;
	}

	@Override
	protected void initViews() {
		super.initViews();
		mListFooter = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_footer, null);
		mListFooter.setOnClickListener(this);
		// The footer starts out visible only when the cached list holds 10 or more doctors; with 0
		// to 9 it stays hidden.
		if (mList.isEmpty()) {
			mListFooter.setVisibility(View.GONE);
		} else if (mList.size() >= 10) {
			mListFooter.setVisibility(View.VISIBLE);
		} else {
			mListFooter.setVisibility(View.GONE);
		}
		adapterDoctor = new DoctorAdapter(mContext, mList);
		lvDoctor = (PullToRefreshListView) findViewById(R.id.lv_doctor);
		// The footer is added before setAdapter; clicking it reaches onClick, which loads the next
		// page.
		lvDoctor.getRefreshableView().addFooterView(mListFooter);
		// Restores the label from the time that onSuccess stores under the same key.
		lvDoctor.setLastUpdatedLabel(GlobalValueManager.getInstance(mContext)
				.getLastUpdate(mContext,
						"key_doctor_last_update"));
		lvDoctor.setAdapter(adapterDoctor);

		lvDoctor.setOnRefreshListener(this);
		lvDoctor.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mListFooter) {
			getMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		if (parent == lvDoctor.getRefreshableView()) {

			// The list position also counts the pull-to-refresh header views, so they are
			// subtracted to index mList; with one header, position 1 maps to mList.get(0).
			int index = position
					- lvDoctor.getRefreshableView().getHeaderViewsCount();
			Intent i = new Intent(mContext, DoctorPatientActivity.class);
			i.putExtra("doctor", mList.get(index));
			startActivity(i);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull made while a load is running is ignored; otherwise the page goes back to 1 so
		// onSuccess replaces the list instead of appending.
		if (mGetDoctorListTask == null
				|| mGetDoctorListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mPage = 1;
			mGetDoctorListTask = new GetDoctorListTask(mContext);
			mGetDoctorListTask.setCallback(this);
			mGetDoctorListTask.setPage(mPage);
			mGetDoctorListTask.setShowProgressDialog(false);
			mGetDoctorListTask.execute();
		}
	}

	private void getMore() {
		if (mGetDoctorListTask == null
				|| mGetDoctorListTask.getStatus() != AsyncTask.Status.RUNNING) {
			// mPage is raised before the request so onSuccess sees the new page; onFail lowers it
			// again.
			mPage++;
			mGetDoctorListTask = new GetDoctorListTask(mContext);
			mGetDoctorListTask.setCallback(this);
			mGetDoctorListTask.setPage(mPage);
			mGetDoctorListTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetDoctorListTask) {

			// The result is read from the field, which holds the task most recently started.
			List<DoctorInfo> list = mGetDoctorListTask.getDoctorList();
			// Page 1 replaces the current contents; later pages are appended after them.
			if (mPage == 1) {
				mList.clear();
			}
			// A non-empty page shows the footer and records the update time; an empty page hides
			// the footer, so it can no longer be clicked to ask for more.
			if (!list.isEmpty()) {
				mListFooter.setVisibility(View.VISIBLE);
				for (DoctorInfo doctor : list) {
					mList.add(doctor);
				}
				adapterDoctor.notifyDataSetChanged();
				String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
						Locale.getDefault()).format(new Date());
				lvDoctor.setLastUpdatedLabel("上次更新时间" + time);
				lvDoctor.onRefreshComplete();
				GlobalValueManager.getInstance(mContext).setLastUpdate(mContext,
						"key_doctor_last_update", time);
				// setDoctorList is called only after a page-1 load.
				if (1 == mPage) {
					GlobalValueManager.getInstance(mContext).setDoctorList(
							mContext);
				}
			} else {
				mListFooter.setVisibility(View.GONE);
				adapterDoctor.notifyDataSetChanged();
				lvDoctor.onRefreshComplete();
			}

		}

	}

	@Override
	public void onFail(SessionTask task, Exception e) {

		if (task instanceof GetDoctorListTask) {
			// On failure the indicator stops; the list keeps its values and mPage returns to the last loaded page.
			if (mPage > 1) {
				mPage--;
			}
			lvDoctor.onRefreshComplete();

		}
	}

	/**
	 * Row adapter over the shared doctor list; each row shows the portrait, name, title, hospital
	 * and medical background.
	 */
	private class DoctorAdapter extends BaseAdapter {
		private Context mContext;
		private List<DoctorInfo> mList;
		
		public DoctorAdapter(Context context, List<DoctorInfo> list) {
			this.mContext = context;
			this.mList = list;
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its views, and every field is bound again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_doctor, null);
			}
			final DoctorInfo doctor = mList.get(position);
			ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			// With no portrait URL, any pending load for this recycled ImageView is cancelled so
			// an earlier row's image can't arrive later; then the default head is shown.
			if (TextUtils.isEmpty(doctor.getHead_portrait())) {
				ImageLoader.getInstance().cancelDisplayTask(ivHead);
				ivHead.setImageResource(R.drawable.ic_head);
			} else {
				// Images are cached in memory and on disk, show ic_head while loading, and are
				// drawn with rounded corners of radius 47.
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.cacheInMemory(true);
				builder.cacheOnDisc(true);
				builder.showStubImage(R.drawable.ic_head);
				builder.displayer(new RoundedBitmapDisplayer(47));
				ImageLoader.getInstance().displayImage(
						doctor.getHead_portrait(), ivHead, builder.build());
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvName.setText(doctor.getName());
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_doctor_title);
			tvTitle.setText(doctor.getDoctor_title());
			TextView tvHospital = (TextView) convertView
					.findViewById(R.id.tv_hospital_name);
			tvHospital.setText(doctor.getHospital_name());
			TextView tvIntroduce = (TextView) convertView
					.findViewById(R.id.tv_doctor_introduce);
			tvIntroduce.setText(doctor.getMedical_background());
			return convertView;
		}

	}
}
