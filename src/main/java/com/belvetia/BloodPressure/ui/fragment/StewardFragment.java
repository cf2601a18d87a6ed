/*
 * Shows a home panel with four shortcut images and a weather card that can be refreshed with a
 * swipe. On view creation, the card is first filled from a cached key/value map in
 * GlobalValueManager. The city is then read from a stored location string, or a fixed default is
 * used, and a GetWeatherTask fetches current data. On success, setWeather writes the result to the
 * views and back into the same map under the keys that initViews reads, then asks
 * GlobalValueManager to save it. Picking a city in CityActivity or swiping down starts the same
 * fetch through getWeatherInfo.
 */
package com.belvetia.BloodPressure.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.citylist.CityActivity;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.task.GetWeatherTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.Weather;
import com.belvetia.BloodPressure.ui.activity.doctor.FindDoctorActivity;
import com.belvetia.BloodPressure.ui.activity.drugbox.DrugChangeActivity;
import com.belvetia.BloodPressure.ui.activity.drugbox.DrugRemainActivity;
import com.belvetia.BloodPressure.ui.activity.tips.TipsActivity;
import com.belvetia.BloodPressure.util.AESUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class StewardFragment extends BaseFragment  implements SessionTask.Callback, SwipeRefreshLayout.OnRefreshListener{
	private ImageView ivDrug, ivRemind, ivTip, ivXunyi;
	private TextView tvTemp, tvLocation, tvCondition, tvDress, tvUltraviolet,
			tvIrritability, tvTravel, tvComfort, tvMorning, tvAir;
	private GifView ivIcon;
	private String location = "";
	private GetWeatherTask mGetWeatherTask;
	/**
	 * Cached weather fields keyed by short names such as "temp" and "cy". setWeather writes these
	 * keys and initViews reads them.
	 */
	private Map<String, String> mWeather;
	private Weather weather;
	
	private ImageView getWeatherBkg;
	private SwipeRefreshLayout swipeLayout;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_steward;
	}
	
	@Override
	protected void initViews() {
		LinearLayout linearCircle = (LinearLayout) findViewById(R.id.linear_steward);
		WindowManager wm = mContext.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams parems = (LinearLayout.LayoutParams) linearCircle
				.getLayoutParams();
		// The shortcut area is sized to a quarter of the screen height: a 1920-pixel-tall display
		// gives it 480 pixels.
		parems.height = height/4;
		linearCircle.setLayoutParams(parems);

		ivIcon = (GifView) findViewById(R.id.iv_gj_weather_icon);
		ivIcon.setGifImage(R.drawable.gj_clear_gif);
		// The animated icon is fixed to an 80dp square, converted to pixels for the current
		// density.
		ivIcon.setShowDimension(AESUtil.diptopx(mContext, 80.0F),
				AESUtil.diptopx(mContext, 80.0F));
		ivIcon.setGifImageType(GifView.GifImageType.COVER);
		
		ivDrug = (ImageView) findViewById(R.id.iv_steward_bloodpressure);
		ivRemind = (ImageView) findViewById(R.id.iv_steward_remind);
		ivTip = (ImageView) findViewById(R.id.iv_steward_tip);
		ivXunyi = (ImageView) findViewById(R.id.iv_steward_xunyi);
		
		ivDrug.setOnClickListener(this);
		ivRemind.setOnClickListener(this);
		ivTip.setOnClickListener(this);
		ivXunyi.setOnClickListener(this);
		
		tvTemp = (TextView) findViewById(R.id.tv_gj_weather_temp);
		tvLocation = (TextView) findViewById(R.id.tv_gj_weather_location);
		tvLocation.setOnClickListener(this);
		
		tvCondition = (TextView) findViewById(R.id.tv_gj_weather_condition);
		tvDress = (TextView) findViewById(R.id.tv_gj_weather_dress);
		tvUltraviolet = (TextView) findViewById(R.id.tv_gj_weather_ultraviolet);
		tvIrritability = (TextView) findViewById(R.id.tv_gj_weather_irritability);
		tvTravel = (TextView) findViewById(R.id.tv_gj_weather_travel);
		tvComfort = (TextView) findViewById(R.id.tv_gj_weather_comfort);
		tvMorning = (TextView) findViewById(R.id.tv_gj_weather_morning);
		tvAir = (TextView) findViewById(R.id.tv_gj_weather_air);
		getWeatherBkg = (ImageView) findViewById(R.id.gj_rel_weather_bkg);
		
		super.initViews();
		
		mWeather = GlobalValueManager.getInstance(mContext).getWeather();
		// Cached values are shown only when the map has entries, so a first launch shows the
		// layout defaults until the task returns.
		if(!mWeather.isEmpty()){
			tvLocation.setText(mWeather.get("city"));
			tvTemp.setText(mWeather.get("temp"));
			tvCondition.setText(mWeather.get("weather") + "  "+mWeather.get("fx"));
			tvDress.setText(mWeather.get("cy"));
			tvUltraviolet.setText(mWeather.get("uv"));
			tvIrritability.setText(mWeather.get("ag"));
			tvTravel.setText(mWeather.get("tr"));
			tvComfort.setText(mWeather.get("co"));
			tvMorning.setText(mWeather.get("cl"));
			tvAir.setText(mWeather.get("ls"));
			
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showStubImage(R.drawable.gj_weather_bg);
			ImageLoader.getInstance().displayImage(mWeather.get("image_big"),	getWeatherBkg, builder.build());
		}
		
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		
		//直接从GloabalValues中取出存储的地址
		String loca=GlobalValueManager.getInstance(mContext).getString(mContext,"key_location");
		// The stored string is cut just after the first "city" (4 characters), so "xxcityAbc"
		// yields "Abc". Without that marker, a fixed default city is used, so a fetch is always
		// attempted.
		if(loca.indexOf("city")!=-1){
			location=loca.substring(loca.indexOf("city")+4);
			Log.e("dev__管家___location","城市:"+location);
			tvLocation.setText(location);
			getWeatherInfo();
		}else{
			location="北京";
			getWeatherInfo();
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ivXunyi) {
			int type=ProfileManager.getInstance().getType(mContext);
			// A type of 4 shows the login dialog instead of opening FindDoctorActivity.
			if(type==4){
				userLoginDialog();
			}else{
				startActivity(new Intent(mContext,FindDoctorActivity.class));
			}
		} else if (v == ivDrug) {
			startActivity(new Intent(mContext,DrugChangeActivity.class));
		} else if (v == ivRemind) {
			startActivity(new Intent(mContext, DrugRemainActivity.class));
		} else if (v == ivTip) {
			startActivity(new Intent(mContext, TipsActivity.class));
		} else if (v == tvLocation) {
			Intent intent=new Intent(mContext,CityActivity.class);
			// Request code 4 ties this launch to the check in onActivityResult.
			startActivityForResult(intent, 4);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 44 from the city picker is accepted. The chosen name replaces location
		// and triggers a new fetch.
		if(requestCode==4 && resultCode==44){
			location=data.getStringExtra("city");
			tvLocation.setText(location);
			getWeatherInfo();
		}
	}
	
	private void getWeatherInfo() {
		// An empty location makes no request. A task that is still running also blocks a new one,
		// so rapid swipes or city changes while loading are dropped.
		if (TextUtils.isEmpty(location)) {
			return;
		} else {
			if(mGetWeatherTask == null || mGetWeatherTask.getStatus() != AsyncTask.Status.RUNNING){
				mGetWeatherTask = new GetWeatherTask(mContext,location);
				mGetWeatherTask.setCallback(this);
				mGetWeatherTask.setShowProgressDialog(false);
				mGetWeatherTask.execute();
			}
		}
	}
	

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetWeatherTask) {
			// The local variable shadows the field, but setWeather reads the result through the
			// field, which holds the most recently started task.
			GetWeatherTask mGetWeatherTask=(GetWeatherTask) task;
			weather=mGetWeatherTask.getWeather();
			setWeather();
			// The swipe spinner is stopped on both success and failure, so a failed fetch does not
			// leave it spinning.
			swipeLayout.setRefreshing(false);
		}
		
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if(task instanceof GetWeatherTask){
			swipeLayout.setRefreshing(false);
		}
	}
	
	private void setWeather(){
		// Overwrites weather with the field task's result. Everything below depends on this call
		// returning a non-null Weather.
		weather = mGetWeatherTask.getWeather();
		tvLocation.setText(weather.getCity());
		tvTemp.setText(weather.getTemp());
		tvCondition.setText(weather.getWeather() + "  "
				+ weather.getFx());
		tvDress.setText(weather.getW1());
		tvUltraviolet.setText(weather.getW2());
		tvIrritability.setText(weather.getW3());
		tvTravel.setText(weather.getW4());
		tvComfort.setText(weather.getW5());
		tvMorning.setText(weather.getW6());
		tvAir.setText(weather.getW7());
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisc(true);
		builder.showStubImage(R.drawable.gj_weather_bg);
		ImageLoader.getInstance().displayImage(weather.getImage_big(),
				getWeatherBkg, builder.build());
		// The fetch date is stored with the other fields; nothing in this class reads it back.
		mWeather.put("time", new SimpleDateFormat("MM/dd/yyyy",Locale.getDefault()).format(new Date()));
		mWeather.put("city", weather.getCity());
		mWeather.put("temp", weather.getTemp());
		mWeather.put("weather", weather.getWeather());
		mWeather.put("fx", weather.getFx());
		mWeather.put("cy", weather.getW1());
		mWeather.put("uv", weather.getW2());
		mWeather.put("ag", weather.getW3());
		mWeather.put("tr", weather.getW4());
		mWeather.put("co", weather.getW5());
		mWeather.put("cl", weather.getW6());
		mWeather.put("ls", weather.getW7());
		mWeather.put("image_big", weather.getImage_big());

		// Called after the map has been filled; it receives only the context.
		GlobalValueManager.getInstance(mContext).setWeather(mContext);
	}

	@Override
	public void onRefresh() {
				//直接从GloabalValues中取出存储的地址
				String loca=GlobalValueManager.getInstance(mContext).getString(mContext,"key_location");
				// Repeats the location parsing from initViews, so a swipe re-reads the stored
				// location rather than keeping a city chosen in CityActivity.
				if(loca.indexOf("city")!=-1){
					location=loca.substring(loca.indexOf("city")+4);
					Log.e("dev__管家___location","城市:"+location);
					tvLocation.setText(location);
					getWeatherInfo();
				}else{
					location="北京";
					getWeatherInfo();
				}
	}
}
