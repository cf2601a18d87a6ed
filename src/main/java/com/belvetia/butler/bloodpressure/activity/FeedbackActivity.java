/*
 * Shows the feedback screen: a text box capped at 300 characters, a send button, and a history of
 * earlier feedback with any replies. onCreate first draws the history cached in
 * GlobalValueManager. It then starts a CommonTask ("getFeedback") that downloads the history
 * again. Sending starts a CommonTwoTask ("feedback"). Both tasks report back through onSuccess and
 * onFail, which tell them apart by type. A downloaded list replaces the cached list, is handed
 * back to the manager, and is redrawn by updateFeedBackList, which builds one row per entry with
 * initLinearLayout.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Feedback;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class FeedbackActivity extends BaseActivity implements
        View.OnClickListener, SessionTask.Callback {

    /**
     * 返回与发送评论控件
     */
    private ImageButton back_ib;// 返回
    private TextView commit_tv;// 发送评论

    /**
     * Shows the current length against the 300-character limit, for example "42/300".
     */
    private TextView tips_tv;// 用户可以输入的最多字数
    private EditText feedback_et;//评论内容

    /**
     * ll_feedback holds one inflated row per feedback entry; ll_history_feedback is the section
     * around it, hidden while there is nothing to show.
     */
    private LinearLayout ll_history_feedback, ll_feedback;// 历史问题回答布局
    /**
     * 获得反馈信息列表
     */
    private CommonTwoTask feedbackTask;
    private CommonTask getFeedbackListTask;
    /**
     * Sent as "id_flag" with the list request; every branch of onCreate sets it to 0.
     */
    private int max_id;
    /**
     * Stays null unless the login flag is set, and rows then show no avatar.
     */
    private UserInfo mUserInfo;
    /**
     * The list object comes from GlobalValueManager and is refilled in place, so the cache and the
     * screen share the same entries.
     */
    private List<Feedback> mList;// 历史反馈列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_layout);
        DisplayUtil.initSystemBar(this);

        feedback_et = (EditText) this.findViewById(R.id.feedback_et);
        tips_tv = (TextView) this.findViewById(R.id.tips_tv);

        back_ib = (ImageButton) this.findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        commit_tv = (TextView) this.findViewById(R.id.commit_tv);
        commit_tv.setOnClickListener(this);

        // 监听文本变化
        feedback_et.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // When input grows past 300, setText keeps only the first 300 characters, and that
                // setText runs this callback again. For example, pasting up to 305 characters
                // truncates to 300, and the second pass then shows "300/300".
                if (s.length() <= 300) {
                    tips_tv.setText(s.length() + "/300");
                } else {
                    feedback_et.setText(feedback_et.getText().toString()
                            .substring(0, 300));
                    return;
                }
            }
        });

        // 判断用户是否登录
        if (GlobalValueManager.getInstance(this).getBoolean(this,
                "key_is_login")) {
            // Uses the first stored user; this is only reached when the login flag is true.
            mUserInfo = GlobalValueManager.getInstance(this).getUserInfoList()
                    .get(0);

        }

        // 展示反馈列表
        ll_feedback = (LinearLayout) this.findViewById(R.id.ll_feedback);
        ll_history_feedback = (LinearLayout) this
                .findViewById(R.id.ll_history_feedback);
        mList = GlobalValueManager.getInstance(this)
                .getFeedBackList();// 全局缓存的反馈列表
        // The cached history is drawn at once so the screen is filled before the network reply
        // arrives.
        if (mList.size() > 0) {
            ll_history_feedback.setVisibility(View.VISIBLE);
            max_id = 0;
            updateFeedBackList();
        } else {
            max_id = 0;
            ll_history_feedback.setVisibility(View.GONE);
        }

        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("id_flag", max_id + "");
        // Background refresh of the history without a progress dialog; its result arrives in
        // onSuccess or onFail with this activity as callback.
        getFeedbackListTask = new CommonTask(this, "getFeedback", mHashMap);
        getFeedbackListTask.setCallback(this);
        getFeedbackListTask.setShowProgressDialog(false);
        getFeedbackListTask.execute();
    }

    public void onSuccess(SessionTask task) {
        // The CommonTwoTask case is checked first; only a successful send shows the thanks toast
        // and closes the screen.
        if (task instanceof CommonTwoTask) {
            Toast.makeText(FeedbackActivity.this, "已反馈，感谢您的宝贵意见",
                    Toast.LENGTH_SHORT).show();
            finish();
        } else if (task instanceof CommonTask) {
            // 将返回的数据转换为反馈列表
            List<Feedback> list = new ArrayList<Feedback>();
            // Each server map becomes one Feedback, copying the feedback, id, time, reply and
            // reply time entries by key.
            List<Map<String, String>> mapList = getFeedbackListTask
                    .getCommonStruct().getCommonList();
            for (Map<String, String> map : mapList) {
                Feedback fb = new Feedback();
                fb.feedback = map.get("feedback");
                fb.feedback_id = map.get("feedback_id");
                fb.feedback_time = map.get("feedback_time");
                fb.reply = map.get("reply");
                fb.reply_time = map.get("reply_time");
                list.add(fb);
            }
            // An empty server reply leaves the cached history on screen. Otherwise the shared list
            // is replaced, handed back to the manager, and redrawn.
            if (list != null && list.size() > 0) {
                ll_history_feedback.setVisibility(View.VISIBLE);
                mList.clear();
                mList.addAll(list);
                GlobalValueManager.getInstance(this).setFeedBackList(this);
                updateFeedBackList();
            }
        }

    }

    /**
     * The exception types are checked in order. Any TException or AException shows its message for
     * either task. Session-expired, not-logged-in and other failures get their own handling only
     * for the send task. Any other failure of the list refresh is ignored.
     */
    public void onFail(SessionTask task, Exception e) {
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof CommonTwoTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(this, R.string.session_expired,
                        Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                // A send rejected because the user is not logged in opens the login dialog instead
                // of a toast.
                userLoginDialog();
            } else {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_ib:
            finish();
            break;
        case R.id.commit_tv:
            // Empty text is refused with a toast and no request is made. Any non-empty text, even
            // whitespace only, is sent.
            if (feedback_et.getText().toString().length() > 0) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("content", feedback_et.getText().toString());
                feedbackTask = new CommonTwoTask(FeedbackActivity.this, "feedback",
                        map);
                feedbackTask.setCallback(FeedbackActivity.this);
                // Unlike the silent list refresh, the send shows a progress dialog.
                feedbackTask.setShowProgressDialog(true);
                feedbackTask.execute();
            } else {
                Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 更新反馈列表
     */
    private void updateFeedBackList() {
        // Removes all old rows first, so a refresh after the cached list has been drawn does not
        // show entries twice.
        ll_feedback.removeAllViews();
        for (int i = 0; i < mList.size(); i++) {
            ll_feedback.addView(initLinearLayout(mList.get(i)));
        }
    }

    /**
     * 初始化自定义的每条消息布局
     */
    private View initLinearLayout(Feedback fb) {
        // Each row is inflated fresh with no parent, so the visibility changes below never carry
        // over from another entry.
        View view = LayoutInflater.from(this).inflate(
                R.layout.feedback_list_item, null);
        ImageView my_head_iv = (ImageView) view.findViewById(R.id.my_head_iv);
        TextView question_date = (TextView) view
                .findViewById(R.id.tv_question_date);
        TextView question_content = (TextView) view
                .findViewById(R.id.tv_question_content);
        TextView answer_date = (TextView) view
                .findViewById(R.id.tv_answer_date);
        TextView answer_content = (TextView) view
                .findViewById(R.id.tv_answer_content);
        question_date.setText(AESUtil.getYMDTime(fb.feedback_time));
        question_content.setText(fb.feedback);
        // The avatar is loaded only when user info was read in onCreate; otherwise the layout's
        // default image stays.
        if (mUserInfo != null) {
            LoadImageUtil.displayRoundImage(mUserInfo.head_portrait,
                    my_head_iv, this, R.drawable.personal_portrait, 20);
        }

        // A null or empty reply shows the text "暂未回复" and hides the reply date; a real reply fills
        // in both date and text.
        if (fb.reply != null && fb.reply.length() > 0) {
            answer_date.setText(AESUtil.getYMDTime(fb.reply_time));
            answer_content.setVisibility(View.VISIBLE);
            answer_content.setText(fb.reply);
        } else {
            answer_content.setText("暂未回复");
            answer_date.setVisibility(View.GONE);
        }
        return view;
    }

}
