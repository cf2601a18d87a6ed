/*
 * Screen that lets a signed-in user change their password. Tapping one of three row containers
 * focuses the field inside it and opens the soft keyboard. Tapping the commit view runs a fixed
 * chain of checks, each on trimmed text, and only when all of them pass does it start a
 * ChangePasswordTask. This activity is the task's callback: success closes the screen, and failure
 * shows a message or a login prompt. The keyboard is hidden whenever the screen pauses.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.task.ChangePasswordTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import org.apache.thrift.TException;

/**
 * 修改密码界面
 */
public class ChangePwdActivity extends BaseActivity implements
        View.OnClickListener, SessionTask.Callback {

    private EditText et_password_original;
    private EditText et_password_new;
    private EditText et_password_confirm;
    /**
     * Container rows around the three fields. A tap anywhere on a row is routed through onClick to
     * focus that row's field, so the user need not hit the small EditText itself.
     */
    private RelativeLayout rl_password_original, rl_password_new,
            rl_password_confirm;
    private TextView commit_tv;
    /**
     * Set in onCreate. It is used to show the keyboard after a row tap and to hide it in onPause.
     */
    private InputMethodManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd_layout);
        DisplayUtil.initSystemBar(this);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        et_password_original = (EditText) findViewById(R.id.et_password_original);
        et_password_new = (EditText) findViewById(R.id.et_password_new);
        et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);
        rl_password_original = (RelativeLayout) findViewById(R.id.rl_password_original);
        rl_password_original.setOnClickListener(this);
        rl_password_new = (RelativeLayout) findViewById(R.id.rl_password_new);
        rl_password_new.setOnClickListener(this);
        rl_password_confirm = (RelativeLayout) findViewById(R.id.rl_password_confirm);
        rl_password_confirm.setOnClickListener(this);
        commit_tv = (TextView) findViewById(R.id.commit_tv);
        commit_tv.setOnClickListener(this);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void finish(View view) {
        // Has the public void (View) shape that a layout's onClick attribute requires, and only
        // closes the screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_password_original:
                // Focus is moved first because showSoftInput acts on the view that now holds
                // focus. Flag 0 asks for no special behaviour.
                et_password_original.requestFocus();
                manager.showSoftInput(et_password_original, 0);
                break;

            case R.id.rl_password_new:
                et_password_new.requestFocus();
                manager.showSoftInput(et_password_new, 0);
                break;

            case R.id.rl_password_confirm:
                et_password_confirm.requestFocus();
                manager.showSoftInput(et_password_confirm, 0);

                break;


            case R.id.commit_tv:
                // Checks stop at the first failure and show one toast each, in this order: old
                // empty, old length outside 6..18, old not equal to stored, new empty, new length
                // outside 6..18, confirm empty, confirm different from new. All of them use
                // trimmed text, so " abc123 " counts as 6 characters.
                if (et_password_original.getText().toString().trim().length() <= 0) {
                    Toast.makeText(this, "原始密码不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (et_password_original.getText().toString().trim().length() >= 6
                        && et_password_original.getText().toString().trim()
                        .length() <= 18) {
                    // The old password is compared locally with ProfileManager's stored value, so
                    // a mismatch shows a toast and no request is sent.
                    if (!et_password_original.getText().toString().trim()
                            .equals(ProfileManager.getInstance().getPassword(this))) {
                        Toast.makeText(this, "旧密码输入不正确",
                                Toast.LENGTH_SHORT).show();
                    } else if (et_password_new.getText().toString().trim()
                            .length() <= 0) {
                        Toast.makeText(this, "重置密码不能为空",
                                Toast.LENGTH_SHORT).show();
                    } else if (et_password_new.getText().toString().trim()
                            .length() >= 6
                            && et_password_new.getText().toString().trim()
                            .length() <= 18) {
                        if (et_password_confirm.getText().toString().trim()
                                .length() <= 0) {
                            Toast.makeText(this, "确认密码不能为空",
                                    Toast.LENGTH_SHORT).show();
                        } else if (et_password_confirm.getText().toString().trim()
                                .equals(et_password_new.getText().toString().trim())) {
                            // The trimmed old and new values are sent, so leading or trailing
                            // spaces the user typed are not part of the new password.
                            ChangePasswordTask changePasswordTask = new ChangePasswordTask(
                                    this, et_password_original.getText()
                                    .toString().trim(), et_password_new
                                    .getText().toString().trim());
                            changePasswordTask.setCallback(this);
                            // A progress dialog is shown while the task runs. The result comes
                            // back through onSuccess or onFail on this activity.
                            changePasswordTask.setShowProgressDialog(true);
                            changePasswordTask.execute();

                        } else {
                            Toast.makeText(this, "重置密码两次不一样",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Reached when the new password is too short or too long after trimming,
                        // for example 5 or 19 characters.
                        Toast.makeText(this, "重置密码长度应在6-18位",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached when the old password is shorter than 6 or longer than 18 characters
                    // after trimming. It is refused here before any comparison with the stored
                    // value.
                    Toast.makeText(this, "密码长度在6-18位",
                            Toast.LENGTH_SHORT).show();
                }
                break;


            default:
                break;
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        // Only a ChangePasswordTask result shows the success toast and closes the screen.
        if (task instanceof ChangePasswordTask) {
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // The exception type is tested before the task type. So a TException or AException shows
        // its own message whatever task failed. Only other errors from a ChangePasswordTask reach
        // the session-expired, not-logged-in and generic branches.
        if (e instanceof TException)
            Toast.makeText(ChangePwdActivity.this, e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        else if (e instanceof AException)
            Toast.makeText(ChangePwdActivity.this, e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        else if (task instanceof ChangePasswordTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(this, R.string.session_expired,
                        Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                // A not-logged-in error opens a login prompt instead of a toast.
                userLoginDialog();
            } else {
                Toast.makeText(ChangePwdActivity.this, "修改失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the confirm field's token is passed, but all three fields sit in the same activity
        // window, so the keyboard is hidden whichever field had focus.
        manager.hideSoftInputFromWindow(et_password_confirm.getWindowToken(), 0);
    }

}
