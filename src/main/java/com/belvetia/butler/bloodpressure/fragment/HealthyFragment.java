/*
 * Hosts two child pages in a ViewPager and keeps a RadioGroup tab bar in step with it: the
 * new-method page at index 0 and the my-method page at index 1. initViews builds the page list and
 * adapter, then wires two listeners. Checking a tab moves the pager, and swiping the pager checks
 * the matching tab, so one change can pass through both listeners. The my-method page is told to
 * refresh whenever it becomes current. It is also refreshed on every resume while a connection is
 * reported; with no connection, only a long toast is shown.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;
import com.belvetia.butler.bloodpressure.util.InternetConnDetector;

import java.util.ArrayList;

public class HealthyFragment extends BaseFragment {
	private Context mContext;
	
	private RadioGroup tabRg;//RadioGroup tab选项
	private ViewPager mPager;//ViewPager组件
	private RadioButton myMethodRb,newMethodRb;//RadioButton tab选项
	private ArrayList<Fragment> fragmentsList;//fragments
	private Fragment newMethodFragment;//新方法页
    private Fragment myMethodFragment;//我的方法页
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity is later cast to FragmentActivity to reach the support fragment
		// manager, so the fragment must sit in one.
		mContext = getActivity();
		View view= inflater.inflate(R.layout.healthy_fragment_layout, container, false);
		initViews(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//检查网络状态
		if(InternetConnDetector.getInstance(mContext).isConnectingToInternet()==0){
			Toast.makeText(mContext, "当前没有网络连接~", Toast.LENGTH_LONG).show();
		}else{
			((MyMethodFragment)myMethodFragment).refreshData();
		}
	}
	
	private void initViews(View view) {
		tabRg = (RadioGroup) view.findViewById(R.id.healthy_tab_rg);
		mPager = (ViewPager) view.findViewById(R.id.vPager_healthy);
		newMethodRb = (RadioButton) view.findViewById(R.id.new_method_rb);
		myMethodRb = (RadioButton) view.findViewById(R.id.my_method_rb);
		// 装fragment的list
		fragmentsList = new ArrayList<Fragment>();
		newMethodFragment = new NewMethodFragment();
		myMethodFragment = new MyMethodFragment();

		// The order of adds fixes the indices both listeners rely on: 0 for the new-method page, 1
		// for the my-method page.
		fragmentsList.add(newMethodFragment);
		fragmentsList.add(myMethodFragment);
		// 给ViewPager添加Adapter
		mPager.setAdapter(new CategoryFragmentPagerAdapter(((FragmentActivity)mContext)
				.getSupportFragmentManager(), fragmentsList));
		// 设置ViewPager起始页
		mPager.setCurrentItem(0);
		// 要预加载的左右两边Fragment的个数为2
		mPager.setOffscreenPageLimit(2);
		// 给RadioGroupUI注册监听器
		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.new_method_rb:
					mPager.setCurrentItem(0);
					break;
				case R.id.my_method_rb:
					// This moves the pager, which can also fire onPageSelected below. A switch to
					// index 1 may therefore call refreshData from both listeners.
					mPager.setCurrentItem(1);
					((MyMethodFragment)myMethodFragment).refreshData();
					break;
				default:
					break;
				}
			}
		});
		// 给ViewPager注册监听器
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Any index other than 0 is treated as the my-method page; with two pages that is
				// index 1.
				if (arg0 == 0) {
					newMethodRb.setChecked(true);
				} else {
					myMethodRb.setChecked(true);
					((MyMethodFragment)myMethodFragment).refreshData();			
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

}
