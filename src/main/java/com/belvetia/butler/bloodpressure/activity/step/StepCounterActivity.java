/*
 * Shows the current step count, distance and calorie estimate against a daily target, with a pager
 * of stored daily history below. onCreate starts and binds StepService and registers an AIDL
 * callback. Each valueChanged re-reads the count and posts message 1 to a main-thread Handler,
 * which updates the TextSwitcher, the progress ring and the derived values. The target
 * ("DEST_STEPS") and the current count ("sn") live in the "step" shared preferences, which
 * onCreate, the target dialog and the callback all read. A CommonTwoTask asks the server for
 * records beyond the local min/max ids and stores them in the database. onDestroy unregisters the
 * callback before unbinding.
 */
package com.belvetia.butler.bloodpressure.activity.step;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.StepBaseFragmentActivity;
import com.belvetia.butler.bloodpressure.adapter.StepHistoryViewPagerAdapter;
import com.belvetia.butler.bloodpressure.bean.Step;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.service.IRemoteServiceCallback;
import com.belvetia.butler.bloodpressure.service.StepAidlInterface;
import com.belvetia.butler.bloodpressure.service.StepService;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.belvetia.butler.bloodpressure.view.CircleProgressView;
import com.belvetia.butler.bloodpressure.view.CustomDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;



public class StepCounterActivity extends StepBaseFragmentActivity implements ViewSwitcher.ViewFactory {

    /**
     * Holds the same key literal that the preference reads and writes below spell out inline.
     */
    public static final String KEY_DEST_STEPS = "DEST_STEPS";

    private static final String TAG = "StepCounterActivity";

    /**
     * Multiplier applied to the daily energy estimate in step2Calorie.
     */
    private static float ACTIVITY_COEFFICIENT = 1.55F;
    @Bind(R.id.more_pop)
    ImageView more_pop;
    @Bind(R.id.circle_progress_view)
    CircleProgressView circle_progress_view;
    @Bind(R.id.tv_dest_steps)
    TextView tv_dest_steps;
    @Bind(R.id.pager)
    ViewPager pager;
    @Bind(R.id.fl_history)
    FrameLayout fl_history;
    @Bind(R.id.parent_ll)
    LinearLayout parent_ll;
    @Bind(R.id.pager_title_strip)
    PagerTabStrip pager_title_strip;
    /**
     * A new popup is built on every more_pop click. onClickL dismisses whichever one was created
     * last.
     */
    PopupWindow pp;

    private int solution;

    private float density;

    private int densityDpi;

    private int width;

    private int height;

    private TextSwitcher tv_step_counts_a;
    private TextView tv_distance_a;
    private TextView tv_calorie_a;

    private StepAidlInterface mService;

