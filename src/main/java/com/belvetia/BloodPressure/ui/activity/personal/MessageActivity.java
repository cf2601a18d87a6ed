/*
 * Shows the user's messages in a pull-to-refresh list, seeded from the local database and then
 * refreshed from the server. Each refresh runs GetMessageTask; onSuccess stores the fetched
 * messages, reloads the full stored list and refills the shared list in place so the adapter sees
 * it. A tap acts on the message's category: it opens a page, a detail screen or a question, or
 * asks to confirm and then runs AgreeDPRelationTask. A long press offers to delete the message
 * from both the list and the database. Both tasks report back through the same onSuccess/onFail
 * callbacks, which tell them apart by type.
 */
package com.belvetia.BloodPressure.ui.activity.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.DataBaseManager;
import com.belvetia.BloodPressure.task.AgreeDPRelationTask;
import com.belvetia.BloodPressure.task.GetMessageTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.Message;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.activity.more.SystemActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MessageActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback,
        AdapterView.OnItemLongClickListener {

    private ImageButton ibBack;
    private PullToRefreshListView lvMessage;
    private MessageAdapter adapterMessage;

    /**
     * The adapter holds this same list object, so it is only ever cleared and refilled, never
     * reassigned; assigning a new list would leave the adapter showing the old one.
     */
    private List<Message> mMessageList;

    /**
     * Each field keeps the latest task so a new one starts only when none is running; an AsyncTask
     * instance can run once, so every fetch or agree builds a new one.
     */
    private GetMessageTask mGetMessageTask = null;
    private AgreeDPRelationTask mAgreeDPRelationTask = null;

    @Override
    protected int getLayout() {
        return R.layout.activity_message;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        super.initViews();

        mMessageList = DataBaseManager.getInstance(this).getMessageList();
        // The stored list is reversed for display; onSuccess reverses again so a refresh keeps the
        // same order.
        Collections.reverse(mMessageList);

        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);

        adapterMessage = new MessageAdapter(this, mMessageList);
        lvMessage = (PullToRefreshListView) findViewById(R.id.lv_message);
        lvMessage.setAdapter(adapterMessage);

        lvMessage.setOnRefreshListener(this);
        lvMessage.getRefreshableView().setOnItemClickListener(this);
        lvMessage.getRefreshableView().setOnItemLongClickListener(this);

        // setRefreshing shows the indicator, and onRefresh is called directly to start the fetch
        // at once; its running-task check stops an overlapping call from starting a second fetch.
        lvMessage.setRefreshing();
        onRefresh(lvMessage);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ibBack) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        super.onItemClick(parent, view, position, id);
        if (parent == lvMessage.getRefreshableView()) {
            // The pull-to-refresh list counts its header views in the position, so they are
            // subtracted to get a list index: with one header, position 3 becomes index 2. The
            // size check ignores taps beyond the last message.
            position = position
                    - lvMessage.getRefreshableView().getHeaderViewsCount();
            if (position < mMessageList.size()) {
                final Message message = mMessageList.get(position);
                Intent intent;
                // The category value picks the action. Unlisted values do nothing.
                switch (message.getCate().getValue()) {
                case 1:
                    // A category-1 message with an empty URL gives no response to a tap.
                    if (!TextUtils.isEmpty(message.getUrl())) {
                        intent = new Intent(this, SystemActivity.class);
                        intent.putExtra("message", message.getUrl());
                        startActivity(intent);
                    }
                    break;
                case 2:
                    intent = new Intent(this, MessageDetailActivity.class);
                    intent.putExtra("message", message);
                    startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(this, MessageDetailActivity.class);
                    intent.putExtra("message", message);
                    startActivity(intent);
                    break;
                case 4:
                    intent = new Intent(this, Q2ApDetailActivity.class);
                    intent.putExtra("questionID", message.getQuestion_id());
                    startActivity(intent);
                    break;
                case 5:
                    // The agree request is sent only from the positive button; the negative button
                    // just closes the dialog.
                    final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            agreeToPatient(message);
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.dialog_title_hint));
                    builder.setMessage(message.content);
                    builder.setPositiveButton(getString(R.string.dialog_yes),
                            onClick);
                    builder.setNegativeButton(getString(R.string.dialog_no),
                            null);
                    builder.show();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Sends an agree request with the message's question id and relation type. If an earlier
     * request is still running, the tap is dropped.
     */
    private void agreeToPatient(Message msg) {
        if (mAgreeDPRelationTask == null
                || mAgreeDPRelationTask.getStatus() != AsyncTask.Status.RUNNING) {
            mAgreeDPRelationTask = new AgreeDPRelationTask(this,
                    msg.getQuestion_id(), msg.getRelation_type());
            mAgreeDPRelationTask.setCallback(this);
            mAgreeDPRelationTask.execute();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (parent == lvMessage.getRefreshableView()) {
            position = position
                    - lvMessage.getRefreshableView().getHeaderViewsCount();
            if (position < mMessageList.size()) {
                final Message message = mMessageList.get(position);
                // The message is removed only after the user confirms.
                final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // It is removed from the in-memory list and from the database by message
                        // id, then the adapter is told to redraw, so the row disappears now and
                        // stays gone after the next reload.
                        mMessageList.remove(message);
                        DataBaseManager.getInstance(MessageActivity.this)
                                .deleteMessage(message.getMessageId());
                        adapterMessage.notifyDataSetChanged();
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_title_hint));
                builder.setMessage("是否删除此项");
                builder.setPositiveButton(getString(R.string.dialog_yes),
                        onClick);
                builder.setNegativeButton(getString(R.string.dialog_no), null);
                builder.show();
            }
        }
        // Returning true consumes the long press, so the list does not also deliver an item
        // click when the finger lifts.
        return true;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (mGetMessageTask == null
                || mGetMessageTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetMessageTask = new GetMessageTask(this);
            mGetMessageTask.setCallback(this);
            // The pull indicator already shows progress, so the task's own progress dialog is
            // turned off.
            mGetMessageTask.setShowProgressDialog(false);
            mGetMessageTask.execute();
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof GetMessageTask) {

            List<Message> list = ((GetMessageTask) task).getMessageList();
            // Fetched messages are written to the database first, then the whole stored list is
            // read back, so the screen shows everything stored and not just this fetch.
            DataBaseManager.getInstance(this).addMessage(list);
            list = DataBaseManager.getInstance(this).getMessageList();
            // When the stored list is empty the user gets a toast instead of a blank screen with
            // no explanation.
            if (list.size() > 0) {
            } else {
                Toast.makeText(this, "暂无消息~", Toast.LENGTH_LONG).show();
            }
            Iterator<Message> it = list.iterator();
            // The list is cleared and refilled item by item rather than replaced, keeping the
            // adapter's reference valid.
            mMessageList.clear();
            while (it.hasNext()) {
                mMessageList.add(it.next());
            }
            Collections.reverse(mMessageList);
            adapterMessage.notifyDataSetChanged();
            // Ends the pull-to-refresh animation once the new data is in place.
            lvMessage.onRefreshComplete();

        } else if (task instanceof AgreeDPRelationTask) {

            Toast.makeText(this, "恭喜你，与医生建立关系成功\n可去我的医生里找到他进行交流",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (task instanceof GetMessageTask) {
            // The indicator is stopped on failure as well, or it would keep spinning.
            lvMessage.onRefreshComplete();
            Toast.makeText(this, "获取消息失败", Toast.LENGTH_SHORT).show();
        } else if (task instanceof AgreeDPRelationTask) {

            // Every failure of the agree task shows this same toast, whatever the exception.
            Toast.makeText(this, "你与该医生的关系已建立，无需再发送~", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Adapter over the activity's message list that shows each message's title and formatted time.
     */
    private class MessageAdapter extends BaseAdapter {

        private Context mContext;
        private List<Message> mList;

        public MessageAdapter(Context context, List<Message> list) {

            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {

            return mList.size();
        }

        @Override
        public Object getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused; a row is inflated only when none is handed in.
            if (convertView == null)
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_message, null);
            final Message message = mList.get(position);

            TextView tvTile = (TextView) convertView
                    .findViewById(R.id.tv_title);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // getTime_n is taken as seconds and multiplied by 1000 for the millisecond value
            // SimpleDateFormat expects, e.g. 90 becomes 90000. The format uses the device's
            // default time zone.
            String time = sdf.format(
                    new Long((long) (message.getTime_n() * 1000l))).toString();

            tvTile.setText(message.getTitle());
            tvTime.setText(time);

            return convertView;
        }
    }
}
