/*
 * Lists the user's health reports in a pull-to-refresh list and opens a tapped report's URL in
 * MyHealthReportActivity. The first load starts in initViews, and each pull calls getMyHealth
 * again, which starts GetMyHealthTask unless one is already running. onSuccess swaps the list
 * contents in place and stamps the last-updated label; onFail stops the indicator and shows a
 * toast. The inner adapter draws each report's avatar, name, type and time from the same list
 * object.
 */
package com.belvetia.BloodPressure.ui.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.task.GetMyHealthTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.Report;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.activity.more.MyHealthReportActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyHealthActivity extends BaseActivity implements SessionTask.Callback,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private ImageButton ibBack;
    private PullToRefreshListView lvMyHealth;

    private MyHealthAdapter myAdapter;
    /**
     * Created here and shared with the adapter, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<Report> mList = new ArrayList<Report>();

    private GetMyHealthTask mGetMyHealthTask;

    @Override
    protected int getLayout() {
        return R.layout.activity_my_health;
    }

    @Override
    protected void initViews() {
        super.initViews();

        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);

        lvMyHealth = (PullToRefreshListView) findViewById(R.id.lv_my_health);
        myAdapter = new MyHealthAdapter(this, mList);
        lvMyHealth.setAdapter(myAdapter);
        lvMyHealth.setOnRefreshListener(this);
        lvMyHealth.getRefreshableView().setOnItemClickListener(this);

        // Loads once on open. Later loads come only from pulls.
        getMyHealth();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        if (v == ibBack) {
            finish();
        }
    }

    private void getMyHealth() {
        // A new task is built for every load because an AsyncTask runs once. The RUNNING check
        // drops a pull that arrives while a load is still in flight.
        if (mGetMyHealthTask == null
                || mGetMyHealthTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetMyHealthTask = new GetMyHealthTask(this);
            mGetMyHealthTask.setCallback(this);
            mGetMyHealthTask.setShowProgressDialog(false);
            mGetMyHealthTask.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        super.onItemClick(parent, view, position, id);
        if (parent == lvMyHealth.getRefreshableView()) {
            // Header views count in the position, so they are subtracted first: with one header,
            // position 1 is the first report.
            position = position
                    - lvMyHealth.getRefreshableView().getHeaderViewsCount();
            Intent i = new Intent(this, MyHealthReportActivity.class);
            i.putExtra("health", mList.get(position).getUrl());
            startActivity(i);
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof GetMyHealthTask) {
            lvMyHealth.onRefreshComplete();
            // The old entries are replaced by the fetched ones, so a refresh never adds
            // duplicates.
            mList.clear();
            List<Report> list = ((GetMyHealthTask) task).getMyHealth();
            mList.addAll(list);
            myAdapter.notifyDataSetChanged();
            // The label shows the device-local time of this successful load, e.g. 03/07/2024
            // 14:05:09 in MM/dd/yyyy HH:mm:ss.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                    Locale.getDefault());
            String date = sdf.format(new Date());
            lvMyHealth.setLastUpdatedLabel("上次更新时间：" + date);
            lvMyHealth.onRefreshComplete();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (task instanceof GetMyHealthTask) {
            // The indicator is stopped so the list can be pulled again after a network failure.
            lvMyHealth.onRefreshComplete();
            Toast.makeText(MyHealthActivity.this, "获取失败，请检查网络",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getMyHealth();
    }

    private class MyHealthAdapter extends BaseAdapter {

        private Context mContext;
        List<Report> mListR;

        public MyHealthAdapter(Context context, List<Report> list) {

            this.mContext = context;
            this.mListR = list;
        }

        @Override
        public int getCount() {

            return mListR.size();
        }

        @Override
        public Object getItem(int position) {

            return mListR.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null)
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_health_report, null);
            final Report rep = mListR.get(position);

            ImageView ivHead = (ImageView) convertView
                    .findViewById(R.id.iv_head);
            // For a report with no avatar URL, any pending load on this recycled ImageView is
            // cancelled first, so a slow image from an earlier row can't replace the default head.
            if (TextUtils.isEmpty(rep.getHead_portrait())) {
                ImageLoader.getInstance().cancelDisplayTask(ivHead);
                ivHead.setImageResource(R.drawable.ic_head);
            } else {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                builder.cacheOnDisc(true);
                builder.showStubImage(R.drawable.ic_head);
                // The avatar is drawn with rounded corners of radius 47 pixels. The stub head
                // shows until the image arrives, and the image is cached in memory and on disk.
                builder.displayer(new RoundedBitmapDisplayer(47));
                ImageLoader.getInstance().displayImage(
                        rep.getHead_portrait(), ivHead, builder.build());
            }

            TextView tvName = (TextView) convertView
                    .findViewById(R.id.tv_title);
            tvName.setText(rep.getName());
            TextView tvType = (TextView) convertView
                    .findViewById(R.id.tv_type);
            tvType.setText(rep.getType());
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tvTime.setText(rep.getTime());

            return convertView;
        }
    }
}
