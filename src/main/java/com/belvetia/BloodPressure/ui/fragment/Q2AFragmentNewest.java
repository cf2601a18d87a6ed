/*
 * Shows the newest questions, ordered by time, in a pull-to-refresh list, seeded from
 * GlobalValueManager's cached newest list and extended page by page through GetQuestionTask.
 * onRefresh reloads from page 1 after a pull, an empty cache or a successful answer screen.
 * getMore fetches the next page when the footer is tapped. Both use one shared mGetQuestionTask
 * and skip the request while it is running, and onSuccess or onFail then update mList, the footer,
 * the update label and the page counter. The adapter renders the same list object the fragment
 * edits.
 */
package com.belvetia.BloodPressure.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.belvetia.BloodPressure.task.GetQuestionTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.Question;
import com.belvetia.BloodPressure.thrift.QuestionType;
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;
import com.belvetia.BloodPressure.ui.activity.q2a.Q2ADetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Q2AFragmentNewest extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback {
	
    /**
     * A RESULT_OK reply under this code from the detail screen causes a reload from page one.
     */
    private static final int REQUEST_CODE_ANSWER_QUESTION = 54;
	
	private BloodPressureActivity mActivity;
	private GetQuestionTask mGetQuestionTask;
	
	private PullToRefreshListView lvQ2A;
	/**
	 * The adapter holds this same reference, so changes are made in place.
	 */
	private List<Question> mList;
	private View mListFooter;
	private Q2AAdapter adapterQ2A;
	/**
	 * Page of the latest request; 1 means a full reload.
	 */
	private int mPage;
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Any host other than BloodPressureActivity fails here with ClassCastException.
	    mActivity = (BloodPressureActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Cached questions fill the list before any network fetch.
	    mList = GlobalValueManager.getInstance(mContext).getQuestionNewest();
	    mGetQuestionTask = null;
	    mPage = 1;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    //判断是否为空，如果是则刷新
        if (mList.isEmpty()) {
		    lvQ2A.setRefreshing();
            onRefresh(lvQ2A);
        }
        //初始化后对新添加值进行刷新
	    if(Q2AFragments.isNewData==false){
        	lvQ2A.setRefreshing();
            onRefresh(lvQ2A);
            Q2AFragments.isNewData = true;
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Any other code or a non-OK result leaves the list unchanged.
	    if (requestCode == REQUEST_CODE_ANSWER_QUESTION && resultCode == Activity.RESULT_OK) {
	        lvQ2A.setRefreshing();
	        onRefresh(lvQ2A);
	    }
	}

	@Override
	protected int getLayout() {
	    return R.layout.fragment_q1a;
	}
	
	@Override
	protected void initViews() {
	    super.initViews();
	    mListFooter = LayoutInflater.from(mContext).inflate(R.layout.listitem_footer, null);
	    mListFooter.setOnClickListener(this);
	    // The footer appears only with ten or more cached questions; 9 hides it.
	    if (mList.isEmpty() || mList.size()< 10) {
	        mListFooter.setVisibility(View.GONE);
	    } else {	        
	        mListFooter.setVisibility(View.VISIBLE);
	    }
	    adapterQ2A = new Q2AAdapter(mContext, mList);
	    
	    lvQ2A = (PullToRefreshListView) findViewById(R.id.lv_q2a);
	    // Added before setAdapter, as older ListView versions require.
	    lvQ2A.getRefreshableView().addFooterView(mListFooter);
	    // The hottest list writes the same key, so this label may show that list's last load time.
	    lvQ2A.setLastUpdatedLabel(GlobalValueManager.getInstance(mContext).getLastUpdate(mContext, "key_q2a_last_update"));
	    lvQ2A.setAdapter(adapterQ2A);
	    lvQ2A.setOnRefreshListener(this);
	    lvQ2A.getRefreshableView().setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	    super.onClick(v);	    
	    if (v == mListFooter) {
	        getMore();
	    }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    super.onItemClick(parent, view, position, id);
	    
	    if (parent == lvQ2A.getRefreshableView()) {
	    	// Header views shift positions; with one header, tapping position 3 opens mList index
	    	// 2.
	    	position -= lvQ2A.getRefreshableView().getHeaderViewsCount();
	    	Intent intent = new Intent(mContext, Q2ADetailActivity.class);
	    	intent.putExtra("question", mList.get(position));
	    	startActivityForResult(intent, REQUEST_CODE_ANSWER_QUESTION);
	    }
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only one request at a time: while a fetch runs, a pull is ignored and that fetch's
		// callback ends the spinner.
		if (mGetQuestionTask == null || mGetQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
		    // Resetting to 1 tells onSuccess to replace the rows instead of appending.
		    mPage = 1;
		    mGetQuestionTask = new GetQuestionTask(mContext);
		    mGetQuestionTask.setCallback(this);
		    mGetQuestionTask.setPage(mPage);
		    mGetQuestionTask.setqType(QuestionType.TIME);
		    // The pull header already shows progress, so no dialog; getMore keeps the task's
		    // default.
		    mGetQuestionTask.setShowProgressDialog(false);
		    mGetQuestionTask.execute();
		}
	}
	
	private void getMore() {
		if (mGetQuestionTask == null || mGetQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
		    // Raised before the request and lowered again by onFail, so a failed page 3 leaves
		    // mPage at 2 and the next tap asks for 3 again.
		    mPage++;
		    mGetQuestionTask = new GetQuestionTask(mContext);
		    mGetQuestionTask.setCallback(this);
		    mGetQuestionTask.setPage(mPage);
		    mGetQuestionTask.setqType(QuestionType.TIME);
		    mGetQuestionTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetQuestionTask) {
		    lvQ2A.onRefreshComplete();
		    // Reads the result from the task this fragment most recently started.
		    List<Question> list = mGetQuestionTask.getQuestionList();
		    // For page 1, the old rows are removed and the adapter is notified before new rows are
		    // added.
		    if (mPage == 1) {
		    	mList.clear();
		    	adapterQ2A.notifyDataSetChanged();
	        }
		    // An empty page hides the footer to mark the end. A non-empty page shows it, even if
		    // shorter than ten.
		    if (!list.isEmpty()) {
		        mListFooter.setVisibility(View.VISIBLE);
		        for (Question question : list) {
		            mList.add(question);
				}
		        adapterQ2A.notifyDataSetChanged();
		        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()); 
                // Formats the current time as month/day/year with 24-hour time in the device
                // locale.
                String lastUpdate = formatter.format(new Date()); 
                lvQ2A.setLastUpdatedLabel("上次更新时间：" + lastUpdate);
                lvQ2A.onRefreshComplete();
                // Saved so the next initViews shows the same label. The newest cache is saved only
                // after a non-empty page.
                GlobalValueManager.getInstance(mContext).setLastUpdate(mContext, "key_q2a_last_update", lastUpdate);
                //保存缓存数据
                GlobalValueManager.getInstance(mContext).setQuestionNewest(mContext);
		    } else {
		        mListFooter.setVisibility(View.GONE);		        
		    }
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof GetQuestionTask) {
            lvQ2A.onRefreshComplete();
            // Only a getMore failure is undone; a failed refresh stays at page 1 and keeps the
            // shown rows.
            if (mPage > 1) {
                mPage--;
            }
        }
	}
	
	/**
	 * Row adapter reading the fragment's list by reference.
	 */
	private class Q2AAdapter extends BaseAdapter {
        
        private Context mContext;
        private List<Question> mList;

        public Q2AAdapter(Context context, List<Question> list) {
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
            // Ids are all 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows keep old values, so every field is set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_q2a, null);
            }

            Question question = mList.get(position);
            ImageView ivHead = (ImageView) convertView
                    .findViewById(R.id.iv_head);
            
            // Null or empty URLs show the default head and clear any image left from a recycled
            // row.
            if (TextUtils.isEmpty(question.getHead_portrait())) {
                ivHead.setImageResource(R.drawable.ic_head);
            } else {
            	Log.d("Q2A", "图片"+question.getHead_portrait());
                //异步加载图片
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                builder.cacheOnDisc(true);
                builder.showStubImage(R.drawable.ic_head);
                // The displayer rounds corners with a 47-pixel radius; ic_head shows until the
                // image arrives.
                builder.displayer(new RoundedBitmapDisplayer(47));
                ImageLoader.getInstance().displayImage(question.getHead_portrait(), ivHead,  builder.build());    
            }
            
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            
            
            tvTitle.setText(question.getPet_name());
            tvContent.setText(question.getQuestion());
            
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tvReply = (TextView) convertView.findViewById(R.id.tv_reply);
            
            TextView tvReward = (TextView)convertView.findViewById(R.id.tv_reward_score);
            // The reward count and icon are shown only when the reward is above zero.
            if(question.getReward()>0){
            	// Concatenation turns the int into text, since setText with an int expects a
            	// resource id.
            	tvReward.setText(question.getReward()+"");
            	Drawable drawableLiked = getResources().getDrawable(R.drawable.reward_score);
                // The bounds must be set because setCompoundDrawables uses them as given; unset
                // bounds draw nothing.
                drawableLiked.setBounds(0, 0, drawableLiked.getMinimumWidth(), drawableLiked.getMinimumHeight());
                tvReward.setCompoundDrawables(drawableLiked, null, null, null);
            } else {
                // Clearing both text and icon stops a recycled row from keeping another question's
                // reward.
                tvReward.setText("");
                tvReward.setCompoundDrawables(null, null, null, null);
            }
            
            tvTime.setText(question.getTime_s());
            // The count is made into a String the same way, to avoid the resource-id overload.
            tvReply.setText(question.getCount() +"");
            
            return convertView;

        }
    }
}
