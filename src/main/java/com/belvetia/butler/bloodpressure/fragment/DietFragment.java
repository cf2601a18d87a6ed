/*
 * Shows five single-choice diet questions and keeps the answers in the hosting MoreInfoActivity's
 * selection list, from question one at index 0 to question five at index 4. Each answer is stored
 * as its option number: 1 or 2, or 1 to 3 for question four. When the view is created, each group
 * is first checked from the stored value and then given a listener that writes later changes back.
 * The fragment holds no answers of its own, and the activity's list is the only store it reads and
 * writes.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.MoreInfoActivity;

public class DietFragment extends BaseFragment {
	private RadioGroup rgOne;
	private RadioGroup rgTwo;
	private RadioGroup rgThree;
	private RadioGroup rgFour;
	private RadioGroup rgFive;
	private RadioButton rbOne1,rbOne2;
	private RadioButton rbTwo1,rbTwo2;
	private RadioButton rbThree1,rbThree2;
	private RadioButton rbFour1,rbFour2,rbFour3;
	private RadioButton rbFive1,rbFive2;
	/**
	 * Hosting activity; the cast in initView requires this fragment to be placed in
	 * MoreInfoActivity, otherwise a ClassCastException is thrown.
	 */
	private MoreInfoActivity mia;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.diet_fragment_layout, container, false);
		initView(view);
		return view;
	}
	private void initView(View view) {
		mia = (MoreInfoActivity) getActivity();
		rgOne = (RadioGroup) view.findViewById(R.id.rg_one_question);
		rbOne1 = (RadioButton) view.findViewById(R.id.rb_one_option_1);
		rbOne2 = (RadioButton) view.findViewById(R.id.rb_one_option_2);
		// A stored value other than 1 or 2, for example 0, leaves both buttons unchecked. The list
		// needs at least five entries, or get throws IndexOutOfBoundsException.
		if (mia.getSelectList().get(0) == 1) {
			rbOne1.setChecked(true);
		}else if (mia.getSelectList().get(0) == 2) {
			rbOne2.setChecked(true);
		}
		// The listener is attached after the stored check is restored, so restoring does not
		// trigger a write back.
		rgOne.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_one_option_1:
					mia.getSelectList().set(0, 1);	
					break;
				case R.id.rb_one_option_2:
					mia.getSelectList().set(0, 2);
					break;
				// Ignores ids outside this group's options, such as -1, which RadioGroup reports
				// when its check is cleared; the stored answer then stays unchanged.
				default:				
					break;
				}
			}
		});
		
		rgTwo = (RadioGroup) view.findViewById(R.id.rg_two_question);
		rbTwo1 = (RadioButton) view.findViewById(R.id.rb_two_option_1);
		rbTwo2 = (RadioButton) view.findViewById(R.id.rb_two_option_2);
		if (mia.getSelectList().get(1) == 1) {
			rbTwo1.setChecked(true);
		}else if (mia.getSelectList().get(1) == 2) {
			rbTwo2.setChecked(true);
		}
		rgTwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_two_option_1:
					mia.getSelectList().set(1, 1);	
					break;
				case R.id.rb_two_option_2:
					mia.getSelectList().set(1, 2);
					break;
				default:				
					break;
				}	
			}
		});
		
		rgThree = (RadioGroup) view.findViewById(R.id.rg_three_question);
		rbThree1 = (RadioButton) view.findViewById(R.id.rb_three_option_1);
		rbThree2 = (RadioButton) view.findViewById(R.id.rb_three_option_2);
		if (mia.getSelectList().get(2) == 1) {
			rbThree1.setChecked(true);
		}else if (mia.getSelectList().get(2) == 2) {
			rbThree2.setChecked(true);
		}
		rgThree.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_three_option_1:
					mia.getSelectList().set(2, 1);	
					break;
				case R.id.rb_three_option_2:
					mia.getSelectList().set(2, 2);
					break;
				default:				
					break;
				}	
			}
		});
		
		rgFour = (RadioGroup) view.findViewById(R.id.rg_four_question);
		rbFour1 = (RadioButton) view.findViewById(R.id.rb_four_option_1);
		rbFour2 = (RadioButton) view.findViewById(R.id.rb_four_option_2);
		rbFour3 = (RadioButton) view.findViewById(R.id.rb_four_option_3);
		// Question four is the only one with three options, so it also accepts a stored 3.
		if (mia.getSelectList().get(3) == 1) {
			rbFour1.setChecked(true);
		}else if (mia.getSelectList().get(3) == 2) {
			rbFour2.setChecked(true);
		}else if (mia.getSelectList().get(3) == 3) {
			rbFour3.setChecked(true);
		}
		rgFour.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_four_option_1:
					mia.getSelectList().set(3, 1);	
					break;
				case R.id.rb_four_option_2:
					mia.getSelectList().set(3, 2);
					break;
				// The only place an index receives a value above 2.
				case R.id.rb_four_option_3:
					mia.getSelectList().set(3, 3);
					break;
				default:				
					break;
				}	
			}
		});
		
		rgFive = (RadioGroup) view.findViewById(R.id.rg_five_question);
		rbFive1 = (RadioButton) view.findViewById(R.id.rb_five_option_1);
		rbFive2 = (RadioButton) view.findViewById(R.id.rb_five_option_2);
		if (mia.getSelectList().get(4) == 1) {
			rbFive1.setChecked(true);
		}else if (mia.getSelectList().get(4) == 2) {
			rbFive2.setChecked(true);
		}
		// Same pattern as the earlier groups, writing to index 4, the highest index this fragment
		// uses.
		rgFive.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_five_option_1:
					mia.getSelectList().set(4, 1);	
					break;
				case R.id.rb_five_option_2:
					mia.getSelectList().set(4, 2);
					break;
				default:				
					break;
				}	
			}
		});
	}

}
