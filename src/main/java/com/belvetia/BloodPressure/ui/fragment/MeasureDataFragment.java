/*
 * Shows the blood-pressure dashboard for the current member, held in
 * BloodPressureActivity.memberInfo. showData reads that member's readings from the local database
 * and fills the totals, the normal-rate ring, today's averages, the score and the advice pager.
 * Server data comes in through GetMemberTask, GetBloodPressTask and GetScoreSuggestionTask, whose
 * onSuccess and onFail callbacks redraw from the database. onResume reads change flags on AESUtil
 * and clears them, so other screens can ask for a redraw or a reload. A background thread flips
 * the two-page pager every three seconds until onDestroyView interrupts it.
 */
package com.belvetia.BloodPressure.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.DataBaseManager;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.manager.ProfileManager;
import com.belvetia.BloodPressure.model.BloodPressureModel;
import com.belvetia.BloodPressure.progress.RoundProgressBar;
import com.belvetia.BloodPressure.task.GetBloodPressTask;
import com.belvetia.BloodPressure.task.GetMemberTask;
import com.belvetia.BloodPressure.task.GetScoreSuggestionTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.BloodPressInfo;
import com.belvetia.BloodPressure.thrift.MemberInfo;
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;
import com.belvetia.BloodPressure.ui.activity.measure.AssessActivity;
import com.belvetia.BloodPressure.ui.activity.measure.InputActivity;
import com.belvetia.BloodPressure.ui.activity.record.AddMemberActivity;
import com.belvetia.BloodPressure.ui.activity.record.DataShowActivity;
import com.belvetia.BloodPressure.ui.widget.calendar.CircleImage;
import com.belvetia.BloodPressure.util.AESUtil;
import com.belvetia.BloodPressure.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click, refresh and task callback for its own views and tasks. Every task result
 * ends in showData, so that method is the one place the screen state is built.
 */
public class MeasureDataFragment extends BaseFragment implements View.OnClickListener, SessionTask.Callback, SwipeRefreshLayout.OnRefreshListener
{

	/**
	 * The four request codes differ, so onActivityResult can tell which started activity has
	 * returned.
	 */
	private static final int REQUEST_CODE_DATAINPUT = 1001;
	private static final int REQUEST_CODE_ADD_MEMBER = 10002;
	private static final int REQUEST_CODE_DATASHOW = 10003;
	private static final int REQUEST_CODE_ASSESS = 1004;
	// Views
	private Button btnSync;
	private RelativeLayout llDataInput;
	private RelativeLayout llDataTongji;
	/**
	 * Each radio button matches one pager page by child index, so the group must hold as many
	 * children as mListViewPager has pages.
	 */
	private RadioGroup mGroup;// 轮换图小图标
	private CircleImage ivPortrait;
	private ViewPager mPager;// viewpager控件
	private Handler handler;
	private Message ms;
	/**
	 * Flips the pager. It runs from initViews until onDestroyView interrupts it.
	 */
	private Thread mFlipThread;
	private SwipeRefreshLayout swipeLayout;
	private RoundProgressBar mRoundProgressBar;
	private TextView tvInput,tvAbnormal,tvNormal,tvResult,tvMember,tvLow,tvHigh,tvHeart,tvSuggestion,tvPingfen,tvPingfen1,tvPingfen2;
	private TextView tvAssess;
	private LinearLayout linHLH,linPing;
	private List<View> mListViewPager;// viewpager页面数据源
	
	/** 弹出框成员列表 */
	private PopupWindow popupWindow;
	
	// Adapter
	private MyViewpagerAdapter mViewpagerAdapter;// viewpager数据绑定适配器
	
	// Task
	private GetBloodPressTask mGetBloodPressTask = null;
	private GetMemberTask mGetMemberTask;
	private GetScoreSuggestionTask mGetScoreSuggestionTask;
	
	// Other
	private List<BloodPressInfo> mBloodPressInfoList = null;
	private BloodPressureModel mBloodPressureModel;
	/** 是否在更新数据 */
	private boolean isUpdate = false;
	
