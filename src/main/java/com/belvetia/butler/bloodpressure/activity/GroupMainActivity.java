/*
 * Hosts two group-list pages, hot groups and the user's own groups, in a swipeable pager under a
 * radio-button tab bar. The tab listener and the page listener keep the checked tab and the shown
 * page in step in both directions. Both use positions 0 and 1, in the order the fragments were
 * added. The header buttons close the screen or open group creation.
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
import com.belvetia.butler.bloodpressure.fragment.HotGroupFragment;
import com.belvetia.butler.bloodpressure.fragment.MyGroupFragment;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.ArrayList;

public class GroupMainActivity  extends BaseFragmentActivity implements View.OnClickListener{

	private ImageButton back_ib,add_ib;
	private ViewPager groupVp;
	private RadioGroup group_tab_rg;
	private RadioButton hot_group_rb,my_group_rb;
	private ArrayList<Fragment> fragmentsList;
	private Fragment hotGroupFragment;
	private Fragment myGroupFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_main);
		DisplayUtil.initSystemBar(this);
		back_ib=(ImageButton)findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);

		add_ib=(ImageButton)findViewById(R.id.add_ib);
		add_ib.setOnClickListener(this);

		groupVp=(ViewPager)findViewById(R.id.vPager_group);
		group_tab_rg=(RadioGroup)findViewById(R.id.group_tab_rg);
		hot_group_rb=(RadioButton)findViewById(R.id.hot_group_rb);
		my_group_rb=(RadioButton)findViewById(R.id.my_group_rb);
		fragmentsList = new ArrayList<Fragment>();
		hotGroupFragment = new HotGroupFragment();
		myGroupFragment = new MyGroupFragment();
		// Order matters: index 0 is the hot tab and index 1 the my-groups tab, matching the switch
		// and onPageSelected below.
		fragmentsList.add(hotGroupFragment);
		fragmentsList.add(myGroupFragment);
		groupVp.setAdapter(new CategoryFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		groupVp.setCurrentItem(0);
		// A limit of 2 keeps both pages held while either is shown, so switching tabs doesn't
		// rebuild a fragment.
		groupVp.setOffscreenPageLimit(2);
		// Checking a tab moves the pager to the matching page.
		group_tab_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.hot_group_rb:
						groupVp.setCurrentItem(0);
						break;
					case R.id.my_group_rb:
						groupVp.setCurrentItem(1);
						break;
					default:
						break;
				}
			}
		});
		groupVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Any position other than 0 checks the my-groups tab, which covers the only other
				// page.
				if(position==0)
				{
					hot_group_rb.setChecked(true);
				}
				else
				{
					my_group_rb.setChecked(true);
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

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.back_ib:
				finish();
				break;
			case R.id.add_ib:
				// The add button opens group creation without finishing, so this screen stays
				// underneath.
				startActivity(new Intent(this, CreatePreBpGroupActivity.class));
				break;
			default:
				break;
		}
	}
}
