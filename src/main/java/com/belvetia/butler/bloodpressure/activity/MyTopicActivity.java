/*
 * Shows two swipeable fragment pages, MyTopicFragment then MyReplyFragment, under a pair of
 * radio-button tabs. Checking a tab moves the pager to its page, and swiping selects the matching
 * tab, so the two stay in step.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;
import com.belvetia.butler.bloodpressure.fragment.MyReplyFragment;
import com.belvetia.butler.bloodpressure.fragment.MyTopicFragment;

import java.util.ArrayList;

public class MyTopicActivity extends BaseFragmentActivity {
    private RadioGroup tabRg;
    private RadioButton my_topic_rb, my_reply_rb;
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic_layout);
        tabRg = (RadioGroup) findViewById(R.id.my_topic_rg);
        my_topic_rb = (RadioButton) findViewById(R.id.my_topic_rb);
        my_reply_rb = (RadioButton) findViewById(R.id.my_reply_rb);
        mPager = (ViewPager) findViewById(R.id.vPager_my_topic);

        // List order fixes the page positions: index 0 is MyTopicFragment and index 1 is
        // MyReplyFragment, matching the tab ids mapped below.
        fragmentsList = new ArrayList<Fragment>();
        Fragment oneFragment = new MyTopicFragment();
        Fragment twoFragment = new MyReplyFragment();
        fragmentsList.add(oneFragment);
        fragmentsList.add(twoFragment);
        mPager.setAdapter(new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        // A limit of 2 keeps both pages in memory as the user switches between them.
        mPager.setOffscreenPageLimit(2);

        tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each tab id to its page index; any other id leaves the pager where it is.
                switch (checkedId) {
                    case R.id.my_topic_rb:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.my_reply_rb:
                        mPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checks the tab for the page swiped to, so the radio group reflects swipes as
                // well as taps; positions other than 0 and 1 change nothing.
                if (position == 0) {
                    my_topic_rb.setChecked(true);
                } else if (position == 1) {
                    my_reply_rb.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Takes a View so it fits a click-handler signature; it only closes the activity.
     */
    public void finish(View view) {
        finish();
    }


}