	/**
	 * progress is the value the ring animation has reached and normalNum is its target percentage.
	 * showData writes both, and the animalCircle thread reads and advances progress.
	 */
	private int progress=0,normalNum=0;
	public List<BloodPressInfo> pressInfos = null;
	/**
	 * Today's sums of systolic, diastolic and heart-rate values, and then the basis of the
	 * averages. averageHigh staying 0 is how onClick tells that nothing was measured today.
	 */
	private int averageHigh = 0,averageLow=0,averageHeart=0;
	/**
	 * Set by showData when today's average state is one of the four raised states. It decides
	 * whether tapping the assess label opens AssessActivity.
	 */
	private boolean needAssess = false;
	/**
	 * Base points added to the questionnaire part of the score: 40, 30, 20 or 10, falling as the
	 * pressure state rises.
	 */
	private int gradeAss = 40;
    /**
     * Saved assessment answers for the current member, one character per answer. Each '1' takes 5
     * points off the score.
     */
    private String gradesel = "";
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// memberInfo must be non-null here. The cached list is only loaded once a pet name is set.
		if(!BloodPressureActivity.memberInfo.getPet_name().equals(""))
			mBloodPressInfoList = DataBaseManager.getInstance(mContext).getBloodPressList(BloodPressureActivity.memberInfo.getId());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Each AESUtil flag is cleared once it is handled, so the same change does not trigger a
		// second reload on the next resume. bloodchange only redraws from the local database,
		// while the other three fetch from the server.
		if(AESUtil.bloodchange == true)
		{
			AESUtil.bloodchange=false;
			showData(BloodPressureActivity.memberInfo);
		}
		if(AESUtil.measureresume == true)
		{
			getMemberInfo();
			getBloodPressInfo();
			AESUtil.measureresume = false;
		}
		if(AESUtil.memberchange == true)
		{
			AESUtil.memberchange=false;
			getMemberInfo();
		}
		if(AESUtil.userchange == true)
		{
			getMemberInfo();
			AESUtil.userchange=false;
		}
	}
	
	@Override
	protected int getLayout()
	{
		return R.layout.fragment_measure_data;
	}
	
	@Override
	protected void initViews()
	{
		super.initViews();
		
		// The pager and the radio group are kept in step both ways. Selecting a page checks its
		// button, and checking a button moves to the same page, so no loop follows.
		mPager = (ViewPager) findViewById(R.id.vPager_suggestion);
		mGroup = (RadioGroup) findViewById(R.id.tv_viewpager_group);
		
		// Both pages are inflated apart from the fragment layout, so their views are found below
		// through mListViewPager and not through findViewById.
		View view1 = LayoutInflater.from(mContext).inflate(R.layout.viewpager_one, null);
		View view2 = LayoutInflater.from(mContext).inflate(R.layout.viewpager_two, null);
		mListViewPager = new ArrayList<View>();
		mListViewPager.add(view1);
		mListViewPager.add(view2);
		
		mViewpagerAdapter = new MyViewpagerAdapter(mListViewPager);
		mPager.setAdapter(mViewpagerAdapter);
		mPager.setCurrentItem(0);//设置当前页
		
		//viewpager滑动监听事件
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			// Assumes the radio button at this index exists. Two pages and two buttons keep the
			// index in range.
			@Override
			public void onPageSelected(int index)
			{	
				((RadioButton) mGroup.getChildAt(index)).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int arg0,float arg1, int arg2){}
			
			@Override
			public void onPageScrollStateChanged(int arg0){}
		});
		
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int id)
			{
				switch (id)
				{
					case R.id.viewpager_one:
					{
						mPager.setCurrentItem(0);
						break;
					}
					case R.id.viewpager_two:
					{
						mPager.setCurrentItem(1);
						break;
					}
				}
			}
		});
		
		// Created on the main thread, so handleMessage changes the pager there. The flip thread
		// cannot touch views itself.
		handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg)
			{
				mPager.setCurrentItem(msg.arg1);
			}
		};
		// 每3秒自动切换一次轮换页
		mFlipThread = new Thread(new Runnable(){
			
			@Override
			public void run()
			{
				// Every 3000 ms it sends page 1 when page 0 shows and page 0 otherwise, so the two
				// pages alternate. An interrupt during sleep ends the loop.
				while(!Thread.currentThread().isInterrupted())
				{
					try
					{
						Thread.sleep(3000);
						if(mPager.getCurrentItem() == 0)
						{
							ms = handler.obtainMessage();
							ms.arg1 = 1;
							handler.sendMessage(ms);
						}
						else
						{
							ms = handler.obtainMessage();
							ms.arg1 = 0;
							handler.sendMessage(ms);
						}
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
				
			}
		});
		mFlipThread.start();
		
		llDataInput = (RelativeLayout) findViewById(R.id.ll_measure_data_input);
		llDataInput.setOnClickListener(this);
		llDataTongji = (RelativeLayout) findViewById(R.id.ll_measure_data_tongji);
		llDataTongji.setOnClickListener(this);
		
		// The two tiles are squares whose side is 2/9 of the value from
		// DisplayUtil.getScreenHeight. For example, 1920 gives 3840 / 9 = 426 px.
		int screenWidth = DisplayUtil.getScreenHeight(mContext);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)(screenWidth*2/9),
				(int)(screenWidth*2/9));
		llDataTongji.setLayoutParams(param);
		llDataInput.setLayoutParams(param);
		
		tvMember = (TextView) findViewById(R.id.tv_member);
		tvMember.setOnClickListener(this);
		tvInput = (TextView) findViewById(R.id.tv_measure_input_num);
		tvAbnormal = (TextView) findViewById(R.id.tv_measure_abnormal_num);
		tvNormal = (TextView) findViewById(R.id.tv_measure_normal_num);
		// Score, averages and the assess label sit on page 0, and the advice text sits on page 1.
		tvPingfen = (TextView) mListViewPager.get(0).findViewById(R.id.tv_measure_pingfen);
		tvPingfen1 = (TextView) mListViewPager.get(0).findViewById(R.id.tv_measure_pingfen1);
		tvPingfen2 = (TextView) mListViewPager.get(0).findViewById(R.id.tv_measure_pingfen2);
		tvResult = (TextView) findViewById(R.id.tv_measure_result);
		btnSync = (Button) findViewById(R.id.btn_main_sync);
		btnSync.setOnClickListener(this);
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar3);//百分比圆圈进度条
		tvSuggestion = (TextView) mListViewPager.get(1).findViewById(R.id.tv_suggestion);
		tvHigh = (TextView) mListViewPager.get(0).findViewById(R.id.tv_measure_high);
		tvLow = (TextView) mListViewPager.get(0).findViewById(R.id.tv_measure_low);
		tvHeart = (TextView) mListViewPager.get(0).findViewById(R.id.tv_measure_heart);
		linHLH = (LinearLayout) mListViewPager.get(0).findViewById(R.id.lin_measure_hlh); 
		linPing = (LinearLayout) mListViewPager.get(0).findViewById(R.id.lin_measure_pingfen);
		tvAssess = (TextView) mListViewPager.get(0).findViewById(R.id.tv_measure_blood_assess);
		// Receives today's average values in showData and works out the pressure state that sets
		// gradeAss.
		mBloodPressureModel = new BloodPressureModel();//血压计算模型
		tvAssess.setOnClickListener(this);
		ivPortrait = (CircleImage) findViewById(R.id.iv_measure_personal_portrait);
		ivPortrait.setOnClickListener(this);
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		// The refresh gesture calls onRefresh, which starts the same update as the sync button.
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		
	}
	
	/**
	 * 显示个人头像
	 */
	private void setPortrait(MemberInfo mInfo)
	{
		// A member without a portrait URL gets the built-in head image. Otherwise the image is
		// loaded and cached in memory and on disc.
		tvMember.setText(mInfo.getPet_name());
		if(TextUtils.isEmpty(mInfo.getHead_portrait()))
		{
			ivPortrait.setImageResource(R.drawable.ic_head);
		}
		else
		{
			// 缓存
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showStubImage(R.drawable.ic_head);
			// Rounds the loaded portrait's corners with a radius of 47 while the stub head image
			// shows until loading ends.
			builder.displayer(new RoundedBitmapDisplayer(47));
			ImageLoader.getInstance().displayImage(mInfo.getHead_portrait(), ivPortrait, builder.build());
		}
	}
	
	/**
	 * <p>获取服务器成员数据</p>
	 */
	private void getMemberInfo()
	{
		// Does nothing when the profile type is 4. In that case the member list is not fetched
		// from the server.
		if(ProfileManager.getInstance().getType(mContext) != 4){
			// A new task is made for each run, because an AsyncTask can execute only once. A call
			// made while one is still running is dropped.
			if (mGetMemberTask == null || mGetMemberTask.getStatus() != AsyncTask.Status.RUNNING)
			{
				mGetMemberTask = new GetMemberTask(mContext);
				mGetMemberTask.setCallback(this);
				mGetMemberTask.setShowProgressDialog(true);
				mGetMemberTask.execute();

			}
		}
	}
	/**
	 * Fetches the advice text for the current member's id without a progress dialog. onSuccess
	 * writes the result into tvSuggestion.
	 */
	private void getSuggestion()
	{
		
		if (mGetScoreSuggestionTask == null || mGetScoreSuggestionTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mGetScoreSuggestionTask = new GetScoreSuggestionTask(mContext,BloodPressureActivity.memberInfo.getId());
			mGetScoreSuggestionTask.setCallback(this);
			mGetScoreSuggestionTask.setShowProgressDialog(false);
			mGetScoreSuggestionTask.execute();

		}
	}
	
	/**
	 * 获取血压数据
	 */
	private void getBloodPressInfo()
	{  
		if(ProfileManager.getInstance().getType(mContext) != 4){
			// The smallest and largest ids in the local table are passed to the task, which sends
			// the rows it returns to onSuccess to be stored.
			int[] value = DataBaseManager.getInstance(mContext).getMinAndMaxId();
	    	int minId = value[0];
	    	int maxId = value[1];
	    	Log.e("tester_measure_xiaoda", minId+"    "+maxId);
			// As with the member task, a call made while a fetch runs is dropped. updateData still
			// plays its rotation in that case.
			if (mGetBloodPressTask == null || mGetBloodPressTask.getStatus() != AsyncTask.Status.RUNNING)
			{
				mGetBloodPressTask = new GetBloodPressTask(mContext,minId,maxId);
				mGetBloodPressTask.setCallback(this);
				mGetBloodPressTask.setShowProgressDialog(false);
				mGetBloodPressTask.execute();
			}
		}
		
	}

	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		
		// This check comes first, so for profile type 4 the statistics tile and sync button show
		// the login dialog. Data input stays open to that type.
		if(ProfileManager.getInstance().getType(mContext) == 4 && (v == llDataTongji || v == btnSync))
		{
			/* 登录用户 */
			userLoginDialog();
		}
		else if (v == llDataInput)
		{
			/* 数据输入 */
			DataInput();
		} 
		else if (v == llDataTongji)
		{
			// Reloads the member's readings before opening statistics, so an empty local table
			// shows a toast in place of the chart screen.
			mBloodPressInfoList = DataBaseManager.getInstance(mContext).getBloodPressList(BloodPressureActivity.memberInfo.getId());
			if(mBloodPressInfoList.size() <= 0){
				Toast.makeText(mContext, "您还没有输入数据~", Toast.LENGTH_LONG).show();
			}else{
				DataShow();
			}
		} 
		else if (v == btnSync)
		{
			updateData();
		} 
		else if (v == tvMember || v == ivPortrait)
		{
			/* 成员列表 */
			
			popupWindow = makePopupWindow(mContext,BloodPressureActivity.mMemberInfoList);
			// The popup is rebuilt on each tap from the current member list, so it reflects
			// members added since the last time.
			popupWindow.showAsDropDown(ivPortrait);
		}
		else if(v == tvAssess)
		{
			// averageHigh is 0 when showData found no reading for today. The dialog's yes button
			// goes straight to data input.
			if(averageHigh == 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle(getString(R.string.dialog_title_hint));
				builder.setMessage("您今天还没有测量血压，现在就去");
				builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						DataInput();
					}
				});
				builder.setNegativeButton(getString(R.string.dialog_no), null);
                builder.show();

				
			}else if(needAssess)
			{
				// The member id is passed on, and a result code of 5 from this activity updates
				// the score in onActivityResult.
				Intent intent = new Intent(mContext, AssessActivity.class);
				intent.putExtra("memberid", BloodPressureActivity.memberInfo.getId());
				startActivityForResult(intent, REQUEST_CODE_ASSESS);
			}else
			{
				Toast.makeText(mContext, "您的血压正常，无需评估", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 显示数据
	 */
	public void showData(MemberInfo mInfo)
	{
		// Levels 2 and 3 count as normal and every other level as abnormal.
		int count_normal = 0;
		int count_abnormal = 0;
		// Makes this member the shared current member that the tasks, dialogs and popup read
		// afterwards.
		BloodPressureActivity.memberInfo = mInfo;
		getSuggestion();//获取健康建议
		// Saved answers are stored under the member id as a string. An empty value means no
		// assessment has been saved yet.
		gradesel= GlobalValueManager.getInstance(mContext).getLastUpdate(mContext, BloodPressureActivity.memberInfo.getId()+"");
		mBloodPressInfoList = DataBaseManager.getInstance(mContext).getBloodPressList(BloodPressureActivity.memberInfo.getId());
		for (BloodPressInfo info : mBloodPressInfoList)
		{
			int level = info.getLevel();
			if (level == 3 || level == 2) // 正常值统计
			{
				count_normal++;
			} 
			else // 异常值统计
			{
				count_abnormal++;
			}
		}
		// Profile type 4 hides the member name and portrait, since member switching goes through
		// them.
		if(ProfileManager.getInstance().getType(mContext) == 4){
			tvMember.setVisibility(View.GONE);
			ivPortrait.setVisibility(View.GONE);
		}else{
			tvMember.setVisibility(View.VISIBLE);
			ivPortrait.setVisibility(View.VISIBLE);
			setPortrait(mInfo);
		}

		tvNormal.setText(count_normal+"");
		tvAbnormal.setText(count_abnormal+"");
		tvInput.setText(mBloodPressInfoList.size() + "");
		// Normal rate as a whole percentage, rounded down. For example, 7 normal and 3 abnormal
		// give 700 / 10 = 70, and an empty list counts as 100.
		if(count_normal + count_abnormal > 0){
			normalNum = (count_normal*100)/(count_normal + count_abnormal);
		}else{
			normalNum = 100;
		}
		// Restarting at 0 makes the ring count up again from empty to the new rate.
		progress = 0;
		tvResult.setText(normalNum+"");
		animalCircle();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Today runs from 00:00:00 to 23:59:59 on the device's current date, in the same text form
		// passed to the database query.
		String start = dateFormat.format(new Date()).toString()+" 00:00:00";
		String end = dateFormat.format(new Date()).toString()+" 23:59:59";
		pressInfos = DataBaseManager.getInstance(mContext).getBloodPressList(start, end, BloodPressureActivity.memberInfo.getId());
		// The sums are cleared first, so switching members does not add the previous member's
		// readings.
		averageHigh = 0;averageLow=0;averageHeart=0;
		for (int i = 0; i < pressInfos.size(); i++) {
			// The stored values are parsed as text, so each must be a decimal integer string, or
			// Integer.valueOf throws NumberFormatException.
			averageHigh = averageHigh+Integer.valueOf(pressInfos.get(i).getHigh_press());
			averageLow = averageLow+Integer.valueOf(pressInfos.get(i).getLow_press());
			averageHeart = averageHeart+Integer.valueOf(pressInfos.get(i).getHeart_rate());
		}
		if(averageHigh>0)
		{
			linHLH.setVisibility(View.VISIBLE);
			// Integer averages, rounded down. For example, systolic readings of 120 and 141 give
			// 261 / 2 = 130.
			int avg = averageHigh/pressInfos.size();
			mBloodPressureModel.mHighPressure = avg;
			tvHigh.setText(avg+"");
			avg = averageLow/pressInfos.size();
			mBloodPressureModel.mLowPressure = avg;
			tvLow.setText(avg+"");
			avg = averageHeart/pressInfos.size();
			mBloodPressureModel.mHeartRate = avg;
			tvHeart.setText(avg+"");
			mBloodPressureModel.checkBloodPressureState();
			// The state is matched by comparing its string resource text against the four
			// raised-pressure labels.
			if(getString(mBloodPressureModel.mState.getStateRes()).equals(getResources().getString(R.string.record_state_normal_high)))
			{
				gradeAss = 40;
				needAssess = true;
			}else if(getString(mBloodPressureModel.mState.getStateRes()).equals(getResources().getString(R.string.record_state_high_pressure_1)))
			{
				gradeAss = 30;
				needAssess = true;
			}else if(getString(mBloodPressureModel.mState.getStateRes()).equals(getResources().getString(R.string.record_state_high_pressure_2)))
			{
				gradeAss = 20;
				needAssess = true;
			}else if(getString(mBloodPressureModel.mState.getStateRes()).equals(getResources().getString(R.string.record_state_high_pressure_3)))
			{
				gradeAss = 10;
				needAssess = true;
			}else
			{
				gradeAss = 40;
				needAssess = false;
			}
			
			// Score = (12 − count of '1' in gradesel) × 5 + gradeAss. For example, "101000000000"
			// with first-grade pressure gives (12 − 2) × 5 + 30 = 80.
			if(needAssess == true)
			{
				// With raised pressure and no saved answers, no score is shown until the member
				// takes the assessment.
				if(!TextUtils.isEmpty(gradesel))
				{
					tvPingfen1.setText("你今天的评分为：");
					tvPingfen2.setVisibility(View.VISIBLE);
					tvPingfen.setVisibility(View.VISIBLE);
					int i = 0;
					int grade = 0;
					// Only the character '1' counts. Any other character in the saved string adds
					// nothing.
					for(i=0;i<gradesel.length();i++)
					{
						if(gradesel.substring(i, i+1).equals("1"))
						{
							grade = grade + 1;
						}
					}
					tvPingfen.setText((12-grade)*5+gradeAss+"");
				}
				else
				{
					tvPingfen1.setText("你今天还没有评估");
					tvPingfen2.setVisibility(View.GONE);
					tvPingfen.setVisibility(View.GONE);
				}
			}else
			{
				// Normal pressure always shows 100, which equals the formula's top value of 12 × 5
				// + 40.
				tvPingfen1.setText("你今天的评分为：");
				tvPingfen2.setVisibility(View.VISIBLE);
				tvPingfen.setVisibility(View.VISIBLE);
				tvPingfen.setText("100");
			}
		}else
		{
			// With no reading today, the averages row and the score are hidden.
			linHLH.setVisibility(View.GONE);
			tvPingfen1.setText("你今天还没有测量血压");
			tvPingfen2.setVisibility(View.GONE);
			tvPingfen.setVisibility(View.GONE);
		}

        // Pages are reused in place, so this refreshes the pager after their text has changed.
        mViewpagerAdapter.notifyDataSetChanged();
	}
	

	
	/**
	 * 更新
	 */
	public synchronized void updateData()
	{
		// isUpdate blocks a second rotation while one is running. It is cleared when the animation
		// ends, not when the fetch ends.
		if(!isUpdate)
		{
			isUpdate = true;
			/* 旋转 */
			Handler handler = new Handler();
			// Turns the sync button −1080°, which is three full turns, over 3000 ms after a 100 ms
			// delay.
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					animating(0f, -1080f, btnSync, 3000);

				}
			};
			handler.postDelayed(run, 100);
			/* 获取数据 */
			getBloodPressInfo();
		}
	}
	
	/**
	 * Rotates view from "from" to "to" degrees about its centre over time ms, slowing toward the
	 * end and keeping the final angle.
	 */
	private void animating(final float from, final float to, View view, final int time)
	{
		// The pivot uses the view's size at the time of the call, so the view must already be laid
		// out.
		RotateAnimation rAnimation = new RotateAnimation(from, to, view.getWidth() / 2, view.getHeight() / 2);
		rAnimation.setDuration(time);
		rAnimation.setFillAfter(true);
		rAnimation.setInterpolator(new DecelerateInterpolator());
		rAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation){
			}
			
			@Override
			public void onAnimationRepeat(Animation animation){
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Ends the update cycle: updateData accepts calls again, and the swipe spinner
				// stops even if the fetch is still running.
				isUpdate = false;
				swipeLayout.setRefreshing(false);
			}
		});
		view.startAnimation(rAnimation);
	}
	/**
	 * 数据录入
	 */
	public void DataInput()
	{
		// InputActivity is expected to set AESUtil.bloodchange, which onResume checks to redraw
		// with the new reading.
		Intent intent = new Intent(mContext,InputActivity.class);
		startActivityForResult(intent,REQUEST_CODE_DATAINPUT);
	}
	
	/**
	 * 数据统计
	 */
	public void DataShow()
	{
		if(!TextUtils.isEmpty(BloodPressureActivity.memberInfo.getId()+""))
		{
			// On return, onActivityResult reloads the current member's data, since a member may
			// have been picked on that screen.
			Intent intent = new Intent(mContext, DataShowActivity.class);
			startActivityForResult(intent,REQUEST_CODE_DATASHOW);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing is done here, because onResume runs after this and redraws when bloodchange is
		// set.
		if (requestCode == REQUEST_CODE_DATAINPUT && AESUtil.bloodchange == true)
		{
			/* 数据录入返回：由 onResume 刷新 */
		} 
		else if (requestCode == REQUEST_CODE_ADD_MEMBER)
		{
			/* 添加成员返回 */
			getMemberInfo();
		} 
		else if (requestCode == REQUEST_CODE_DATASHOW)
		{
			/* 数据统计返回/曲线成员列表的选择 */
			if (BloodPressureActivity.memberInfo != null)
			{
				// Reloads and redraws for whichever member is current when the statistics screen
				// closes.
				mBloodPressInfoList = DataBaseManager.getInstance(mContext).getBloodPressList(BloodPressureActivity.memberInfo.getId());
				showData(BloodPressureActivity.memberInfo);
			}
		}
		else if (requestCode == REQUEST_CODE_ASSESS)
		{
			// Only result code 5 carries answers. Any other code leaves the score as it was.
			if(resultCode == 5)
			{
				tvPingfen1.setText("你今天的评分为：");
				tvPingfen2.setVisibility(View.VISIBLE);
				tvPingfen.setVisibility(View.VISIBLE);
				// data must be non-null with a "grade" extra, which is the count of marked answers
				// in the same formula used in showData.
				int grade = data.getExtras().getInt("grade");
				tvPingfen.setText((12-grade)*5+gradeAss+"");
				scaleAnim();
			}
		} 
	}
	
	/**
	 * 评分放大缩小动画
	 */
	public void scaleAnim()
	{
		// Grows the score block from 1× to 2× about its centre over 300 ms, after a 200 ms delay.
		ScaleAnimation scaleAnim2 = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim2.setDuration(300);
		scaleAnim2.setStartOffset(200);
		scaleAnim2.setFillAfter(true);
		linPing.startAnimation(scaleAnim2);
		// When the growth ends, a second 300 ms animation shrinks it back from 2× to 1× to give a
		// pulse.
		scaleAnim2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				ScaleAnimation scaleAnim1 = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f, 
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim1.setDuration(300);
				scaleAnim1.setFillAfter(true);
				linPing.startAnimation(scaleAnim1);
				
			}
		});
	}

	/**
	 * Each branch matches the task type. Member and reading results are stored first, then shown.
	 */
	@Override
	public void onSuccess(SessionTask task)
	{
		if (task instanceof GetMemberTask)
		{
			/* 获取成员列表 */
			Context context = mGetMemberTask.getContext();
			// Read from the field and not from the task argument, so it assumes the task that
			// finished is the latest one started.
			List<MemberInfo> list = mGetMemberTask.getMemberInfo();
			List<MemberInfo> mMemberList = GlobalValueManager.getInstance(context).getMemberList();
			// The shared list is emptied even when the server returns nothing. It is only saved
			// when at least one member came back.
			mMemberList.clear();
			if (list != null && list.size() > 0)
			{
				mMemberList.addAll(list);
				GlobalValueManager.getInstance(context).setMemberList(context);
			}
			BloodPressureActivity.mMemberInfoList = GlobalValueManager.getInstance(mContext).getMemberList();
			// With no current pet name and at least one entry in the list, the first member
			// becomes current.
			if(TextUtils.isEmpty(BloodPressureActivity.memberInfo.getPet_name()) && !BloodPressureActivity.mMemberInfoList.isEmpty())
			{
				// With no current pet name and at least one member in the list, the first member
				// becomes current.
				MemberInfo mMInfo = BloodPressureActivity.mMemberInfoList.get(0);
				BloodPressureActivity.memberInfo  = mMInfo;
				setPortrait(mMInfo);
			}
			else
			{
				for(MemberInfo info : BloodPressureActivity.mMemberInfoList )
				{
					// Otherwise the current member is swapped for the list's copy with the same
					// id, so later reads see the server's fields. If no id matches, the current
					// member is kept.
					if(info.getId() == BloodPressureActivity.memberInfo.getId())
					{
						BloodPressureActivity.memberInfo = info;
						setPortrait(info);
					}
				}
			}
		} 
		else if (task instanceof GetBloodPressTask)
		{
			/* 获取血压数据 */
			GetBloodPressTask mTask = (GetBloodPressTask)task;
			Context context = mTask.getContext();
			List<BloodPressInfo> list = mTask.getBloodPressList();
			// New rows are stored before the redraw, so showData reads them from the local table.
			if (list != null && list.size() > 0)
			{
				DataBaseManager.getInstance(context).addBloodPress(list);
			}
			if(BloodPressureActivity.memberInfo != null)
			{
				mBloodPressInfoList = DataBaseManager.getInstance(mContext).getBloodPressList(BloodPressureActivity.memberInfo.getId());
				showData(BloodPressureActivity.memberInfo);
			}
		}
		else if (task instanceof GetScoreSuggestionTask)
		{
			// Read from the field, so it shows the text of the most recently started advice task.
			tvSuggestion.setText(mGetScoreSuggestionTask.getSuggestion());
		}
	}
	
	@Override
	public void onFail(SessionTask task,Exception e)
	{
		if (task instanceof GetMemberTask)
		{
			
		} 
		else if (task instanceof GetBloodPressTask)
		{
			// On a failed fetch the screen is still redrawn from the local database, so stored
			// data stays visible.
			if(BloodPressureActivity.memberInfo != null)
			{
				mBloodPressInfoList = DataBaseManager.getInstance(mContext).getBloodPressList(BloodPressureActivity.memberInfo.getId());
				showData(BloodPressureActivity.memberInfo);
			}
		}
		else if (task instanceof GetScoreSuggestionTask)
		{
			
		}	
	}
	
	/**
	 * 设置百分比圆形动画
	 */
	private void animalCircle()
	{
		// Moves the ring from progress up to normalNum in steps of 1 every 10 ms. For example, 70%
		// takes about 0.7 s.
		new Thread(new Runnable(){
			
			@Override
			public void run()
			{
				// The loop stops once progress passes normalNum, so the last value drawn is
				// normalNum itself.
				while(progress <= normalNum)
				{
					mRoundProgressBar.setProgress(progress);
					progress+=1;
					try
					{
						Thread.sleep(10);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Builds the member picker: a scrolling list of portrait-and-name rows above an add-member
	 * button. The caller must store it in popupWindow, because the click handlers dismiss through
	 * that field.
	 */
	private PopupWindow makePopupWindow(final Context context, List<MemberInfo> mMemberInfoList)
	{
		PopupWindow window = new PopupWindow(context);
		int screenWidth = DisplayUtil.getScreenWidth(mContext);
		int screenHeight = DisplayUtil.getScreenHeight(mContext);
		// Half the screen width and four fifths of its height.
		window.setHeight((int)(screenHeight*4/5));
		window.setWidth((int)(screenWidth*1/2));
		
		RelativeLayout mainRelativeLayout = new RelativeLayout(context);
		mainRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

		Button addMember = new Button(mContext);
		addMember.setText("添加成员");
		addMember.setTextSize(16);
		// An explicit id lets the list container be placed ABOVE this button.
		addMember.setId(100);
		addMember.setBackgroundResource(R.drawable.main_addmember_btn);
		addMember.setGravity(Gravity.CENTER);
		addMember.setPadding(20, 20,0, 20);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pinned to the bottom, so the list above it takes the remaining height.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//放在父容器的bottom
		params.setMargins(20, 0, 10, 0);
		addMember.setLayoutParams(params);
		addMember.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// Profile type 4 gets the login dialog in place of the add screen, the same check
				// used in onClick.
				if(ProfileManager.getInstance().getType(mContext) == 4 ){
					userLoginDialog();
					popupWindow.dismiss();
				}else{
					// An empty MemberInfo and position −1 are passed to the add screen. Its result
					// makes onActivityResult fetch the member list again.
					Intent intent = new Intent(mContext, AddMemberActivity.class);
					intent.putExtra("member", new MemberInfo());
					intent.putExtra("position", -1);
					startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
					popupWindow.dismiss();
				}

			}
		});
		mainRelativeLayout.addView(addMember);
		
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.layout(0, 30, 0, addMember.getHeight());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// The list sits between the top of the popup and the add button, so the button stays
		// visible however many members there are.
		params1.addRule(RelativeLayout.ABOVE, addMember.getId());//放在该id元素的上方，后面的id需要自己设置 
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);//放在父容器的top
		mainLayout.setLayoutParams(params1);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		Button btop = new Button(mContext);
		btop.setBackgroundResource(android.R.color.transparent);
		btop.setPadding(0, 0, 0, 0);
		// A transparent button used as a spacer, one fortieth of the screen height tall, above the
		// list.
		btop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(screenHeight/40)));
		mainLayout.addView(btop);
		
		
		ScrollView scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(layoutParams);
		
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		// One row for each member, in list order. An empty list shows only the add button.
		for (MemberInfo mInfo : mMemberInfoList)
		{
			TextView petname = new TextView(mContext);
			petname.setText(mInfo.getPet_name());
			petname.setTextSize(16);
			petname.setGravity(Gravity.CENTER);
			petname.setMaxLines(2);
			petname.setBackgroundResource(0);
			petname.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AESUtil.diptopx(mContext, 50)));
			
			LinearLayout linear = new LinearLayout(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AESUtil.diptopx(mContext, 60));
			lp.setMargins(10, 0, 10, 0);
			linear.setLayoutParams(lp);
			linear.setOrientation(LinearLayout.HORIZONTAL);
			linear.setGravity(Gravity.CENTER_VERTICAL);//设置垂直居中
			
			// Each row has a 50 dp portrait and a name centred in the rest of a 60 dp row. Names
			// wrap to at most two lines.
			CircleImage image = (CircleImage)LayoutInflater.from(mContext).inflate(R.layout.circleimage, null);
			image.setLayoutParams(new LinearLayout.LayoutParams(AESUtil.diptopx(mContext, 50),
					AESUtil.diptopx(mContext, 50)));
			if(!TextUtils.isEmpty(mInfo.getHead_portrait())){
				// 缓存
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.cacheInMemory(true);
				builder.cacheOnDisc(true);
				builder.showStubImage(R.drawable.ic_head);
				ImageLoader.getInstance().displayImage(mInfo.getHead_portrait(), image, builder.build());
			}else{
				image.setImageResource(R.drawable.ic_head);//默认		
			}

			linear.addView(image);
			linear.addView(petname);
			
			// The row carries its member as its tag, so the click handler does not depend on the
			// loop variable.
			linear.setTag(mInfo);
			linear.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Closes the popup, then shows the chosen member, who becomes the current
					// member through showData.
					MemberInfo mInfo = (MemberInfo) v.getTag();
					popupWindow.dismiss();
					
					if (mInfo != null)
					{
						/* 更改 */
						showData(mInfo);
					}
				}
			});
			
			linearLayout.addView(linear);
		}
		
		scrollView.addView(linearLayout);
		mainLayout.addView(scrollView);
		
		mainRelativeLayout.addView(mainLayout);
		window.setContentView(mainRelativeLayout);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.b_testres_bg));
		// Focusable and outside-touchable, with a background drawable set, so a tap outside or the
		// back key closes the popup.
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
				
		return window;
	}

	@Override
	public void onDestroyView()
	{
		if(mFlipThread != null)
		{
			// Interrupting wakes the flip thread from sleep and ends its loop.
			mFlipThread.interrupt();
			mFlipThread = null;
		}
		if(handler != null)
		{
			// Drops any page switch already queued, so none reaches the pager after its view is
			// gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	/**
	 * Same path as the sync button. The spinner stops when the rotation ends in animating.
	 */
	@Override
	public void onRefresh()
	{
		updateData();
	}
}
