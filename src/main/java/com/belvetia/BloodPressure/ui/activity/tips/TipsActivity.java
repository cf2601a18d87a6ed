/*
 * Shows a paged, pull-to-refresh list of tips fetched by GetTipsListTask, starting from the list
 * GlobalValueManager holds. Pulling the list loads page 1 and replaces the list, while tapping the
 * footer loads the next page and appends to it. Both paths share mPage, mLastPage and one task
 * slot, so only one list request runs at a time. onSuccess and onFail finish each round: they
 * update the list, footer and last-update label, or roll the page back. Tapping a row opens
 * TipsDetailActivity with that Tips object.
 */
package com.belvetia.BloodPressure.ui.activity.tips;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.GetTipsListTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.Tips;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TipsActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback {

    private ImageButton ibMenu;

    private PullToRefreshListView lvTips;
    private View mListFooter;
    private TipsAdapter adapterTips;

    private GetTipsListTask mGetTipsListTask;
    /**
     * Page of the request in flight or last loaded; when it is 1, a successful result rebuilds the
     * list from scratch.
     */
    private int mPage;
    /**
     * Page to go back to if a request fails, saved just before mPage changes.
     */
    private int mLastPage;
    /**
     * The adapter displays this same list object, so adding to or clearing it and then calling
     * notifyDataSetChanged is how the screen updates.
     */
    private List<Tips> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty task slot lets the first refresh or load-more start.
        mGetTipsListTask = null;
        mPage = 1;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches automatically only when nothing is held yet; mList and lvTips must already be
        // set up by initViews.
        if (mList.isEmpty()) {
            // Shows the refresh header while page 1 loads; if onRefresh is called twice, the
            // running-task check drops the second call.
            lvTips.setRefreshing();
            onRefresh(lvTips);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tips;
    }

    protected void initViews() {
        super.initViews();

        // Seeds the screen with the list from GlobalValueManager; onResume fetches only when it is
        // empty.
        mList = GlobalValueManager.getInstance(this).getTipsList();

        ibMenu = (ImageButton) findViewById(R.id.ib_menu);
        ibMenu.setOnClickListener(this);

        mListFooter = LayoutInflater.from(this).inflate(
                R.layout.listitem_footer, null);
        mListFooter.setOnClickListener(this);


        // The footer requests the next page, so it is shown only with at least 10 tips, e.g. 7
        // held tips hide it.
        if (!mList.isEmpty() && mList.size()>=10) {
            mListFooter.setVisibility(View.VISIBLE);
        } else {
            mListFooter.setVisibility(View.GONE);
        }

        adapterTips = new TipsAdapter(this, mList);

        lvTips = (PullToRefreshListView) findViewById(R.id.lv_tips);
        // The footer is added to the inner ListView before setAdapter so that it is included in
        // the adapter the list wraps.
        lvTips.getRefreshableView().addFooterView(mListFooter);
        // Shows the time stored under the same key that onSuccess writes.
        lvTips.setLastUpdatedLabel(GlobalValueManager.getInstance(this)
                .getLastUpdate(this, "key_tips_last_update"));
        lvTips.setAdapter(adapterTips);
        lvTips.setOnRefreshListener(this);
        // Item clicks come from the inner ListView, whose positions count header rows; onItemClick
        // corrects for that.
        lvTips.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ibMenu) {
            finish();
        } else if (v == mListFooter) {
            getMore();
        }

    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        super.onItemClick(parent, view, position, id);
        if (parent == lvTips.getRefreshableView()) {
            // With one refresh header row, position 1 maps to mList index 0.
            int i = position - lvTips.getRefreshableView().getHeaderViewsCount();
            Intent intent = new Intent(TipsActivity.this,
                    TipsDetailActivity.class);
            // Sends the Tips object itself and marks it as not collected, so the detail screen
            // offers to collect it.
            intent.putExtra("tips", mList.get(i));
            intent.putExtra("collect", "no");
            startActivity(intent);

        }
    }

    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull made while a list task is running is ignored; that task's callback still ends the
        // refresh animation.
        if (mGetTipsListTask == null
                || mGetTipsListTask.getStatus() != AsyncTask.Status.RUNNING) {
            // If refreshing from page 3, mLastPage becomes 3 and mPage 1, so a failure restores
            // page 3.
            mLastPage = mPage;
            mPage = 1;

            mGetTipsListTask = new GetTipsListTask(this);
            mGetTipsListTask.setCallback(this);
            mGetTipsListTask.setPage(mPage);
            // The pull header already shows progress; getMore leaves the task's default dialog
            // setting.
            mGetTipsListTask.setShowProgressDialog(false);
            mGetTipsListTask.execute();
        }

    }

    private void getMore() {
        if (mGetTipsListTask == null
                || mGetTipsListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLastPage = mPage;
            // E.g. page 2 becomes 3, and goes back to 2 through mLastPage if the request fails.
            mPage++;

            mGetTipsListTask = new GetTipsListTask(this);
            mGetTipsListTask.setCallback(this);
            mGetTipsListTask.setPage(mPage);
            mGetTipsListTask.execute();
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof GetTipsListTask) {
            // Ends the spinner for refresh and load-more results alike.
            lvTips.onRefreshComplete();
            
            List<Tips> list = mGetTipsListTask.getTipsList();

            // A page-1 result replaces the list; later pages append to it.
            if (mPage == 1) {
                mList.clear();
            }

            // An empty page means there is nothing more, so the footer is hidden; an empty page 1
            // also leaves the list cleared.
            if (!list.isEmpty()) {
                mListFooter.setVisibility(View.VISIBLE);
                for (Tips tips : list) {
                    mList.add(tips);
                }
                adapterTips.notifyDataSetChanged();
                // The MM/dd/yyyy HH:mm:ss time is both shown in the label and stored under the key
                // that initViews reads.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "MM/dd/yyyy HH:mm:ss", Locale.getDefault());
                String time = sdf.format(new Date());
                lvTips.setLastUpdatedLabel("上次更新时间：" + time);
                GlobalValueManager.getInstance(this).setLastUpdate(this,
                        "key_tips_last_update", time);
                GlobalValueManager.getInstance(this).setTipsList(this);

            } else {
                mListFooter.setVisibility(View.GONE);
                adapterTips.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception error) {
        if (task instanceof GetTipsListTask) {
            // Only the page number is restored; the list stays as it was, so the next load-more
            // asks for the failed page again.
            mPage = mLastPage;
            lvTips.onRefreshComplete();
        }
    }

    /**
     * Keeps a reference to the activity's list, so it reflects every change once
     * notifyDataSetChanged is called.
     */
    private class TipsAdapter extends BaseAdapter {
        private Context mContext;
        private List<Tips> mList;

        public TipsAdapter(Context context, List<Tips> list) {
            mContext = context;
            mList = list;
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a row is inflated only when none is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_tips, null);
            }

            Tips tips = mList.get(position);

            TextView tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            tvTitle.setText(tips.getTitle());

            TextView tvContent = (TextView) convertView
                    .findViewById(R.id.tv_content);
            tvContent.setText(tips.getSummary());

            ImageView ivContent = (ImageView) convertView
                    .findViewById(R.id.iv_content);
            // Small images are cached in memory and on disk, with a loading placeholder shown
            // until they arrive; the options are rebuilt for every row.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showStubImage(R.drawable.bkg_image_loading);

            ImageLoader.getInstance().displayImage(tips.getImage_small(),
                    ivContent, builder.build());

            return convertView;
        }
    }
}
