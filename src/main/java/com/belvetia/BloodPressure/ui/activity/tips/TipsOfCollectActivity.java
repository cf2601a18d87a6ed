/*
 * Shows the user's collected tips in a pull-to-refresh list, loads them from the server page by
 * page, and lets the user open a tip or remove it from the collection. The list object comes from
 * GlobalValueManager and is shared by the activity and the adapter, so every add or remove changes
 * the same list GlobalValueManager returned. Refresh and the footer's more button both run
 * GetTipsCollectListTask through one field. onSuccess and onFail sort the results by task type. A
 * long press asks for confirmation, removes the row at once and runs TipCollectCancleTask, and the
 * row comes back if that request fails.
 */
package com.belvetia.BloodPressure.ui.activity.tips;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.GetTipsCollectListTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.task.TipCollectCancleTask;
import com.belvetia.BloodPressure.thrift.Tips;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TipsOfCollectActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback, AdapterView.OnItemLongClickListener {

	/**
	 * onRefresh and getMore share this field, so only one list request runs at a time. onSuccess
	 * reads the fetched page from this field, not from its task argument.
	 */
	private GetTipsCollectListTask mGetTipsListTask;
	private ImageButton ibMenu;
	private TextView mTitle;

	private View mListFooter;

	private PullToRefreshListView lvTips;

	private List<Tips> mList;
	private TipsAdapter adapterTips;

	/**
	 * 1-based page number of the last list request. Refresh resets it to 1, getMore raises it, and
	 * onFail lowers it again when a later page fails.
	 */
	private int mPage;
	
	/**
	 * The cancel request started from the long-press dialog. onFail restores a row only for this
	 * task.
	 */
	private TipCollectCancleTask myTipCollectCancleTask ;

	/**
	 * The row removed while a cancel request is pending, kept with its former index so onFail can
	 * reinsert it. It is cleared after reinsertion.
	 */
	private Tips mCancelTip;
	private int mCancelIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGetTipsListTask = null;
		mPage = 1; // Starting PageIndex

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mList.isEmpty()) {
			lvTips.setRefreshing();
			onRefresh(lvTips);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_tips;
	}

	@Override
	protected void initViews() {
		super.initViews();

		mList = GlobalValueManager.getInstance(this).getTipsCollectList();

		ibMenu = (ImageButton) findViewById(R.id.ib_menu);
		ibMenu.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tip_title_text);
			
		mTitle.setText("收藏");

		mListFooter = LayoutInflater.from(this).inflate(
				R.layout.listitem_footer, null);
		mListFooter.setOnClickListener(this);
		// The more footer starts visible only when the cached list holds at least 10 tips: 10 tips
		// show it and 9 hide it.
		if (!mList.isEmpty() && mList.size() >= 10) {
			mListFooter.setVisibility(View.VISIBLE);
		} else {
			mListFooter.setVisibility(View.GONE);
		}
		adapterTips = new TipsAdapter(this, mList);

		lvTips = (PullToRefreshListView) findViewById(R.id.lv_tips);
		// Footer clicks go through the listener set above to onClick, which calls getMore.
		lvTips.getRefreshableView().addFooterView(mListFooter);
		lvTips.setLastUpdatedLabel(GlobalValueManager.getInstance(this)
				.getLastUpdate(this, "key_tips_last_update"));
		lvTips.setAdapter(adapterTips);
		lvTips.setOnRefreshListener(this);
		lvTips.getRefreshableView().setOnItemClickListener(this);
		lvTips.getRefreshableView().setOnItemLongClickListener(this);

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

	/**
	 * Index into mList of the last tapped or long-pressed row. onActivityResult and the dialog
	 * listener read it later, so a newer click replaces the row they act on.
	 */
	private int item;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		if (parent == lvTips.getRefreshableView()) {
			// Header rows of the inner ListView shift positions: with one header, a tap at
			// position 3 opens mList index 2.
			item = position - lvTips.getRefreshableView().getHeaderViewsCount();
			
			Intent intent  = new Intent(TipsOfCollectActivity.this, TipsDetailActivity.class);
			intent.putExtra("tips", mList.get(item));

				intent.putExtra("collect", "yes");
				// Request code 101 is matched in onActivityResult.
				startActivityForResult(intent,101);
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==101&&resultCode==102) {
			// Result 102 from the detail screen drops the row opened in onItemClick, using the
			// index saved then.
			mList.remove(item);
			adapterTips.notifyDataSetChanged();
		} 
	}
	
	/**
	 * Starts a cancel request for tips_id with this activity as callback. The task is held only in
	 * a local variable, so the running check in tipCollectCancle and the row restore in onFail do
	 * not apply to it.
	 */
	public void cancleTip(Integer tips_id){
		TipCollectCancleTask myTipCollectCancleTask = new TipCollectCancleTask(this,
				tips_id);
		myTipCollectCancleTask.setCallback(this);
		myTipCollectCancleTask.execute();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		// A refresh while a list request runs is ignored, not queued.
		if (mGetTipsListTask != null
				&& mGetTipsListTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}else {

		// Refresh always restarts from page 1, and onSuccess clears the list when the page is 1.
		mPage = 1;

			mGetTipsListTask = new GetTipsCollectListTask(this);
			mGetTipsListTask.setCallback(this);
			mGetTipsListTask.setPage(mPage);
			// Pull-to-refresh shows its own indicator, so the progress dialog is turned off here.
			// getMore leaves the task's default.
			mGetTipsListTask.setShowProgressDialog(false);
			mGetTipsListTask.execute();

	}
	}

	private void getMore() {
		if (mGetTipsListTask != null
				&& mGetTipsListTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}else {
			// The page advances before the request, for example from 1 to 2, and a failure steps
			// it back.
			mPage++;

				mGetTipsListTask = new GetTipsCollectListTask(this);
				mGetTipsListTask.setCallback(this);
				mGetTipsListTask.setPage(mPage);
				mGetTipsListTask.execute();

		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetTipsCollectListTask) {
			lvTips.onRefreshComplete();
			// The field holds the task that just finished, because a new one is created only when
			// none is running.
			List<Tips> list = mGetTipsListTask.getTipsList();
			if (mPage == 1) {
				// Page 1 replaces the list contents, and later pages append to it.
				mList.clear();
			}
			if (!list.isEmpty()) {
				mListFooter.setVisibility(View.VISIBLE);
				Iterator<Tips> it = list.iterator();
				while (it.hasNext()) {
					mList.add(it.next());
				}

				adapterTips.notifyDataSetChanged();
				SimpleDateFormat df = new SimpleDateFormat(
						"MM/dd/yyyy HH:mm:ss", Locale.getDefault());
				String date = df.format(new Date());
				lvTips.setLastUpdatedLabel("上次更新时间：" + date);
				lvTips.onRefreshComplete();
				GlobalValueManager.getInstance(this).setLastUpdate(this,
						"key_tips_last_update", date);
				GlobalValueManager.getInstance(this).setTipsCollectList(this);
			} else {
				// An empty page hides the footer, which ends paging until a refresh that returns
				// results shows it again.
				mListFooter.setVisibility(View.GONE);
				adapterTips.notifyDataSetChanged();
			}
		}else if (task instanceof TipCollectCancleTask) {
			// A successful cancel keeps the row removed. It only stamps the update time and saves
			// the shared list.
			SimpleDateFormat df = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss", Locale.getDefault());
			String date = df.format(new Date());
			lvTips.setLastUpdatedLabel("上次更新时间：" + date);
			GlobalValueManager.getInstance(this).setLastUpdate(this,
					"key_tips_last_update", date);
			GlobalValueManager.getInstance(this).setTipsCollectList(this);
		}
	}

	@Override
	public void onFail(SessionTask task, Exception err) {
		if (task instanceof GetTipsCollectListTask) {
			lvTips.onRefreshComplete();
			// A failed page is requested again by the next tap on more.
			if (mPage > 1) {
				mPage--;
			}
		}else if (task instanceof TipCollectCancleTask) {
			// A toast is shown, and the row removed in the dialog listener is put back.
			Toast.makeText(this, "取消失败", Toast.LENGTH_SHORT).show();
			if (task == myTipCollectCancleTask && mCancelTip != null) {
				// The index is clamped to the list size because a refresh may have shortened the
				// list in the meantime.
				mList.add(Math.min(mCancelIndex, mList.size()), mCancelTip);
				mCancelTip = null;
				adapterTips.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Adapter over the same list instance as the activity, so changes made there show after
	 * notifyDataSetChanged.
	 */
	private class TipsAdapter extends BaseAdapter {

		private Context mContext;
		private List<Tips> mList;

		public TipsAdapter(Context context, List<Tips> list) {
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
			// Every row reports id 0, so rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and their child views are looked up and rebound on every
			// call.
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				convertView = mInflater.inflate(R.layout.listitem_tips, null);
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
			// Images are cached in memory and on disc, and a loading stub shows until the small
			// image arrives.
			DisplayImageOptions.Builder imgBuld = new DisplayImageOptions.Builder();
			imgBuld.cacheInMemory(true);
			imgBuld.cacheOnDisc(true);
			imgBuld.showStubImage(R.drawable.bkg_image_loading);
			ImageLoader.getInstance().displayImage(tips.getImage_small(),
					ivContent, imgBuld.build());

			return convertView;
		}

	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		item = position - lvTips.getRefreshableView().getHeaderViewsCount();
		
		// Runs only for the positive button. The negative button has no listener, so the row
		// stays.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If a cancel is already in flight, this one shows the failure toast and removes
				// nothing.
				if (myTipCollectCancleTask != null
						&& myTipCollectCancleTask.getStatus() == AsyncTask.Status.RUNNING) {
					Toast.makeText(TipsOfCollectActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// The row is removed and kept before the request starts, because a failure
				// without network arrives inside execute and puts it back.
				mCancelIndex = item;
				mCancelTip = mList.remove(item);
				adapterTips.notifyDataSetChanged();
				tipCollectCancle(mCancelTip.getId());
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_title_hint));
		builder.setMessage("是否取消该收藏?");
		builder.setPositiveButton(getString(R.string.dialog_yes), listener);
		builder.setNegativeButton(getString(R.string.dialog_no), null);
		builder.show();
		// Returning true consumes the long press, so onItemClick does not fire as well.
		return true;

	}


	private void tipCollectCancle(int tips_id) {

		
			// Only one cancel request runs at a time. If one is still running, this id is not
			// sent, and the dialog listener keeps the row.
			if (myTipCollectCancleTask != null
					&& myTipCollectCancleTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			} else {
				myTipCollectCancleTask = new TipCollectCancleTask(this, tips_id);
				myTipCollectCancleTask.setCallback(this);
				myTipCollectCancleTask.execute();
			}
	
	}

}
