/*
 * Binds a list of Question posts to community_listview_item rows, reusing each row's views through
 * a ViewHolder kept in the row's tag. For each row, getView fills in the author name, an optional
 * link strip, and the last reply time. It also fills in the question text with an inline flag icon
 * resolved by imageGetter, the reply count, a topic label background, the avatar and up to three
 * thumbnails loaded through Universal Image Loader. getTheTime formats the reply time when it is
 * recent. A tap on the avatar checks the stored login flag at tap time and opens either
 * PersonalHomePageActivity with the question or LoginActivity.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.activity.PersonalHomePageActivity;
import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/***
 * 发帖问题列表的 adapter
 */
public class CommunityNewLvAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is used directly, so getCount and getView read its current contents each
	 * time the ListView asks.
	 */
	private List<Question> list;
	private int locpos;
	private InputMethodManager imm;

	public CommunityNewLvAdapter(Context context, List<Question> list) {
		super();
		this.context = context;
		this.list = list;
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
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
		// The id is just the row position, so ids move with the rows whenever the list is
		// reordered or items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new row is inflated only when the ListView has no recycled row to hand back, and its
		// looked-up views are cached in the tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.community_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.community_lv_item_name);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.community_lv_item_date);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.community_lv_item_content);
			viewHolder.reviewCountTv = (TextView) convertView.findViewById(R.id.tv_community_review_count);
			viewHolder.headIv = (ImageView) convertView.findViewById(R.id.community_lv_item_head);
			viewHolder.imageCount = (TextView) convertView.findViewById(R.id.tv_image_count);
			viewHolder.contentIv = (ImageView) convertView.findViewById(R.id.community_lv_item_iv);// 缩略图
			viewHolder.contentTwoIv = (ImageView) convertView.findViewById(R.id.community_lv_item_two_iv);
			viewHolder.contentThreeIv = (ImageView) convertView.findViewById(R.id.community_lv_item_three_iv);
			viewHolder.rl_image = (RelativeLayout) convertView.findViewById(R.id.rl_images);
			viewHolder.label = (TextView) convertView.findViewById(R.id.tv_topic_label);
			viewHolder.web_item_layout = (LinearLayout) convertView.findViewById(R.id.web_item_layout);
			viewHolder.community_lv_item_share_iv = (ImageView) convertView.findViewById(R.id.community_lv_item_share_iv);
			viewHolder.community_lv_item_title_tv = (TextView) convertView.findViewById(R.id.community_lv_item_title_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so every view is rewritten on each bind and each branch below sets
		// both the shown and the hidden state.
		viewHolder.nameTv.setText(list.get(position).getPet_name());
		// Skip type "0" hides the link strip; any other value shows it with the item's button name
		// and icon. The skip type must not be null.
		if (list.get(position).getSkip_type().equals("0")) {
			viewHolder.web_item_layout.setVisibility(View.GONE);
		} else {
			viewHolder.web_item_layout.setVisibility(View.VISIBLE);
			viewHolder.community_lv_item_title_tv.setText(list.get(position).getButton_name());
			LoadImageUtil.displayImage(list.get(position).getIcon_url(), viewHolder.community_lv_item_share_iv, context, R.drawable.ic_launcher);
		}

		// Both times are in seconds since the epoch. With a current time of 1,000,000 and a last
		// reply at 900,000, the gap is 100,000 s, under 172,800 s (two days), so the relative form
		// from getTheTime is used and shows "1天 前".
		Long c_time = new Date().getTime() / 1000;
		Long l_time = Long.parseLong(list.get(position).getLast_reply_time());
		if ((c_time - l_time) > 2 * 24 * 60 * 60) { // 2天以前显示精确时间
			// The stored seconds are multiplied by 1000 to get the milliseconds Date expects, then
			// formatted in the device's default time zone.
			viewHolder.dateTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1000 * Long.parseLong(list.get(position).getLast_reply_time()))));
		}else{
			viewHolder.dateTv.setText(getTheTime((new Date().getTime()/1000)-Long.parseLong(list.get(position).getLast_reply_time())));
		}
		// 判断图标
		if (list.get(position).getFlag().equals("2")) {
			// The drawable's resource id is written as the img src so that imageGetter can parse
			// it back. The question is escaped first so its own text is never read as markup.
			String question = "<img src=\"" + R.drawable.icon_jing + "\"/>" + Html.escapeHtml(list.get(position).getQuestion());
			viewHolder.contentTv.setText(Html.fromHtml(question, imageGetter, null));
		} else if (list.get(position).getFlag().equals("1")) {
			String question = "<img src=\"" + R.drawable.icon_zhang + "\"/>" + Html.escapeHtml(list.get(position).getQuestion());
			viewHolder.contentTv.setText(Html.fromHtml(question, imageGetter, null));
		} else {
			viewHolder.contentTv.setText(list.get(position).getQuestion());
		}
		// Appending "" turns the count into a string; passing a bare int to setText would be
		// treated as a string resource id.
		viewHolder.reviewCountTv.setText(list.get(position).getCount() + "");
		// 判断标签
		String tag = list.get(position).getSign();
		// The sign is matched against fixed label texts. Any other value, including null, passes
		// 0, which removes the label background.
		if ("咨询".equals(tag)) {
			viewHolder.label.setBackgroundResource(R.drawable.sq_ask);
		} else if ("经验分享".equals(tag)) {
			viewHolder.label.setBackgroundResource(R.drawable.sq_experience_share);
		} else if ("问题反馈".equals(tag)) {
			viewHolder.label.setBackgroundResource(R.drawable.sq_feedback);
		} else if ("运动".equals(tag)) {
			viewHolder.label.setBackgroundResource(R.drawable.sq_sport);
		} else if ("其他".equals(tag)) {
			viewHolder.label.setBackgroundResource(R.drawable.sq_other);
		} else {
			viewHolder.label.setBackgroundResource(0);
		}

		// 填充头像
		if (!TextUtils.isEmpty(list.get(position).getHead_portrait())) {

			// The shared ImageLoader singleton is configured before displayImage is called on it.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showImageOnLoading(R.drawable.personal_portrait);
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			// The avatar gets rounded corners with a radius of 10 pixels.
			builder.displayer(new RoundedBitmapDisplayer(10));

			ImageLoader.getInstance().displayImage(list.get(position).getHead_portrait(), viewHolder.headIv, builder.build());
		} else {
			viewHolder.headIv.setImageResource(R.drawable.personal_portrait);
		}
		// All thumbnail views start hidden so that a recycled row never keeps images from a post
		// it showed before.
		viewHolder.contentIv.setVisibility(View.GONE);
		viewHolder.contentTwoIv.setVisibility(View.GONE);
		viewHolder.contentThreeIv.setVisibility(View.GONE);
		viewHolder.rl_image.setVisibility(View.GONE);

		// 填充缩略图
		if (!list.get(position).getImg().isEmpty()) {
			viewHolder.contentIv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showStubImage(R.drawable.bkg_image_loading);
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			ImageLoader.getInstance().displayImage(list.get(position).getImg().get(0).getImage_small(), viewHolder.contentIv, builder.build());

			if (list.get(position).getImg().size() > 1) {// 有两张

				viewHolder.contentTwoIv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
				DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
				builder2.cacheInMemory(true);
				builder2.cacheOnDisc(true);
				builder2.showStubImage(R.drawable.bkg_image_loading);
				builder2.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
				ImageLoader.getInstance().displayImage(list.get(position).getImg().get(1).getImage_small(), viewHolder.contentTwoIv, builder2.build());
				if (list.get(position).getImg().size() > 2) {// 三张及以上
					viewHolder.rl_image.setVisibility(View.VISIBLE);
					viewHolder.contentThreeIv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
					DisplayImageOptions.Builder builder3 = new DisplayImageOptions.Builder();
					builder2.cacheInMemory(true);
					builder2.cacheOnDisc(true);
					builder2.showStubImage(R.drawable.bkg_image_loading);
					builder2.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
					ImageLoader.getInstance().displayImage(list.get(position).getImg().get(2).getImage_small(), viewHolder.contentThreeIv, builder2.build());
					viewHolder.imageCount.setVisibility(View.VISIBLE);
					viewHolder.imageCount.setText("共" + list.get(position).getImg().size() + "张");
				} else {
					viewHolder.contentThreeIv.setVisibility(View.GONE);
				}
			} else {
				viewHolder.contentTwoIv.setVisibility(View.GONE);
			}
		} else {
			viewHolder.contentIv.setVisibility(View.GONE);
		}
		// 点击头像进入个人主页，未登录则跳转登录
		viewHolder.headIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Login state is read when the avatar is tapped, not when the row is bound, so
				// logging in after the list is drawn takes effect at once.
				boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context, "key_is_login");
				if (isLogin) {
					Intent intent = new Intent(context, PersonalHomePageActivity.class);
					// The Question is passed as a Serializable extra, so the item type must
					// implement Serializable or this cast fails at tap time.
					intent.putExtra("question", (Serializable) list.get(position));
					context.startActivity(intent);
				} else {
					context.startActivity(new Intent(context, LoginActivity.class));
				}

			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views so that rebinding a recycled row only sets their contents.
	 */
	private class ViewHolder {
		TextView nameTv;
		TextView dateTv;
		TextView contentTv;
		TextView reviewCountTv;
		ImageView headIv;
		ImageView contentIv;
		ImageView contentTwoIv;
		ImageView contentThreeIv;
		TextView imageCount;
		TextView label;
		RelativeLayout rl_image;
		LinearLayout web_item_layout;
		ImageView community_lv_item_share_iv;
		TextView community_lv_item_title_tv;
	}

	/**
	 * Resolves img tags built in getView. The src text is a decimal drawable id, so any other src
	 * would make Integer.valueOf throw.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		// 获取图片
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.valueOf(source).intValue();
			Drawable d = context.getResources().getDrawable(id);
			// 需要调用setBounds设置显示大小,否则无法显示
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			// The bounds are set to the drawable's own size beforehand; without bounds the
			// drawable has zero size and nothing is drawn.
			return d;
		}
	};

	/**
	 * 按提示时间显示
	 * @param ms 距今的秒数
	 */
	private String getTheTime(long ms) {

		// Only the largest nonzero unit is kept. For 5000 s, d is 0, h is 1, m is 23 and s is 20,
		// so the result is "1小时 前". For 0 s no unit applies and only " 前" is returned.
		String ftime = "";
		// The cast to int happens before the division, so the input must fit in an int. Values
		// from getView stay under two days, so they do.
		int d = (int) ms / (24 * 3600);
		int h = (int) ms % (24 * 3600) / 3600;
		int m = (int) ms % 3600 / 60;
		int s = (int) ms % 3600 % 60;
		if (d > 0) {
			ftime = String.valueOf(d) + "天";
		}
		if (h > 0 && "".equals(ftime)) {
			ftime = String.valueOf(h) + "小时";
		}
		if (m > 0 && "".equals(ftime)) {
			ftime = String.valueOf(m) + "分钟";
		}
		if (s > 0 && "".equals(ftime)) {
			ftime = String.valueOf(s) + "秒";
		}
		return ftime + " 前";
	}

	public interface NotifyDataSetChangeListener {
		public void obtainMessage(int i);
	}

	private NotifyDataSetChangeListener notifyDataSetChangeListener;

	public void setNotifyDataSetChangeListener(NotifyDataSetChangeListener notifyDataSetChangeListener) {
		this.notifyDataSetChangeListener = notifyDataSetChangeListener;
	}

}
