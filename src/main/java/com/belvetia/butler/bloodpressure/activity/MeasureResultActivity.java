/*
 * Displays one blood-pressure reading passed as the "bpInfo" extra, together with seven-day trends
 * and a sharing option. onCreate reads the stored user id, wires the views and computes
 * blood-pressure and weight trends for the last seven days from the local database. It then starts
 * GetRemindTask, whose callback fills the tips text, and writes the reading's numbers into the
 * views. The marker icons on the six-level pressure scale and three-level heart-rate scale are
 * animated on the first window-focus change, because layout widths are only known then. Sharing
 * captures the screenshot layout as a bitmap and sends it to WeChat as an image message, either to
 * a chat or to the timeline.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.bloodpressure.rpc.Weight;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetRemindTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.view.SharePopup;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 测量结果展示
 * 
 */
public class MeasureResultActivity extends BaseActivity implements SessionTask.Callback {
    private BloodPressInfo bloodPressInfo;

    private boolean isShow = false;
    /**
     * Set after the first focus change, so the marker animations run only once even though focus
     * changes repeat.
     */
    private boolean isAnim = false;

    private LinearLayout mvBpLayout;
    private LinearLayout mrHrLayout;
    private LinearLayout screenShotLayout;

    private LinearLayout allLayout;
    private ImageView bpIconIv;
    private ImageView hrIconIv;
    private GetRemindTask getRemindTask;
    
    private TextView hBpTv;
    private TextView lBpTv;
    private TextView hlDiffTv;
    private TextView heartRateTv;

    private ImageView mr_bp_trend_icon;
    private ImageView mr_weight_trend_icon;

    private TextView mr_tips_tv;
    private TextView mr_bp_trend_tv;
    private TextView bp_trend_details_tv;
    private TextView mr_weight_trend_tv;
    private TextView mr_weight_details_tv;
    private TextView bp_reference_linking;
    /**
     * Both widths are read in onWindowFocusChanged, after layout; read during onCreate they would
     * still be 0 and every marker would stay at the left edge.
     */
    private int bpLayoutWidth;
    private int mrHrLayoutWidth;

