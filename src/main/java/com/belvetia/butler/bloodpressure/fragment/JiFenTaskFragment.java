/*
 * Shows the list of point-earning tasks and lets the user enter an invitation code. onResume shows
 * the task list held by GlobalValueManager straight away and refreshes it without a dialog, or
 * fetches it behind a progress dialog when nothing is held. onSuccess copies the fetched tasks
 * into that same list. An adapter row reporting flag 2 opens SetInviteCodeDialog, the submitted
 * code is sent with CommonTwoTask, and a successful submission reloads the task list.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.JiFenTaskLvAdapter;
import com.belvetia.butler.bloodpressure.bean.TaskForJiFen;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.dialog.SetInviteCodeDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetTaskListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import java.util.HashMap;
import java.util.List;

public class JiFenTaskFragment extends BaseFragment implements SessionTask.Callback {
    private ListView lv_today_task;
    private TextView tv_nextlevel;
    /**
     * Task list from GlobalValueManager, read again on every resume and refilled in place by
     * onSuccess.
     */
    private List<TaskForJiFen> jifenList;
    private JiFenTaskLvAdapter adapter;
    private Context mContext;
    private GetTaskListTask getTaskListTask;
    /**
     * Kept so that a second submit is ignored while the previous invite code request is still
     * running.
     */
    private CommonTwoTask setInviteCodeTask;
    private UserInfo userInfo;
    private TaskForJiFen jiFenData;
    private List<TaskForJiFen> dataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jifen_task, container, false);
        mContext = getActivity();
        lv_today_task = (ListView) view.findViewById(R.id.lv_jifen_task);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        jifenList = GlobalValueManager.getInstance(mContext).getTaskForJiFenList();
        if (jifenList == null || jifenList.isEmpty()) {
            getJiFenList(true);
        } else {
            // A new adapter is built on every resume that finds cached tasks, so the listener
            // below must be attached again each time.
            adapter = new JiFenTaskLvAdapter(mContext, jifenList);
            lv_today_task.setAdapter(adapter);
            getJiFenList(false);
        }

        if (dataList != null && !dataList.isEmpty()) {
            jiFenData = dataList.get(0);
        }

        if (adapter != null) {
            // Flag 2 from a row means invitation code entry; other flags are ignored here.
            adapter.setNotifyOperListener(new JiFenTaskLvAdapter.NotifyOperListener() {
                @Override
                public void obtainMessage(int flag) {
                    if (flag == 2) {//邀请码
                        inputInvitationCode();
                    }
                }
            });
        }
    }

    private void getJiFenList(boolean mShowProgressDialog) {
        HashMap<String, String> map = new HashMap<>();
        getTaskListTask = new GetTaskListTask(mContext, map);
        getTaskListTask.setCallback(this);
        getTaskListTask.setShowProgressDialog(mShowProgressDialog);
        getTaskListTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof GetTaskListTask) {
            // Reads the field, so the result is from the latest list request even if an earlier
            // one finishes.
            List<TaskForJiFen> list = getTaskListTask.getJifenList();
            if (list != null) {
                // Replaces the contents instead of reassigning the list, so jifenList stays the
                // object the adapter was built over; a null result leaves the list untouched.
                jifenList.clear();
                jifenList.addAll(list);
                // The adapter is created here only when onResume found no cached tasks; the
                // listener is attached at the same time because onResume attached none.
                if (adapter == null) {
                    adapter = new JiFenTaskLvAdapter(mContext, jifenList);
                    lv_today_task.setAdapter(adapter);
                    adapter.setNotifyOperListener(new JiFenTaskLvAdapter.NotifyOperListener() {
                        @Override
                        public void obtainMessage(int flag) {
                            if (flag == 2) {  //邀请码
                                inputInvitationCode();
                            }
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (task instanceof CommonTwoTask) {
            Toast.makeText(mContext, "邀请码填写成功", Toast.LENGTH_SHORT).show();
            // After the invite code is accepted, the task list is fetched again without a dialog
            // so its rows are reloaded.
            getJiFenList(false);
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // Failed list requests are silent; only a failed invite code submission shows its message.
        if (task instanceof CommonTwoTask) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Public, and also called from the adapter listener; each call creates and shows a new dialog.
     */
    public void inputInvitationCode() {
        final SetInviteCodeDialog dialog = new SetInviteCodeDialog(mContext);
        dialog.show();
        dialog.setOnClickInviteDialogListener(new SetInviteCodeDialog.OnClickInviteDialogListener() {
            @Override
            public void setInviteCode(String number) {
                // While an earlier submission is still running, a submit does nothing and the
                // dialog stays open.
                if (setInviteCodeTask != null && setInviteCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("invite_code", number);
                setInviteCodeTask = new CommonTwoTask(mContext, "setInviteCode", map);
                setInviteCodeTask.setCallback(JiFenTaskFragment.this);
                setInviteCodeTask.setShowProgressDialog(true);
                setInviteCodeTask.execute();
                // The dialog closes only after a request has been started.
                dialog.cancel();
            }
        });

    }
}
