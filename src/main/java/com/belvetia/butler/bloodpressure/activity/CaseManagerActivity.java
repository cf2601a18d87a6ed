/*
 * Hosts three case-record lists (prescriptions, lab reports and other records) as pages of a
 * ViewPager, kept in step with a row of three radio tabs. Selecting a tab moves the pager, and
 * swiping the pager checks the matching tab. Both paths record the page index in pageFlag, which
 * add passes to AddCaseActivity as "flag", so a new record starts in the category being viewed.
 * When the screen is opened with "is_family" true, both header buttons are hidden.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;
import com.belvetia.butler.bloodpressure.bean.BingLi;
import com.belvetia.butler.bloodpressure.fragment.LaboratorySheetFragment;
import com.belvetia.butler.bloodpressure.fragment.OtherCaseFragment;
import com.belvetia.butler.bloodpressure.fragment.PrescriptionFragment;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 病例管理
 */
@SuppressWarnings("deprecation")
public class CaseManagerActivity extends BaseFragmentActivity {

    private RadioGroup tabRg;
    private RadioButton rbOne;
    private RadioButton rbTwo;
    private RadioButton rbThree;
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentsList;

    @SuppressWarnings("unused")
    private ArrayList<BingLi> bingliList = new ArrayList<BingLi>();

    /**
     * Index of the visible page, 0 to 2, matching the order in which fragments are added to
     * fragmentsList.
     */
    private int pageFlag = 0;

    private ImageButton addIb;
    private ImageButton sureIb;
    private boolean isFamily;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_manager);
        DisplayUtil.initSystemBar(this);

        isFamily = getIntent().getBooleanExtra("is_family", false);

        tabRg = (RadioGroup) findViewById(R.id.case_manager_rg);
        rbOne = (RadioButton) findViewById(R.id.rb_one);
        rbTwo = (RadioButton) findViewById(R.id.rb_two);
        rbThree = (RadioButton) findViewById(R.id.rb_three);

        addIb = (ImageButton) findViewById(R.id.case_manager_add_ib);
        sureIb = (ImageButton) findViewById(R.id.case_manager_sure_ib);

        // By default the add button is shown and the confirm button hidden; the family case below
        // hides the add button as well.
        addIb.setVisibility(View.VISIBLE);
        sureIb.setVisibility(View.GONE);

        if (isFamily) {
            addIb.setVisibility(View.GONE);
            sureIb.setVisibility(View.GONE);
        }

        mPager = (ViewPager) findViewById(R.id.vPager_case_manager);
        fragmentsList = new ArrayList<Fragment>();

        Fragment oneFragment = new PrescriptionFragment();// 处方页面
        Fragment twoFragment = new LaboratorySheetFragment();// 化验单页面
        Fragment threeFragment = new OtherCaseFragment();// 其他病例页面

        // The list order fixes the page positions: 0 prescriptions, 1 lab reports, 2 other
        // records. The tab and page listeners below rely on this order.
        fragmentsList.add(oneFragment);
        fragmentsList.add(twoFragment);
        fragmentsList.add(threeFragment);

        // 给ViewPager设置适配器
        mPager.setAdapter(new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);// 设置当前显示标签页为第一页
        // A limit of 4 is more than the two neighbours any of the three pages has, so every
        // fragment stays alive and is not rebuilt when switching tabs.
        mPager.setOffscreenPageLimit(4);

        tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_one:
                        mPager.setCurrentItem(0); // 将显示页设置为第0项
                        pageFlag = 0;
                        break;
                    case R.id.rb_two:
                        mPager.setCurrentItem(1); // 将显示页设置为第1项
                        pageFlag = 1;
                        break;
                    case R.id.rb_three:
                        mPager.setCurrentItem(2); // 将显示页设置为第2项
                        pageFlag = 2;
                        break;
                }
            }

        });

        /*
         * ViewPager翻页时，选中对应的RadioButton并记录当前页
         */
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Checking a radio button here fires the group's checked-change listener, which
                // asks the pager for the page it already shows, so the two listeners agree instead
                // of looping.
                if (arg0 == 0) {
                    // 选择了第一个Tab
                    rbOne.setChecked(true);
                    pageFlag = 0;
                } else if (arg0 == 1) {
                    // 选择了第二个Tab
                    rbTwo.setChecked(true);
                    pageFlag = 1;
                } else if (arg0 == 2) {
                    // 选择了第三个Tab
                    rbThree.setChecked(true);
                    pageFlag = 2;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    public void finish(View view) {
        finish();
    }

    /**
     * For example, after swiping to the second page pageFlag is 1, so AddCaseActivity receives
     * flag 1.
     */
    public void add(View view) {

        Intent mIntent = new Intent(this, AddCaseActivity.class);

        mIntent.putExtra("flag", pageFlag);

        startActivity(mIntent);
    }
}
