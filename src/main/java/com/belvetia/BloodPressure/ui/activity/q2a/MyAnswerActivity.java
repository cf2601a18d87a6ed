/*
 * Lists the current user's own answers in pages, each row showing the question, the answer, a
 * timestamp and a like count. The list starts from the copy GlobalValueManager returns, and it is
 * fetched again on resume only when it is empty. Pulling reloads page 1 and replaces the list,
 * while clicking the footer loads the next page and appends it. Both paths share one
 * GetMyAnswerTask field, so only one load runs at a time. Tapping a row opens MyAQDetailActivity
 * for that answer's question.
 */
package com.belvetia.BloodPressure.ui.activity.q2a;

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
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.GetMyAnswerTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.MyAnswer;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAnswerActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback{

    private PullToRefreshListView lvMA;

    private MAAdapter adapterMA;

    private ImageButton ibBack;

    private View mListFooter;

    private List<MyAnswer> mList;

    /**
     * Holds the last page requested. It goes back to 1 on a pull, up by one on a footer click, and
     * back down when a later page fails.
     */
    private int mPage;

    private GetMyAnswerTask mGetMyAnswerTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter is given this same reference, so the list is changed in place from then on.
        mList = GlobalValueManager.getInstance(this).getAnswer();           //answers list
        mGetMyAnswerTask = null;
        mPage = 1;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, but fetches only when no answers are held.
        if(mList.isEmpty()){
            lvMA.setRefreshing();
            onRefresh(lvMA);

        }

    }


    @Override
    protected int getLayout() {
        return R.layout.activity_my_answer;
    }

    @Override
    protected void initViews() {
        super.initViews();

        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);

        //LoadMore Element
        mListFooter = LayoutInflater.from(this).inflate(R.layout.listitem_footer, null);
        mListFooter.setOnClickListener(this);

        // A list shorter than 10 items, including an empty one, starts with the footer hidden. For
        // example, 9 cached answers hide it and 10 show it.
        if(mList.isEmpty()||mList.size()<10){
            mListFooter.setVisibility(View.GONE);
        }else{
            mListFooter.setVisibility(View.VISIBLE);
        }

        adapterMA = new MAAdapter(this, mList);
        lvMA = (PullToRefreshListView) findViewById(R.id.lv_my_answer);
        // The footer is added before setAdapter, which older ListView versions require.
        lvMA.getRefreshableView().addFooterView(mListFooter);

        lvMA.setLastUpdatedLabel(GlobalValueManager.getInstance(this).getLastUpdate(this,
                "key_q2a_last_update"));

        lvMA.setAdapter(adapterMA);
        lvMA.setOnRefreshListener(this);
        lvMA.getRefreshableView().setOnItemClickListener(this);       //Set Listener
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v == ibBack){
            this.finish();
        }else if(v == mListFooter){
            getMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        if(parent == lvMA.getRefreshableView()){

            // The reported position also counts header views, so those are subtracted to index
            // mList. For example, with one header, position 1 maps to index 0.
            int index = position - lvMA.getRefreshableView().getHeaderViewsCount();

            Intent intent = new Intent(this, MyAQDetailActivity.class);

            // Uses the extra key that MyAQDetailActivity reads its question id from.
            intent.putExtra("questionId", mList.get(index).getQuestion_id());


            startActivity(intent);
        }
    }



    /* PullToRefreshListener override */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1 so the success handler clears the list. No progress dialog is shown,
        // because the pull indicator is already visible.
        if(mGetMyAnswerTask == null || mGetMyAnswerTask.getStatus()!= AsyncTask.Status.RUNNING){

            mPage = 1;
            mGetMyAnswerTask = new GetMyAnswerTask(this);
            mGetMyAnswerTask.setCallback(this);
            mGetMyAnswerTask.setPage(mPage);
            mGetMyAnswerTask.setShowProgressDialog(false);
            mGetMyAnswerTask.execute();

        }
    }

    private void getMore(){
        if(mGetMyAnswerTask == null || mGetMyAnswerTask.getStatus()!= AsyncTask.Status.RUNNING){
            // The page is advanced before the request is sent. onFail steps it back if the load
            // fails.
            mPage ++;
            mGetMyAnswerTask = new GetMyAnswerTask(this);
            mGetMyAnswerTask.setCallback(this);
            mGetMyAnswerTask.setPage(mPage);
            mGetMyAnswerTask.execute();
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        if(task instanceof GetMyAnswerTask){
            lvMA.onRefreshComplete();

            List<MyAnswer> list = mGetMyAnswerTask.getAnswerList();
            // Page 1 clears the old list before appending, so a pull replaces it. Later pages are
            // appended to it.
            if(mPage ==1){                                      //refresh first
                mList.clear();
                adapterMA.notifyDataSetChanged();
            }
            // An empty page hides the footer as the end of the data. In that case the label, the
            // saved time and the setAnswer call are all skipped.
            if(!list.isEmpty()){
                mListFooter.setVisibility(View.VISIBLE);
                for(MyAnswer m : list){
                    mList.add(m);
                }
                adapterMA.notifyDataSetChanged();

                String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
                lvMA.setLastUpdatedLabel("上次更新时间：" + time);
                lvMA.onRefreshComplete();

                GlobalValueManager.getInstance(this).setLastUpdate(this, "key_q2a_last_update", time);
                GlobalValueManager.getInstance(this).setAnswer(this);
            }else{
                mListFooter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if(task instanceof GetMyAnswerTask){
            lvMA.onRefreshComplete();
            // Rolls back a failed next-page load so the following footer click asks for the same
            // page again. For example, if page 3 fails, mPage returns to 2 and the next click
            // requests page 3. Page 1 is never decremented.
            if(mPage > 1){
                mPage --;
            }
        }
    }

    private class MAAdapter extends BaseAdapter{

        private Context mContext;
        private List<MyAnswer> mList;

        public MAAdapter(Context context, List<MyAnswer> list){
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_my_answer, null);
            }

            MyAnswer answer = mList.get(position);

            TextView tvQuestion = (TextView) convertView.findViewById(R.id.tv_question);
            TextView tvAnswer = (TextView) convertView.findViewById(R.id.tv_answer);

            tvQuestion.setText(answer.getQuestion());
            tvAnswer.setText(answer.answer);


            // Casting to long before multiplying by 1000 avoids int overflow. For example,
            // 1,500,000,000 × 1000 is far beyond the int range.
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            // time is in seconds
            tvTime.setText(getDateToString((long)answer.getTime()*1000));

            TextView tvLike = (TextView) convertView.findViewById(R.id.tv_like);
            tvLike.setText(""+answer.getZan());

            return convertView;
        }
    }

    /**
     * Formats with the default locale and time zone as year-month-day and 24-hour time. For
     * example, 0 ms gives the epoch start in local time.
     */
    public static String getDateToString(long milSecond){
        Date d = new Date(milSecond);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }

}
