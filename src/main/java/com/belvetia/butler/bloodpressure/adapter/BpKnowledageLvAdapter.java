/*
 * Backs a health-knowledge list in which each CommonText row shows its title, date, a marker for
 * items dated today, collect and like counts, and its first image. Tapping the like or collect
 * count stores the row's position in currentPosition. It then starts a MakeZanHealthKnowledgeTask
 * or CollectTask with the item's args_id and the adapter's tType, and this adapter is the callback
 * of both. On success with flag 1 the matching counter of the item at currentPosition goes up by
 * one and the list is redrawn; any other flag or a failure shows a toast.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.tType;
import com.belvetia.butler.bloodpressure.task.CollectTask;
import com.belvetia.butler.bloodpressure.task.MakeZanHealthKnowledgeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.apache.thrift.TException;

public class BpKnowledageLvAdapter extends BaseAdapter implements SessionTask.Callback{

	private Context context;
	private List<CommonText> list;
	/**
	 * Holds the most recently started like task; onSuccess reads the result from here rather than
	 * from its task argument.
	 */
	private MakeZanHealthKnowledgeTask makeZanTask;
	/**
	 * Holds the most recently started collect task, read the same way by onSuccess.
	 */
	private CollectTask collectTask;
	/**
	 * Position of the last tapped row; set just before a task starts and read in onSuccess to pick
	 * which item's count to raise.
	 */
	private int currentPosition;
	/**
	 * Passed unchanged to both tasks along with the item id.
	 */
	private tType type;

	public BpKnowledageLvAdapter(Context context,List<CommonText> list,tType type){
		this.context =context;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.bp_knowledge_lv_item, null);
		ImageView iv_status=(ImageView) view.findViewById(R.id.iv_status);
		TextView titleTv = (TextView) view.findViewById(R.id.bp_knowledge_lv_item_content_tv);
		TextView dateTv = (TextView) view.findViewById(R.id.bp_knowledge_lv_item_date_tv);
		ImageView iv = (ImageView) view.findViewById(R.id.bp_knowledge_item_iv);
		TextView collectTv = (TextView) view.findViewById(R.id.bp_knowledge_lv_item_collect_tv);
		TextView praiseTv = (TextView) view.findViewById(R.id.bp_knowledge_lv_item_praise_tv);
		CommonText ct = list.get(position);
		titleTv.setText(ct.getTitle());
		dateTv.setText(AESUtil.getDateToString(ct.getTime()));
		// The time is multiplied by 1000, so it is taken as seconds and passed on as milliseconds:
		// 1,700,000,000 becomes 1,700,000,000,000, and the long literal keeps the product from
		// overflowing an int. INVISIBLE keeps the marker's space, so the row keeps the same layout
		// either way.
		if(TimeUtil.isToday(ct.getTime() * 1000L)){//判断是否是今天
			iv_status.setVisibility(View.VISIBLE);
		}else{
			iv_status.setVisibility(View.INVISIBLE);
		}
		// Adding "" turns the count into text; a number passed straight to setText(int) would be
		// read as a string resource id.
		collectTv.setText(ct.getCollect_num() + "");
		praiseTv.setText(ct.getZan_num() + "");
		// Only the first image URL is used. An empty list is skipped, because get(0)
		// on an empty list throws.
		if(!ct.getImg_url().isEmpty() && !TextUtils.isEmpty(ct.getImg_url().get(0))){
			//init ImageLoder 
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);//设置下载的图片是否缓存在内存中
			builder.cacheOnDisc(true);//设置下载的图片是缓存在SD卡中
			builder.showImageOnLoading(R.drawable.bkg_image_loading);
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			ImageLoader.getInstance().displayImage(ct.getImg_url().get(0), iv ,builder.build());//显示网络图片
		}
		// position is final so the listener can capture it; the click copies it into
		// currentPosition before the request so onSuccess can find the row.
		praiseTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPosition = position;
				makeZan(list.get(position).getArgs_id());
			}
		});
		collectTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPosition = position;
				collect(list.get(position).getArgs_id());
			}
		});

		return view;
	}

	/**
	 * Creates a new task per tap, registers this adapter as its callback and shows a progress
	 * dialog while it runs.
	 */
	private void makeZan(int id) {//点赞的异步任务
		makeZanTask = new MakeZanHealthKnowledgeTask(context, id, type);
		makeZanTask.setCallback(this);
		makeZanTask.setShowProgressDialog(true);
		makeZanTask.execute();
	}

	/**
	 * Same flow as makeZan, using CollectTask.
	 */
	private void collect(int id){//收藏的异步任务
		collectTask = new CollectTask(context, id, type);
		collectTask.setCallback(this);
		collectTask.setShowProgressDialog(true);
		collectTask.execute();
	}

	/**
	 * The two task kinds are told apart by class; each result comes from the field holding the
	 * latest task of that kind.
	 */
	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof MakeZanHealthKnowledgeTask){
			RetMsg rm = makeZanTask.getRet();
			// Flag 1 means the request was accepted: the like count of the item at currentPosition
			// is raised locally, for example from 5 to 6, without reloading, and
			// notifyDataSetChanged redraws the rows. Any other flag shows the returned message.
			if(rm.getFlag() == 1){
				list.get(currentPosition).setZan_num(list.get(currentPosition).getZan_num() + 1);
				notifyDataSetChanged();
			}else{
				Toast.makeText(context, rm.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		else if (task instanceof CollectTask) {
			// CollectTask exposes its result through getRm instead of getRet; flag 1 raises
			// collect_num the same way.
			RetMsg rm = collectTask.getRm();
			if(rm.getFlag()==1){
				list.get(currentPosition).setCollect_num(list.get(currentPosition).getCollect_num()+1);
				notifyDataSetChanged();
			}else{
				Toast.makeText(context, rm.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {

		// TException and AException are checked first and show their own message whatever the
		// task; only other exceptions reach the task-specific messages below.
		if(e instanceof TException){
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(e instanceof AException){
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if (task instanceof MakeZanHealthKnowledgeTask) {
			// Session expiry and a missing login get their string resources; anything else gets a
			// fixed like-failed message.
			if(e instanceof SessionExpiredException){
				Toast.makeText(context, R.string.session_expired, Toast.LENGTH_SHORT).show();
			}else if(e instanceof UserNotLoginException){
				Toast.makeText(context, R.string.user_not_login, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
			}
		}
		else if (task instanceof CollectTask) {
			// Same mapping for the collect task, ending in a fixed collect-failed message.
			if(e instanceof SessionExpiredException){
				Toast.makeText(context, R.string.session_expired, Toast.LENGTH_SHORT).show();
			}else if(e instanceof UserNotLoginException){
				Toast.makeText(context, R.string.user_not_login, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		}	
	}
}
