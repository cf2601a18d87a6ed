/*
 * Shows hot community questions (type "4", 10 per page) in a pull-to-refresh XListView, seeded
 * from the question list held by GlobalValueManager. initViews builds the adapter over that list
 * at once and fetches page 1, unless the list already has questions and setRefresh was called
 * beforehand. Refresh and load-more share the page counter that onSuccess uses to choose between
 * replacing and appending. Tapping a question opens its details; when the screen resumes, onResume
 * reads praise and comment flags from GlobalValueManager, updates the tapped row and clears the
 * flags.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.CommunityDetailsActivity;
import com.belvetia.butler.bloodpressure.adapter.CommunityNewLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetCommunityQuestionTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

public class HotTopicFragment extends BaseFragment implements SessionTask.Callback, XListView.IXListViewListener {
    /**
     * Request code passed to startActivityForResult when a question is opened.
     */
    public static int REQUEST_QUESTION_DETAILS = 1002;
    private Context mContext;
    private XListView communityLv;
    private CommunityNewLvAdapter communityLvAdapter = null;
    /**
     * Page of the latest question request; a value of 1 makes the result replace mList.
     */
    private int page = 1;
    private GetCommunityQuestionTask getQuestionTask;

    private List<Question> mList;
    /**
     * Position of the tapped row, counted with the list header, so 0 means no pending tap and row
     * n maps to mList index n - 1.
     */
    private int clickPosition = 0;

    /**
     * Cleared by setRefresh to skip one automatic refresh; initViews sets it back to true after
     * checking it, so the skip applies only to the next view creation.
     */
    private boolean needRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        View view = inflater.inflate(R.layout.hot_topic_fragment_layout, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        communityLv = (XListView) view.findViewById(R.id.community_hot_lv);
        communityLv.setXListViewListener(this);
        communityLv.setPullLoadEnable(true);
        communityLv.setPullRefreshEnable(true);
        mList = GlobalValueManager.getInstance(mContext).getHotQuestion();
        communityLvAdapter = new CommunityNewLvAdapter(mContext, mList);
        communityLv.setAdapter(communityLvAdapter);
        communityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // NOTE: included the header
                clickPosition = position;

                Question question = (Question) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, CommunityDetailsActivity.class);
                intent.putExtra("question", question);
                startActivityForResult(intent, REQUEST_QUESTION_DETAILS);
            }
        });
        // Fetches page 1 when nothing is cached, or when setRefresh was not called since the last
        // view creation.
        if (mList.isEmpty() || needRefresh) {
            onRefresh();
        }
        needRefresh = true;

    }

    /**
     * Takes effect only if called before the view is created, and is ignored when the cached list
     * is empty.
     */
    public void setRefresh() {
        needRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only after a row was tapped; resetting clickPosition to 0 at the end keeps later
        // resumes from applying the same flags again.
        if (clickPosition > 0) {
            boolean isPraised = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_new_community_praise_count");
            // A praise only triggers a redraw here; this code does not change the row's data.
            if (isPraised) {
                Question question = mList.get(clickPosition - 1);
                if (communityLvAdapter != null) {
                    communityLvAdapter.notifyDataSetChanged();
                }
                GlobalValueManager.getInstance(mContext).setBoolean(mContext, "key_new_community_praise_count", false);
            }
            boolean isCommented = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_new_community_comment_count");
            if (isCommented) {
                // Tapping position 3 reads mList index 2, since position 0 is the header.
                Question question = mList.get(clickPosition - 1);
                // The comment count is stored as a string, so it is parsed, increased and written
                // back; for example "4" becomes "5". A value that is not a whole number makes
                // parseInt throw.
                question.setCount(Integer.parseInt(question.getCount()) + 1 + "");
                if (communityLvAdapter != null) {
                    communityLvAdapter.notifyDataSetChanged();
                }
                // Each flag is cleared once handled, so the next tapped question starts from
                // false.
                GlobalValueManager.getInstance(mContext).setBoolean(mContext, "key_new_community_comment_count", false);
            }
            clickPosition = 0;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1 whatever page was reached.
        page = 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "4");
        map.put("page", page + "");
        getQuestionTask = new GetCommunityQuestionTask(mContext, "getQuestion", map);
        getQuestionTask.setCallback(this);
        getQuestionTask.setShowProgressDialog(false);
        getQuestionTask.setCountPerPage(10);
        getQuestionTask.execute();
    }

    @Override
    public void onLoadMore() {
        page++;
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "4");
        map.put("page", page + "");
        getQuestionTask = new GetCommunityQuestionTask(mContext, "getQuestion", map);
        getQuestionTask.setCallback(this);
        getQuestionTask.setShowProgressDialog(false);
        getQuestionTask.setCountPerPage(10);
        getQuestionTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        communityLv.stopLoadMore();
        communityLv.stopRefresh();
        // Every finished question task is handled here, not only the latest one, and the result is
        // placed according to the current page value.
        if (task instanceof GetCommunityQuestionTask) {
            List<Question> list = ((GetCommunityQuestionTask) task).getQuestions();
            if (page == 1) {
                //刷新，第一页
                if (list != null) {
                    mList.clear();
                    mList.addAll(list);
                    GlobalValueManager.getInstance(mContext).setHotQuestion(mContext);
                    if (communityLvAdapter == null) {
                        communityLvAdapter = new CommunityNewLvAdapter(mContext, mList);
                        communityLv.setAdapter(communityLvAdapter);
                    } else {
                        communityLvAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Appending relies on the adapter built in initViews.
                if (list != null) {
                    mList.addAll(list);
                    communityLvAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        communityLv.stopLoadMore();
        communityLv.stopRefresh();
        // Failures are silent; only pages above 1 are rolled back, so the next pull asks for the
        // same page again.
        if (page > 1) {
            page--;
        }
    }
}
