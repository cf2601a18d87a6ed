/*
 * Shown after a payment, with two ways out: the order list, or MainActivity opened on its mall
 * page through the "flag" extra. Either choice also closes this screen.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

/**
 * 支付成功页面：可以查看订单或回到商城继续购物
 */
public class PayCuccessActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_check_order;
    private Button btn_go_mall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cuccess);
        DisplayUtil.initSystemBar(this);
        btn_check_order = (Button) findViewById(R.id.btn_check_order);
        btn_check_order.setOnClickListener(this);
        btn_go_mall = (Button) findViewById(R.id.btn_go_mall);
        btn_go_mall.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_check_order) {
            startActivity(new Intent(mContext, MyOrderActivity.class));
        } else if (v == btn_go_mall) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("flag", "mall");
            startActivity(intent);
        }
        // Runs after either button, so going back from the next screen does not return to this
        // result page.
        finish();
    }
}
