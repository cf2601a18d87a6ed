/*
 * Supplies one StepHistoryFragment per step record, passing the Step as a parcelable argument, and
 * titles each page with that record's month and day.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belvetia.butler.bloodpressure.bean.Step;
import com.belvetia.butler.bloodpressure.fragment.step.StepHistoryFragment;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 每日计步历史ViewPager的适配器
 *
 */
public class StepHistoryViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<Step> mSteps;  //计步集合

    public StepHistoryViewPagerAdapter(FragmentManager fm, List<Step> steps) {
        super(fm);
        // Reverses the caller's list in place, so the caller sees the new order too, and the
        // adapter keeps that same list.
        Collections.reverse(steps);
        mSteps = steps;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new StepHistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("step", mSteps.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mSteps.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String time = mSteps.get(position).time;
        // time holds seconds as a decimal string; multiplying by 1000 gives milliseconds for the
        // Calendar.
        long i = Long.parseLong(time) * 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(i);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0. month + 1 is added as numbers before the string join, so a
        // March date gives "3月" and then the day, read in the device's default time zone.
        return month + 1 + "月" + day + "日";
    }

}
