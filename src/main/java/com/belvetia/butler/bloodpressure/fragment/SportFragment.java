/*
 * Shows four three-option radio questions and keeps each answer in the host activity's shared
 * select list, in slots 5, 6, 7 and 8 in turn. initView takes the list from MoreInfoActivity,
 * restores any saved answer into each group, and then attaches a listener that writes 1, 2 or 3
 * back to that group's slot. The list belongs to the activity, so a recreated fragment shows the
 * answers chosen earlier. The host must be a MoreInfoActivity, and its list must have at least
 * nine entries.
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

/**
 * 遗传和运动习惯选择情况
 *
 */
public class SportFragment extends BaseFragment {
    /**
     * Each group owns one list slot: rgSix uses index 5, rgSeven index 6, rgEight index 7 and
     * rgNine index 8, so the answer to question N is stored at index N-1.
     */
    private RadioGroup rgSix,rgSeven,rgEight,rgNine;

    private RadioButton rbSix1,rbSix2,rbSix3;

    private RadioButton rbSeven1,rbSeven2,rbSeven3;

    private RadioButton rbEight1,rbEight2,rbEight3;

    private RadioButton rbNine1,rbNine2,rbNine3;

    /**
     * Set in initView and read by every listener, so all four groups write into the same list that
     * the other question pages use.
     */
    private MoreInfoActivity mia;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sport_fragment_layout, container, false);
        
        // initView needs both the inflated view and getActivity(); the activity is attached by the
        // time onCreateView runs.
        initView(view);
        return view;
    }
    
    private void initView(View view){
        // The cast throws ClassCastException if this fragment is placed in any activity other than
        // MoreInfoActivity.
        mia = (MoreInfoActivity) getActivity();
        rgSix = (RadioGroup) view.findViewById(R.id.rg_six_question);
        rbSix1 = (RadioButton) view.findViewById(R.id.rb_six_option_1);
        rbSix2 = (RadioButton) view.findViewById(R.id.rb_six_option_2);
        rbSix3 = (RadioButton) view.findViewById(R.id.rb_six_option_3);

        //记载保存在selectList中的选择情况
        if (mia.getSelectList().get(5) == 1) {
            // Restoring runs before the listener is attached, so these setChecked calls do not
            // write the same value back into the list.
            rbSix1.setChecked(true);
        } else if (mia.getSelectList().get(5) == 2) {
            rbSix2.setChecked(true);
        } else if (mia.getSelectList().get(5) == 3) {
            rbSix3.setChecked(true);
        }

        // The stored value is the option's position, 1 to 3, not the view id. Any other checkedId
        // (for example -1 after a clearCheck) matches no case, so the slot keeps its previous
        // value.
        rgSix.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_six_option_1:
                        mia.getSelectList().set(5,1);
                        break;
                    case R.id.rb_six_option_2:
                        mia.getSelectList().set(5,2);
                        break;
                    case R.id.rb_six_option_3:
                        mia.getSelectList().set(5,3);
                        break;
                }
            }
        });

        // Same restore-then-listen pattern as the first question, using slot 6. A stored 0 or any
        // value outside 1 to 3 leaves the whole group unchecked.
        rgSeven = (RadioGroup) view.findViewById(R.id.rg_seven_question);
        rbSeven1 = (RadioButton) view.findViewById(R.id.rb_seven_option_1);
        rbSeven2 = (RadioButton) view.findViewById(R.id.rb_seven_option_2);
        rbSeven3 = (RadioButton) view.findViewById(R.id.rb_seven_option_3);

        if (mia.getSelectList().get(6) == 1) {
            rbSeven1.setChecked(true);
        } else if (mia.getSelectList().get(6) == 2) {
            rbSeven2.setChecked(true);
        } else if (mia.getSelectList().get(6) == 3) {
            rbSeven3.setChecked(true);
        }

        rgSeven.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_seven_option_1:
                        mia.getSelectList().set(6,1);
                        break;
                    case R.id.rb_seven_option_2:
                        mia.getSelectList().set(6,2);
                        break;
                    case R.id.rb_seven_option_3:
                        mia.getSelectList().set(6,3);
                        break;
                }
            }
        });

        // Same pattern using slot 7. For example, a stored 2 checks rbEight2, and tapping rbEight3
        // afterwards sets slot 7 to 3.
        rgEight = (RadioGroup) view.findViewById(R.id.rg_eight_question);
        rbEight1 = (RadioButton) view.findViewById(R.id.rb_eight_option_1);
        rbEight2 = (RadioButton) view.findViewById(R.id.rb_eight_option_2);
        rbEight3 = (RadioButton) view.findViewById(R.id.rb_eight_option_3);

        if (mia.getSelectList().get(7) == 1) {
            rbEight1.setChecked(true);
        } else if (mia.getSelectList().get(7) == 2) {
            rbEight2.setChecked(true);
        } else if (mia.getSelectList().get(7) == 3) {
            rbEight3.setChecked(true);
        }

        rgEight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_eight_option_1:
                        mia.getSelectList().set(7,1);
                        break;
                    case R.id.rb_eight_option_2:
                        mia.getSelectList().set(7,2);
                        break;
                    case R.id.rb_eight_option_3:
                        mia.getSelectList().set(7,3);
                        break;
                }
            }
        });

        // Same pattern using the last slot, 8, so the list must hold at least nine entries or
        // get(8) throws IndexOutOfBoundsException.
        rgNine = (RadioGroup) view.findViewById(R.id.rg_nine_question);
        rbNine1 = (RadioButton) view.findViewById(R.id.rb_nine_option_1);
        rbNine2 = (RadioButton) view.findViewById(R.id.rb_nine_option_2);
        rbNine3 = (RadioButton) view.findViewById(R.id.rb_nine_option_3);

        if (mia.getSelectList().get(8) == 1) {
            rbNine1.setChecked(true);
        } else if (mia.getSelectList().get(8) == 2) {
            rbNine2.setChecked(true);
        } else if (mia.getSelectList().get(8) == 3) {
            rbNine3.setChecked(true);
        }

        rgNine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_nine_option_1:
                        mia.getSelectList().set(8,1);
                        break;
                    case R.id.rb_nine_option_2:
                        mia.getSelectList().set(8,2);
                        break;
                    case R.id.rb_nine_option_3:
                        mia.getSelectList().set(8,3);
                        break;
                }
            }
        });
    }
}
