/*
 * Binds chat messages to list rows, choosing a layout from two string codes on each ChatInfo:
 * belongTo picks the side and sender (0 doctor, 1 user, 2 the other left-side sender), and type
 * picks text, image, voice, blood pressure, case summary or drug card. The first constructor takes
 * ready ChatInfo rows plus portrait URLs and a flag. The second wraps an rpc chat list in a live
 * read-only view that converts each message on access and takes the flag from the doctor id.
 * getView inflates a fresh row on every call and loads most images through the Universal Image
 * Loader singleton. Drug and case-summary rows attach click handlers that start other screens or
 * an image viewer.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.mall.NewGoodsDetailActivity;
import com.belvetia.butler.bloodpressure.bean.ChatInfo;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.belvetia.butler.bloodpressure.view.ImageViewerDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ChatLvAdapter extends BaseAdapter{
	/**
	 * Never copied: getCount, getView and the click handlers read it on every call, so its size
	 * and contents at draw or tap time decide what is shown.
	 */
	private List<ChatInfo> list;
	private Context context;
	/**
	 * Holds the portrait of the last doctor row bound, because each doctor row overwrites it from
	 * its own ChatInfo before loading.
	 */
	private String doctorHeadUrl;
	/**
	 * Portrait for every user row. When it is null or empty, user rows load no portrait. The
	 * second constructor always passes null here.
	 */
	private String userHeadUrl;
	/**
	 * Read only when a doctor text or voice row has no portrait URL, and for every belongTo 2 row.
	 * A value of 0 selects bulter_doctor_default_icon, and any other value selects
	 * doctor_default_icon.
	 */
	private int flag = 0;//小管家的doctorId为0，用于区分两种头像
	
	/**
	 * Stores the list as given, so a caller that changes it afterwards must call
	 * notifyDataSetChanged before the list view sees the change.
	 */
	public ChatLvAdapter(Context context,List<ChatInfo> list,String doctorHeadUrl,String userHeadUrl,int flag){
		this.list = list;
		this.context = context;
		this.doctorHeadUrl = doctorHeadUrl;
		this.userHeadUrl = userHeadUrl;
		this.flag = flag;
	}

	/**
	 * 咨询室的消息（rpc.ChatInfo）：每行显示时转成 ChatInfo，belong 0 为医生、1 为用户，医生头像取 di 的。
	 * 列表按引用持有，调用方改了列表后要 notifyDataSetChanged。
	 */
	public ChatLvAdapter(Context context, final List<com.belvetia.bloodpressure.rpc.ChatInfo> chatList,
			final com.belvetia.bloodpressure.rpc.DoctorInfo di) {
		// The anonymous AbstractList is a read-only view whose size follows chatList. Each get
		// builds a new ChatInfo from the current message, so an object returned by getItem is a
		// fresh copy and changes made to it are lost. add and remove on it throw
		// UnsupportedOperationException. Both portrait URLs are passed as null, and flag becomes
		// di's id, or 0 without di.
		this(context, new AbstractList<ChatInfo>() {
			@Override
			public ChatInfo get(int position) {
				com.belvetia.bloodpressure.rpc.ChatInfo chat = chatList.get(position);
				ChatInfo ci = new ChatInfo();
				// String concatenation turns belong, type and time into text, so a belong of 1
				// becomes "1", the form that getView compares with equals.
				ci.setBelongTo(chat.getBelong() + "");
				ci.setType(chat.getType() + "");
				ci.setContent(chat.getContent());
				ci.setSmall_image(chat.getSmall_img());
				ci.setTime(chat.getTime() + "");
				// Every converted row carries the same doctor portrait, or null without di. In the
				// null case doctor text and voice rows fall back to the icon chosen by flag.
				ci.setDoctor_head_portrait(di == null ? null : di.getHead_portrait());
				return ci;
			}

			@Override
			public int size() {
				return chatList.size();
			}
		}, null, null, di == null ? 0 : di.getId());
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
		// Positions double as ids, so ids shift whenever rows are inserted or removed above.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {

		// getBelongTo and getType must be non-null, because equals is called on them. If no sender
		// or type branch matches, the convertView passed in is returned as is, or an empty view
		// when there is none.
		if(list.get(position).getBelongTo().equals("0")){//表示左边由医生发送的消息
			// Type codes are compared as exact strings, so "01" or " 1" would match no branch.
			if(list.get(position).getType().equals("1")){//表示医生发送的文字
				// A new row is inflated on every call, so recycled views are ignored for matched
				// rows and carry no state from earlier binds.
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_lv_left_text_item, null);
				ImageView left_head_iv = (ImageView) convertView.findViewById(R.id.left_head_iv);
				doctorHeadUrl = list.get(position).getDoctor_head_portrait();
				
				if (!TextUtils.isEmpty(doctorHeadUrl)) {
					// 加载头像
					ImageLoaderConfiguration imageConfiguration = ImageLoaderConfiguration
							.createDefault(context);
					// displayImage needs the singleton initialised, so a default configuration is
					// applied right before each load. The same block repeats in every portrait and
					// image branch below.
					ImageLoader.getInstance().init(imageConfiguration);
					Builder builder = new Builder();
					builder.cacheInMemory(true);
					builder.cacheOnDisc(true);
					builder.showImageOnLoading(R.drawable.doctor_default_icon);
					builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
					// Options: cache in memory and on disc, show the placeholder until the image
					// arrives, stretch to the view's exact size, and round the corners with a 20
					// px radius.
					builder.displayer(new RoundedBitmapDisplayer(20));
					ImageLoader.getInstance().displayImage(doctorHeadUrl,
							left_head_iv, builder.build());
				} else if (flag == 0) {
					left_head_iv.setBackgroundResource(R.drawable.bulter_doctor_default_icon);
				} else {
					left_head_iv.setBackgroundResource(R.drawable.doctor_default_icon);
				}
				TextView leftTv = (TextView) convertView.findViewById(R.id.left_text_tv);
				leftTv.setText(list.get(position).getContent());
			}else if(list.get(position).getType().equals("3")){//表示医生发的语音
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_lv_left_voice_item, null);
				//获取item上的控件
				TextView left_voice_time = (TextView) convertView.findViewById(R.id.left_voice_time);
				ImageView left_head_iv = (ImageView) convertView.findViewById(R.id.left_head_iv);
				LinearLayout left_voice_icon = (LinearLayout) convertView.findViewById(R.id.left_text_tv);
				
				doctorHeadUrl = list.get(position).getDoctor_head_portrait();
				if (!TextUtils.isEmpty(doctorHeadUrl)) {
					// 加载头像
					ImageLoaderConfiguration imageConfiguration = ImageLoaderConfiguration
							.createDefault(context);
					ImageLoader.getInstance().init(imageConfiguration);
					Builder builder = new Builder();
					builder.cacheInMemory(true);
					builder.cacheOnDisc(true);
					builder.showImageOnLoading(R.drawable.doctor_default_icon);
					builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
					builder.displayer(new RoundedBitmapDisplayer(20));
					ImageLoader.getInstance().displayImage(doctorHeadUrl,
							left_head_iv, builder.build());
				} else if (flag == 0) {
					left_head_iv.setBackgroundResource(R.drawable.bulter_doctor_default_icon);
				} else {
					left_head_iv.setBackgroundResource(R.drawable.doctor_default_icon);
				}
				//设置语音上的数字大小
				left_voice_time.setText(list.get(position).getVoice_time()+"''");
				//根据接收到的语音的时间长度，设置语音框的自适应长度
				int i = DisplayUtil.getScreenWidth(context) / 120;
				// voice_time must be a decimal integer string when present, or parseInt throws
				// NumberFormatException; a missing value counts as 0. It sets both the label and
				// the bubble width.
				String voiceTime = list.get(position).getVoice_time();
				int j = TextUtils.isEmpty(voiceTime) ? 0 : Integer.parseInt(voiceTime);
				int length = j * i;
				LayoutParams params = new LayoutParams(120 + length,
						LayoutParams.WRAP_CONTENT);
				left_voice_icon.setLayoutParams(params);
			}else if(list.get(position).getType().equals("2")){//表示医生发的大图片
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_lv_left_iv_item, null);
				ImageView iv = (ImageView) convertView.findViewById(R.id.left_iv);
				
				// An empty small_image leaves the image view as the layout inflates it, with no
				// placeholder.
				if(!TextUtils.isEmpty(list.get(position).getSmall_image())){
					ImageLoaderConfiguration imageConfiguration = ImageLoaderConfiguration
							.createDefault(context);
					ImageLoader.getInstance().init(imageConfiguration);
					Builder builder = new Builder();
					builder.cacheInMemory(true);
					builder.cacheOnDisc(true);
					builder.showImageOnLoading(R.drawable.bkg_image_loading);
					builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
					builder.displayer(new RoundedBitmapDisplayer(20));
					ImageLoader.getInstance().displayImage(list.get(position).getSmall_image(),
										iv, builder.build());
				}
				
				// Unlike the text and voice rows, nothing is set when the portrait URL is empty.
				ImageView left_head_iv = (ImageView) convertView.findViewById(R.id.left_head_iv);
				doctorHeadUrl = list.get(position).getDoctor_head_portrait();
				if (!TextUtils.isEmpty(doctorHeadUrl)) {
					ImageLoaderConfiguration imageConfiguration = ImageLoaderConfiguration
							.createDefault(context);
					ImageLoader.getInstance().init(imageConfiguration);
					Builder builder = new Builder();
					builder.cacheInMemory(true);
					builder.cacheOnDisc(true);
					// The placeholder here is personal_portrait, not the doctor_default_icon used
					// by text and voice rows.
					builder.showImageOnLoading(R.drawable.personal_portrait);
					builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
					builder.displayer(new RoundedBitmapDisplayer(20));
					ImageLoader.getInstance().displayImage(doctorHeadUrl,
								 left_head_iv, builder.build());
				}
				
			}else if(list.get(position).getType().equals("7")){//医生发送的药品信息
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_lv_left_drug_item, null);
				ImageView head_iv = (ImageView) convertView.findViewById(R.id.left_head_iv);
				doctorHeadUrl = list.get(position).getDoctor_head_portrait();
				if (!TextUtils.isEmpty(doctorHeadUrl)) {
					ImageLoaderConfiguration imageConfiguration = ImageLoaderConfiguration
							.createDefault(context);
					ImageLoader.getInstance().init(imageConfiguration);
					Builder builder = new Builder();
					builder.cacheInMemory(true);
					builder.cacheOnDisc(true);
					builder.showImageOnLoading(R.drawable.personal_portrait);
					builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
					builder.displayer(new RoundedBitmapDisplayer(20));
					ImageLoader.getInstance().displayImage(doctorHeadUrl,
										 head_iv, builder.build());
				}
				
				//药品的相关信息
				ImageView drug_iv = (ImageView) convertView.findViewById(R.id.left_goods_image);
				// The goods image goes through LoadImageUtil instead of the inline loader block,
				// with bkg_image_loading as its placeholder.
				LoadImageUtil.displayImage(list.get(position).getGoods_image(), drug_iv, context,
								 R.drawable.bkg_image_loading);
				
				TextView goods_name_tv = (TextView) convertView.findViewById(R.id.left_goods_name);
				goods_name_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				goods_name_tv.setText(list.get(position).getGoods_name());
				
				TextView goods_price_tv = (TextView) convertView.findViewById(R.id.left_goods_price);
				// Whatever getGoods_price returns is appended after a ¥ sign as plain text, with
				// no number formatting.
				goods_price_tv.setText("¥"+list.get(position).getGoods_price());
				
				TextView goods_spec_tv = (TextView) convertView.findViewById(R.id.left_goods_spec);
				goods_spec_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				goods_spec_tv.setText(list.get(position).getGoods_spec());
				
				// The handler reads list.get(position) when tapped, not when bound. If the list
				// changed in between, the card opens the item now at that position.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GoodsInfo goodsinfo = new GoodsInfo();
						goodsinfo.goods_id = list.get(position).getGoods_id();
						goodsinfo.name = list.get(position).getGoods_name();
						goodsinfo.price = list.get(position).getGoods_price();
						goodsinfo.spec = list.get(position).getGoods_spec();
						goodsinfo.image = list.get(position).getGoods_image();
						goodsinfo.producers = list.get(position).getGoods_producers();
						goodsinfo.belong_to = list.get(position).getGoods_belongto();
						goodsinfo.doctor_id = list.get(position).getDoctor_id();
						
						// putExtra only accepts the GoodsInfo if it is Serializable or Parcelable.
						// No FLAG_ACTIVITY_NEW_TASK is added, so the context must be one that can
						// start activities directly, such as an Activity.
						Intent intent = new Intent(context,NewGoodsDetailActivity.class);
						intent.putExtra("goodsinfo", goodsinfo);
						context.startActivity(intent);
					}
				});
			}
		}else if(list.get(position).getBelongTo().equals("1")){//表示右边由用户发送的消息
			if(list.get(position).getType().equals("1")){//表示用户发送的文字
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_lv_right_text_item, null);
				//获取item上的控件
				TextView rightTv = (TextView) convertView.findViewById(R.id.right_text_tv);
				rightTv.setText(list.get(position).getContent());
				
				ImageView right_head_iv = (ImageView) convertView.findViewById(R.id.right_head_iv);
				// User rows have no portrait fallback. With an empty userHeadUrl the head image
				// stays as the layout inflates it.
				if (!TextUtils.isEmpty(userHeadUrl)) {
					// 加载头像
					ImageLoaderConfiguration imageConfiguration = ImageLoaderConfiguration
							.createDefault(context);
					ImageLoader.getInstance().init(imageConfiguration);
					Builder builder = new Builder();
					builder.cacheInMemory(true);
					builder.cacheOnDisc(true);
					builder.showImageOnLoading(R.drawable.personal_portrait);
					builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
					builder.displayer(new RoundedBitmapDisplayer(20));
					ImageLoader.getInstance().displayImage(userHeadUrl,
							right_head_iv, builder.build());
				}
			}else if(list.get(position).getType().equals("3")){//表示用户发的语音
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_lv_right_voice_item, null);
				TextView tv_width = (TextView) convertView.findViewById(R.id.tv_width);
				//根据语音文件的时间长度，适当的改变语音中的文字框长度
				int i = DisplayUtil.getScreenWidth(context) / 120;
				int j = Integer.parseInt(list.get(position).getVoice_time());
				int length = j * i;
				tv_width.setLayoutParams(new LayoutParams(60 + length,LayoutParams.WRAP_CONTENT));
				
				ImageView right_head_iv = (ImageView) convertView.findViewById(R.id.right_head_iv);
				TextView right_voice_date_long = (TextView) convertView.findViewById(R.id.right_voice_date_long);
				// The duration suffix here is two backticks, not the two apostrophes used on
				// doctor voice rows.
				right_voice_date_long.setText(list.get(position).getVoice_time()+"``");
				
				if (!TextUtils.isEmpty(userHeadUrl)) {
					// 加载头像
					ImageLoaderConfiguration imageConfiguration = ImageLoaderConfiguration
							.createDefault(context);
					ImageLoader.getInstance().init(imageConfiguration);
					Builder builder = new Builder();
					builder.cacheInMemory(true);
					builder.cacheOnDisc(true);
					builder.showImageOnLoading(R.drawable.personal_portrait);
					builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
					builder.displayer(new RoundedBitmapDisplayer(20));
					ImageLoader.getInstance().displayImage(userHeadUrl,
							right_head_iv, builder.build());
				}
			}else if(list.get(position).getType().equals("5")){//表示用户发的血压值
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_lv_right_bp_item, null);
				TextView chat_lv_bp_date_tv = (TextView) convertView.findViewById(R.id.chat_lv_bp_date_tv);
				chat_lv_bp_date_tv.setText(list.get(position).getContent());
				
				ImageView right_head_iv = (ImageView) convertView.findViewById(R.id.right_head_iv);
				if (!TextUtils.isEmpty(userHeadUrl)) {
					// 加载头像
					ImageLoaderConfiguration imageConfiguration = ImageLoaderConfiguration
							.createDefault(context);
					ImageLoader.getInstance().init(imageConfiguration);
					Builder builder = new Builder();
					builder.cacheInMemory(true);
					builder.cacheOnDisc(true);
					builder.showImageOnLoading(R.drawable.personal_portrait);
					builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
					builder.displayer(new RoundedBitmapDisplayer(20));
					ImageLoader.getInstance().displayImage(userHeadUrl,
							right_head_iv, builder.build());
				}
			}else if(list.get(position).getType().equals("2")){//表示用户发的大图片
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_lv_right_iv_item, null);
				ImageView iv = (ImageView) convertView.findViewById(R.id.right_iv);
				
				if(!TextUtils.isEmpty(list.get(position).getSmall_image())){
					ImageLoaderConfiguration imageConfiguration = ImageLoaderConfiguration
							.createDefault(context);
					ImageLoader.getInstance().init(imageConfiguration);
					Builder builder = new Builder();
					builder.cacheInMemory(true);
					builder.cacheOnDisc(true);
					builder.showImageOnLoading(R.drawable.bkg_image_loading);
					builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
					builder.displayer(new RoundedBitmapDisplayer(20));
					ImageLoader.getInstance().displayImage(list.get(position).getSmall_image(),
										iv, builder.build());
				}
				
				ImageView right_head_iv = (ImageView) convertView.findViewById(R.id.right_head_iv);
				if(!TextUtils.isEmpty(userHeadUrl)){
					ImageLoaderConfiguration imageConfiguration = ImageLoaderConfiguration
							.createDefault(context);
					ImageLoader.getInstance().init(imageConfiguration);
					Builder builder = new Builder();
					builder.cacheInMemory(true);
					builder.cacheOnDisc(true);
					builder.showImageOnLoading(R.drawable.personal_portrait);
					builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
					builder.displayer(new RoundedBitmapDisplayer(20));
					ImageLoader.getInstance().displayImage(userHeadUrl,
								 right_head_iv, builder.build());
				}
			}else if(list.get(position).getType().equals("6")){//显示基础病发送的消息
				// Case summary row: six text fields copied verbatim, an optional grid of case
				// images and an optional data link.
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_doctor_fast_ask_content_item, null);
				
				TextView bp_how_tv = (TextView) convertView.findViewById(R.id.bp_how_tv);
				bp_how_tv.setText(list.get(position).getHow_long());
				
				TextView sleep_how_tv = (TextView) convertView.findViewById(R.id.sleep_how_tv);
				sleep_how_tv.setText(list.get(position).getSleep());
				
				TextView food_how_tv = (TextView) convertView.findViewById(R.id.food_how_tv);
				food_how_tv.setText(list.get(position).getDiet());
				
				TextView pressure_how_tv = (TextView) convertView.findViewById(R.id.pressure_how_tv);
				pressure_how_tv.setText(list.get(position).getMental_stress());
				
				TextView other_illness_tv = (TextView) convertView.findViewById(R.id.other_illness_tv);
				other_illness_tv.setText(list.get(position).getOther_disease());
				
				TextView check_tv = (TextView) convertView.findViewById(R.id.check_tv);
				check_tv.setText(list.get(position).getChecks());
				
				//构造上传图片
				String images = list.get(position).getCases_image();
				LinearLayout case_layout = (LinearLayout) convertView.findViewById(R.id.case_layout);
				GridView noScrollgridview = (GridView) convertView.findViewById(R.id.noScrollgridview);
				// Null or empty hides the whole case section, grid included.
				if(images == null || images.length() <= 0){
					case_layout.setVisibility(View.GONE);
				}else{
					case_layout.setVisibility(View.VISIBLE);
					noScrollgridview.setVisibility(View.VISIBLE);
					String[] imageStrs = images.split(",");
					final List<String> imageList = new ArrayList<String>();
					
					for(int i = 0;i < imageStrs.length;i++){
						imageList.add(imageStrs[i]);
					}
					
					// A new grid adapter is built from the parsed URLs on every bind.
					noScrollgridview.setAdapter(new ImageGridViewAdapter(context, imageList));
					noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							ImageViewerDialog dialog = new ImageViewerDialog(context, imageList, position);
							dialog.show();
						}
					});
				}
				
				RelativeLayout bp_data_layout = (RelativeLayout) convertView.findViewById(R.id.blood_press_data_layout);
				final String data_url = list.get(position).getData_url();
				// Without a data_url the data entry is hidden. Otherwise, tapping it opens the URL
				// with ACTION_VIEW.
				if(data_url == null || data_url.length() <= 0){
					bp_data_layout.setVisibility(View.GONE);
				}else{
					bp_data_layout.setVisibility(View.VISIBLE);
					
					bp_data_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse(data_url);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							// startActivity throws ActivityNotFoundException if no installed app
							// handles the parsed URI.
							context.startActivity(it);
						}
					});
				}
				
			}
				
		}else if(list.get(position).getBelongTo().equals("2")){//表示左边由小管家发送的消息
			// belongTo 2 rows never load a portrait; flag alone picks the icon.
			if(list.get(position).getType().equals("1")){//表示小管家的文字信息
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_lv_left_text_item, null);
				ImageView left_head_iv = (ImageView) convertView.findViewById(R.id.left_head_iv);
				if (flag == 0) {
					left_head_iv.setBackgroundResource(R.drawable.bulter_doctor_default_icon);
				} else {
					left_head_iv.setBackgroundResource(R.drawable.doctor_default_icon);
				}
				TextView leftTv = (TextView) convertView.findViewById(R.id.left_text_tv);
				leftTv.setText(list.get(position).getContent());
				
			}else if(list.get(position).getType().equals("3")){//小管家的语音消息
				// Unlike doctor voice rows, this row sets no duration label and no bubble width,
				// so the layout's own sizes stand.
				convertView = LayoutInflater.from(context).inflate(R.layout.chat_lv_left_voice_item, null);
				ImageView left_head_iv = (ImageView) convertView.findViewById(R.id.left_head_iv);
				
				if (flag == 0) {
					left_head_iv.setBackgroundResource(R.drawable.bulter_doctor_default_icon);
				} else {
					left_head_iv.setBackgroundResource(R.drawable.doctor_default_icon);
				}
				
			}
		}
		// ListView does not accept a null row, so an unmatched code with no recycled view gets a
		// blank View instead.
		if (convertView == null) {
			convertView = new View(context);
		}
		return convertView;
	}

}
