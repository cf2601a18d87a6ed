/*
 * Shows one item passed in the "zuyu" extra: its title, plus two text pages in a ViewPager split
 * from its content. A radio group of two tabs and the pager stay in step: checking a tab moves the
 * pager, and swiping checks the matching tab. The start button opens TreatmentSettingActivity with
 * the same item under the "commontext" key.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;
import com.belvetia.butler.bloodpressure.fragment.TextContentFragment;

import java.util.ArrayList;

public class ZuyuDetailActivity extends BaseFragmentActivity {

	private RadioButton rb_medcine_info,rb_treatment_detail;
	private RadioGroup zuyu_tab_rg;
	private CommonText commonText;
	private TextView tv_zuyu_title;
	private Context mContext;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private String[] content;
	private Button bt_start_treatment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getApplicationContext();
		setContentView(R.layout.activity_zuyu_detail_layout);
		commonText=(CommonText)getIntent().getSerializableExtra("zuyu");
		initViews();
	}
	private void initViews(){
		zuyu_tab_rg=(RadioGroup)findViewById(R.id.zuyu_tab_rg);
		mPager=(ViewPager)findViewById(R.id.vPager_zuyu);
		rb_medcine_info=(RadioButton)findViewById(R.id.rb_medcine_info);
		rb_treatment_detail=(RadioButton)findViewById(R.id.rb_treatment_detail);
		tv_zuyu_title=(TextView)findViewById(R.id.tv_zuyu_detail_title);
		tv_zuyu_title.setText(commonText.getTitle());
		bt_start_treatment=(Button)findViewById(R.id.bt_start_treatment);
		bt_start_treatment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,TreatmentSettingActivity.class);
				intent.putExtra("commontext", commonText);
				startActivity(intent);
			}
		});
		
		// A limit of -1 keeps trailing empty parts. For example, "info&&&&&&" splits into "info"
		// and "", so the second page is empty rather than missing.
		content=commonText.getContent().split("&&&&&&", -1);
		fragmentsList=new ArrayList<Fragment>();
		Fragment medcineFragment=new TextContentFragment();
		Bundle mb=new Bundle();
		// The first part goes to the medicine-info page and the second to the treatment-detail
		// page, each passed to TextContentFragment as the "content" argument.
		mb.putString("content", content[0]);
		medcineFragment.setArguments(mb);
		Fragment treatmentFragment=new TextContentFragment();
		Bundle tb=new Bundle();
		tb.putString("content", content[1]);
		treatmentFragment.setArguments(tb);
		fragmentsList.add(medcineFragment);
		fragmentsList.add(treatmentFragment);
		mPager.setAdapter(new CategoryFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// With only two pages, a limit of 2 keeps both fragments alive when switching.
		mPager.setOffscreenPageLimit(2);
		zuyu_tab_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab ids other than the two handled leave the pager where it is.
				switch (checkedId) {
				case R.id.rb_medcine_info:
					mPager.setCurrentItem(0);
					break;
				case R.id.rb_treatment_detail:
					mPager.setCurrentItem(1);
					break;
				}
			}

		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 0 checks the medicine tab; any other position checks the treatment tab,
				// which in turn sets the pager to the page already showing.
				if (position == 0) {
					rb_medcine_info.setChecked(true);
				} else {
					rb_treatment_detail.setChecked(true);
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

}