    /**
     * Last count read from the "sn" preference, which the handler reads to render.
     */
    private int steps = 0;
    /**
     * Kept as a float so that steps / destSteps in the handler gives a fraction rather than
     * integer division. 10000 is only the fallback when no target is stored.
     */
    private float destSteps = 10000;
    private String userId;
    private List<Step> stepsInDB;
    /**
     * Handles the "getStep" reply. Only code "0000" is processed, and any other code is dropped
     * silently. Each returned map becomes a Step whose fields stay as strings, and the batch is
     * written to the database only when non-empty. The pager is not rebuilt here, so new rows
     * appear only once the list is read again.
     */
    private SessionTask.Callback getStepCallBack = new SessionTask.Callback() {

        @Override
        public void onSuccess(SessionTask task) {
            CommonStruct cs = ((CommonTwoTask) task).getCommonStruct();
            if (cs.getCode().equals("0000")) {
                List<Step> list = new ArrayList<>();
                List<Map<String, String>> mapList = cs.getCommonList();
                LogUtils.i(TAG, "服务器的记步条数：" + mapList.size() + "分别为：");
                for (Map<String, String> m : mapList) {
                    Step step = new Step();
                    step.id = m.get("step_id");
                    step.user_id = m.get("user_id");
                    step.count = m.get("count");
                    step.destination_step = m.get("target_step");
                    step.distance = m.get("distance");
                    step.calorie = m.get("calorie");
                    step.time = m.get("time");
                    LogUtils.i(TAG, step.toString());
                    list.add(step);
                }
                if (list != null && list.size() > 0) {
                    DataBaseManager.getInstance(mContext).addStep(list);

                }
            }
        }

        @Override
        public void onFail(SessionTask task, Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * binder callback are handled on the UI thread. This is where the views are touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tv_step_counts_a.setText(steps + "");
                // Clamps the ring at a full 360 degrees once the target is reached. Otherwise,
                // 5000 of 10000 steps gives 0.5 × 360 = 180.
                if (steps >= destSteps) {
                    circle_progress_view.runWithAnimation(360);
                } else {
                    circle_progress_view.runWithAnimation((steps / destSteps) * 360);
                }

                tv_distance_a.setText(String.format("%,.1f", step2Distance(steps)));
                tv_calorie_a.setText(String.format("%,.1f", step2Calorie(steps, mContext)));
            }
        }

    };

    /**
     * Estimates calories as a daily energy figure from weight, height and age, scaled by
     * ACTIVITY_COEFFICIENT, divided into a per-second rate, and multiplied by steps. In effect
     * each step counts as one second of activity. Example, gender "0", weight 60, height 165, age
     * 30: 655 + 576 + 297 − 141 = 1387; × 1.55 = 2149.85; / 86400 ≈ 0.02488; × 10000 steps ≈
     * 248.8.
     */
    public static double step2Calorie(int steps, Context mContext) {
        double calories = 0;
        try {
            List<UserInfo> userInfoList = GlobalValueManager.getInstance(mContext).getUserInfoList();
            // Uses the first stored user. An empty list throws here and is caught below, so the
            // result stays 0.
            UserInfo userInfo = userInfoList.get(0);
            String weight = userInfo.weight;
            String height = userInfo.height;
            String born_time = userInfo.born_time;

            Calendar calendar = new GregorianCalendar();
            int now_year = calendar.get(Calendar.YEAR);
            // born_time is read as seconds since the epoch, hence the × 1000 to get the
            // milliseconds Calendar expects.
            calendar.setTimeInMillis(Long.parseLong(born_time) * 1000);
            int born_year = calendar.get(Calendar.YEAR);
            // Age is the difference of calendar years only, so month and day are ignored.
            int age = now_year - born_year;

            // Gender "0" selects the first coefficient set, and any other value selects the
            // second.
            if (userInfo.gender.equals("0")) {
                calories = (655 + (9.6 * Double.parseDouble(weight)) + (1.8 * Double.parseDouble(height)) - (4.7 * age))
                        * ACTIVITY_COEFFICIENT
                        / 24
                        / 3600
                        * steps;
            } else {
                calories = (66 + (13.7 * Double.parseDouble(weight)) + (5 * Double.parseDouble(height)) - (6.8 * age))
                        * ACTIVITY_COEFFICIENT
                        / 24
                        / 3600
                        * steps;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return calories;
    }

    /**
     * Counts 0.75 per step and divides by 1000, so 10000 steps gives 7.5.
     */
    public static float step2Distance(int steps) {
        return (steps * 0.75f) / 1000;
    }

    /**
     * Called by the service through the binder, off the main thread. The value is forwarded, but
     * updateStep2UI re-reads the count from preferences anyway.
     */
    private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {

        @Override
        public void valueChanged(int value) {
            updateStep2UI(value);
        }

    };

    private ServiceConnection conn = new ServiceConnection() {

        // A null binder is ignored. Otherwise the callback is registered so the service can push
        // count changes. mService is kept for unregistering in onDestroy.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                mService = StepAidlInterface.Stub.asInterface(service);
                try {
                    mService.registerCallback(mCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ToastUtils.showToast(mContext, "到记步服务的连接已经断开！！！", ToastUtils.ToastTime.LENGTH_LONG);

        }

    };
    private NotificationManager nm;
    private InputMethodManager inputMethodManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both system services are fetched before super.onCreate. inputMethodManager is used later
        // to hide the keyboard after the target dialog.
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_counter_layout);
        // Must follow setContentView, because the generated binder looks the ids up in the
        // inflated layout.
        ButterKnife.bind(this);

        ViewTreeObserver viewTreeObserver = pager_title_strip.getViewTreeObserver();
        // Logs the tab strip's measured height on every layout pass. The listener is never
        // removed.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = pager_title_strip.getMeasuredHeight();
                LogUtils.i(TAG, "xxxxxxxxxxxxxxxxxxxxx:" + height);
            }
        });
        // The stored target replaces the 10000 default. Multi-process mode makes the preference
        // file be re-read, so values written by another process are seen.
        destSteps = getSharedPreferences("step",
                Context.MODE_MULTI_PROCESS).getInt(
                "DEST_STEPS", (int) destSteps);
        tv_dest_steps.setText("目标:" + String.valueOf((int) destSteps));

        more_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "popupWindow is clicked!");
                View view = LayoutInflater.from(mContext).inflate(R.layout.step_more_popwindow, null);
                TextView see_history_data = (TextView) view.findViewById(R.id.see_history_data);
                see_history_data.setOnClickListener(onClickL);
                TextView setting_destination_data = (TextView) view.findViewById(R.id.setting_destination_data);
                setting_destination_data.setOnClickListener(onClickL);
                pp = new PopupWindow(mContext);
                pp.setBackgroundDrawable(new ColorDrawable(0));
                pp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                pp.setHeight(dip2px(mContext, 110));
                pp.setOutsideTouchable(true);
                pp.setFocusable(true);
                pp.setContentView(view);

                pp.showAsDropDown(v);
            }
        });

        // Starting the service before binding keeps it running after unbindService in onDestroy.
        Intent stepIntent = new Intent(this, StepService.class);
        startService(stepIntent);
        bindService(stepIntent, conn, Context.BIND_AUTO_CREATE);

        // The user id must be numeric, since it is parsed with Integer.parseInt here and in
        // getStepInfo.
        userId = GlobalValueManager.getInstance(this)
                .getString(this, "key_user_id");
        // Passing false means the server request shows no progress dialog.
        getStepInfo(false);

        initViews();
        // Returns an affected-row count, which is only logged.
        int afftedRows = DataBaseManager.getInstance(this).addUserID(this);
        LogUtils.i(TAG, "把没有用户id的记录填充成当前用户:" + afftedRows + "条");
        int userId_to_int = Integer.parseInt(userId);

        // Snapshot of local records for this user. It becomes the pager's data and is not
        // refreshed after the server reply.
        stepsInDB = DataBaseManager.getInstance(this).getStepList(userId_to_int);

        LogUtils.i(TAG, "本地数据库的步行记录: " + stepsInDB.size());

        if (LogUtils.isVerboseOn()) {
            ListIterator<Step> stepListIterator = stepsInDB.listIterator();
            while (stepListIterator.hasNext()) {
                LogUtils.i(TAG, stepListIterator.next().toString());
            }
        }
        showFlipHisStep(stepsInDB);
    }


    /**
     * Builds a fragment pager over the given list and jumps, without animation, to its last index.
     */
    private void showFlipHisStep(List<Step> daysList) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        StepHistoryViewPagerAdapter adapter = new StepHistoryViewPagerAdapter(fragmentManager, daysList);
        pager.setAdapter(adapter);
        pager.setCurrentItem(daysList.size() - 1, false);
    }

    /**
     * Reads the smallest and largest local step ids for the user (value[0] and value[1]) and sends
     * them with user_id as the "getStep" request. flag controls whether the task shows a progress
     * dialog.
     */
    private void getStepInfo(boolean flag) {

        int[] value = DataBaseManager.getInstance(this).getStepMMId(Integer.parseInt(userId));
        int minId = value[0];
        int maxId = value[1];

        // The task is a fresh local, so the guard always passes and every call starts a new
        // request.
        CommonTwoTask mGetStepTask = null;
        if (mGetStepTask == null || mGetStepTask.getStatus() != AsyncTask.Status.RUNNING) {
            HashMap<String, String> map = new HashMap<>();
            map.clear();
            map.put("maxId", "" + maxId);
            map.put("minId", "" + minId);
            map.put("user_id", userId);
            LogUtils.i("TAG", "将要传入接口的参数：" + map.toString());
            mGetStepTask = new CommonTwoTask(this, "getStep", map);
            mGetStepTask.setCallback(getStepCallBack);
            mGetStepTask.setShowProgressDialog(flag);
            mGetStepTask.execute();
        }
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating. For example, 110 dp at
     * density 2.0 gives 220.5, which becomes 220.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Shared listener for both popup entries, told apart by view id. Each branch dismisses pp
     * after acting.
     */
    View.OnClickListener onClickL = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.see_history_data:
                    seeHistoryData(v);
                    pp.dismiss();
                    break;

                // Opens a dialog for a new daily target, using the currently stored target as the
                // input hint.
                case R.id.setting_destination_data:
                    LogUtils.i(TAG, "setting_destination_data");
                    final CustomDialog dialog = new CustomDialog(mContext,
                            R.layout.target_step_dialog_layout, R.style.Theme_dialog);
                    dialog.tv_title.setText("请输入目标步数");
                    dialog.bt_cancel.setText("取消");
                    dialog.et_exchange.setHint(mContext.getSharedPreferences("step",
                            Context.MODE_MULTI_PROCESS).getInt("DEST_STEPS",(int) destSteps) + "");
                    dialog.bt_cancel
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dialog.cancel();
                                }
                            });
                    dialog.bt_confirm.setText("确定");
                    dialog.bt_confirm
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Empty input does nothing except close the dialog.
                                    if (!TextUtils.isEmpty(dialog.et_exchange
                                            .getText().toString())) {
                                        try {
                                            // Targets above 100000 are rejected with a toast, and
                                            // the dialog stays open because of the early return.
                                            if (Integer.parseInt(dialog.et_exchange.getText().toString()) > 100000) {
                                                ToastUtils.showToast(
                                                        mContext, "目标步数不能大于10万步",
                                                        ToastUtils.ToastTime.LENGTH_LONG);
                                                return;
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            ToastUtils.showToast(
                                                    mContext, "目标步数不能大于10万步",
                                                    ToastUtils.ToastTime.LENGTH_LONG);
                                            return;
                                        }
                                        int dstep = Integer.parseInt(dialog.et_exchange
                                                .getText().toString());
                                        // commit writes synchronously, so the read-back on the
                                        // next statement sees the new value.
                                        mContext.getSharedPreferences("step",
                                                Context.MODE_MULTI_PROCESS).edit()
                                                .putInt("DEST_STEPS", dstep).commit();
                                        destSteps = mContext.getSharedPreferences("step",
                                                Context.MODE_MULTI_PROCESS).getInt(
                                                "DEST_STEPS", (int) destSteps);
                                        tv_dest_steps.setText("目标:" + String.valueOf((int) destSteps));
                                        // Re-renders with the current stored count so the ring
                                        // reflects the new target straight away.
                                        int sn = Integer.parseInt(mContext.getSharedPreferences("step",
                                                Context.MODE_MULTI_PROCESS).getString("sn", "0"));
                                        updateStep2UI(sn);
                                        inputMethodManager.toggleSoftInput(0,
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                    dialog.cancel();
                                }
                            });

                    dialog.show();
                    pp.dismiss();
                    break;
            }
        }
    };

    public void seeHistoryData(View view) {
        startActivity(new Intent(this, StepHistoryRecycleViewActivity.class));
    }

    /**
     * Unregisters the callback while the binder is still bound, then unbinds. mService is null if
     * the service never connected.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mService != null) {
                mService.unregisterCallback(mCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        unbindService(conn);
        super.onDestroy();
    }

    /**
     * The argument is not used. The count always comes from the "sn" preference, so a direct call
     * and a service callback render the same state. Message 1 is posted rather than drawn here so
     * the views are only touched on the main thread.
     */
    public void updateStep2UI(int value) {
        int sn = Integer.parseInt(getSharedPreferences("step",
                Context.MODE_MULTI_PROCESS).getString("sn", "0"));
        steps = sn;
        handler.obtainMessage(1).sendToTarget();

    }

    /**
     * Factory for the TextSwitcher set in initViews, which calls it to create the text views it
     * fades between.
     */
    @Override
    public View makeView() {
        TextView t = new TextView(this);
        t.setGravity(Gravity.CENTER_HORIZONTAL);
        t.setTextSize(40);
        t.setTextColor(Color.parseColor("#3cbff8"));
        return t;
    }

    /**
     * Looks up the views that ButterKnife does not bind and sets fade in and out animations on the
     * count switcher.
     */
    private void initViews() {
        tv_step_counts_a = (TextSwitcher) findViewById(R.id.tv_step_counts_a);
        tv_step_counts_a.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        tv_step_counts_a.setInAnimation(in);
        tv_step_counts_a.setOutAnimation(out);

        tv_distance_a = (TextView) findViewById(R.id.tv_distance_a);
        tv_calorie_a = (TextView) findViewById(R.id.tv_calorie_a);

        // Renders the stored count once at start-up, before the service reports anything.
        steps = Integer.parseInt(getSharedPreferences("step",
                MODE_MULTI_PROCESS).getString("sn", "0"));
        handler.obtainMessage(1).sendToTarget();
    }

    /**
     * Closes the activity. It takes a View so it can serve as a click handler.
     */
    public void finish(View view) {
        finish();
    }
}
