/*
 * Gives every list item the same inset on all four sides and paints the whole list background in
 * one light color. The gaps between items therefore show as thin lines of that color. The inset
 * starts as 1 dp converted to pixels and is exposed through four public fields read at layout
 * time.
 */
package com.belvetia.butler.bloodpressure.adapter.mall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class RecyclerViewItemDecoration  extends RecyclerView.ItemDecoration {


   private  Paint mPaint;
    private int mItemSize =1;//边距，单位dp
    private int color = Color.parseColor("#f4f4f4");

    public int left ;//左偏移量
    public int top ;//上偏移量
    public int right ;//右偏移量
    public int bottom ;//下偏移量

    public RecyclerViewItemDecoration(Context context, int orientation) {//画笔设置参数
        // The float result is truncated to an int: 1 dp becomes 3 px at density 3.0 but 1 px at
        // density 1.5.
        mItemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mItemSize, context.getResources().getDisplayMetrics());//结合TypedValue换算为px
        mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);//打开抗锯齿
        mPaint.setColor(color); //设置色彩
        mPaint.setStyle(Paint.Style.FILL);//设置填满
        left=mItemSize;
        top=mItemSize;
        right=mItemSize;
        bottom=mItemSize;

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Fills the whole canvas before the items draw, so only the inset gaps stay visible in
        // this color.
        c.drawColor(color);
    }


    /* 在每个Item 中留出空白间隔。*/
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Changes to the public fields after construction take effect on the next layout pass.
        outRect.set(left, top, right, bottom);

    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);



    }

}
