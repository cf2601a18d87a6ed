/*
 * Shows a pull-to-refresh list of tips loaded page by page with GetTipsListTask, and opens
 * TipsDetailActivity for a tapped tip. mList comes from GlobalValueManager in onCreate and is the
 * same list object handed to TipsAdapter, so each clear or add in onSuccess changes what the
 * adapter shows once notifyDataSetChanged runs. Pulling down, or resuming with an empty list,
 * loads page 1 and replaces the contents; tapping the footer loads the next page and appends it. A
 * new load starts only when no task is running, and mPage holds the page last asked for, stepped
 * back when a load fails.
 */
package com.belvetia.BloodPressure.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;
import com.belvetia.BloodPressure.ui.activity.tips.TipsDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TipsFragment
extends BaseFragment
implements PullToRefreshBase.OnRefreshListener<ListView>,
SessionTask.Callback
{
	
	private ImageButton ibMenu;
	private PullToRefreshListView lvTips;
	
	/**
	 * Reads mList directly, so it needs no new data handed to it after a load.
	 */
	private TipsAdapter adapterTips;
	/**
	 * A "load more" row under the list; onSuccess hides it once a page comes back empty.
	 */
	private View mListFooter;
	
	/**
	 * Latest task started; while it is RUNNING, both onRefresh and getMore ignore further
	 * requests.
	 */
	private GetTipsListTask mGetTipsListTask;
	
	private List<Tips> mList;
	
	/**
	 * Page number of the latest request; 1 means the next success replaces the list instead of
	 * appending.
	 */
	private int mPage;
	
	private BloodPressureActivity mActivity;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast requires the host to be a BloodPressureActivity; any other host throws
		// ClassCastException here.
		mActivity = (BloodPressureActivity)activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mList = GlobalValueManager.getInstance(mContext).getTipsList();
		mGetTipsListTask = null;
		mPage = 1;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Relies on initViews having already assigned lvTips before the fragment resumes.
		if(mList.isEmpty())
		{
			// setRefreshing only shows the pull indicator, so onRefresh is called directly to
			// start the load.
			lvTips.setRefreshing();
			onRefresh(lvTips);
		}
	}

	@Override
	protected int getLayout()
	{
		return R.layout.fragment_tips;
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		ibMenu = (ImageButton)findViewById(R.id.ib_menu);
		ibMenu.setOnClickListener(this);
		
		mListFooter= LayoutInflater.from(mContext).inflate(R.layout.listitem_footer, null);
		mListFooter.setOnClickListener(this);
		
		// The footer starts visible only when the cached list already holds a full-looking page,
		// e.g. 12 cached tips show it and 9 keep it hidden.
		if(!mList.isEmpty() && mList.size() >= 10)
		{           
			mListFooter.setVisibility(View.VISIBLE);
		}
		else
		{
			mListFooter.setVisibility(View.GONE);
		}
		
		adapterTips = new TipsAdapter(mContext, mList);
		lvTips = (PullToRefreshListView)findViewById(R.id.lv_tips);
		// The footer is added before setAdapter, an order that older ListView versions require for
		// footers.
		lvTips.getRefreshableView().addFooterView(mListFooter);
		lvTips.setLastUpdatedLabel(GlobalValueManager.getInstance(mContext).getLastUpdate(mContext, "key_tips_last_update"));
		lvTips.setAdapter(adapterTips);
		lvTips.setOnRefreshListener(this);
		lvTips.getRefreshableView().setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if(v == ibMenu)
		{
			
		}
		else if(v == mListFooter)
		{
			getMore();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		super.onItemClick(parent, view, position, id);
		if(parent == lvTips.getRefreshableView())
		{
			// PullToRefreshListView puts header rows above the tips, so positions are shifted;
			// with one header, position 1 is mList index 0.
			int pos = position - lvTips.getRefreshableView().getHeaderViewsCount();
			Intent intent = new Intent(mContext, TipsDetailActivity.class);
			intent.putExtra("tips", mList.get(pos));
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		if(mGetTipsListTask == null || mGetTipsListTask.getStatus() != GetTipsListTask.Status.RUNNING)
		{
			// Resetting to page 1 makes onSuccess clear the list, so a pull replaces rather than
			// appends.
			mPage = 1;
			mGetTipsListTask = new GetTipsListTask(mContext);
			mGetTipsListTask.setCallback(this);
			mGetTipsListTask.setPage(mPage);
			// The pull indicator already shows progress on this path; getMore leaves the task's
			// default setting.
			mGetTipsListTask.setShowProgressDialog(false);
	        mGetTipsListTask.execute();
		}
	}
	
	private void getMore()
	{
		if(mGetTipsListTask == null || mGetTipsListTask.getStatus() != GetTipsListTask.Status.RUNNING)
		{
			// The page is advanced before the request; onFail undoes it so the next footer tap
			// asks for the same page again.
			mPage++;
			mGetTipsListTask = new GetTipsListTask(mContext);
			mGetTipsListTask.setCallback(this);
			mGetTipsListTask.setPage(mPage);
	        mGetTipsListTask.execute();
		}
	}

	@Override
	public void onSuccess(SessionTask task)
	{
		if(task instanceof GetTipsListTask)
		{
			lvTips.onRefreshComplete();
			List<Tips> list = mGetTipsListTask.getTipsList();
			// Only a first-page result clears the list; any later page is appended after the
			// existing tips.
			if(mPage == 1)
			{
				mList.clear();
			}
			// An empty page ends paging by hiding the footer; on page 1 this leaves the list empty
			// after the clear above.
			if(!list.isEmpty())
			{
				mListFooter.setVisibility(View.VISIBLE);
				for(Tips tips : list)
				{
					mList.add(tips);
				}
				adapterTips.notifyDataSetChanged();
				
				// The same text is shown in the label and saved under the key that initViews reads
				// on the next start.
				String text = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
				lvTips.setLastUpdatedLabel("上次更新时间：" + text);
				lvTips.onRefreshComplete();
				GlobalValueManager.getInstance(mContext).setLastUpdate(mContext, "key_tips_last_update", text);
				// Runs only after new tips were added, so a failed or empty load leaves the saved
				// state alone.
				GlobalValueManager.getInstance(mContext).setTipsList(mContext);
			}
			else
			{
				mListFooter.setVisibility(View.GONE);
				adapterTips.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception ex)
	{
		if(task instanceof GetTipsListTask)
		{
			// A failure stops the refresh indicator and steps mPage back so the same page is retried.
			// The list stays as it is.
			lvTips.onRefreshComplete();
			if(mPage > 1)
			{
				mPage--;
			}
		}
	}
	
	/**
	 * Adapter over the fragment's shared tips list; each row shows the title, the summary and a
	 * small image.
	 */
	private class TipsAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<Tips> mList;
		public TipsAdapter(Context context, List<Tips> list)
		{
			mContext = context;
			mList = list;
		}
		
		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0, so item handling goes by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a row only when the list has no recycled view to reuse.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_tips, null);
			}
			Tips tips = mList.get(position);
			TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			tvTitle.setText(tips.getTitle());
			TextView tvContent = (TextView)convertView.findViewById(R.id.tv_content);
			tvContent.setText(tips.getSummary());
			ImageView ivContent = (ImageView)convertView.findViewById(R.id.iv_content);
			
			// Options are rebuilt on each call: images are cached in memory and on disk, and a
			// stub image shows until the load finishes.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showStubImage(R.drawable.bkg_image_loading);
			DisplayImageOptions options = builder.build();
			
			ImageLoader.getInstance().displayImage(tips.getImage_small(), ivContent, options);
			return convertView;
		}
	}
}
