/*
 * Lets the user edit and submit the Alipay account bound to their profile, prefilled from the
 * "alipay" extra. Tapping the confirm text sends a non-empty value through a "bindAlipayAccount"
 * task. On success the first cached UserInfo takes the new account number, setUserInfoList is
 * called on GlobalValueManager, and the screen closes. The clear control empties the field, and
 * tapping the surrounding row focuses it with the cursor at the end; both raise the soft keyboard,
 * which onPause hides again.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class ChangeAlipayActivity extends BaseActivity implements SessionTask.Callback, View.OnClickListener {

    private EditText et_changed_alipay;
    private RelativeLayout rl_delete;
    private LinearLayout ll_changed_alipay;
    private TextView sure_tv;

    private CommonTwoTask bindAccountTask;
    /**
     * Keyboard service fetched once in onCreate; it shows the keyboard on taps and hides it in
     * onPause.
     */
    private InputMethodManager manager;

    private String alipay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_change_layout);
        DisplayUtil.initSystemBar(this);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        alipay = getIntent().getStringExtra("alipay");

        et_changed_alipay = (EditText) findViewById(R.id.et_changed_alipay);
        et_changed_alipay.setText(alipay);

        ll_changed_alipay = (LinearLayout) findViewById(R.id.ll_changed_alipay);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
        rl_delete.setOnClickListener(this);

        ll_changed_alipay.setOnClickListener(this);

        sure_tv = (TextView) findViewById(R.id.sure_tv);
        sure_tv.setOnClickListener(this);
    }

    public void finish(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard whenever the screen leaves the foreground, for example when finish
        // runs after a successful save.
        manager.hideSoftInputFromWindow(et_changed_alipay.getWindowToken(), 0);
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof CommonTwoTask) {
            List<UserInfo> mList = GlobalValueManager.getInstance(ChangeAlipayActivity.this).getUserInfoList();
            // The cached list must hold at least one entry. Afterwards the list holds only that
            // first entry, updated with the field's current text.
            UserInfo mUserInfo = mList.get(0);
            mUserInfo.account_no = et_changed_alipay.getText().toString();
            mList.clear();
            mList.add(mUserInfo);
            GlobalValueManager.getInstance(ChangeAlipayActivity.this).setUserInfoList(ChangeAlipayActivity.this);
            finish();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // Every failure of the bind task shows the exception message. Failures of other task types
        // that are neither TException nor AException show nothing.
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof CommonTwoTask) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_delete:
                et_changed_alipay.setText("");
                et_changed_alipay.requestFocus();
                manager.showSoftInput(et_changed_alipay, 0);
                break;

            case R.id.ll_changed_alipay:
                et_changed_alipay.requestFocus();
                // Setting the selection to the text length puts the cursor after the last
                // character, for example at 11 for an 11-character account.
                et_changed_alipay.setSelection(et_changed_alipay.getText().toString().length());
                manager.showSoftInput(et_changed_alipay, 0);
                break;

            case R.id.sure_tv:
                // Only an empty field is rejected. The text is sent as typed, without trimming, so
                // a value made only of spaces is accepted.
                if (et_changed_alipay.getText().toString().length() > 0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("account_no", et_changed_alipay.getText().toString());
                    bindAccountTask = new CommonTwoTask(this, "bindAlipayAccount", map);
                    bindAccountTask.setCallback(this);
                    bindAccountTask.setShowProgressDialog(true);
                    bindAccountTask.execute();
                } else {
                    Toast.makeText(ChangeAlipayActivity.this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }
}
