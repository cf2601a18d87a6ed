/*
 * Shows a two-page swipeable screen, a DoctorFragment and a MyDoctorFragment, kept in step with a
 * row of radio-button tabs. Swiping checks the matching button, and checking a button moves the
 * pager. initViews builds the pager and both listeners once, from onCreate. onClick handles the
 * back button and the diagnose link.
 */
package com.belvetia.BloodPressure.ui.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.ui.fragment.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class FindDoctorActivity extends FragmentActivity implements
        View.OnClickListener {

    private ViewPager mPager;
    /**
     * Page order here fixes the tab mapping: index 0 is the DoctorFragment and index 1 the
     * MyDoctorFragment, matching setCurrentItem(0) and setCurrentItem(1) in setFragmentIndicator.
     */
    private ArrayList<Fragment> fragmentsList;

    private RadioGroup tvGroup;
    private ImageButton ibMenu;
    private TextView tvDiagnose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_doctor);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化
     */
    protected void initViews() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();

        Fragment doctorFragment = new DoctorFragment();
        Fragment mDoctorFragment = new MyDoctorFragment();

        fragmentsList.add(doctorFragment);
        fragmentsList.add(mDoctorFragment);

        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        tvGroup = (RadioGroup) findViewById(R.id.tv_doctor_group);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Relies on the group's children being the radio buttons in page order, so showing
            // page 1 checks child 1. Checking it fires onCheckedChanged, which then asks for the
            // page that is already shown.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) tvGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        setFragmentIndicator();

        ibMenu = (ImageButton) findViewById(R.id.ib_back);
        ibMenu.setOnClickListener(this);
        tvDiagnose = (TextView) findViewById(R.id.tv_ask_diagnose);
        tvDiagnose.setOnClickListener(this);
    }

    /**
     * 碎片滑动切换
     */
    private void setFragmentIndicator() {
        // A checkedId that matches neither case leaves the pager on its current page.
        tvGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tv_doctor:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.tv_my_doctor:
                        mPager.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        // Views are compared by identity against the fields saved in initViews, so those fields
        // must be set before any click arrives.
        if (v == ibMenu) {
            finish();
        } else if (v == tvDiagnose) {// 我的问诊
            startActivity(new Intent(this, MyAskHistoryActivity.class));
        }
    }
}
