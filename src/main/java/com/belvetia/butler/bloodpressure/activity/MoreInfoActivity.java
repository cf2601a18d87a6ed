/*
 * Shows three fragment pages in a ViewPager and keeps them in step with three radio buttons: a
 * button click moves the pager, and a swipe checks the matching button. A 13-entry list of zeros
 * is created with the views and exposed through getSelectList. sure() hands that list back to the
 * calling activity as the "risk" extra with RESULT_OK.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;
import com.belvetia.butler.bloodpressure.fragment.DietFragment;
import com.belvetia.butler.bloodpressure.fragment.MoreInfoOhterFragment;
import com.belvetia.butler.bloodpressure.fragment.SportFragment;

import java.util.ArrayList;
import java.util.List;

public class MoreInfoActivity extends BaseFragmentActivity implements View.OnClickListener{


	private ImageButton backIb;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private RadioButton rbOne, rbTwo, rbThree;
	
	
	/**
	 * Null until initViews fills it. getSelectList returns this same list object, and sure puts it
	 * in the result, so any change made through the getter before sure is what the caller
	 * receives.
	 */
	private ArrayList<Integer> selectList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_more_info);
		
		initViews();
	}

	protected void initViews() {
		
		// The null check means a repeated initViews call keeps the existing entries and does not
		// reset them to zero.
		if(selectList == null){
			selectList = new ArrayList<Integer>();
			for (int i = 0; i < 13; i++) {
				selectList.add(0);
			}
		}
		
		backIb = (ImageButton)findViewById(R.id.more_info_back_ib);
		backIb.setOnClickListener(this);
		
		mPager = (ViewPager)findViewById(R.id.more_info_viewpager);

		fragmentsList = new ArrayList<Fragment>();
		Fragment mDietFragment  = new DietFragment();
		Fragment mSportFragment = new SportFragment();
		Fragment mOtherFragment = new MoreInfoOhterFragment();

		fragmentsList.add(mDietFragment); 
		fragmentsList.add(mSportFragment);
		fragmentsList.add(mOtherFragment);

		mPager.setAdapter(new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// Any of the three pages has at most two neighbours, so a limit of 3 keeps all three
		// fragments created instead of tearing down off-screen ones.
		mPager.setOffscreenPageLimit(3);
		
		rbOne = (RadioButton)findViewById(R.id.rb_one);
		rbOne.setOnClickListener(this);
		rbTwo = (RadioButton)findViewById(R.id.rb_two);
		rbTwo.setOnClickListener(this);
		rbThree = (RadioButton)findViewById(R.id.rb_three);
		rbThree.setOnClickListener(this);


		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions 0, 1 and 2 map to rbOne, rbTwo and rbThree, and any other position
				// changes nothing.
				if(position == 0)
					rbOne.setChecked(true);
				else if(position == 1)
					rbTwo.setChecked(true);
				else if(position == 2)
					rbThree.setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}
	

	/**
	 * Finishes with RESULT_OK and an intent carrying selectList under "risk". The starting
	 * activity reads it in its result callback.
	 */
	public void sure(View v){
		Intent i = new Intent(this, CustomHealthReportActivity.class);
		i.putIntegerArrayListExtra("risk", selectList);
		setResult(RESULT_OK, i);
		finish();
	}
	
	public List<Integer> getSelectList(){
		return selectList;
	}

	/**
	 * A radio click selects a page, and the resulting onPageSelected re-checks the same button.
	 * The back button finishes without setting a result, so the caller sees RESULT_CANCELED.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_one:
			mPager.setCurrentItem(0);
			break;
		case R.id.rb_two:
			mPager.setCurrentItem(1);
			break;
		case R.id.rb_three:
			mPager.setCurrentItem(2);
			break;
		case R.id.more_info_back_ib:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	
}
