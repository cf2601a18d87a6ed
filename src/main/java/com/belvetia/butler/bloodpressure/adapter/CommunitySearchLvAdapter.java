/*
 * Adapts a list of Question objects for search results in the community list and builds each row
 * the same way the hot-list adapter does. It differs in showing the server's preformatted time
 * string, tolerating a null image list and letting the host read or replace the backing list.
 * Tapping the avatar opens PrivateMesActivity with the Question, and tapping the like count starts
 * a MakeZanTask that reports back through SessionTask.Callback. A successful like raises the
 * cached count of the question at locpos and notifies the registered listener with 1. While a like
 * task is RUNNING, further taps start nothing and do not move locpos.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.Question;
import com.belvetia.bloodpressure.rpc.RetMsg;
import com.belvetia.butler.bloodpressure.activity.PrivateMesActivity;
import com.belvetia.butler.bloodpressure.task.MakeZanTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CommunitySearchLvAdapter extends BaseAdapter implements
        SessionTask.Callback {
    /**
     * Holds the current like task, replaced only when not RUNNING; onSuccess takes its RetMsg from
     * this field.
     */
    private MakeZanTask mMakeZanTask;
    private Context context;
    private List<Question> list;
    /**
     * Must be set through setNotifyDataSetChangeListener; onSuccess calls it after a successful
     * like.
     */
    private NotifyDataSetChangeListener notifyDataSetChangeListener;
    private RetMsg ret;
    /**
     * Position of the question whose like is pending, set just before a new task starts.
     */
    private int locpos;
    
    // 为表情预加载图片
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The src value is converted with Integer.valueOf and used as a drawable id, so
            // non-numeric sources throw NumberFormatException.
            Drawable drawable = context.getResources().getDrawable(
                    Integer.valueOf(source));
            // Intrinsic bounds give the span a drawable size; without bounds the icon would not
            // show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            return drawable;
        }
    };
    public List<Question> getList() {
		return list;
	}

	/**
	 * Replaces the backing list; the rows change only once the host calls notifyDataSetChanged.
	 */
	public void setList(List<Question> list) {
		this.list = list;
	}

	public CommunitySearchLvAdapter(Context context, List<Question> list) {
        this.context = context;
        this.list = list;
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
        // Ids equal positions and change when the list is replaced or reordered.
        return position;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated each time instead of reusing convertView, so all views and
        // listeners set below belong to the new row.
        View view = LayoutInflater.from(context).inflate(
                R.layout.community_listview_item, null);
        TextView name = (TextView) view.findViewById(R.id.community_lv_item_name);// 用户名
        TextView date = (TextView) view.findViewById(R.id.community_lv_item_date);// 日期
        TextView imageCount = (TextView) view.findViewById(R.id.tv_image_count);//图片个数
        TextView content = (TextView) view.findViewById(R.id.community_lv_item_content);// 问题内容
        TextView communityReviewCount = (TextView) view
                .findViewById(R.id.tv_community_review_count);// 回复数
        TextView communityPraiseCount = (TextView) view
                .findViewById(R.id.tv_community_praise_count);// 赞数
        ImageView ivHead = (ImageView) view
                .findViewById(R.id.community_lv_item_head);
        ImageView ivImage = (ImageView) view
                .findViewById(R.id.community_lv_item_iv);
        ImageView ivImageTwo = (ImageView) view
                .findViewById(R.id.community_lv_item_two_iv);
        ImageView ivImageThree = (ImageView) view
                .findViewById(R.id.community_lv_item_three_iv);
        RelativeLayout rlImages = (RelativeLayout) view
                .findViewById(R.id.rl_images);
        TextView tvLabel = (TextView) view
                .findViewById(R.id.tv_topic_label);
        // Unknown or null labels leave tvLabel with the layout's default background.
        String label = list.get(position).getSign();
        if("咨询".equals(label)){
        	tvLabel.setBackgroundResource(R.drawable.sq_ask);
        }else if("经验分享".equals(label)){
        	tvLabel.setBackgroundResource(R.drawable.sq_experience_share);
        }else if("问题反馈".equals(label)){
        	tvLabel.setBackgroundResource(R.drawable.sq_feedback);
        }else if("运动".equals(label)){
        	tvLabel.setBackgroundResource(R.drawable.sq_sport);
        }else if("其他".equals(label)){
        	tvLabel.setBackgroundResource(R.drawable.sq_other);
        }
        name.setText(list.get(position).getPet_name());

        // The server's time string is shown unchanged, with no relative-time conversion.
        date.setText(list.get(position).getTime_s());
        // 当问题标志flag为2或1时给问题内容前面添加一个图标（src为图标的资源ID）
        if (list.get(position).getFlag() == 2) {
            // The user's question is HTML-escaped so only the prefixed img tag is parsed as markup
            // and passed to imageGetter.
            String con = "<img src=\"2130837686\"/>"
                    + Html.escapeHtml(list.get(position).getQuestion());
            content.setText(Html.fromHtml(con, imageGetter, null));
        } else if (list.get(position).getFlag() == 1) {
            String con = "<img src=\"2130837792\"/>"
                    + Html.escapeHtml(list.get(position).getQuestion());
            content.setText(Html.fromHtml(con, imageGetter, null));
        } else
            content.setText(list.get(position).getQuestion());

        // The empty-string concatenation makes setText receive text rather than a possible
        // resource id.
        communityReviewCount.setText(list.get(position).getCount() + "");// 回答数
        communityPraiseCount.setText(list.get(position).getZan_num() + "");// 赞

        // Avatar URLs load asynchronously with caching, a default portrait placeholder and rounded
        // corners of radius 10; TextUtils.isEmpty sends null or empty URLs to the default
        // portrait.
        if (!TextUtils.isEmpty(list.get(position).getHead_portrait())) {
            ImageLoader image = ImageLoader.getInstance();
            image.init(ImageLoaderConfiguration.createDefault(context));
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showImageOnLoading(R.drawable.personal_portrait);
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            builder.displayer(new RoundedBitmapDisplayer(10));

            image.displayImage(list.get(position).getHead_portrait(), ivHead,
                    builder.build());
        } else {
            ivHead.setImageResource(R.drawable.personal_portrait);
        }
        // All image views are hidden first, then revealed by count. Example: two images show
        // ivImage and ivImageTwo and leave the third view and the count text hidden.
        ivImage.setVisibility(View.GONE);
        ivImageTwo.setVisibility(View.GONE);
        ivImageThree.setVisibility(View.GONE);
        rlImages.setVisibility(View.GONE);
        // The null check sends questions without an image list to the else branch instead of
        // dereferencing null.
        if (list.get(position).getImg()!=null&&!list.get(position).getImg().isEmpty()) {
            ivImage.setVisibility(View.VISIBLE);
            ImageLoader image = ImageLoader.getInstance();
            image.init(ImageLoaderConfiguration.createDefault(context));
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showImageOnLoading(R.drawable.bkg_image_loading);
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);

            image.displayImage(list.get(position).getImg().get(0).getImage_small(),
                    ivImage, builder.build());
            //设置第二张图片
            if(list.get(position).getImg().size() > 1){
            	ivImageTwo.setVisibility(View.VISIBLE);
            	image = ImageLoader.getInstance();
                image.init(ImageLoaderConfiguration.createDefault(context));
                builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                builder.cacheOnDisc(true);
                builder.showStubImage(R.drawable.bkg_image_loading);
                builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);

                image.displayImage(list.get(position).getImg().get(1).getImage_small(),
                        ivImageTwo, builder.build());
                if(list.get(position).getImg().size()>2){
                	ivImageThree.setVisibility(View.VISIBLE);
                	rlImages.setVisibility(View.VISIBLE);
                	image = ImageLoader.getInstance();
                    image.init(ImageLoaderConfiguration.createDefault(context));
                    builder = new DisplayImageOptions.Builder();
                    builder.cacheInMemory(true);
                    builder.cacheOnDisc(true);
                    builder.showStubImage(R.drawable.bkg_image_loading);
                    builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);

                    image.displayImage(list.get(position).getImg().get(2).getImage_small(),
                            ivImageThree, builder.build());
                    // With three or more images the count text shows the full total, e.g. 4 images
                    // show three thumbnails and the total 4.
                    rlImages.setVisibility(View.VISIBLE);
                    imageCount.setVisibility(View.VISIBLE);
                    imageCount.setText("共"+list.get(position).getImg().size()+"张");
                }else{
                	ivImageThree.setVisibility(View.GONE);
                	imageCount.setVisibility(View.GONE);
                	rlImages.setVisibility(View.GONE);
                }
            } 

        }else{
        	ivImage.setVisibility(View.GONE);
        	ivImageTwo.setVisibility(View.GONE);
        }

        ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Question goes into the Intent as an extra, which requires it to be
				// Serializable or Parcelable.
				Intent i = new Intent(context,PrivateMesActivity.class);
				Question question=list.get(position);
				i.putExtra("question", question);
				context.startActivity(i);
			}
		});
        communityPraiseCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Question question=list.get(position);
				// Stores the tapped position for onSuccess only when a new like request will start.
				if (mMakeZanTask == null
						|| mMakeZanTask.getStatus() != AsyncTask.Status.RUNNING) {
					locpos=position;
				}
				// Because praise checks the task status again, a tap during a running request does
				// nothing.
				praise(question);
				
			}
		});

        return view;
    }

    /**
     * Builds and executes a new MakeZanTask only when none exists or the previous one is no longer
     * RUNNING; the callback is attached before execute so results reach this adapter.
     */
    private void praise(Question question) {
        if (mMakeZanTask == null
                || mMakeZanTask.getStatus() != AsyncTask.Status.RUNNING) {
        	mMakeZanTask = new MakeZanTask(context, question.getId());
            mMakeZanTask.setQa(0);
        	mMakeZanTask.setCallback(this);
        	mMakeZanTask.execute();
        }
    }
	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof MakeZanTask) {
			 ret = mMakeZanTask
        .getRet();
			// Success raises the cached count at locpos without reloading, and the server message
			// is toasted for every result.
			if(ret.getFlag()==1){//点赞成功
				Question question = list.get(locpos);
				question.setZan_num(question.getZan_num()+1);
				notifyDataSetChangeListener.obtainMessage(1);
			}
		Toast.makeText(context, ret.getMessage(),Toast.LENGTH_SHORT).show();
		}	
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof MakeZanTask) {
			Toast.makeText(context,"赞问题失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	//设置通知接口
	public void setNotifyDataSetChangeListener(
			NotifyDataSetChangeListener notifyDataSetChangeListener) {
		this.notifyDataSetChangeListener = notifyDataSetChangeListener;
	}
	
	/**
	 * The host implements this to refresh the list; the only value sent from here is 1.
	 */
	public interface NotifyDataSetChangeListener {
		public void obtainMessage(int what);
	}

}
