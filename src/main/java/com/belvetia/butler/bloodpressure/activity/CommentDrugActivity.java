/*
 * Screen for posting a text comment on one medicine, which is passed in the launch intent as the
 * serialized Medicine4 extra "m". On commit, non-empty text is sent together with the medicine's
 * id through a DrugCommentTask named "commentMedicine". This activity is that task's callback. It
 * closes itself only when the returned status code is "0000", and it shows the exception message
 * or a login prompt on failure. The back button, the back method and touches on the bare screen
 * all close or hide the keyboard.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Medicine4;
import com.belvetia.butler.bloodpressure.task.DrugCommentTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.HashMap;

import org.apache.thrift.TException;

public class CommentDrugActivity extends BaseActivity implements SessionTask.Callback {
    private TextView commit_tv;
    private EditText et_raise;
    private ImageButton ib_back_raise;
    private InputMethodManager manager;


    private int targetId;
    private int position;

    /**
     * Kept as a field so that onSuccess can read this request's status result after the task
     * finishes.
     */
    private DrugCommentTask drugCommentTask;


    /**
     * Read from the intent in onCreate. Its id is sent as medicine_id with every comment.
     */
    private Medicine4 m;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_drug);
        DisplayUtil.initSystemBar(this);
        m = (Medicine4) getIntent().getSerializableExtra("m");
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ib_back_raise = (ImageButton) findViewById(R.id.ib_raise_back);
        ib_back_raise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commit_tv = (TextView) findViewById(R.id.commit_tv);
        et_raise = (EditText) findViewById(R.id.et_raise);
        commit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The length is taken from the untrimmed text, so only a completely empty field is
                // refused before a request is built.
                if (et_raise.getText().toString().length() <= 0) {
                    Toast.makeText(CommentDrugActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> map = new HashMap<String, String>();
                // The map holds strings only, so the id is turned into text; for example 42
                // becomes "42".
                map.put("medicine_id", "" + m.getId());
                map.put("content", et_raise.getText().toString());

                // A new task is built on each tap and replaces the stored reference, so onSuccess
                // always reads the most recent request.
                drugCommentTask = new DrugCommentTask(CommentDrugActivity.this, "commentMedicine", map);
                drugCommentTask.setCallback(CommentDrugActivity.this);
                drugCommentTask.setShowProgressDialog(true);
                drugCommentTask.execute();
            }
        });
    }

    /**
     * 返回
     *
     * @param view
     */
    public void finish(View view) {
        // Hides the keyboard before the screen closes.
        manager.hideSoftInputFromWindow(et_raise.getWindowToken(), 0);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no child view consumed. On such a
        // press, the keyboard is hidden if a focused view with a window token exists, and the
        // event still goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(et_raise.getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof DrugCommentTask) {
            CommonStruct cs = drugCommentTask.getRequestStatusResult();
            // Only code "0000" shows the toast and closes the screen. Any other code leaves the
            // screen open and shows nothing.
            if (cs.getCode().equals("0000")) {
                Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // TException and AException are tested first, for any task. For a failed DrugCommentTask,
        // a session-expired error shows a string resource, a not-logged-in error opens the login
        // prompt, and anything else shows the exception's own message.
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof DrugCommentTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                userLoginDialog();
            } else {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
