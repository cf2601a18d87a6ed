/*
 * Lists the user's own replies, each row showing the reply text, the question it answered and the
 * reply date. The name and portrait do not come from the answer. They come from the first entry of
 * GlobalValueManager's user info list, so every row shows the same current user.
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

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.MyAnswer;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.EmojiUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyAnswerLvAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyAnswer> mList;
	/**
	 * One yyyy-MM-dd formatter shared by every row; SimpleDateFormat keeps internal state, so
	 * getView must run on a single thread.
	 */
	private SimpleDateFormat format;

	public MyAnswerLvAdapter(Context mContext, List<MyAnswer> mList) {
		this.mContext = mContext;
		this.mList = mList;
		 format = new SimpleDateFormat("yyyy-MM-dd");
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.my_answer_lv_item, null);

		TextView tv_name;
		TextView tv_date;
		ImageView iv;
		TextView tv_my_answer;
		TextView tv_origin_question;

		tv_name = (TextView) view.findViewById(R.id.tv_my_answer_name);
		tv_date = (TextView) view.findViewById(R.id.tv_my_answer_time);
		iv = (ImageView) view.findViewById(R.id.iv_my_portrait);
		tv_my_answer = (TextView) view.findViewById(R.id.tv_my_answer);
		tv_origin_question = (TextView) view
				.findViewById(R.id.tv_origin_question);

		MyAnswer myAnswer = mList.get(position);

		// Requires the user info list to hold at least one entry, because get(0) throws on an
		// empty list.
		tv_name.setText(GlobalValueManager.getInstance(mContext)
				.getUserInfoList().get(0).pet_name);
		// getTime() is in seconds; multiplying by 1000 gives the milliseconds Date expects.
		Date date = new Date(Long.parseLong(myAnswer.getTime()) * 1000);
		tv_date.setText(format.format(date));
		// The reply is passed through EmojiUtil.getExpressionString before display, while the
		// question text below is set as is.
		tv_my_answer.setText(EmojiUtil.getExpressionString(
				mContext, myAnswer.getReply_content()));
		tv_origin_question.setText(myAnswer.getSrc_content());

		if (!TextUtils.isEmpty(GlobalValueManager.getInstance(mContext)
				.getUserInfoList().get(0).head_portrait)) {

			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(mContext));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showImageOnLoading(R.drawable.bkg_image_loading);
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			// Rounds the portrait's corners with a radius of 10 pixels; EXACTLY_STRETCHED fits the
			// image to the view size.
			builder.displayer(new RoundedBitmapDisplayer(10));
			ImageLoader.getInstance().displayImage(
					GlobalValueManager.getInstance(mContext).getUserInfoList()
							.get(0).head_portrait, iv, builder.build());
			
		}else{
			// Without a portrait URL the bundled default portrait is shown instead.
			iv.setImageResource(R.drawable.personal_portrait);
		}
		return view;
	}
}
