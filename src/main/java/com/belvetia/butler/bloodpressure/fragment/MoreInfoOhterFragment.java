/*
 * Binds four single-choice questions to slots 9 through 12 of the host MoreInfoActivity's
 * selection list, shared state read and written here. For each group, initView first checks the
 * button matching the stored 1-based option number. Only then does it attach the listener, so
 * restoring an earlier answer never runs the listener. Each listener writes the chosen option
 * number back into the same slot. The first three groups accept 1 to 4 and the last accepts 1 to
 * 3; any other stored value leaves every button in that group unchecked.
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

/** 完善资料：第十至第十三题 */
public class MoreInfoOhterFragment extends BaseFragment {

	private RadioGroup rgTen;// 第十题选项组
	private RadioButton rbTen1, rbTen2, rbTen3, rbTen4;// 第十题选项

	private RadioGroup rgEleven;// 第十一题选项组
	private RadioButton rbEleven1, rbEleven2, rbEleven3, rbEleven4;// 第十一题选项

	private RadioGroup rgTwelve;// 第十二题选项组
	private RadioButton rbTwelve1, rbTwelve2, rbTwelve3, rbTwelve4;// 第十二题选项

	private RadioGroup rgThirteen;// 第十三题选项组
	private RadioButton rbThirteen1, rbThirteen2, rbThirteen3;// 第十三题选项
	
	/**
	 * The host must be MoreInfoActivity, and its selection list must hold at least 13 entries
	 * since index 12 is read.
	 */
	private MoreInfoActivity mia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_info_other_fragment_layout,
				container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mia=(MoreInfoActivity) getActivity();
		rgTen = (RadioGroup) view.findViewById(R.id.rg_ten_question);
		rbTen1 = (RadioButton) view.findViewById(R.id.rb_ten_option_1);
		rbTen2 = (RadioButton) view.findViewById(R.id.rb_ten_option_2);
		rbTen3 = (RadioButton) view.findViewById(R.id.rb_ten_option_3);
		rbTen4 = (RadioButton) view.findViewById(R.id.rb_ten_option_4);
		// Restores the saved answer: a stored 3 in slot 9 checks rbTen3.
		if (mia.getSelectList().get(9) == 1) {
			rbTen1.setChecked(true);
		} else if (mia.getSelectList().get(9) == 2) {
			rbTen2.setChecked(true);
		} else if (mia.getSelectList().get(9) == 3) {
			rbTen3.setChecked(true);
		} else if (mia.getSelectList().get(9) == 4) {
			rbTen4.setChecked(true);
		}
		
		// Attached after restoration, so the setChecked calls above do not write back into the
		// list.
		rgTen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Example: tapping rb_ten_option_2 stores 2 in slot 9. Any other id falls to
				// default and leaves the slot untouched.
				switch (checkedId) {
				case R.id.rb_ten_option_1:
					mia.getSelectList().set(9, 1);
					break;
				case R.id.rb_ten_option_2:
					mia.getSelectList().set(9, 2);
					break;
				case R.id.rb_ten_option_3:
					mia.getSelectList().set(9, 3);
					break;
				case R.id.rb_ten_option_4:
					mia.getSelectList().set(9, 4);
					break;
				default:
					break;
				}
			}
		});

		rgEleven = (RadioGroup) view.findViewById(R.id.rg_eleven_question);
		rbEleven1 = (RadioButton) view.findViewById(R.id.rb_eleven_option_1);
		rbEleven2 = (RadioButton) view.findViewById(R.id.rb_eleven_option_2);
		rbEleven3 = (RadioButton) view.findViewById(R.id.rb_eleven_option_3);
		rbEleven4 = (RadioButton) view.findViewById(R.id.rb_eleven_option_4);
		// Same restore pattern for slot 10, again mapping values 1 to 4 onto the four buttons.
		if (mia.getSelectList().get(10) == 1) {
			rbEleven1.setChecked(true);
		} else if (mia.getSelectList().get(10) == 2) {
			rbEleven2.setChecked(true);
		} else if (mia.getSelectList().get(10) == 3) {
			rbEleven3.setChecked(true);
		} else if (mia.getSelectList().get(10) == 4) {
			rbEleven4.setChecked(true);
		}
		rgEleven.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Writes the chosen option number 1 to 4 into slot 10.
				switch (checkedId) {
				case R.id.rb_eleven_option_1:
					mia.getSelectList().set(10, 1);
					break;
				case R.id.rb_eleven_option_2:
					mia.getSelectList().set(10, 2);
					break;
				case R.id.rb_eleven_option_3:
					mia.getSelectList().set(10, 3);
					break;
				case R.id.rb_eleven_option_4:
					mia.getSelectList().set(10, 4);
					break;
				default:
					break;
				}
			}
		});

		rgTwelve = (RadioGroup) view.findViewById(R.id.rg_twelve_question);
		rbTwelve1 = (RadioButton) view.findViewById(R.id.rb_twelve_option_1);
		rbTwelve2 = (RadioButton) view.findViewById(R.id.rb_twelve_option_2);
		rbTwelve3 = (RadioButton) view.findViewById(R.id.rb_twelve_option_3);
		rbTwelve4 = (RadioButton) view.findViewById(R.id.rb_twelve_option_4);
		// Restores slot 11; a value outside 1 to 4 leaves the group with nothing checked.
		if (mia.getSelectList().get(11) == 1) {
			rbTwelve1.setChecked(true);
		} else if (mia.getSelectList().get(11) == 2) {
			rbTwelve2.setChecked(true);
		} else if (mia.getSelectList().get(11) == 3) {
			rbTwelve3.setChecked(true);
		} else if (mia.getSelectList().get(11) == 4) {
			rbTwelve4.setChecked(true);
		}
		rgTwelve.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Writes the chosen option number 1 to 4 into slot 11.
				switch (checkedId) {
				case R.id.rb_twelve_option_1:
					mia.getSelectList().set(11, 1);
					break;
				case R.id.rb_twelve_option_2:
					mia.getSelectList().set(11, 2);
					break;
				case R.id.rb_twelve_option_3:
					mia.getSelectList().set(11, 3);
					break;
				case R.id.rb_twelve_option_4:
					mia.getSelectList().set(11, 4);
					break;
				default:
					break;
				}
			}
		});

		rgThirteen = (RadioGroup) view.findViewById(R.id.rg_thirteen_question);
		rbThirteen1 = (RadioButton) view.findViewById(R.id.rb_thirteen_option_1);
		rbThirteen2 = (RadioButton) view.findViewById(R.id.rb_thirteen_option_2);
		rbThirteen3 = (RadioButton) view.findViewById(R.id.rb_thirteen_option_3);
		// This question has only three options, so only 1 to 3 in slot 12 check a button.
		if (mia.getSelectList().get(12) == 1) {
			rbThirteen1.setChecked(true);
		} else if (mia.getSelectList().get(12) == 2) {
			rbThirteen2.setChecked(true);
		} else if (mia.getSelectList().get(12) == 3) {
			rbThirteen3.setChecked(true);
		}
		rgThirteen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Writes 1, 2 or 3 into slot 12; there is no fourth option.
				switch (checkedId) {
				case R.id.rb_thirteen_option_1:
					mia.getSelectList().set(12, 1);
					break;
				case R.id.rb_thirteen_option_2:
					mia.getSelectList().set(12, 2);
					break;
				case R.id.rb_thirteen_option_3:
					mia.getSelectList().set(12, 3);
					break;
				default:
					break;
				}
			}
		});
	}

}
