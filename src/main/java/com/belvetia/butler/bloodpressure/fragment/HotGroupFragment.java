/*
 * Lists hot chat groups (request type "1") in a pull-to-refresh XListView, starting from a group
 * list held by GlobalValueManager and fetching further pages with GetChatGroupListTask. onResume,
 * onRefresh and onLoadMore each rebuild the shared request map and start a new list task stored in
 * getChatGroupListTask. onSuccess accepts only the result of that stored task: it replaces the
 * list on page 1 and appends on later pages. Tapping a group starts IsChatGroupUserTask for that
 * group, and its success opens the chat screen for a member or the details screen for anyone else.
 * page_num is the one page counter used by all list requests, and onFail lowers it when a later
 * page fails.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.GroupChatActivity;
import com.belvetia.butler.bloodpressure.activity.GroupDetailsActivity;
import com.belvetia.butler.bloodpressure.adapter.GroupLvAdapter;
import com.belvetia.butler.bloodpressure.bean.GroupInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetChatGroupListTask;
import com.belvetia.butler.bloodpressure.task.IsChatGroupUserTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

/**
 * 热门群列表
 */
public class HotGroupFragment extends BaseFragment implements XListView.IXListViewListener, SessionTask.Callback {
    private GroupLvAdapter adapter;
    private GetChatGroupListTask getChatGroupListTask;
    private XListView hot_group_lv;
    /**
     * Request parameters reused by every list request; each caller clears it and puts all five
     * keys again before starting a task.
     */
    private HashMap<String, String> map = new HashMap<>();
    private Context mContext;
    private String user_id, easemob_id;
    /**
     * Page of the most recent list request. onRefresh sets it to 1, and so does onResume when
     * cached groups exist; onLoadMore raises it, and onFail lowers it again when that request
     * fails.
     */
    private int page_num = 1;
    /**
     * Obtained from GlobalValueManager and afterwards only cleared and refilled, never reassigned,
     * so it stays the object the adapter was built over.
     */
    private List<GroupInfo> allList;
    private IsChatGroupUserTask isChatGroupUserTask;
    /**
     * Last tapped group, kept so the membership result in onSuccess knows which group to open.
     */
    private GroupInfo groupInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.hot_group_fragment, container, false);
        user_id = GlobalValueManager.getInstance(mContext).getString(mContext, "key_user_id");
        easemob_id = GlobalValueManager.getInstance(mContext).getString(mContext, "key_easemob_id");
        hot_group_lv = (XListView) view.findViewById(R.id.hot_group_lv);
        hot_group_lv.setXListViewListener(this);
        hot_group_lv.setPullLoadEnable(true);
        hot_group_lv.setPullRefreshEnable(true);
        allList = GlobalValueManager.getInstance(mContext).getHotGroupList();
        hot_group_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap before the check returns overwrites this, so the screen that opens
                // is for the latest tap.
                groupInfo = (GroupInfo) parent.getItemAtPosition(position);
                HashMap<String, String> map = new HashMap<>();
                map.put("group_id", groupInfo.id);
                // The membership check sends the easemob id under the user_id key, the same value
                // the list requests send.
                map.put("user_id", GlobalValueManager.getInstance(mContext).getString(mContext, "key_easemob_id"));
                isChatGroupUserTask = new IsChatGroupUserTask(mContext, "isChatGroupUser", map);
                isChatGroupUserTask.setCallback(HotGroupFragment.this);
                isChatGroupUserTask.setShowProgressDialog(true);
                isChatGroupUserTask.execute();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With nothing cached, the first page is fetched behind a progress dialog. Otherwise the
        // cached groups are shown at once and page 1 is fetched without a dialog to replace them.
        if (allList.isEmpty()) {
            map.clear();
            map.put("id", "");
            map.put("user_id", easemob_id);
            map.put("group_name", "");
            map.put("page_num", page_num + "");
            map.put("type", "1");  //1为热门群组
            getChatGroupListTask = new GetChatGroupListTask(mContext, "getChatGroup", map);
            getChatGroupListTask.setCallback(this);
            getChatGroupListTask.setShowProgressDialog(true);
            getChatGroupListTask.execute();
        } else {
            // page_num is reset here, so after a load more, a resume requests page 1 and replaces
            // the list.
            page_num = 1;
            adapter = new GroupLvAdapter(mContext, allList);
            hot_group_lv.setAdapter(adapter);

            map.clear();
            map.put("id", "");
            map.put("user_id", easemob_id);
            map.put("group_name", "");
            map.put("page_num", page_num + "");
            map.put("type", "1");  //1为热门群组
            getChatGroupListTask = new GetChatGroupListTask(mContext, "getChatGroup", map);
            getChatGroupListTask.setCallback(this);
            getChatGroupListTask.setShowProgressDialog(false);
            getChatGroupListTask.execute();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1, so its result replaces allList in onSuccess.
        page_num = 1;
        map.clear();
        map.put("id", "");
        map.put("user_id", easemob_id);
        map.put("group_name", "");
        map.put("page_num", page_num + "");
        map.put("type", "1");  //1为热门群组
        getChatGroupListTask = new GetChatGroupListTask(mContext, "getChatGroup", map);
        getChatGroupListTask.setCallback(this);
        getChatGroupListTask.setShowProgressDialog(false);
        getChatGroupListTask.execute();
    }

    @Override
    public void onLoadMore() {
        // Raised before sending; if the request fails, onFail lowers it so the next pull asks for
        // the same page. For example, from page 2 a pull requests 3, and a failure puts page_num
        // back to 2.
        page_num++;
        map.clear();
        map.put("id", "");
        map.put("user_id", easemob_id);
        map.put("group_name", "");
        map.put("page_num", page_num + "");
        map.put("type", "1");  //1为热门群组
        getChatGroupListTask = new GetChatGroupListTask(mContext, "getChatGroup", map);
        getChatGroupListTask.setCallback(this);
        getChatGroupListTask.setShowProgressDialog(false);
        getChatGroupListTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        // Both indicators are stopped for any finished task, including the membership check.
        hot_group_lv.stopLoadMore();
        hot_group_lv.stopRefresh();
        if (task instanceof GetChatGroupListTask && task == getChatGroupListTask) {
            // This reads the task held in the field, which is the most recently started list
            // request. Results of older list requests are ignored.
            List<GroupInfo> list = getChatGroupListTask.getChatGroupList();
            // A null or empty page changes nothing, so an empty refresh keeps the groups already
            // shown.
            if (list != null && list.size() > 0) {
                if (page_num == 1) {
                    allList.clear();
                    allList.addAll(list);
                    // Called only after a first page has replaced allList; later pages are
                    // appended without it.
                    GlobalValueManager.getInstance(mContext).setHotGroupList(mContext);
                    // A first page with fewer than 10 groups means there is nothing more to load.
                    // A full first page turns pull-up loading back on.
                    if (list.size() < 10) {
                        //如果小于规定的数量,则把上拉加载设为流失
                        hot_group_lv.setPullLoadEnable(false);
                    } else {
                        hot_group_lv.setPullLoadEnable(true);
                    }
                } else {
                    // Later pages are appended without changing the load-more setting, so it stays
                    // as the last first page left it.
                    allList.addAll(list);
                }
                // The adapter is still null only when onResume found no cached groups and took the
                // progress-dialog path.
                if (adapter == null) {
                    adapter = new GroupLvAdapter(mContext, allList);
                    hot_group_lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (task instanceof IsChatGroupUserTask) {
            // Members go straight to the group chat with flag 2; non-members get the group details
            // screen with flag 1. Each activity receives the group under a different extra key.
            if (isChatGroupUserTask.getIsHave()) {
                Intent intent = new Intent(mContext, GroupChatActivity.class);
                intent.putExtra("flag", 2);  //进入聊天界面
                intent.putExtra("group", groupInfo);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, GroupDetailsActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("groupInfo", groupInfo);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        hot_group_lv.stopLoadMore();
        hot_group_lv.stopRefresh();
        // Only a failed list request rolls the page back, and never below 1, so a failed refresh
        // or membership check leaves it as it is.
        if (task == getChatGroupListTask && page_num > 1) {
            page_num--;
        }
        // Every branch shows the exception message. TException and AException are shown whatever
        // the task; other exceptions are shown only for these two task types.
        if (e instanceof TException) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof GetChatGroupListTask) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof IsChatGroupUserTask) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
