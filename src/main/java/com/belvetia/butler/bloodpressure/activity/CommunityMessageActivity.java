/*
 * Paged list of community messages, fetched with "getMessage" and type "2". A list cached in
 * GlobalValueManager is shown at once and then refreshed without a dialog; with no cached list,
 * the first page loads behind a progress dialog. Pull-to-refresh resets page to 1, and load-more
 * raises it. onSuccess replaces the list for page 1 and appends for later pages, and a later page
 * that comes back empty or fails lowers page again. Tapping a message sets its status to "2"
 * locally, opens CommunityDetailsActivity with its args_id, and sends "updateMessageStatus" in the
 * background.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.MessageLvAdapter;
import com.belvetia.butler.bloodpressure.bean.BulterMessage;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetMessageTask;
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
 * 社区消息
 */
public class CommunityMessageActivity extends BaseActivity implements SessionTask.Callback, XListView.IXListViewListener {

    private XListView community_msg_lv;
    private MessageLvAdapter adapter;
    private ImageButton back_ib;
    private GetMessageTask getMessageTask;
    private CommonTwoTask cancelTipTask;
    /**
     * Page number of the latest request. Load-more raises it before asking, so empty or failed
     * results must undo that raise.
     */
    private int page = 1;
    /**
     * Changed in place with clear and addAll rather than reassigned, and the adapter is then
     * notified.
     */
    private List<BulterMessage> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_message);
        DisplayUtil.initSystemBar(this);
        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        community_msg_lv = (XListView) findViewById(R.id.community_msg_lv);
        community_msg_lv.setXListViewListener(this);
        // Both pull directions are enabled, and they call onRefresh and onLoadMore below.
        community_msg_lv.setPullLoadEnable(true);
        community_msg_lv.setPullRefreshEnable(true);

        mList = GlobalValueManager.getInstance(this).getCommunityMessageList();
        page = 1;
        // Both branches send the same page-1 request. They differ only in whether the adapter is
        // set at once and whether a progress dialog is shown.
        if (mList != null && mList.size() > 0) {
            adapter = new MessageLvAdapter(this, mList);
            community_msg_lv.setAdapter(adapter);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("page", "" + page);
            map.put("type", "2");
            getMessageTask = new GetMessageTask(this, "getMessage", map);
            getMessageTask.setCallback(this);
            getMessageTask.setShowProgressDialog(false);
            getMessageTask.execute();
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("page", "" + page);
            map.put("type", "2");
            getMessageTask = new GetMessageTask(this, "getMessage", map);
            getMessageTask.setCallback(this);
            getMessageTask.setShowProgressDialog(true);
            getMessageTask.execute();
        }

        community_msg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view's positions run one ahead of mList's indices, so position 3 maps
                // to index 2. The entry at position-1 is replaced with bm after bm's status is set
                // to "2".
                BulterMessage bm = (BulterMessage) parent.getItemAtPosition(position);
                Intent intent = new Intent(CommunityMessageActivity.this, CommunityDetailsActivity.class);
                bm.status = "2";
                mList.remove(position-1);
                mList.add(position-1, bm);
                adapter.notifyDataSetChanged();
                intent.putExtra("questionID", bm.args_id);
                startActivity(intent);

                // Sent without a dialog. Its success is ignored, because onSuccess only handles
                // getMessageTask.
                HashMap<String, String> map = new HashMap<>();
                map.put("mid", bm.id);
                map.put("type", "1");

                cancelTipTask = new CommonTwoTask(CommunityMessageActivity.this, "updateMessageStatus", map);
                cancelTipTask.setCallback(CommunityMessageActivity.this);
                cancelTipTask.setShowProgressDialog(false);
                cancelTipTask.execute();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1, so its result replaces the whole list.
        page = 1;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", "" + page);
        map.put("type", "2");
        getMessageTask = new GetMessageTask(this, "getMessage", map);
        getMessageTask.setCallback(this);
        getMessageTask.setShowProgressDialog(false);
        getMessageTask.execute();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request. If that page comes back empty or fails, onSuccess or onFail
        // lowers it again; for example, an empty page 3 returns page to 2.
        page += 1;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", "" + page);
        map.put("type", "2");

        getMessageTask = new GetMessageTask(this, "getMessage", map);
        getMessageTask.setCallback(this);
        getMessageTask.setShowProgressDialog(false);
        getMessageTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        // Both indicators are stopped on every result, whichever pull started the request.
        community_msg_lv.stopLoadMore();
        community_msg_lv.stopRefresh();
        // An identity check, so only the latest getMessageTask is handled. A reply from an earlier
        // task whose reference has been replaced is ignored.
        if (task == getMessageTask) {
            List<BulterMessage> list = ((GetMessageTask) task).getBulterMessageList();
            if (list != null && list.size() > 0) {
                // Page 1 replaces the contents and calls setCommunityMessageList on
                // GlobalValueManager. Later pages only append.
                if (page == 1) {
                    mList.clear();
                    mList.addAll(list);
                    GlobalValueManager.getInstance(this).setCommunityMessageList(this);
                } else {
                    mList.addAll(list);
                }

                // The adapter is still null here only when no cached list existed at startup.
                if (adapter == null) {
                    adapter = new MessageLvAdapter(this, mList);
                    community_msg_lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            } else if (page > 1) {
                // An empty later page undoes the load-more raise, so the next pull asks for the
                // same page again. An empty first page leaves the shown list unchanged.
                page -= 1;
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        community_msg_lv.stopLoadMore();
        community_msg_lv.stopRefresh();
        // Page is above 1 only after load-more, so this undoes that raise, and the next pull
        // retries the same page.
        if (task instanceof GetMessageTask && page > 1) {
            page -= 1;
        }
        // The exception type is tested before the task type. So a TException or AException from
        // either task shows its message, and only other errors from a GetMessageTask reach the
        // session and login branches.
        if (e instanceof TException)
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        else if (e instanceof AException)
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        else if (task instanceof GetMessageTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(this, R.string.session_expired,
                        Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                userLoginDialog();
            } else {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
