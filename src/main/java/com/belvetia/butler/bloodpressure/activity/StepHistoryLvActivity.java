/*
 * Shows a user's step history by listing the records in the local database at once, then fetching
 * records from the server and merging them in. onCreate reads the stored user id, fills the list
 * from DataBaseManager and starts getStepInfo. The CommonTwoTask reports back through onSuccess or
 * onFail, and onSuccess writes the server rows into the database and rebuilds the adapter from it.
 * Pull-to-refresh reruns the same fetch. Without a numeric user id nothing is loaded, and the
 * activity closes itself in onResume.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.StepHistoryLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Step;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * 记步页面历史数据展示列表
 */
public class StepHistoryLvActivity extends BaseActivity implements SessionTask.Callback, XListView.IXListViewListener {
    private static final String TAG = StepHistoryLvActivity.class.getSimpleName();

    private XListView stepLv;
    /** 获取运动数据的异步任务 */
    private CommonTwoTask mGetStepTask;
    /** 运动数据Adapter */
    private StepHistoryLvAdapter adapter;
    /** 所有运动数据 */
    private List<Step> allList;
    /** 异步获取数据时候传入接口的参数 */
    private HashMap<String, String> map = new HashMap<String, String>();
    /** 当前用户的userID */
    private String userId;
    /**
     * Set when the user id could not be parsed; onResume then finishes the activity, since
     * onCreate leaves no list, adapter or task behind.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_history_lv);
        DisplayUtil.initSystemBar(this);

        stepLv = (XListView) findViewById(R.id.step_history_lv);
        stepLv.setXListViewListener(this);
        // Only pull-to-refresh is active, which is why onLoadMore has nothing to do.
        stepLv.setPullLoadEnable(false);
        stepLv.setPullRefreshEnable(true);

        userId = GlobalValueManager.getInstance(this).getString(this, "key_user_id");
        try {
            // A missing or non-numeric id throws NumberFormatException here and skips all loading.
            int userId_to_int = Integer.parseInt(userId);
            allList = DataBaseManager.getInstance(this).getStepList(userId_to_int);
            LogUtils.i(TAG, "本地数据库的步行记录: " + allList.size());
            if (LogUtils.isVerboseOn()) {
                ListIterator<Step> stepListIterator = allList.listIterator();
                while (stepListIterator.hasNext()) {
                    Step next = stepListIterator.next();
                    LogUtils.i(TAG, next.toString());
                }
            }
            if (!allList.isEmpty()) {// 本地数据库中有数据时不显示进度
                adapter = new StepHistoryLvAdapter(this, allList);
                stepLv.setAdapter(adapter);
                getStepInfo(false);
            } else {
                getStepInfo(true);
            }
        } catch (NumberFormatException e) {
            // 强制用户登陆才能进行后续的操作
            ToastUtils.showToast(mContext, "需要登录才能进行操作。\n请您先登录!", ToastUtils.ToastTime.LENGTH_LONG);
            flag = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (flag) {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * 获取运动数据
     * 
     * @param flag
     *            是否显示进度
     */
    private void getStepInfo(boolean flag) {
        // The local database supplies the smallest and largest step ids already stored, at index 0
        // and 1, which are sent to the server together with the user id.
        int[] value = DataBaseManager.getInstance(this).getStepMMId(Integer.parseInt(userId));
        int minId = value[0];
        int maxId = value[1];
        // A new request starts only when no earlier task is still running, so a refresh during a
        // running request is dropped; the shared map is cleared and refilled only in that case.
        if (mGetStepTask == null || mGetStepTask.getStatus() != AsyncTask.Status.RUNNING) {
            map.clear();
            map.put("maxId", "" + maxId);
            map.put("minId", "" + minId);
            map.put("user_id", userId);
            LogUtils.i("TAG", "将要传入接口的参数：" + map.toString());
            mGetStepTask = new CommonTwoTask(StepHistoryLvActivity.this, "getStep", map);
            mGetStepTask.setCallback(StepHistoryLvActivity.this);
            mGetStepTask.setShowProgressDialog(flag);
            mGetStepTask.execute();
        }

    }

    /**
     * Public with a View parameter so it can serve as a click handler; it just closes the screen.
     */
    public void finish(View view) {
        finish();
    }

    @Override
    public void onSuccess(SessionTask task) {
        // The refresh header is stopped on both success and failure, so the list is not left in
        // its refreshing state.
        stepLv.stopRefresh();
        if (task instanceof CommonTwoTask) {
            CommonStruct cs = mGetStepTask.getCommonStruct();
            // Only code "0000" is treated as success; any other code leaves the list as it was.
            if (cs.getCode().equals("0000")) {
                List<Step> list = new ArrayList<Step>();
                List<Map<String, String>> mapList = cs.getCommonList();
                LogUtils.i(TAG, "服务器的记步条数："+mapList.size()+"\n"+mapList.toString());
                // Each server row maps the keys step_id, count, time and user_id onto a Step; a
                // missing key leaves that field null.
                for (Map<String, String> m : mapList) {
                    Step step = new Step();
                    step.id = m.get("step_id");
                    step.count = m.get("count");
                    step.time = m.get("time");
                    step.user_id = m.get("user_id");
                    list.add(step);
                }
                if(list!=null&&list.size()>0){
                    DataBaseManager.getInstance(this).addStep(list);
                }
                // The list is read again from the database after the insert, so it shows local and
                // server rows together, in the order getStepList returns them.
                allList = DataBaseManager.getInstance(this).getStepList(Integer.parseInt(userId));
                if (adapter == null) {
                    adapter = new StepHistoryLvAdapter(StepHistoryLvActivity.this, allList);
                    stepLv.setAdapter(adapter);
                } else {
                    adapter = new StepHistoryLvAdapter(StepHistoryLvActivity.this, allList);
                    stepLv.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        stepLv.stopRefresh();
        // TException and AException show their message for any task; session and login errors are
        // reported only for the step task, and other failures show nothing.
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof CommonTwoTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(StepHistoryLvActivity.this, R.string.session_expired, Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                ToastUtils.showToast(mContext, "需要登录才能进行操作。\n请您先登录!", ToastUtils.ToastTime.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh fetches without a progress dialog, since the list header already shows
        // that a refresh is under way.
        getStepInfo(false);
    }

    @Override
    public void onLoadMore() {

    }
}