    /**
     * Stays 0 when no user id is stored. A stored value that is not an integer makes
     * parseInt throw.
     */
    private int userId = 0;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_measure_result);

        String strUserId = GlobalValueManager.getInstance(getApplicationContext()).getString(
                getApplicationContext(), "key_user_id");
        if (strUserId != null && strUserId.length() > 0) {
            userId = Integer.parseInt(strUserId);
        }

        mvBpLayout = (LinearLayout) findViewById(R.id.mv_bp_layout);
        bpIconIv = (ImageView) findViewById(R.id.mv_bp_icon_iv);
        mrHrLayout = (LinearLayout) findViewById(R.id.mr_hr_layout);
        hrIconIv = (ImageView) findViewById(R.id.mr_hr_icon_iv);
        hBpTv = (TextView) findViewById(R.id.mr_hp_tv);
        lBpTv = (TextView) findViewById(R.id.mr_lp_tv);
        hlDiffTv = (TextView) findViewById(R.id.mr_hlp_tv);
        screenShotLayout = (LinearLayout) findViewById(R.id.screen_shot);
        allLayout = (LinearLayout) findViewById(R.id.measure_all_layout);

        heartRateTv = (TextView) findViewById(R.id.mr_heart_rate_tv);

        mr_bp_trend_tv = (TextView) findViewById(R.id.mr_bp_trend_tv);
        mr_bp_trend_icon = (ImageView) findViewById(R.id.mr_bp_trend_icon);
        bp_trend_details_tv = (TextView) findViewById(R.id.bp_trend_details_tv);
        mr_weight_trend_tv = (TextView) findViewById(R.id.mr_weight_trend_tv);
        mr_tips_tv = (TextView) findViewById(R.id.mr_tips_tv);
        mr_weight_trend_icon = (ImageView) findViewById(R.id.mr_weight_trend_icon);

        bp_trend_details_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MeasureResultActivity.this, BpChartViewActivity.class));
            }
        });
        mr_weight_details_tv = (TextView) findViewById(R.id.mr_weight_details_tv);
        mr_weight_details_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeasureResultActivity.this, BpListViewActivity.class);
                startActivity(intent);
            }
        });
        bp_reference_linking = (TextView) findViewById(R.id.bp_reference_linking);
        bp_reference_linking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeasureResultActivity.this,
                        ReferenceLinkingActivity.class);
                startActivity(intent);
            }
        });

        // The trends depend only on userId and the database, not on the reading passed in the
        // intent.
        getBloodpressureByWeek();
        getWeightByWeek();

        getRemindTask = new GetRemindTask(getApplicationContext());
        getRemindTask.setCallback(this);
        getRemindTask.setShowProgressDialog(false);
        getRemindTask.execute();

        bloodPressInfo = (BloodPressInfo) getIntent().getSerializableExtra("bpInfo");
        if (bloodPressInfo != null) {
            hBpTv.setText(bloodPressInfo.getHigh_press());
            lBpTv.setText(bloodPressInfo.getLow_press());
            // Shows the difference between the high and low values, e.g. 130 and 85 give 45;
            // values that are not integer strings make parseInt throw.
            hlDiffTv.setText((Integer.parseInt(bloodPressInfo.getHigh_press()) - Integer
                    .parseInt(bloodPressInfo.getLow_press())) + "");
            heartRateTv.setText(bloodPressInfo.getHeart_rate());
        } else {
            hBpTv.setText("0");
            lBpTv.setText("0");
            hlDiffTv.setText("0");
            heartRateTv.setText("0");
        }

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!isAnim) {
            bpLayoutWidth = mvBpLayout.getWidth();
            // Without a reading both markers are animated with level 0, which leaves them at x =
            // 0.
            if (bloodPressInfo != null) {
                bpAnimation(bloodPressInfo.getLevel());
                mrHrLayoutWidth = mrHrLayout.getWidth();

                int heartRateFlag = 0;
                // Heart rate buckets: below 60 gives 1, 60 to 99 gives 2, 100 and above gives 3;
                // for example, 72 gives 2.
                if (Integer.parseInt(bloodPressInfo.getHeart_rate()) < 60) {
                    heartRateFlag = 1;
                } else if (Integer.parseInt(bloodPressInfo.getHeart_rate()) < 100
                        && Integer.parseInt(bloodPressInfo.getHeart_rate()) >= 60) {
                    heartRateFlag = 2;
                } else {
                    heartRateFlag = 3;
                }
                hrAnimation(heartRateFlag);
            } else {
                bpAnimation(0);
                hrAnimation(0);
            }
            isAnim = true;
        }
    }

    /**
     * 血压分级
     * 
     * @param flag
     */
    private void bpAnimation(int flag) {
        int x = 0;
        // Centres the icon in segment `flag` of six. Example: width 600 gives w = 100; level 3
        // with a 40-pixel icon gives x = 200 + 50 - 20 = 230.
        int w = bpLayoutWidth / 6; // 6为血压分级的个数
        if (flag != 0) {
            x = (flag - 1) * w + w / 2 - bpIconIv.getWidth() / 2;
        }

        TranslateAnimation ta = new TranslateAnimation(0, x, 0, 0);
        // fillAfter keeps the icon at its end position once the one-second slide finishes.
        ta.setFillAfter(true);
        ta.setDuration(1000);
        bpIconIv.startAnimation(ta);
    }

    /**
     * 心率分级
     * 
     * @param flag
     */
    private void hrAnimation(int flag) {
        int x = 0;
        // Same centring over three segments. Example: width 300 gives w = 100; flag 2 with a
        // 30-pixel icon gives x = 100 + 50 - 15 = 135.
        int w = mrHrLayoutWidth / 3; // 3为心率分级的个数
        if (flag != 0) {
            x = (flag - 1) * w + w / 2 - hrIconIv.getWidth() / 2;
        }

        TranslateAnimation ta = new TranslateAnimation(0, x, 0, 0);
        ta.setFillAfter(true);
        ta.setDuration(1000);
        hrIconIv.startAnimation(ta);
    }

    /**
     * 返回
     * 
     * @param view
     */
    public void finish(View view) {
        this.finish();
    }

    /**
     * 分享
     * 
     * @param view
     */
    public void share(View view) {
        final SharePopup fp = new SharePopup(MeasureResultActivity.this);
        if (!isShow) {
            fp.showPopup(allLayout);
            fp.setOnSharePopupListener(new SharePopup.SharePopupOnClickListener() {

                @Override
                public void obtainMessage(int flag) {
                    // Choice 0 sends the screenshot to a WeChat chat and choice 1 to the timeline,
                    // each only after the WeChat check passes.
                    switch (flag) {
                    case 0:
                        if (checkedWXApp(MeasureResultActivity.this, api)) {
                            addShareTo(
                                    AESUtil.generateScrn(MeasureResultActivity.this,
                                            screenShotLayout), screenShotLayout, false);
                        }
                        break;
                    case 1:
                        if (checkedWXApp(MeasureResultActivity.this, api)) {
                            addShareTo(
                                    AESUtil.generateScrn(MeasureResultActivity.this,
                                            screenShotLayout), screenShotLayout, true);
                        }
                        break;

                    default:
                        break;
                    }

                }
            });
        } else {
            fp.dismiss();
        }
    }

    // ----------------------- 血压趋势 -----------------------//

    /**
     * 血压趋势
     */
    public void getBloodpressureByWeek() {
        List<String> xLable = new ArrayList<String>();
        List<Double> yLable = new ArrayList<Double>();
        List<com.belvetia.butler.bloodpressure.bean.BloodPressInfo> l = new ArrayList<com.belvetia.butler.bloodpressure.bean.BloodPressInfo>();

        // 获取当前时间
        long myDate = new Date().getTime() / 1000;
        String str = AESUtil.getDateToString(myDate) + " 00:00";
        long f = AESUtil.getStringToDates(str); // 获取long型的当天00:00时间
        str = AESUtil.getDateToString(myDate) + " 23:59";
        long t = AESUtil.getStringToDates(str); // 获取long 型的当天23:59的时间

        // Counting i down from 6 to 0 walks the days oldest first, so the chart order runs from
        // six days ago to today.
        for (int i = 6; i >= 0; i--) {
            int hightBloodPressureTotal = 0;
            int lowBloodPressureTotal = 0;
            int count = 0;
            // 根据具体时间获取图表上的数据

            long longFrom = f - i * 24 * 60 * 60;
            long longTo = t - i * 24 * 60 * 60;
            String from = AESUtil.getDateToStrings(longFrom);

            // 获取数据
            l = DataBaseManager.getInstance(this).getBloodPressList(String.valueOf(longFrom), String.valueOf(longTo), userId);

            // 获取总的血压高低压
            for (int j = 0; j < l.size(); j++) {
                hightBloodPressureTotal += Integer.valueOf(l.get(j).getHigh_press());
                lowBloodPressureTotal += Integer.valueOf(l.get(j).getLow_press());
                // count ends equal to the number of readings for the day, and stays 0 when there
                // were none.
                count = l.size();
            }

            // Days without readings add no point, so x positions are 1..n over days that have
            // data, not over calendar days.
            if (count > 0) {
                // 添加数据
                yLable.add(AESUtil.parse(lowBloodPressureTotal / count, hightBloodPressureTotal
                        / count) * 1.0);
                xLable.add(AESUtil.longTimeToShortTime(from));
            }
        }

        // With fewer than two days of readings no trend is computed and the text shows 无.
        if (yLable.isEmpty() || yLable.size() < 2) {
            mr_bp_trend_tv.setText("无");
        } else {
            double x[] = new double[yLable.size()];
            double y[] = new double[yLable.size()];

            for (int i = 0; i < yLable.size(); i++) {
                x[i] = (double) (i + 1);
                y[i] = yLable.get(i);
            }

            double r = AESUtil.estimate(x, y, yLable.size());

            // r from AESUtil.estimate is compared with ±0.1: above means rising, below means
            // falling, and anything between means steady.
            if (r > 0.1) {
                mr_bp_trend_tv.setText("上升趋势");
                mr_bp_trend_icon.setBackgroundResource(R.drawable.upward_trend_icon);
            } else if (r < -0.1) {
                mr_bp_trend_tv.setText("下降趋势");
                mr_bp_trend_icon.setBackgroundResource(R.drawable.downward_trend_icon);
            } else {
                mr_bp_trend_tv.setText("平稳态势");
                mr_bp_trend_icon.setBackgroundResource(R.drawable.bp_ping_trend_icon);
            }

        }
    }

    // --------------------------- 体重趋势 ---------------------------//

    /**
     * 体重趋势
     */
    public void getWeightByWeek() {
        List<String> xLable = new ArrayList<String>();
        List<Double> yLable = new ArrayList<Double>();
        List<Weight> lw = new ArrayList<Weight>();

        // 获取当前时间
        long myDate = new Date().getTime() / 1000;
        String str = AESUtil.getDateToString(myDate) + " 00:00";
        long f = AESUtil.getStringToDates(str);
        str = AESUtil.getDateToString(myDate) + " 23:59";
        long t = AESUtil.getStringToDates(str);

        // weight carries over between days: a day without records repeats the previous day's
        // average, or 0 before the first record. Every day adds a point, so there are always seven
        // points.
        double weight = 0;
        for (int i = 6; i >= 0; i--) {

            String from = AESUtil.getDateToStrings(f - i * 24 * 60 * 60);

            double totalWeight = 0;

            // 根据从数据库获取数据
            lw = DataBaseManager.getInstance(this).getWeightList(String.valueOf(f - i * 24 * 60 * 60), String.valueOf(t - i * 24 * 60 * 60), userId);
            xLable.add(AESUtil.longTimeToShortTime(from));

            for (int k = 0; k < lw.size(); k++) {
                totalWeight += lw.get(k).getWeight();
            }

            if (lw.size() > 0) {
                // Rounds the day's average to one decimal by formatting and then re-parsing it,
                // e.g. an average of 70.26 becomes 70.3.
                DecimalFormat dec = new DecimalFormat("0.0");
                weight = Double.parseDouble(dec.format(totalWeight / lw.size()));
                yLable.add(weight);
            } else {
                yLable.add(weight);
            }
        }

        if (yLable.isEmpty() || yLable.size() < 2) {
            mr_weight_trend_tv.setText("无");
        } else {
            double x[] = new double[yLable.size()];
            double y[] = new double[yLable.size()];

            for (int i = 0; i < yLable.size(); i++) {
                x[i] = (double) (i + 1);
                y[i] = yLable.get(i);
            }

            double r = AESUtil.estimate(x, y, yLable.size());

            // Weight uses wider thresholds of ±0.25 than the ±0.1 used for blood pressure before
            // it reports a rising or falling trend.
            if (r > 0.25) {
                mr_weight_trend_tv.setText("上升趋势");
                mr_weight_trend_icon.setBackgroundResource(R.drawable.upward_trend_icon);
            } else if (r < -0.25) {
                mr_weight_trend_tv.setText("下降趋势");
                mr_weight_trend_icon.setBackgroundResource(R.drawable.downward_trend_icon);
            } else {
                mr_weight_trend_tv.setText("平稳态势");
                mr_weight_trend_icon.setBackgroundResource(R.drawable.bp_ping_trend_icon);
            }
        }
    }

    // ----------------------------- 分享相关 -----------------------------//

    /**
     * 分享
     * 
     * @param bitmap
     * @param view
     * @param isTimeLine
     */
    private void addShareTo(Bitmap bitmap, View view, boolean isTimeLine) {
        // The screenshot bitmap becomes the message's media object, with a fixed title and
        // description.
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = "我的血压状况";
        msg.description = "血压管家测量结果图片展示";
    
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Uses the "img" prefix plus the current time in milliseconds to give each request its own
        // transaction string.
        req.transaction = buildTransaction("img");
        req.message = msg;
        // isTimeLine picks the timeline scene; otherwise the image goes to a one-to-one chat.
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * 判断微信应用
     * 
     * @param context
     * @param api
     * @return
     */
    private static boolean checkedWXApp(Context context, IWXAPI api) {
        boolean bRet = false;
        // Sharing needs WeChat to be installed and to support the API; if either check fails, a
        // toast is shown and false is returned.
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            bRet = true;
        }
        if (!bRet) {
            Toast.makeText(context, "微信未安装,请安装后再分享", Toast.LENGTH_SHORT).show();
        }
        return bRet;
    }

    @Override
    public void onSuccess(SessionTask task) {
        if(task instanceof GetRemindTask) {
            // Reads the text from the field, which holds the task started in onCreate.
            mr_tips_tv.setText(getRemindTask.getRemindStr());
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if(task instanceof GetRemindTask) {
            // On failure the tips area shows the placeholder 暂无 instead of staying blank.
            mr_tips_tv.setText("暂无");
        }
    }
}
