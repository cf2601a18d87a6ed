/*
 * Lists the user's doctors in a pull-to-refresh list with a "more" footer. Pages are loaded
 * through GetMyDoctorListTask, and both the list and the last update time are cached in
 * GlobalValueManager. onCreate takes the cached list, initViews wires up the list and footer, and
 * each onResume starts a refresh of page 1. Tapping a row opens DoctorPatientActivity for a
 * result, and a result code of 102 removes that row.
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
import com.belvetia.BloodPressure.task.GetMyDoctorListTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.DoctorInfo;
import com.belvetia.BloodPressure.ui.fragment.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyDoctorFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback {
    private PullToRefreshListView lvDoctor; // 可刷新的ListView对象

    /**
     * Same list object the adapter reads, so changes here show after notifyDataSetChanged.
     */
    private List<DoctorInfo> mListD;            // 医生列表容器

    private MyDoctorAdapter adapterDoctor;

    /**
     * 1-based page of the latest request: getMyDoctor sets it to 1, getMore adds 1, and a failed
     * getMore subtracts it again.
     */
    private int mPage = 1;
    private View mListFooter;
    private GetMyDoctorListTask mGetDoctorListTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached list is fetched here, before initViews reads its size and hands it to the
        // adapter.
        mListD = GlobalValueManager.getInstance(mContext).getmyDoctorList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从后台获取最新数据
        lvDoctor.setRefreshing();
        onRefresh(lvDoctor);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_doctor;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mListFooter = LayoutInflater.from(mContext).inflate(R.layout.listitem_footer, null);
        mListFooter.setOnClickListener(this);
        // The footer starts visible only with 10 or more cached doctors; after that, onSuccess
        // sets it from each page's result.
        if (!mListD.isEmpty() && mListD.size() >= 10) {
            mListFooter.setVisibility(View.VISIBLE);
        } else {
            mListFooter.setVisibility(View.GONE);
        }
        adapterDoctor = new MyDoctorAdapter(mContext, mListD);
        lvDoctor = (PullToRefreshListView) findViewById(R.id.lv_doctor);
        // The footer is added before setAdapter, which older ListView versions require for footer
        // views.
        lvDoctor.getRefreshableView().addFooterView(mListFooter);
        lvDoctor.setLastUpdatedLabel(GlobalValueManager.getInstance(mContext)
                .getLastUpdate(mContext, "key_my_doctor_last_update"));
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

    private class MyDoctorAdapter extends BaseAdapter {
        private Context mContext;
        private List<DoctorInfo> mlist;

        public MyDoctorAdapter(Context context, List<DoctorInfo> list) {

            mContext = context;

            mlist = list;

        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_doctor, null);
            }
            DoctorInfo doctor = mlist.get(position);
            // 头像
            ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            // An empty portrait path cancels any pending load on this recycled view and shows the
            // default head, so an earlier row's image cannot appear here.
            if (TextUtils.isEmpty(doctor.getHead_portrait())) {
                ImageLoader.getInstance().cancelDisplayTask(ivHead);
                ivHead.setImageResource(R.drawable.ic_head);
            } else {

                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                builder.cacheOnDisc(true);
                builder.showStubImage(R.drawable.ic_head);
                builder.displayer(new RoundedBitmapDisplayer(47));
                ImageLoader.getInstance().displayImage(doctor.getHead_portrait(),
                        ivHead, builder.build());
            }
            // 姓名
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(doctor.getName());
            // 职称
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_doctor_title);
            tvTitle.setText(doctor.getDoctor_title());
            // 医院名
            TextView tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital_name);
            tvHospital.setText(doctor.getHospital_name());
            // 工作简历
            TextView tvIntroduce = (TextView) convertView.findViewById(R.id.tv_doctor_introduce);
            tvIntroduce.setText(doctor.getMedical_background());

            return convertView;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
        if (parent == lvDoctor.getRefreshableView()) {// ListView的点击事件
            // Header rows are subtracted, so with one header position 1 is list index 0. The index
            // is kept in item so onActivityResult knows which row to remove.
            int index = position - lvDoctor.getRefreshableView().getHeaderViewsCount();
            item = index;
            Intent intent = new Intent(mContext, DoctorPatientActivity.class);
            intent.putExtra("doctor", mListD.get(index));
            intent.putExtra("mydoctor", "yes");
            // Request code 101 is the one onActivityResult checks before removing a row.
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getMyDoctor();
    }

    // 下拉刷新，重新获取第一页
    private void getMyDoctor() {
        // Any running load, whether a refresh or getMore, makes this call return without starting
        // another task.
        if (mGetDoctorListTask != null
                && mGetDoctorListTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        mPage = 1;
        mGetDoctorListTask = new GetMyDoctorListTask(mContext);
        mGetDoctorListTask.setCallback(this);
        mGetDoctorListTask.setPage(mPage);
        mGetDoctorListTask.setShowProgressDialog(false);
        mGetDoctorListTask.execute();
    }

    private void getMore() {
        if (mGetDoctorListTask != null
                && mGetDoctorListTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // mPage is raised before the request so the task asks for the next page; onFail lowers it
        // back if the request fails.
        mPage += 1;
        mGetDoctorListTask = new GetMyDoctorListTask(mContext);
        mGetDoctorListTask.setCallback(this);
        mGetDoctorListTask.setPage(mPage);
        mGetDoctorListTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof GetMyDoctorListTask) {
            lvDoctor.onRefreshComplete();
            List<DoctorInfo> list = ((GetMyDoctorListTask) task).getDoctorList();
            // Footer visibility is set from this page alone: an empty page hides it and any rows
            // show it.
            if (list.isEmpty()) {
                mListFooter.setVisibility(View.GONE);
            } else {
                mListFooter.setVisibility(View.VISIBLE);
            }
            // Page 1 clears first, so an empty first page leaves an empty list, and the adapter is
            // notified in either case.
            if (mPage == 1) {
                mListD.clear();
            }
            for (DoctorInfo i : list) {
                mListD.add(i);
            }
            adapterDoctor.notifyDataSetChanged();

            // The time is stamped on every success, even for an empty page, and stored under
            // key_my_doctor_last_update for initViews to read back.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
            String time = sdf.format(new Date());
            lvDoctor.setLastUpdatedLabel("上次更新时间" + time);
            GlobalValueManager.getInstance(mContext).setLastUpdate(mContext, "key_my_doctor_last_update", time);
            GlobalValueManager.getInstance(mContext).setmyDoctorList(mContext);
        }

    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (task instanceof GetMyDoctorListTask) {
            lvDoctor.onRefreshComplete();
            // Only a getMore failure is rolled back: page 3 failing returns mPage to 2, so the
            // next tap retries page 3.
            if (mPage > 1) {
                mPage -= 1;
            }
        }
    }

    /**
     * Static, so it is shared by every instance of this fragment; it is -1 until a row has been
     * tapped.
     */
    private static int item = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 102 for request 101 removes a row, at the index saved in onItemClick; any
        // other result leaves the list unchanged.
        if (requestCode == 101 && resultCode == 102) {
            mListD.remove(item);
            adapterDoctor.notifyDataSetChanged();
        }
    }

}
