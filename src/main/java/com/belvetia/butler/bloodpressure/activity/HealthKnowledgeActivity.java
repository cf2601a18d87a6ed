/*
 * Lists health knowledge articles in a pull-to-refresh, load-more list, paging through the server
 * with a "page" parameter. A cached list from GlobalValueManager is shown at once and then
 * refreshed without a dialog; with no cache, page 1 is fetched with a progress dialog. onRefresh,
 * onLoadMore, onSuccess and onFail share the page counter, the request map and one task field, and
 * at most one task runs at a time. Tapping an item opens the details screen, and onResume
 * refreshes once if the key_hk_is_collect flag is set after an item was opened.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.HealthKnowledgeLvAdapter;
import com.belvetia.butler.bloodpressure.bean.HealthKnowledge;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetHealthKnowledgeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

/**
 *健康知识列表页面
 */
public class HealthKnowledgeActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback, XListView.IXListViewListener{
    private ImageButton back_ib;
    private XListView health_knowledge_lv;//listview
    private GetHealthKnowledgeTask getHealthKnowledgeTask;//获得健康知识数据的
    private List<HealthKnowledge> mHealthKnowledgeList;
    /**
     * Request parameters, rebuilt before every task so they hold only the current page number.
     */
    private HashMap<String, String> hkMap = new HashMap<String, String>();
    private HealthKnowledgeLvAdapter adapter = null;
    /**
     * One-based number of the last page requested: it is reset to 1 on refresh, raised on load
     * more, and lowered again when that page fails or comes back empty.
     */
    private int page = 1;// 记住页数，实现读一页加载新的内容
    /**
     * Stays -1 until an item is tapped, so onResume skips the collect check until a details screen
     * has been opened.
     */
    private int current_position = -1;//记录当前点击的位置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_knowledge);
        DisplayUtil.initSystemBar(this);

        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);

        health_knowledge_lv = (XListView) findViewById(R.id.health_knowledge_lv);
        health_knowledge_lv.setPullLoadEnable(true);// 设置上拉加载更多
        health_knowledge_lv.setPullRefreshEnable(true);
        health_knowledge_lv.setXListViewListener(this);//添加监听

        // onSuccess fills this list object in place, so this reference and the adapter always
        // share the same list.
        mHealthKnowledgeList = GlobalValueManager.getInstance(this).getHealthKnowledgeList();
//        获取数据
        if (!mHealthKnowledgeList.isEmpty() && mHealthKnowledgeList.size() > 0) {
            adapter = new HealthKnowledgeLvAdapter(HealthKnowledgeActivity.this, mHealthKnowledgeList);
            health_knowledge_lv.setAdapter(adapter);
            // Cached items show at once, and page 1 is then fetched without a dialog to replace
            // them.
            onRefresh();
        } else {
//            开启网络正在获取数据
            if (getHealthKnowledgeTask == null || getHealthKnowledgeTask.getStatus() != AsyncTask.Status.RUNNING) {
                page = 1;
                hkMap.clear();
                hkMap.put("page", "" + page);
                getHealthKnowledgeTask = new GetHealthKnowledgeTask(this, "getHealthKnowledge", hkMap);
                getHealthKnowledgeTask.setCallback(this);
                getHealthKnowledgeTask.setShowProgressDialog(true);
                getHealthKnowledgeTask.execute();
            }
        }

//        实现点击某条listview数据跳转至详情页
        health_knowledge_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Records that a details screen was opened, and the tapped item goes to it as the
                // "hk" extra.
                current_position = i;
                HealthKnowledge hk = (HealthKnowledge) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(HealthKnowledgeActivity.this, HealthKnowledgeDetailsActivity.class);
                intent.putExtra("hk", hk);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (current_position >= 0) {
            // The flag is read only after an item was opened and is cleared after use, so one
            // successful collect causes one refresh.
            boolean isCollectSuccess = GlobalValueManager.getInstance(this).getBoolean(this, "key_hk_is_collect");
            if (isCollectSuccess) {
                onRefresh();
//              下次再进来时，以默认值处理
                GlobalValueManager.getInstance(this).setBoolean(this, "key_hk_is_collect", false);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
        }
    }
    @Override
    public void onRefresh() {
        // While a task is running, a refresh is dropped, and the refresh indicator stays until
        // that task's callback stops it.
        if (getHealthKnowledgeTask == null || getHealthKnowledgeTask.getStatus() != AsyncTask.Status.RUNNING) {
            page = 1;
            hkMap.clear();
            hkMap.put("page", ""+page);
            getHealthKnowledgeTask = new GetHealthKnowledgeTask(this, "getHealthKnowledge",hkMap);
            getHealthKnowledgeTask.setCallback(this);
            getHealthKnowledgeTask.setShowProgressDialog(false);
            getHealthKnowledgeTask.execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (getHealthKnowledgeTask == null || getHealthKnowledgeTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The page is raised before the request, and onSuccess or onFail lowers it if the page
            // brings nothing. For example, after page 2 a load more asks for page 3; an empty
            // reply resets page to 2, so the next pull asks for 3 again.
            page ++;
            hkMap.clear();
            hkMap.put("page",""+page);
            getHealthKnowledgeTask = new GetHealthKnowledgeTask(this, "getHealthKnowledge",hkMap);
            getHealthKnowledgeTask.setCallback(this);
            getHealthKnowledgeTask.setShowProgressDialog(false);
            getHealthKnowledgeTask.execute();
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        // Both indicators are stopped whichever gesture started the task.
        health_knowledge_lv.stopLoadMore();
        health_knowledge_lv.stopRefresh();
        if (task instanceof GetHealthKnowledgeTask) {
            List<HealthKnowledge> list = getHealthKnowledgeTask.getHealthKnowledgeList();
            // A null or empty result leaves the list and adapter as they are.
            if (list != null && list.size() > 0) {
                // Page 1 replaces the whole list and saves it through GlobalValueManager; later
                // pages are appended, but only if an adapter is already showing the list.
                if (page == 1) {
                    mHealthKnowledgeList.clear();
                    mHealthKnowledgeList.addAll(list);
                    if (adapter == null) {
                        adapter = new HealthKnowledgeLvAdapter(HealthKnowledgeActivity.this, mHealthKnowledgeList);
                        health_knowledge_lv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    GlobalValueManager.getInstance(this).setHealthKnowledgeList(this);
                } else {
                    if (adapter != null ) {
                        mHealthKnowledgeList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (page > 1) {
                // An empty page 1 keeps the old items, and an empty later page is undone so the
                // counter matches the last page shown.
                page--;
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        health_knowledge_lv.stopLoadMore();
        health_knowledge_lv.stopRefresh();
        // A failed later page is undone like an empty one, while page 1 stays at 1.
        if (task instanceof GetHealthKnowledgeTask && page > 1) {
            page--;
        }
        // Thrift and application errors show their message whatever the task; the session checks
        // below run only when neither type matches.
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            if (task instanceof GetHealthKnowledgeTask) {
                if (e instanceof SessionExpiredException) {
                    Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
                } else if (e instanceof UserNotLoginException) {
                    // A missing login calls userLoginDialog instead of showing a toast.
                    userLoginDialog();
                } else {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
