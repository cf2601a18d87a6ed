/*
 * Shows a three-row summary of the user's question-and-answer activity: question count, answer
 * count and acceptance rate. Each row's text lives in a map under the keys name0 to name2. The
 * adapter reads that same map, so the task callback only rewrites entries and notifies the
 * adapter. The counts are fetched by a background task started on every resume and on each
 * pull-to-refresh, and its success or failure callback ends the refresh animation. Tapping the
 * first two rows opens the question list or the answer list.
 */
package com.belvetia.BloodPressure.ui.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.task.GetMyQANumTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.MyQANum;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.activity.q2a.MyAnswerActivity;
import com.belvetia.BloodPressure.ui.activity.q2a.MyQuestionActivity;

import java.util.HashMap;
import java.util.Map;

public class MyQaActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback {
    private ImageButton ibBack;
    private PullToRefreshListView lvMyQa;
    /**
     * Row texts are keyed "name" plus the row index. The adapter holds this same map, so the row
     * count is the map size (3), and an update needs only notifyDataSetChanged.
     */
    private Map<String, String> mMap = new HashMap<String, String>();
    private MyQaAdapter myAdapter;
    private GetMyQANumTask mGetMyQANumTask;
    private MyQANum mMyQANum;

    @Override
    protected int getLayout() {
        return R.layout.activity_my_qa;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);

        lvMyQa = (PullToRefreshListView) findViewById(R.id.lv_my_qa);

        // These placeholders show until the first fetch returns. Each text starts with a
        // four-character label that getView splits off.
        mMap.put("name0", "我的提问0");
        mMap.put("name1", "我的回答0");
        mMap.put("name2", "采纳率 0%");

        myAdapter = new MyQaAdapter(this, mMap);
        lvMyQa.setAdapter(myAdapter);
        lvMyQa.setOnRefreshListener(this);
        lvMyQa.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ibBack) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getMyQANum();
    }

    private void getMyQANum() {
        // A second fetch is not started while one is still running, since onResume and a pull can
        // ask at the same time. A new task is built each time because an AsyncTask instance
        // executes only once.
        if (mGetMyQANumTask == null || mGetMyQANumTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetMyQANumTask = new GetMyQANumTask(this);
            mGetMyQANumTask.setCallback(this);
            mGetMyQANumTask.setShowProgressDialog(false);
            mGetMyQANumTask.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        if (parent == lvMyQa.getRefreshableView()) {
            // Subtracting the header rows turns the list position into a row index. Index 2, the
            // acceptance-rate row, opens nothing.
            int i = position - lvMyQa.getRefreshableView().getHeaderViewsCount();
            if (i == 0) {
                Intent intent = new Intent(this, MyQuestionActivity.class);
                startActivity(intent);
            }
            if (1 == i) {
                Intent intent = new Intent(this, MyAnswerActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getMyQANum();
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof GetMyQANumTask) {
            mMyQANum = ((GetMyQANumTask) task).getMyQANum();
            mMap.put("name0", "我的提问" + mMyQANum.getQuestion_num());
            mMap.put("name1", "我的回答" + mMyQANum.getAnswer_num());
            // Checking for zero answers avoids a division by zero. The integer math truncates: 3
            // accepted of 7 answers gives 300 / 7 = 42, shown as 采纳率 42%.
            if (mMyQANum.getAnswer_num() > 0){
                mMap.put("name2", "采纳率 " + mMyQANum.getAccepted_num() * 100 / mMyQANum.getAnswer_num() + "%");
            } else {
                mMap.put("name2", "采纳率 0%");
            }

            myAdapter.notifyDataSetChanged();
            // This ends the pull-to-refresh animation whether the fetch came from a pull or from
            // onResume.
            lvMyQa.onRefreshComplete();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (task instanceof GetMyQANumTask) {
            // On failure the rows keep their previous texts, and only the refresh animation is
            // stopped.
            lvMyQa.onRefreshComplete();
        }
    }

    private class MyQaAdapter extends BaseAdapter {

        private Context mContext;
        private Map<String, String> mMap;

        public MyQaAdapter(Context context, Map<String, String> map) {
            mContext = context;
            mMap = map;
        }

        @Override
        public int getCount() {
            return mMap.size();
        }

        @Override
        public Object getItem(int position) {
            return mMap.get("name" + position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // The item layout is inflated only when no recycled view is passed in. A recycled
                // view just gets new texts.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_member, null);
            }

            String s = mMap.get("name" + position);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_member_name);
            Button btnDelete = (Button)convertView.findViewById(R.id.btn_members_delete);
            // The first four characters form the label and the rest is the value. For example,
            // 我的回答12 gives the label 我的回答 and the button text 12. In the rate row, 采纳率 and its
            // trailing space fill the four characters.
            tvName.setText(s.substring(0, 4).toString());
            btnDelete.setText(s.substring(4).toString());

            return convertView;
        }
    }
}
