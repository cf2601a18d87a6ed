/*
 * Lists the user's past consultations, one row per chat with a doctor, in a pull-to-refresh list
 * with a tappable "more" footer. The list starts from a cached copy held by GlobalValueManager.
 * GetChatListInfoTask then replaces or extends it and reports back through onSuccess or onFail.
 * mPage records which page the latest request asked for. A refresh runs on every resume, and
 * tapping a row opens DoctorPatientActivity for that chat's doctor.
 */
package com.belvetia.BloodPressure.ui.activity.doctor;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.GetChatListInfoTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.ChatListInfo;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.util.AESUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAskHistoryActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback {

    private PullToRefreshListView lvHistory;
    private ImageButton ibMenu;

    private HistoryAdapter adapterHistory;
    private List<ChatListInfo> mList;

    private GetChatListInfoTask mGetChatListInfoTask;
    /**
     * 1-based page of the most recent request: a refresh resets it to 1, getMore adds 1, and a
     * failed getMore takes that 1 back.
     */
    private int mPage;
    private View mListFooter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGetChatListInfoTask = null;
        mPage = 1;
    }

    @Override
    public void onResume() {
        // lvHistory is assigned in initViews, which must already have run or this call has no list
        // to refresh.
        super.onResume();
        // 从后台获取最新数据
        lvHistory.setRefreshing();
        onRefresh(lvHistory);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_ask_history;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mList = GlobalValueManager.getInstance(this).getmyChatListInfo();
        ibMenu = (ImageButton) findViewById(R.id.ib_back);
        ibMenu.setOnClickListener(this);
        mListFooter = LayoutInflater.from(this).inflate(R.layout.listitem_footer, null);
        mListFooter.setOnClickListener(this);
        // The footer starts visible only when the cached list holds 10 or more rows, so 9 cached
        // rows start with it hidden. After that, onSuccess decides its visibility.
        if (!mList.isEmpty() && mList.size() >= 10) {
            mListFooter.setVisibility(View.VISIBLE);
        } else {
            mListFooter.setVisibility(View.GONE);
        }
        // The adapter keeps the same list object as mList, so the clear and add calls in onSuccess
        // change what it shows once notifyDataSetChanged is called.
        adapterHistory = new HistoryAdapter(this, mList);
        lvHistory = (PullToRefreshListView) findViewById(R.id.lv_my_ask_history);
        // The footer is added before setAdapter, which older ListView versions require for footer
        // views.
        lvHistory.getRefreshableView().addFooterView(mListFooter);
        lvHistory.setLastUpdatedLabel(GlobalValueManager.getInstance(this).getLastUpdate(this, "key_history_last_update"));
        lvHistory.setAdapter(adapterHistory);
        lvHistory.setOnRefreshListener(this);
        lvHistory.getRefreshableView().setOnItemClickListener(this);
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

    private class HistoryAdapter extends BaseAdapter {

        private Context mContext;
        private List<ChatListInfo> mList;

        public HistoryAdapter(Context context, List<ChatListInfo> list) {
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
            // Every row reports id 0; onItemClick resolves rows by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_ask_history, null);
            }
            ChatListInfo ChatList = mList.get(position);

            // 头像
            ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            // An empty portrait path shows the default head and cancels any pending load for this
            // possibly recycled view, so an image requested for an earlier row cannot land here.
            if (TextUtils.isEmpty(ChatList.getDinfo().getHead_portrait())) {
                ImageLoader.getInstance().cancelDisplayTask(ivHead);
                ivHead.setImageResource(R.drawable.ic_head);
            } else {

                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                builder.cacheOnDisc(true);
                builder.showStubImage(R.drawable.ic_head);
                builder.displayer(new RoundedBitmapDisplayer(47));
                ImageLoader.getInstance().displayImage(
                        ChatList.getDinfo().getHead_portrait(), ivHead, builder.build());
            }

            // 医生职称
            TextView tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_doctor_title);
            tvTitle.setText(ChatList.getDinfo().getDoctor_title());
            // 医生姓名
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(ChatList.getDinfo().getName());
            // 时间
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            // The cast to long happens before the multiply by 1000, so the product is computed in
            // long and cannot overflow int.
            tvTime.setText("更新于:"
                    + AESUtil.getDateToString((long) ChatList.getLast_time() * 1000));
            // 最后一段消息的内容
            TextView tvQuestion = (TextView) convertView
                    .findViewById(R.id.tv_question);
            tvQuestion.setText(ChatList.getContent());
            // 消息条数
            TextView tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            tvNumber.setText(new StringBuilder(String.valueOf(ChatList
                    .getMessage_num())).toString());

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
        if (parent == lvHistory.getRefreshableView()) {// ListView的点击事件
            // Positions count the inner ListView's header rows, so with one header a tap on
            // position 1 maps to mList index 0.
            int index = position - lvHistory.getRefreshableView().getHeaderViewsCount();
            Intent intent = new Intent(this, DoctorPatientActivity.class);
            intent.putExtra("doctor", mList.get(index).getDinfo());
            intent.putExtra("activity", "MyAskHistoryActivity");
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // While a load is running, a new refresh is ignored rather than queued.
        if (mGetChatListInfoTask != null
                && mGetChatListInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        mPage = 1;
        mGetChatListInfoTask = new GetChatListInfoTask(this);
        mGetChatListInfoTask.setCallback(this);
        mGetChatListInfoTask.setPage(mPage);
        // Pull-to-refresh shows its own indicator, so the progress dialog is turned off here;
        // getMore leaves the task's default setting.
        mGetChatListInfoTask.setShowProgressDialog(false);
        mGetChatListInfoTask.execute();
    }


    private void getMore() {
        if (mGetChatListInfoTask != null
                && mGetChatListInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // mPage is raised before the request so the task asks for the next page; onFail lowers it
        // again if the request fails.
        mPage += 1;
        mGetChatListInfoTask = new GetChatListInfoTask(this);
        mGetChatListInfoTask.setCallback(this);
        mGetChatListInfoTask.setPage(mPage);
        mGetChatListInfoTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof GetChatListInfoTask) {
            lvHistory.onRefreshComplete();
            List<ChatListInfo> list = mGetChatListInfoTask.getChatListInfo();
            // Page 1 replaces the list contents, while later pages are appended to it.
            if (mPage == 1) {
                mList.clear();
            }
            // A non-empty page shows the footer, appends the rows, and stamps and stores the time.
            // An empty page only hides the footer and refreshes the view.
            if (!list.isEmpty()) {
                mListFooter.setVisibility(View.VISIBLE);
                for (ChatListInfo i : list) {
                    mList.add(i);
                }
                adapterHistory.notifyDataSetChanged();

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                        Locale.getDefault());
                // The same formatted time is shown as the label and stored under
                // key_history_last_update, which initViews reads back on the next launch.
                String time = sdf.format(new Date());
                lvHistory.setLastUpdatedLabel("上次更新时间：" + time);
                lvHistory.onRefreshComplete();
                GlobalValueManager.getInstance(this).setLastUpdate(this, "key_history_last_update", time);
                GlobalValueManager.getInstance(this).setmyChatListInfo(this);
            } else {
                mListFooter.setVisibility(View.GONE);
                // 第一页为空时列表已被清空，需通知适配器
                adapterHistory.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (task instanceof GetChatListInfoTask) {
            lvHistory.onRefreshComplete();
            // Only a getMore failure is undone. If page 3 fails, mPage goes back to 2, so the next
            // tap asks for 3 again. A failed refresh stays at page 1.
            if (mPage > 1) {
                mPage -= 1;
            }
        }
    }
}
