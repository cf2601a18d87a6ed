/*
 * Screen where the user enters an exchange code and redeems it as a voucher. onCreate sets up the
 * layout, binds widgets, then wires the toolbar and click listeners. Tapping the rule text opens
 * ExchangeRuleActivity. Tapping commit sends the code as "voucher_no" through ExchangeVoucherTask,
 * and the callback either reports success and closes the screen or shows the returned message.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.task.ExchangeVoucherTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;

import java.util.HashMap;

public class NewCouponActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.tv_rule)
    TextView tv_rule;

    @Bind(R.id.btn_commit)
    Button btn_commit;

    @Bind(R.id.et_exchange_code)
    EditText et_exchange_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_coupon);
        // Must run after setContentView and before initToolbar/initView, since both dereference
        // the bound fields and would otherwise hit null.
        ButterKnife.bind(this);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.back_ib_normal);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // The up arrow's presses arrive as android.R.id.home in onOptionsItemSelected; the title
        // is hidden, so only the icon shows.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        tv_rule.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean onOptionsItemSelected;
        switch (menuItem.getItemId()) {
            // The toolbar's navigation icon behaves like the back key and the event is reported as
            // consumed.
            case android.R.id.home:
                onBackPressed();
                onOptionsItemSelected = true;
                break;
            default:
                onOptionsItemSelected = super.onOptionsItemSelected(menuItem);
                break;
        }
        return onOptionsItemSelected;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_rule:
                Intent intent = new Intent(mContext,ExchangeRuleActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_commit:
                // TextUtils.isEmpty only checks for zero length, so an empty field stops here
                // before any request, while a code of only spaces is still sent.
                String ex_code = String.valueOf(et_exchange_code.getText());
                if (TextUtils.isEmpty(ex_code)) {
                    ToastUtils.showToast(mContext, "请输入兑换码", ToastUtils.ToastTime.LENGTH_LONG);
                    return;
                }
                HashMap<String,String> argsMap = new HashMap<String, String>();
                argsMap.put("voucher_no",ex_code);
                doExchange(argsMap);
                break;
            default:
                break;
        }
    }

    private void doExchange(HashMap<String, String> argsMap) {
        final ExchangeVoucherTask exchangeTask = new ExchangeVoucherTask(mContext, argsMap);
        // The progress dialog is shown and cannot be cancelled by the user, so the request cannot
        // be abandoned mid-flight from the dialog.
        exchangeTask.setShowProgressDialog(true);
        exchangeTask.setProgressDialogCancle(false);
        SessionTask.Callback callback = new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                ExchangeVoucherTask voucherTask = (ExchangeVoucherTask)task;
                String code = voucherTask.getCode();
                // Only the code "0000" counts as success; any other code shows the server's
                // message and leaves the entered code in place for editing.
                if(code.equals("0000")){
                    ToastUtils.showToast(mContext, "兑换成功！", ToastUtils.ToastTime.LENGTH_LONG);
                    // The field is cleared before finish() closes the activity.
                    et_exchange_code.setText("");
                    finish();
                }else{
                    String message = voucherTask.getMessage();
                    ToastUtils.showToast(mContext, message, ToastUtils.ToastTime.LENGTH_LONG);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                // Transport or task errors are logged with the stack trace and the exception
                // message is shown to the user as-is.
                LogUtils.e(TAG, e.getMessage(), e);
                ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);
            }
        };
        exchangeTask.setCallback(callback);
        // The callback is attached before execute so the result is delivered to it.
        exchangeTask.execute();
    }
}
