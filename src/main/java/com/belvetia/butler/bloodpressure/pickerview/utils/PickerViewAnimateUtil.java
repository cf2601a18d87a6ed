package com.belvetia.butler.bloodpressure.pickerview.utils;

import android.view.Gravity;

import com.belvetia.BloodPressure.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * 根据Gravity获取对应的进入和退出动画的int
     *
     * @param gravity gravity of the picker, only Gravity.BOTTOM has animations
     * @param isInAnimation judge animation is in animation or out animation
     * @return int animation resource id, or INVALID
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        // Only Gravity.BOTTOM has slide animations. Any other gravity returns INVALID (-1), so
        // callers must check before using it as a resource id.
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            default:
                return INVALID;
        }
    }
}
