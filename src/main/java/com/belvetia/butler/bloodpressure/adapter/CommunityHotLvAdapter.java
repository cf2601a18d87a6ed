/*
 * Binds a list of Question objects to community list rows, filling each row's topic label, name,
 * time, content, counts, avatar and up to three thumbnails. Tapping the avatar opens
 * PrivateMesActivity with that row's Question. Tapping the like count starts a MakeZanTask whose
 * result comes back to this adapter through SessionTask.Callback. On success the adapter raises
 * the cached like count of the question at locpos and asks the registered
 * NotifyDataSetChangeListener to refresh. At most one like task runs at a time, because both the
 * click handler and praise check the current task's status first.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommunityHotLvAdapter extends BaseAdapter implements
        SessionTask.Callback {
    /**
     * Most recent like task; it is replaced only once it is no longer RUNNING, and onSuccess reads
     * its result from here.
     */
    private MakeZanTask mMakeZanTask;
    private Context context;
    private List<Question> list;
    /**
     * Supplied through setNotifyDataSetChangeListener; onSuccess calls it with 1 after a
     * successful like.
     */
    private NotifyDataSetChangeListener notifyDataSetChangeListener;
    private RetMsg ret;
    /**
     * Index into list of the question being liked, written by the like click handler before praise
     * and read by onSuccess.
     */
    private int locpos;
    // 为表情预加载图片
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The img tag's src is parsed as an integer drawable resource id, so markup passed
            // with this getter must carry a numeric src, or Integer.valueOf throws
            // NumberFormatException.
            Drawable drawable = context.getResources().getDrawable(
                    Integer.valueOf(source));
            // Bounds are set to the drawable's intrinsic size because a span drawable with empty
            // bounds is drawn at zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    public CommunityHotLvAdapter(Context context, List<Question> list) {
        this.context = context;
        // The caller's list reference is kept as given, so getCount and getView always read that
        // same list.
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so every lookup and
        // listener below belongs to this fresh row only.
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
        // Only these five labels change the background; any other or null label keeps the layout's
        // default.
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

        // 把时间戳格式化并显示给date控件

        if (new Date().getTime() / 1000 - list.get(position).getLast_reply_time() > 2 * 24 * 60 * 60) {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The reply time is stored in seconds, so it is multiplied by 1000 for Date, which
            // takes milliseconds.
            String d = sdf.format(new Date(list.get(position).getLast_reply_time() * 1000L));
            date.setText(d);
        } else
            date.setText(getTheTime((new Date().getTime() / 1000 - list.get(position).getLast_reply_time())));
        // 当问题标志flag为2或1时给问题内容前面添加一个图标（src为图标的资源ID）
        if (list.get(position).getFlag() == 2) {
            // The question text is escaped before the img tag is prefixed, so characters like < or
            // & in user text are shown literally and only the prefixed tag reaches imageGetter.
            String con = "<img src=\"2130837686\"/>"
                    + Html.escapeHtml(list.get(position).getQuestion());
            content.setText(Html.fromHtml(con, imageGetter, null));
        } else if (list.get(position).getFlag() == 1) {
            String con = "<img src=\"2130837792\"/>"
                    + Html.escapeHtml(list.get(position).getQuestion());
            content.setText(Html.fromHtml(con, imageGetter, null));
        } else
            content.setText(list.get(position).getQuestion());

        // Appending an empty string passes a CharSequence, which keeps setText from taking a
        // numeric count as a resource id.
        communityReviewCount.setText(list.get(position).getCount() + "");// 回答数
        communityPraiseCount.setText(list.get(position).getZan_num() + "");// 赞

        // A non-empty avatar URL is loaded asynchronously with memory and disk caching, showing
        // the default portrait while loading and rounding corners with radius 10; a null or empty
        // URL sets the default portrait directly.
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
        // Every image view starts hidden and is shown by image count: one image shows the first
        // view, two show the first two, three or more show all three plus rl_images and the total
        // text. Example: five images show three thumbnails and the text with 5.
        ivImage.setVisibility(View.GONE);
        ivImageTwo.setVisibility(View.GONE);
        ivImageThree.setVisibility(View.GONE);
        rlImages.setVisibility(View.GONE);
        // Only the small version of at most the first three images is displayed.
        if (!list.get(position).getImg().isEmpty()) {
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
				// The Question is put into the Intent as an extra, so it has to be Serializable or
				// Parcelable.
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
				// The tapped position is remembered so onSuccess can update that question, only when a
				// new like request will start.
				if (mMakeZanTask == null
						|| mMakeZanTask.getStatus() != AsyncTask.Status.RUNNING) {
					locpos=position;
				}
				// praise repeats the running check, so a tap while a like is in flight neither
				// changes locpos nor starts a request.
				praise(question);
				
			}
		});

        return view;
    }

    /**
     * Only the largest non-zero unit is kept (days, else hours, else minutes, else seconds),
     * followed by " 前". Example: 3725 s gives day 0 and hour 1, so "1小时 前". A zero or negative
     * difference yields just " 前".
     */
    private String getTheTime(long timediff) {// 将时间转化成**天前，****小时前，****分钟前
        String result = "";
        int day = (int) timediff / 86400;
        int hour = (int) timediff % 86400 / 3600;
        int minite = (int) timediff % 3600 / 60;
        int second = (int) timediff % 3600 % 60;
        if (day > 0)
            result += day + "天";
        if (hour > 0 && "".equals(result)) {
            result += hour + "小时";
        }
        if (minite > 0 && "".equals(result)) {
            result += minite + "分钟";
        }
        if (second > 0 && "".equals(result)) {
            result += second + "秒";
        }
        result += " 前";
        return result;
    }
    /**
     * The callback is set before execute so the result reaches this adapter's onSuccess or onFail;
     * a call while the previous task is RUNNING is ignored.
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
			// The count is raised locally without refetching, and the server message is toasted
			// whether or not the flag is 1.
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
	 * Implemented by the host to refresh the list; this adapter only ever passes 1.
	 */
	public interface NotifyDataSetChangeListener {
		public void obtainMessage(int what);
	}

}
