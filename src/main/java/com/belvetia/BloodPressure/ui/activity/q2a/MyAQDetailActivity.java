/*
 * Shows one question and the answers to it, with a like button on each answer. onCreate reads the
 * question id from the "questionId" extra and starts GetQuestionByIdTask before anything else.
 * When that task succeeds, the question is stored and the list is built with the question as its
 * header. A refresh is then started that loads answer page 1 into mList, the list the adapter also
 * reads. If the question fails to load, the activity closes. mQuestion must be set before
 * setListView and getAnswers run, because both read it.
 */
package com.belvetia.BloodPressure.ui.activity.q2a;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.task.GetAnswerTask;
import com.belvetia.BloodPressure.task.GetQuestionByIdTask;
import com.belvetia.BloodPressure.task.LikeAnswerTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.Answer;
import com.belvetia.BloodPressure.thrift.Question;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAQDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback{

    /**
     * Falls back to 0 when the intent carries no "questionId" extra, and that id is still sent to
     * the server.
     */
    private int mQId;       //Question Id

    /**
     * Stays null until GetQuestionByIdTask succeeds, and getQuestionView and getAnswers both
     * dereference it.
     */
    private Question mQuestion;

    /**
     * The adapter is given this same list instance, so it is only ever changed in place and each
     * change must be followed by notifyDataSetChanged.
     */
    private List<Answer> mList; //Answer list of specific question

    //Task loading the question
    private GetQuestionByIdTask mGetQuestionByIdTask;

    private ImageButton ibBack; //Back Button;

    /**
     * Both the adapter and lvAnswer stay null until setListView runs from the question task's
     * success callback.
     */
    private AnswerAdapter adapterAnswer;

    //Task loading the answers
    private GetAnswerTask mGetAnswerTask;

    private PullToRefreshListView lvAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mQId = getIntent().getIntExtra("questionId", 0);        //Question Id;

        mList = new ArrayList<Answer>();                        //Answer list;

        mGetAnswerTask = null;

        // Starts the question fetch before super.onCreate. Its result only arrives later through
        // onSuccess or onFail.
        getQuestion();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {

        return R.layout.activity_qa_my_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();

        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
    }

    /**
     * Runs once, after the question has loaded. Running it again would add a second question
     * header to the same list.
     */
    public void setListView(){
        adapterAnswer = new AnswerAdapter(this, mList); //ListView Adapter

        lvAnswer = (PullToRefreshListView) findViewById(R.id.lv_answer);
        // The header is added before setAdapter, which older ListView versions require. It is
        // built from the question that has just loaded.
        lvAnswer.getRefreshableView().addHeaderView(getQuestionView());

        // Shows the time saved under the same key by the last successful answer load, so the label
        // survives between visits.
        lvAnswer.setLastUpdatedLabel(GlobalValueManager.getInstance(this)
                .getLastUpdate(this, "key_q2a_detail_last_update"));

        lvAnswer.setAdapter(adapterAnswer);
        lvAnswer.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        /**
         * Override the BaseActivity OnClick Method
         */
        super.onClick(v);

        if(v == ibBack){
            this.finish();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull always reloads answer page 1 in full. There is no paging on this screen.
        getAnswers();
    }

    /**
     * Inflated with a null parent and attached later as a list header. The avatar falls back to
     * the default drawable when the portrait URL is null or empty. Otherwise Universal Image
     * Loader shows that drawable as a stub while the image loads, and caches the result in memory
     * and on disc.
     */
    private View getQuestionView(){
        View vQuestion = LayoutInflater.from(this).inflate(R.layout.listitem_question, null);

        ImageView ivHead = (ImageView) vQuestion.findViewById(R.id.iv_head);
        TextView tvTitle = (TextView) vQuestion.findViewById(R.id.tv_title);
        TextView tvTime = (TextView) vQuestion.findViewById(R.id.tv_time);
        TextView tvContent = (TextView) vQuestion.findViewById(R.id.tv_content);

        if(TextUtils.isEmpty(mQuestion.getHead_portrait())){
            ivHead.setImageResource(R.drawable.ic_head);
        }else{
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showStubImage(R.drawable.ic_head);
            builder.displayer(new RoundedBitmapDisplayer((int)(47)));
            ImageLoader.getInstance().displayImage(mQuestion.getHead_portrait(), ivHead, builder.build());
        }
        tvTitle.setText(mQuestion.getPet_name());
        tvTime.setText(mQuestion.getTime_s());
        tvContent.setText(mQuestion.getQuestion());

        return vQuestion;
    }

    /**
     * Get the Answer to a Question from the Server
     */
    private void getAnswers(){

        // An AsyncTask can execute only once, so each load builds a new task. A request made while
        // one is still running is ignored, not queued. The page is fixed at 1, so the result
        // replaces the list instead of extending it.
        if(mGetAnswerTask == null || mGetAnswerTask.getStatus()!= AsyncTask.Status.RUNNING){
            mGetAnswerTask = new GetAnswerTask(this, mQuestion.getId());
            mGetAnswerTask.setCallback(this);
            mGetAnswerTask.setPage(1);
            mGetAnswerTask.setShowProgressDialog(false);
            mGetAnswerTask.execute();
        }
    }

    /**
     * Get the specific question using the task
     */
    private void getQuestion(){
        // Uses the same guard as getAnswers. Unlike the answer load, it shows a progress dialog,
        // because no pull indicator exists yet.
        if(mGetQuestionByIdTask == null || mGetQuestionByIdTask.getStatus() != AsyncTask.Status.RUNNING){
            mGetQuestionByIdTask = new GetQuestionByIdTask(this, mQId);
            mGetQuestionByIdTask.setCallback(this);
            mGetQuestionByIdTask.setShowProgressDialog(true);
            mGetQuestionByIdTask.execute();
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        // The activity is the callback for both tasks, so the branch is chosen by the task's type.
        if(task instanceof GetAnswerTask){
            lvAnswer.onRefreshComplete();

            List<Answer> list = mGetAnswerTask.getAnswerList();


            // Copies the results into the existing list rather than reassigning mList, because
            // AnswerAdapter holds a reference to this instance.
            mList.clear();
            for(Answer a: list){
                mList.add(a);
            }
            adapterAnswer.notifyDataSetChanged();

            // The formatted time is shown in the pull label and saved under the key that
            // setListView reads back on the next visit.
            String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
            lvAnswer.setLastUpdatedLabel("上次更新时间" + time);
            lvAnswer.onRefreshComplete();

            GlobalValueManager.getInstance(this).setLastUpdate(this, "key_q2a_detail_last_update", time);
        }else if(task instanceof GetQuestionByIdTask){
            // The order matters here. mQuestion is set first, then setListView builds the header
            // from it, and getAnswers reads its id.
            mQuestion = mGetQuestionByIdTask.getQuestion();

            setListView();
            lvAnswer.setRefreshing();
            getAnswers();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // When an answer load fails, only the pull indicator is stopped, and the answers already
        // shown stay in place.
        if(task instanceof GetAnswerTask){
            lvAnswer.onRefreshComplete();
        }else if(task instanceof GetQuestionByIdTask){
            // Without the question there is nothing to show, so report the error and close.
            if(e != null && !TextUtils.isEmpty(e.getMessage())){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    /**
     * Adapter for answer Listview
     */
    private class AnswerAdapter extends BaseAdapter{

        private Context mContext;
        private List<Answer> mList;
        /**
         * One task is shared by every row's LikeListener, so only one like request can be in
         * flight across the whole list.
         */
        private  LikeAnswerTask mLikeAnswerTask;

        public AnswerAdapter(Context context, List<Answer> list){
            mContext = context;
            mList = list;

            mLikeAnswerTask = null;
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
            // Recycled row views are reused. Every field, including the accept badge visibility in
            // both branches, is set on each call so a reused row never keeps another answer's
            // values.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_answer_detail, null);
            }

            Answer answer = mList.get(position);

            ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            if(TextUtils.isEmpty(answer.getHead_portrait())){
                ivHead.setImageResource(R.drawable.ic_head);
            }else{
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                builder.cacheOnDisc(true);
                builder.showStubImage(R.drawable.ic_head);
                builder.displayer(new RoundedBitmapDisplayer((int)(47)));
                ImageLoader.getInstance().displayImage(answer.getHead_portrait(), ivHead, builder.build());
            }

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);

            ImageView ivAccept = (ImageView) convertView.findViewById(R.id.iv_accept);
            // An accepted value of 0 hides the badge, and any other value shows it.
            if(answer.getAccepted() == 0){
                ivAccept.setVisibility(View.GONE);
            }else{
                ivAccept.setVisibility(View.VISIBLE);
            }

            tvTitle.setText(answer.getPet_name());
            tvContent.setText(answer.getAnswer());

            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tvTime.setText(answer.getTime_s());


            TextView tvLike = (TextView) convertView.findViewById(R.id.tv_like);
            // The count is turned into a String first, because setText with a bare int would be
            // treated as a resource id.
            tvLike.setText(""+ answer.getZan());
            // A new listener is attached on every bind, capturing this row's answer id so that a
            // recycled view likes the right answer.
            tvLike.setOnClickListener(new LikeListener(mContext, answer.getId()));

            return convertView;
        }

        private class LikeListener implements View.OnClickListener, SessionTask.Callback{

            private Context mContext;
            private int mId;

            public LikeListener(Context context, int id){
                mContext = context;
                mId = id;
            }

            @Override
            public void onClick(View v) {
                if(ProfileManager.getInstance().getType(mContext)==4){      //not login
                    userLoginDialog();
                }else{
                    // Checks the adapter-wide task, so a tap on any row is dropped while another
                    // like is running.
                    if(mLikeAnswerTask == null || mLikeAnswerTask.getStatus() != AsyncTask.Status.RUNNING){
                        mLikeAnswerTask =  new LikeAnswerTask(mContext, mId);
                        mLikeAnswerTask.setCallback(this);
                        mLikeAnswerTask.execute();
                    }
                }
            }

            @Override
            public void onSuccess(SessionTask task) {
                if(task instanceof LikeAnswerTask){
                    // getString resolves against the enclosing activity, while the toast uses the
                    // stored context.
                    String message = getString(R.string.q2a_answer_like_success);
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

                    // Reloads the answers so the updated like count is shown, using the same
                    // page-1 path as a pull.
                    lvAnswer.setRefreshing();
                    getAnswers();
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                if(task instanceof  LikeAnswerTask){
                    // An AException's own message is shown as is, and any other failure gets the
                    // generic failure string.
                    if(e instanceof AException){
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }else{
                        String message = getString(R.string.q2a_answer_like_fail);
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


    }


}
