/*
 * Feeds a list of CommonText rows, each showing an image loaded through Universal Image Loader, a
 * title and a download state. getView recycles rows through a ViewHolder stored as the view tag,
 * then picks one of three display states from the progress value: nothing shown, a finished icon,
 * or a circular wheel with a percentage. Both lists are kept by reference, so callers that change
 * them need notifyDataSetChanged before visible rows update.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.CommonText;
import com.belvetia.butler.bloodpressure.bean.DownloadInfo;
import com.belvetia.butler.bloodpressure.view.HoloCircularProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Binds each CommonText row to the DownloadInfo at the same index. A row with no DownloadInfo yet
 * shows as not downloaded.
 */
public class ActionLvAdapter extends BaseAdapter{
	private Context mContext;
	private List<CommonText> mList;
	/**
	 * May hold fewer entries than mList, which is why getView checks its size before reading a
	 * position.
	 */
	private List<DownloadInfo> downloadInfos;
	
	public ActionLvAdapter(Context context,List<CommonText> list, List<DownloadInfo> downloadInfos){
		this.mContext=context;
		this.mList=list;
		this.downloadInfos=downloadInfos;
	}

	@Override
	public int getCount() {
		// The row count comes from mList alone, so DownloadInfo entries beyond its size are never
		// displayed.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child lookups and progress bar styling happen only when a row is first inflated;
		// recycled rows keep the colours, the 5,5 wheel size and the disabled marker and thumb.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.action_list_item, null);
			holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_jie_img);
			holder.tv_video_name=(TextView)convertView.findViewById(R.id.tv_video_name);
			holder.tv_percent=(TextView)convertView.findViewById(R.id.tv_percent);
			holder.pb=(HoloCircularProgressBar)convertView.findViewById(R.id.pb_file_download);
			holder.iv_ok=(ImageView)convertView.findViewById(R.id.iv_ok);
			holder.pb.setProgressColor(mContext.getResources().getColor(R.color.tab_blue));
			holder.pb.setProgressBackgroundColor(Color.rgb(231, 231, 231));
			holder.pb.setMarkerEnabled(false);
			holder.pb.setThumbEnabled(false);
			holder.pb.setWheelSize(5,5);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		CommonText  item = mList.get(position);
		
		// Rows with a null or empty image_url skip loading and clear the image view.
		if(item.image_url != null && item.image_url.length() > 0 && !TextUtils.isEmpty(item.image_url)){
			// The loader is set up with defaults before each display; the options cache in memory
			// and on disk, stretch the bitmap to the view, and show a placeholder while loading.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			builder.showImageOnLoading(R.drawable.bkg_image_loading);	
			ImageLoader.getInstance().displayImage(item.image_url, holder.iv_img, builder.build());			
		}else{
			// On a recycled row this cancels an earlier row's pending load that could otherwise
			// land in this view later; the isInited check keeps the loader from being used before
			// it is set up.
			if(ImageLoader.getInstance().isInited()){
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_img);
			}
			holder.iv_img.setImageDrawable(null);
		}
			
		holder.tv_video_name.setText(item.title);
		
		// Progress is read as a fraction: exactly 0 hides every indicator, exactly 1 shows only
		// the done icon, and any other value shows the wheel and a percentage.
		float progress = position < downloadInfos.size() ? downloadInfos.get(position).progress : 0;
		if(progress==0){
			holder.pb.setVisibility(View.GONE);
			holder.tv_percent.setVisibility(View.GONE);
			holder.iv_ok.setVisibility(View.GONE);
		}else if(progress==1){
			holder.pb.setVisibility(View.GONE);
			holder.tv_percent.setVisibility(View.GONE);
			holder.iv_ok.setVisibility(View.VISIBLE);
		}else{
			holder.pb.setVisibility(View.VISIBLE);
			holder.tv_percent.setVisibility(View.VISIBLE);
			holder.iv_ok.setVisibility(View.GONE);
			holder.pb.setProgress(progress);
			// The percentage is truncated rather than rounded: a progress of 0.456 becomes 45.6
			// and displays as 45%.
			holder.tv_percent.setText((int)(progress*100)+"%");
		}
		return convertView;
	}
	/**
	 * Holds the five child views found once per inflated row so getView can skip findViewById on
	 * reuse.
	 */
	private static class ViewHolder{
		ImageView  iv_img;
		TextView   tv_video_name;
		TextView   tv_percent;
		HoloCircularProgressBar pb;
		ImageView  iv_ok;
	}
	
	
	
	
}
