/*
 * Shows the user's coupons on two swipeable pages kept in step with a two-button radio group. In
 * plain mode it opens a new-coupon screen; in selection mode it returns the chosen vouchers to the
 * caller. The selectCoupon intent extra picks the mode: it relabels the tabs and turns the
 * top-right text into a confirm button that puts selectedVoucher into the result. Each page is a
 * CouponFragment built from its position plus the starting intent's amounts and preselected
 * coupons. onCreate must bind views, then read the intent, then set up the bar and pager, since
 * later steps use both.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.VoucherInfo;
import com.belvetia.butler.bloodpressure.fragment.CouponFragment;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Simple class name, used as the log tag.
     */
    private String TAG = getClass().getSimpleName();
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.vp_coupon)
    ViewPager vp_coupon;
    @Bind(R.id.tv_new_coupon)
    TextView tv_new_coupon;
    @Bind(R.id.rg_RadioGroup)
    RadioGroup rg_RadioGroup;
    @Bind(R.id.rb_can_use)
    RadioButton rb_can_use;
    @Bind(R.id.rb_expire)
    RadioButton rb_expire;


    private boolean selectCoupon;// 是否为选择优惠券页面
    private FragmentManager supportFragmentManager;
    private FragmentStatePagerAdapter fspa;
    private Intent mStartIntent;
    private String coupon_id;
    /**
     * Vouchers chosen in selection mode. getSelectedVoucher hands out this same object, and the
     * confirm button sends it back, so its contents at the moment of the tap are what the caller
     * receives.
     */
    private ArrayList<VoucherInfo> selectedVoucher;


    public List<VoucherInfo> getSelectedVoucher() {
        return selectedVoucher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        //使用注解
        ButterKnife.bind(this);

        initData();
        initActionBar();
        initView();

    }

    private void initData() {
        selectedVoucher = new ArrayList<>();
        mStartIntent = getIntent();
        // Defaults to false, so a launch without the extra opens the plain coupon list.
        selectCoupon = mStartIntent.getBooleanExtra("selectCoupon", false);


    }

    /**
     * 初始化actionBar
     */
    private void initActionBar() {
        toolbar.setNavigationIcon(R.drawable.back_ib_normal);

        setSupportActionBar(toolbar);
        // 添加返回按钮并监听
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        //根据页面类型设置右上角的提示文字
        if (selectCoupon) {
            rb_can_use.setText("可用优惠券");
            rb_expire.setText("不可用优惠券");
            // In selection mode the confirm text returns RESULT_OK with the current list and
            // closes the screen. Leaving any other way sets no result here.
            tv_new_coupon.setText("确定");
            tv_new_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("selectedVoucher", selectedVoucher);
                    LogUtils.i(TAG, "选择的优惠券：" + selectedVoucher);
                    CouponActivity.this.setResult(RESULT_OK, data);
                    CouponActivity.this.finish();
                }
            });

        } else {
            // Otherwise the activity's own onClick handles the text and opens NewCouponActivity.
            tv_new_coupon.setOnClickListener(this);
        }
    }

    /**
     * 填充全部数据
     */
    private void initView() {
        // 初始化pagerAdapter
        supportFragmentManager = getSupportFragmentManager();
        fspa = new FragmentStatePagerAdapter(supportFragmentManager) {

            @Override
            public Fragment getItem(int position) {

                // A new fragment is created for each position, and the pager can rebuild it later
                // from the same arguments.
                CouponFragment cf = new CouponFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putBoolean("selectCoupon", selectCoupon);
                // Missing amounts default to 0.00, and a missing selectedCoupon extra puts null
                // into the bundle.
                bundle.putDouble("device_amount", mStartIntent.getDoubleExtra("device_amount", 0.00));
                bundle.putDouble("medicine_amount", mStartIntent.getDoubleExtra("medicine_amount", 0.00));
                bundle.putParcelableArrayList("selectedCoupon", mStartIntent.getParcelableArrayListExtra("selectedCoupon"));
                cf.setArguments(bundle);
                return cf;
            }

            @Override
            public int getCount() {
                // Exactly two pages: 0 for the first tab and 1 for the second, matching both
                // switch mappings below.
                return 2;
            }
        };
        // 设置适配器
        vp_coupon.setAdapter(fspa);
        // 设置缓存界面数
        vp_coupon.setOffscreenPageLimit(1);


        //为page设置监听器
        vp_coupon.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //设置选中的page
                LogUtils.i(TAG, "position:" + position);
                // Swiping checks the matching button, whose listener then calls setCurrentItem for
                // the page already shown.
                switch (position) {
                    case 0:
                        rg_RadioGroup.check(R.id.rb_can_use);
                        break;
                    case 1:
                        rg_RadioGroup.check(R.id.rb_expire);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //为radioGroup添加点击事件，选中某一项时视图切换到vp_coupon相对应的页面
        rg_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tapping a button moves the pager, so this mapping must keep the same order as
                // onPageSelected.
                switch (checkedId) {
                    case R.id.rb_can_use:
                        vp_coupon.setCurrentItem(0, true);//true表示切换时平滑滚动
                        break;
                    case R.id.rb_expire:
                        vp_coupon.setCurrentItem(1, true);
                        break;
                }

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {

            // The toolbar's back arrow behaves like the back key.
            case android.R.id.home://返回上一个activity
                onBackPressed();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_new_coupon:
                Intent intent = new Intent(mContext, NewCouponActivity.class);
                startActivity(intent);
                break;
        }
    }
}
