/*
 * Gates entry to the app behind five runtime permissions, then shows a timed screen that can be
 * tapped to open a promoted item. onCreate asks once, in a single batch, for whichever permissions
 * are missing, and init runs only when all five are held. init sets up analytics and location,
 * starts an asynchronous request for the ad data, and schedules a move to MainActivity after three
 * seconds. The boolean isJump is shared by that timer, the image's click handler and onResume, so
 * exactly one of them performs the move to MainActivity.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.application.MainApplication;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.ChannelUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogoActivity extends BaseActivity implements SessionTask.Callback{
    private CommonTwoTask getAdTask;
    private ImageView ad_iv;
    /**
     * Stays null until onSuccess fills it, so taps on the image before the ad data arrives, or
     * after a failed request, do nothing.
     */
    private Map<String, String> adMap = null;
    /**
     * True until an ad tap opens another screen; while true the delayed runnable navigates, and
     * once false onResume navigates instead on return.
     */
    private boolean isJump = true;

    private final int REQUEST_CODE_READ_PHONE_STATE = 1;
    private final int REQUEST_CODE_ACCESS_FINE_LOCATION = 2;
    private final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 3;
    private final int REQUEST_CODE_CAMERA = 4;
    private final int REQUEST_RECORD_AUDIO = 5;

    private final String TAG = getClass().getSimpleName();

    /**
     * Created during field initialisation, so it posts to the looper of the thread constructing
     * the activity; onDestroy clears it.
     */
    private final Handler jumpHandler = new Handler();

    /**
     * Starts at -1, which equals PackageManager.PERMISSION_DENIED, and is overwritten with the
     * real check result in onCreate.
     */
    private int PERMISSIONS_READ_PHONE_STATE = -1;
    private int PERMISSIONS_ACCESS_FINE_LOCATION = -1;
    private int PERMISSIONS_WRITE_EXTERNAL_STORAGE = -1;
    private int PERMISSIONS_CAMERA = -1;
    private int PERMISSIONS_RECORD_AUDIO = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        // Collects only the denied permissions, so the system dialog asks just for what is
        // missing.
        ArrayList<String> permissionsList = new ArrayList<>();

        PERMISSIONS_READ_PHONE_STATE = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        if (PERMISSIONS_READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {

            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }
        PERMISSIONS_ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        if (PERMISSIONS_ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        PERMISSIONS_WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (PERMISSIONS_WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        PERMISSIONS_CAMERA = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        if (PERMISSIONS_CAMERA != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.CAMERA);
        }

        PERMISSIONS_RECORD_AUDIO = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        if (PERMISSIONS_RECORD_AUDIO != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.RECORD_AUDIO);
        }

        // With all five granted init runs now; otherwise it runs later from
        // onRequestPermissionsResult, after the user answers.
        if (PERMISSIONS_READ_PHONE_STATE == PackageManager.PERMISSION_GRANTED &&
                PERMISSIONS_ACCESS_FINE_LOCATION == PackageManager.PERMISSION_GRANTED &&
                PERMISSIONS_WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED &&
                PERMISSIONS_CAMERA == PackageManager.PERMISSION_GRANTED &&
                PERMISSIONS_RECORD_AUDIO == PackageManager.PERMISSION_GRANTED) {
            init();
        } else {
            final String[] permissions = new String[permissionsList.size()];
            permissionsList.toArray(permissions);
            // The request code 111 is not checked in onRequestPermissionsResult, so any permission
            // result is treated as this request.
            ActivityCompat.requestPermissions(this, permissions, 111);
        }
    }

    private void init() {

        MobclickAgent.updateOnlineConfig(LogoActivity.this);
        AnalyticsConfig.setChannel(ChannelUtil.getChannel(LogoActivity.this, "mhealth"));

        ((MainApplication) getApplication()).startLocation();
        ad_iv = (ImageView) findViewById(R.id.ad_iv);

        // The task is told to call "getLoadingPage" with type=android and reports back to this
        // activity's onSuccess or onFail without showing a progress dialog.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "android");
        getAdTask = new CommonTwoTask(LogoActivity.this,
                "getLoadingPage", map);
        getAdTask.setCallback(this);
        getAdTask.setShowProgressDialog(false);
        getAdTask.execute();

        // Posted before the ad request can return, so the screen leaves after 3000 ms whether or
        // not the image has loaded.
        jumpHandler.postDelayed(new Runnable() {
            public void run() {
                if (isJump){
                    Intent intent = new Intent(LogoActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 3000);

        // Each recognised type starts its screen and clears isJump, e.g. type "2" opens
        // HealthKnowledgeDetailsActivity with flag 1 and the data_id as id; any other type does
        // nothing and the timer still fires.
        ad_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adMap != null){
                    if (adMap.get("type").equals("1")){
                        Intent intent = new Intent(LogoActivity.this, CommunityDetailsActivity.class);
                        intent.putExtra("questionID", adMap.get("data_id"));
                        startActivity(intent);
                        isJump = false;
                    }else if (adMap.get("type").equals("2")){
                        Intent intent2 = new Intent(LogoActivity.this, HealthKnowledgeDetailsActivity.class);
                        intent2.putExtra("flag", 1);
                        intent2.putExtra("id", adMap.get("data_id"));
                        startActivity(intent2);
                        isJump = false;
                    }else if (adMap.get("type").equals("6")){
                        Intent intent1 = new Intent(LogoActivity.this, CommonWebViewActivity.class);
                        intent1.putExtra("flag", 1);
                        intent1.putExtra("url", adMap.get("link_url"));
                        startActivity(intent1);
                        isJump = false;
                    }else if (adMap.get("type").equals("8")){
                        Intent intent8 = new Intent(LogoActivity.this, MainActivity.class);
                        intent8.putExtra("flag","mall");
                        startActivity(intent8);
                        isJump = false;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // False only after an ad tap, so returning from the opened screen lands in MainActivity
        // and this screen closes; on the first resume isJump is still true and nothing happens.
        if (!isJump){
            Intent intent = new Intent(LogoActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable, so a destroyed activity does not start
        // MainActivity three seconds later.
        jumpHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.e(TAG,"当前线程:"+Thread.currentThread().getName());
        // An empty result array, as when the request is interrupted, neither finishes nor calls
        // init, leaving the screen idle.
        if (grantResults.length == 0) {
            return;
        }
        // A single denial among the results finishes the activity; only when every entry is
        // granted does init run.
        boolean isFinish = false;
        for (int permission: grantResults) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                isFinish = true;
                break;
            }
        }
        if (isFinish) {
            finish();
        } else {
            init();
        }
    }

    public void onSuccess(SessionTask task) {
        if (task instanceof CommonTwoTask) {
            // Reads the response map from the task; its type, data_id, link_url and image_url keys
            // drive the click handler and the image load below.
            adMap = getAdTask.getCommonStruct().getCommonMap();
            ad_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);    //获取图片配置
            ImageLoader.getInstance().init(configuration);  //ImageLoader对象 初始化
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Caches the downloaded image in memory and on disk.
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);

            ImageLoader.getInstance().displayImage(adMap.get("image_url"), ad_iv, builder.build()); // show 图片到 ImageView 控件里

        }
    }

    public void onFail(SessionTask task, Exception e) {
        // The failure is only logged; adMap stays null so the image ignores taps and the timed
        // move to MainActivity still happens.
        LogUtils.e(TAG, e.getMessage(), e);
    }

}
