/*
 * Measures this layout at the screen height minus a fixed 71dp band, whatever height the parent
 * offers; the width spec passes through unchanged.
 */
package com.belvetia.butler.bloodpressure.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * 自定义的主面板的测量
 */
public class CustomHeightFrameLayout extends FrameLayout {

    private final DisplayMetrics displayMetrics;

    public CustomHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //转换dp的高度(71dp)为真实对应的像素高度
        float titleHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 71, displayMetrics);
        //开发控制面板的高度=(全屏高度-标题栏的高度)
        float realHeight = displayMetrics.heightPixels - titleHeight;
        //开发控制面板的高度规则定为明确值，填充父容器剩余的空间
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) realHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
