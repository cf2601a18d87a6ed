package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.AutoMeasureActivity;
import com.belvetia.butler.bloodpressure.activity.BpChartViewActivity;
import com.belvetia.butler.bloodpressure.activity.CameraScanActivity;
import com.belvetia.butler.bloodpressure.activity.CommonWebViewActivity;
import com.belvetia.butler.bloodpressure.activity.CommunityDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.DrugGiftBagActivity;
import com.belvetia.butler.bloodpressure.activity.FamilyManagerActivity;
import com.belvetia.butler.bloodpressure.activity.FastAskDoctorActivity;
import com.belvetia.butler.bloodpressure.activity.FirstAutoMeasureActivity;
import com.belvetia.butler.bloodpressure.activity.GprsMeasureActivity;
import com.belvetia.butler.bloodpressure.activity.HealthEvaluateActivity;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeActivity;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.HealthReportActivity;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.ManualInputBloodPressureActivity;
import com.belvetia.butler.bloodpressure.activity.MedicManageActivity;
import com.belvetia.butler.bloodpressure.activity.MyMessageActivity;
import com.belvetia.butler.bloodpressure.activity.MoreActivity;
import com.belvetia.butler.bloodpressure.activity.RuiGuangBLEBluetoothMeasureActivity;
import com.belvetia.butler.bloodpressure.activity.SelectDeviceActivity;
import com.belvetia.butler.bloodpressure.activity.WriteInquiryInfoActivity;
import com.belvetia.butler.bloodpressure.activity.YuYueBluetoothMeasureActivity;
import com.belvetia.butler.bloodpressure.activity.step.StepCounterActivity;
import com.belvetia.butler.bloodpressure.bean.AdInfo;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.bean.HealthKnowledge;
import com.belvetia.butler.bloodpressure.dialog.CheckUpdateDialog;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetAdBannerListTask;
import com.belvetia.butler.bloodpressure.task.GetHealthKnowledgeTask;
import com.belvetia.butler.bloodpressure.task.GetHealthReportTask;
import com.belvetia.butler.bloodpressure.task.GetUnreadTipsTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.view.AdViewFlipper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页Fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
        SessionTask.Callback, GestureDetector.OnGestureListener, View.OnTouchListener,
        AdViewFlipper.OnViewFlipperChangeState {

    private Context mContext;
    LinearLayout homeMoreLayout;

    private TextView home_date_tv, home_level_tv, home_bp_tv;
    private ImageButton hand_measure_btn;
    private ImageButton auto_measure_ib, home_family_ib, ib_message;
    private LinearLayout health_data_layout, health_knowledge_layout,
            health_report_layout, use_drug_layout, home_more_layout;
    private TextView message_tips_tv;
    private LinearLayout have_data_layout;
    private GetUnreadTipsTask getUnreadTipsTask;
    private boolean isHaveRed = true;

    private CommonTwoTask checkUpdateTask;
    private GetHealthReportTask getHealthReportTask;
    private GetHealthKnowledgeTask getHealthKnowledgeTask;
    private GetAdBannerListTask getAdBannerListTask;
    private CommonTask surveyRedPointTask;

    @Bind(R.id.health_evaluate_layout)
    LinearLayout health_evaluate_layout;
    //本地版本号
    private String version;
    //广告区
    private LinearLayout adPointLayout;
    private ImageView[] pointIvs;
    private int adIndex = 0;
    private AdViewFlipper adVf;
    private List<AdInfo> adList;

    private GestureDetector detector;

    @Bind(R.id.fast_ask_doctor_btn)
    ImageButton fastAskDoctorBtn;

    private ImageView health_report_tips, health_knowledge_tips, health_survey_tips;

    @Bind(R.id.tv_step)
    TextView tv_step;
    @Bind(R.id.calorie)
    TextView calorie;
    private SharedPreferences spStep;
    @Bind(R.id.ib_home_scan)
    ImageButton ib_home_scan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_layout, container, false);
        //ButterKnife注解初始化
        ButterKnife.bind(this, view);
        fastAskDoctorBtn.setOnClickListener(this);
        health_evaluate_layout.setOnClickListener(this);
        //view初始化
        message_tips_tv = (TextView) view
                .findViewById(R.id.message_tips_tv);
        health_data_layout = (LinearLayout) view
                .findViewById(R.id.health_data_layout);
        health_data_layout.setOnClickListener(this);
        health_knowledge_layout = (LinearLayout) view
                .findViewById(R.id.health_knowledge_layout);
        health_knowledge_layout.setOnClickListener(this);
        health_report_layout = (LinearLayout) view
                .findViewById(R.id.health_report_layout);
        health_report_layout.setOnClickListener(this);

        use_drug_layout = (LinearLayout) view
                .findViewById(R.id.use_drug_layout);
        use_drug_layout.setOnClickListener(this);

        home_more_layout = (LinearLayout) view
                .findViewById(R.id.home_more_layout);
        home_more_layout.setOnClickListener(this);
        hand_measure_btn = (ImageButton) view
                .findViewById(R.id.hand_measure_btn);
        hand_measure_btn.setOnClickListener(this);
        //自动测量
        auto_measure_ib = (ImageButton) view
                .findViewById(R.id.auto_measure_ib);
        auto_measure_ib.setOnClickListener(this);
        //家庭
        home_family_ib = (ImageButton) view.findViewById(R.id.home_family_ib);
        home_family_ib.setOnClickListener(this);
        //消息
        ib_message = (ImageButton) view
                .findViewById(R.id.ib_message);
        ib_message.setOnClickListener(this);
        //有测量数据
        have_data_layout = (LinearLayout) view
                .findViewById(R.id.have_data_layout);
        have_data_layout.setOnClickListener(this);

        health_report_tips = (ImageView) view.findViewById(R.id.health_report_tips);
        health_knowledge_tips = (ImageView) view.findViewById(R.id.health_knowledge_tips);
        health_survey_tips = (ImageView) view.findViewById(R.id.health_survey_tips);
        adPointLayout = (LinearLayout) view.findViewById(R.id.ad_point_layout);
        adVf = (AdViewFlipper) view.findViewById(R.id.ad_view_flipper);
        adVf.setOnTouchListener(this);
        adVf.setFlipInterval(5000);
        adVf.setLongClickable(true);
        adVf.setAutoStart(true);

        detector = new GestureDetector(this);

        PackageManager packageManager = mContext.getPackageManager();
        try {
            version = packageManager.getPackageInfo(mContext
                    .getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //检测新版本
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("channel", "1");
        map.put("version", version);
        map.put("platform", "2");
        checkUpdateTask = new CommonTwoTask(mContext, "checkUpdate", map);
        checkUpdateTask.setCallback(this);
        checkUpdateTask.setShowProgressDialog(false);
        checkUpdateTask.execute();
        //获取健康报告
        if (getHealthReportTask == null || getHealthReportTask.getStatus() != AsyncTask.Status.RUNNING) {
            HashMap<String, String> hrMap = new HashMap<String, String>();
            int page = 1;
            hrMap.clear();
            hrMap.put("page", page + "");
            getHealthReportTask = new GetHealthReportTask(mContext, "getHealthReport", hrMap);
            getHealthReportTask.setCallback(this);
            getHealthReportTask.setShowProgressDialog(false);
            getHealthReportTask.execute();
        }
        //获取最新健康知识
        if (getHealthKnowledgeTask == null || getHealthKnowledgeTask.getStatus() != AsyncTask.Status.RUNNING) {
            HashMap<String, String> hkMap = new HashMap<String, String>();
            int page = 1;
            hkMap.clear();
            hkMap.put("page", page + "");
            getHealthKnowledgeTask = new GetHealthKnowledgeTask(mContext, "getHealthKnowledge", hkMap);
            getHealthKnowledgeTask.setCallback(this);
            getHealthKnowledgeTask.setShowProgressDialog(false);
            getHealthKnowledgeTask.execute();
        }

        //读取缓存的广告列表，不为空时先显示
        adList = GlobalValueManager.getInstance(mContext).getAdBannerList();
        if (adList != null && adList.size() > 0) {
            setBanner();
        }
        //获取广告数据
        if (getAdBannerListTask == null || getAdBannerListTask.getStatus() != AsyncTask.Status.RUNNING) {
            HashMap<String, String> mm = new HashMap<String, String>();
            mm.put("module_type", "0");
            getAdBannerListTask = new GetAdBannerListTask(mContext, "getBanner", mm);
            getAdBannerListTask.setCallback(this);
            getAdBannerListTask.setShowProgressDialog(false);
            getAdBannerListTask.execute();
        }

        //点击后跳转界面
        adVf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (adList != null && adList.size() > 0) {
                    int type = Integer.parseInt(adList.get(adIndex).type);
                    switch (type) {
                        case 0:
                            break;
                        case 1:
                            //1问答详情
                            intent.setClass(mContext, CommunityDetailsActivity.class);
                            intent.putExtra("questionID", adList.get(adIndex).data_id);
                            startActivity(intent);
                            break;
                        case 2:
                            //2健康知识详情
                            intent.setClass(mContext, HealthKnowledgeDetailsActivity.class);
                            intent.putExtra("flag", 1);
                            intent.putExtra("id", adList.get(adIndex).data_id);
                            startActivity(intent);
                            break;
                        case 6:
                            //6H5链接
                            intent.setClass(mContext, CommonWebViewActivity.class);
                            intent.putExtra("flag", 1);
                            intent.putExtra("url", adList.get(adIndex).link_url);
                            startActivity(intent);
                            break;
                        case 8:
                            //8商城
                            Intent intent2 = new Intent(mContext, MainActivity.class);
                            intent2.putExtra("flag", "mall");
                            startActivity(intent2);
                            break;
                        case 9:
                            //9填写问诊信息
                            intent.setClass(mContext, WriteInquiryInfoActivity.class);
                            intent.putExtra("flag", 0);
                            startActivity(intent);
                            break;
                        case 10:
                            //10商城
                            Intent intent3 = new Intent(mContext, MainActivity.class);
                            intent3.putExtra("flag", "mall");
                            startActivity(intent3);
                            break;
                        case 11:
                            //11药品礼包详情
                            intent.setClass(mContext, DrugGiftBagActivity.class);
                            intent.putExtra("url", adList.get(adIndex).link_url);
                            startActivity(intent);
                            break;
                    }
                }
            }
        });

        //扫码
        ib_home_scan.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * 获取未读消息
     */
    public void refreshTips() {
        HashMap<String, String> mam2 = new HashMap<String, String>();
        if (getUnreadTipsTask == null || getUnreadTipsTask.getStatus() != AsyncTask.Status.RUNNING) {
            getUnreadTipsTask = new GetUnreadTipsTask(mContext, "getUnreadFlag", mam2);
            getUnreadTipsTask.setCallback(this);
            getUnreadTipsTask.setShowProgressDialog(false);
            getUnreadTipsTask.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTips();
        //判断是否登录
        boolean isLogin = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login");
        if (isLogin == true) {
            //问卷调查红点
            if (surveyRedPointTask == null || surveyRedPointTask.getStatus() != AsyncTask.Status.RUNNING) {
                HashMap<String, String> mmap = new HashMap<String, String>();
                surveyRedPointTask = new CommonTask(mContext, "isSurveyInfo", mmap);
                surveyRedPointTask.setCallback(this);
                surveyRedPointTask.setShowProgressDialog(false);
                surveyRedPointTask.execute();
            }
            //设置血压阶级
            List<BloodPressInfo> bpHistoryList = DataBaseManager.getInstance(mContext)
                    .getBloodPressList(Integer.parseInt(GlobalValueManager.getInstance(mContext).getString(mContext, "key_user_id")));
            if (!bpHistoryList.isEmpty()) {
                BloodPressInfo info = bpHistoryList.get(0);
                int level = -1;
                if (level == 4) {
                    //低血压
                    home_level_tv.setText("低血压");
                    home_level_tv.setTextColor(getResources().getColor(R.color.bp_1_level));
                } else if (level == 1) {
                    //理想
                    home_level_tv.setText("理想");
                    home_level_tv.setTextColor(getResources().getColor(R.color.bp_2_level));
                } else if (level == 2) {
                    //正常
                    home_level_tv.setText("正常");
                    home_level_tv.setTextColor(getResources().getColor(R.color.bp_3_level));
                } else if (level == 3) {
                    //正常高值
                    home_level_tv.setText("正常高");
                    home_level_tv.setTextColor(getResources().getColor(R.color.bp_4_level));
                } else if (level == 5) {
                    //轻度
                    home_level_tv.setText("轻度");
                    home_level_tv.setTextColor(getResources().getColor(R.color.bp_5_level));
                } else if (level == 6) {
                    //中度
                    home_level_tv.setText("中度");
                    home_level_tv.setTextColor(getResources().getColor(R.color.bp_6_level));
                } else if (level == 7) {
                    //重度
                    home_level_tv.setText("重度");
                    home_level_tv.setTextColor(getResources().getColor(R.color.bp_7_level));
                }
            }
            if (GlobalValueManager.getInstance(mContext).getString(mContext, "key_health_report_tips").equals("0")) {
                health_report_tips.setVisibility(View.GONE);
            } else {
                health_report_tips.setVisibility(View.VISIBLE);
            }

        } else {
            ((MainActivity) mContext).refresh(1);
        }

        spStep = mContext.getSharedPreferences("step", Context.MODE_PRIVATE);
        String sn = spStep.getString("sn", "0");
        int v = Integer.parseInt(sn);
        tv_step.setText(v + "");
        calorie.setText(String.format("%,.1f", Double.valueOf(StepCounterActivity.step2Calorie(v, mContext))));
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * banner 轮播
     */
    private void setBanner() {
        adVf.removeAllViews();
        adIndex = 0;
        pointIvs = new ImageView[adList.size()];
        adPointLayout.removeAllViews();
        setAdPoints();
        adVf.setOnViewFlipperChangeState(this);
        for (int i = 0; i < adList.size(); i++) {
            adVf.addView(getImageView(adList.get(i).image_url));
        }
    }

    /**
     * 设置指示点
     */
    private void setAdPoints() {
        for (int i = 0; i < pointIvs.length; i++) {
            pointIvs[i] = new ImageView(mContext);
            if (i == 0) {
                pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
            } else {
                pointIvs[i].setImageResource(R.drawable.ad_point_normal);
            }
            LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            pointIvParams.setMargins(10, 0, 0, 0);
            pointIvs[i].setLayoutParams(pointIvParams);
            adPointLayout.addView(pointIvs[i]);
        }
    }

    /**
     * 创建ImageView并加载广告图片
     */
    private ImageView getImageView(String url) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        //加载图片
        ImageLoader.getInstance().init(ImageLoaderConfiguration
                .createDefault(mContext));
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.showImageOnLoading(R.drawable.bkg_image_loading);
        ImageLoader.getInstance().displayImage(url, imageView, builder.build());
        return imageView;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.home_family_ib:
                //家庭管理
                intent.setClass(mContext, FamilyManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.ib_home_scan:
                //二维码扫码
                Intent intent1 = new Intent(mContext, CameraScanActivity.class);
                startActivity(intent1);
                break;
            case R.id.ib_message:
                //消息
                intent.setClass(mContext, MyMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.fast_ask_doctor_btn:
                //快问快答
                intent.setClass(mContext, FastAskDoctorActivity.class);
                startActivity(intent);
                break;
            case R.id.hand_measure_btn:
                //手动测量
                intent.setClass(mContext, ManualInputBloodPressureActivity.class);
                startActivity(intent);
                break;
            case R.id.auto_measure_ib:
                //自动测量
                String flag = GlobalValueManager.getInstance(mContext).getString(mContext, "key_auto_measure_flag");
                if (flag.equals("1")) {//API 18以下直接自动测量，以上按保存的设备类型选择
                    if (Build.VERSION.SDK_INT < 18) {
                        intent.setClass(mContext, AutoMeasureActivity.class);
                        startActivity(intent);
                    } else {
                        int i = PreferenceManager.getInstance(mContext).getInt("RUIGUANG_TYPE", 0);
                        switch (i) {
                            case 0:
                                intent.setClass(mContext, SelectDeviceActivity.class);
                                startActivity(intent);
                                break;
                            case 1:
                                startActivity(new Intent(mContext, AutoMeasureActivity.class));
                                break;
                            case 2:
                                startActivity(new Intent(mContext, RuiGuangBLEBluetoothMeasureActivity.class));
                                break;
                        }
                    }

                } else if (flag.equals("2")) {
                    intent.setClass(mContext, GprsMeasureActivity.class);
                    startActivity(intent);
                } else if (flag.equals("3")) {
                    intent.setClass(mContext, YuYueBluetoothMeasureActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(mContext, FirstAutoMeasureActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.have_data_layout:
                //有测量数据
                boolean isLogin = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login");
                if (isLogin == true) {
                    if (GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_vertical_display") == false) {
                        startActivity(new Intent(mContext, StepCounterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    } else {
                        startActivity(new Intent(mContext, StepCounterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    }
                } else {
                    userLoginDialog();
                }

                break;
            case R.id.health_data_layout:
                //健康日志
                intent.setClass(mContext, BpChartViewActivity.class);
                startActivity(intent);
                break;
            case R.id.health_knowledge_layout:
                //健康知识
                intent.setClass(mContext, HealthKnowledgeActivity.class);
                startActivity(intent);
                //点击一次menu标签消失
                GlobalValueManager.getInstance(mContext).setString(mContext, "key_health_report_tips", "0");
                String dateStr = AESUtil.getNewsDate();
                GlobalValueManager.getInstance(mContext).setBoolean(mContext, dateStr, true);
                health_knowledge_tips.setVisibility(View.GONE);
                break;
            case R.id.health_report_layout:
                //健康报告
                intent.setClass(mContext, HealthReportActivity.class);
                startActivity(intent);
                break;
            case R.id.health_evaluate_layout:
                //健康评估
                intent.setClass(mContext, HealthEvaluateActivity.class);
                startActivity(intent);
                break;
            case R.id.use_drug_layout:
                //用药管理
                intent.setClass(mContext, MedicManageActivity.class);
                startActivity(intent);
                break;
            case R.id.home_more_layout:
                //更多按钮
                intent.setClass(mContext, MoreActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 提示需要登录的对话框
     */
    @Override
    public void userLoginDialog(final Object... params) {
        final SimpleDialog dialog = new SimpleDialog(mContext, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
        dialog.show();

        dialog.setMessage("需要登录才能进行此操作");
        dialog.bt_cancel.setText("以后再说");
        dialog.bt_confirm.setText("立即登录");
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == dialog.bt_cancel) {
                    if (params.length == 0) {

                    }
                    dialog.dismiss();
                } else if (v == dialog.bt_confirm) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof CommonTwoTask) {
            Map<String, String> map = checkUpdateTask.getCommonStruct().getCommonMap();
            String isUpdate = map.get("has_new_version");
            if (isUpdate.equals("1")) {
                String content = map.get("update_log");
                String downloadUrl = map.get("download_url");
                CheckUpdateDialog dialog = new CheckUpdateDialog(mContext, content, downloadUrl);
                dialog.show();
            }
        } else if (task instanceof GetHealthReportTask) {
            if (GlobalValueManager.getInstance(mContext).getString(mContext, "key_health_report_tips").equals("0")) {
                health_report_tips.setVisibility(View.GONE);
            } else {
                health_report_tips.setVisibility(View.VISIBLE);
            }
            ((MainActivity) mContext).refresh(1);
        } else if (task instanceof GetHealthKnowledgeTask) {
            List<HealthKnowledge> list = getHealthKnowledgeTask.getHealthKnowledgeList();
            if (list != null && list.size() > 0) {
                String dateStr = AESUtil.getNewsDate();
                if (GlobalValueManager.getInstance(mContext).getBoolean(mContext, dateStr) == false) {
                    //判断是否是当天日期
                    if (dateStr.equals(AESUtil.getYMDTime(list.get(0).time))) {
                        health_knowledge_tips.setVisibility(View.VISIBLE);
                        GlobalValueManager.getInstance(mContext).setString(mContext, "key_health_report_tips", "1");
                    } else {
                        health_knowledge_tips.setVisibility(View.GONE);
                        GlobalValueManager.getInstance(mContext).setString(mContext, "key_health_report_tips", "0");
                    }
                }
                ((MainActivity) mContext).refresh(1);
            }
        } else if (task instanceof GetAdBannerListTask) {
            List<AdInfo> list = getAdBannerListTask.getAdBannerList();
            if (adList == null) {
                adList = new ArrayList<AdInfo>();
            }
            adList.clear();
            if (list != null) {
                adList.addAll(list);
            }
            GlobalValueManager.getInstance(mContext).setAdBannerList(mContext);
            setBanner();
        } else if (task instanceof CommonTask) {
            //问卷调查红点
            String state = surveyRedPointTask.getCommonStruct().getCommonMap().get("state");
            if (state != null) {
                if (state.equals("0")) {
                    health_survey_tips.setVisibility(View.VISIBLE);
                    GlobalValueManager.getInstance(mContext).setString(mContext, "key_health_survey_tips", "1");
                } else if (state.equals("1")) {
                    GlobalValueManager.getInstance(mContext).setString(mContext, "key_health_survey_tips", "0");
                    health_survey_tips.setVisibility(View.GONE);
                }
                ((MainActivity) mContext).refresh(1);
            }
        } else if (task instanceof GetUnreadTipsTask) {
            //未读信息
            String user_id = GlobalValueManager.getInstance(mContext).getString(mContext, "key_user_id");
            //判断是否有红包
            String red_flag = getUnreadTipsTask.getCommonStruct().getCommonMap().get("hongbao_flag");
            if (red_flag != null && red_flag.equals("1")) {
                isHaveRed = true;
            } else {
                isHaveRed = false;
            }
            GlobalValueManager.getInstance(mContext).setBoolean(mContext, "key_is_have_red_flag", isHaveRed);
            //私信的数量
            int chat_count = DataBaseManager.getInstance(mContext).findNoReadMessageCount(user_id);
            //系统消息的数量
            int sys_count = Integer.parseInt(getUnreadTipsTask
                    .getCommonStruct().getCommonMap()
                    .get("system_message_num"));
            //回答问题的数量
            int ques_count = Integer.parseInt(getUnreadTipsTask
                    .getCommonStruct().getCommonMap()
                    .get("question_message_num"));
            int count = chat_count + sys_count + ques_count;
            ((MainActivity) mContext).refresh(1);
            if (count <= 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ib_message
                        .getLayoutParams();
                lp.topMargin = 0;
                ib_message.setLayoutParams(lp);
                message_tips_tv.setVisibility(View.GONE);
            } else {
                message_tips_tv.setVisibility(View.VISIBLE);
                message_tips_tv.setText(count + "");
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ib_message
                        .getLayoutParams();
                lp.topMargin = 10;
                ib_message.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (task instanceof CommonTask) {
        }

    }

    @Override
    public void changePre() {
        if (adIndex > 0) {
            adIndex--;
        } else {
            adIndex = pointIvs.length - 1;
        }
        for (int i = 0; i < pointIvs.length; i++) {
            if (adIndex == i) {
                pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
            } else {
                pointIvs[i].setImageResource(R.drawable.ad_point_normal);
            }
        }
    }

    @Override
    public void changeNext() {
        if (adIndex < pointIvs.length - 1) {
            adIndex++;
        } else {
            adIndex = 0;
        }
        for (int i = 0; i < pointIvs.length; i++) {
            if (adIndex == i) {
                pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
            } else {
                pointIvs[i].setImageResource(R.drawable.ad_point_normal);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (e1.getX() - e2.getX() > 120) {
            adVf.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in));
            adVf.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_out));
            adVf.showNext();
            result = true;
        } else if (e1.getX() - e2.getX() < -120) {
            adVf.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_in));
            adVf.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_out));
            adVf.showPrevious();
            result = true;
        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解绑
        ButterKnife.unbind(this);
    }

}
