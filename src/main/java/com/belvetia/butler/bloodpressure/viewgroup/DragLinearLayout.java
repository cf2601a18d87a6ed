/*
 * Lets the third child be dragged vertically through ViewDragHelper. On release it slides either
 * off the bottom edge, showing the second child, or flush with the bottom, hiding it. Touches
 * reach the helper through onInterceptTouchEvent and onTouchEvent; the helper calls back into the
 * callback; computeScroll then drives each settle animation frame by frame. Child references are
 * read by index in onFinishInflate.
 */
package com.belvetia.butler.bloodpressure.viewgroup;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belvetia.butler.bloodpressure.util.LogUtils;

/**
 * 可拖拽的LinearLayout，注意 改layout第一个元素为标题，第二个元素为content，第三个元素为drag_view
 */
public class DragLinearLayout extends LinearLayout {

    private final String TAG = getClass().getSimpleName();

    private ViewDragHelper mDragger;

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragger = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public void onViewDragStateChanged(int state) {

            }


            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the third child can be captured; the title and content children never move
                // under a drag.
                return child == drag_view;
            }


            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                LogUtils.i(TAG, "top:" + top);
                LogUtils.i(TAG, "dy:" + dy);
                invalidate();
                // Returning top unchanged applies no clamp, so the handle follows the finger
                // vertically without limit.
                return top;
            }


            @Override
            public int getViewVerticalDragRange(View child) {


                // A range above zero lets the helper count vertical movement past touch slop,
                // which it needs to start intercepting a drag.
                return 300;
            }

            /**
             * 当拖拽到达边界的时候调用
             */
            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                // Tracking is enabled for all edges at construction, so a drag starting at any
                // edge captures the handle even when the finger is not on it.
                mDragger.captureChildView(drag_view, pointerId);

            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {//放开的时候调用
                LogUtils.i(TAG, "onViewReleased:" + releasedChild.getClass().getSimpleName() + "\nxvel:" + xvel + "yvel:" + yvel);
                float y = drag_view.getY();
                LogUtils.i(TAG, "y:" + y);
                int ph = getHeight();
                LogUtils.i(TAG, "ph:" + ph);
                int ch = releasedChild.getHeight();
                LogUtils.i(TAG, "ch:" + ch);
                // Example: a 100px-tall handle gives a 90px threshold. Released with its top at
                // 120 it settles at the layout's height and the content shows; released at 60 it
                // settles flush with the bottom and the content is gone.
                float fenjiech = ch * 0.9f;
                if (releasedChild == drag_view) {
                    if (y > fenjiech) {
                        mDragger.settleCapturedViewAt(0, ph);
                        content.setVisibility(VISIBLE);
                        invalidate();
                    } else {
                        mDragger.settleCapturedViewAt(0, ph - ch);
                        content.setVisibility(GONE);
                        invalidate();
                    }
                }
            }
        });
        mDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_ALL);
    }

    @Override
    public void computeScroll() {

        // Passing true defers the final idle state to a later frame; each invalidate brings
        // another computeScroll until settling ends.
        if (mDragger.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return mDragger.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragger.processTouchEvent(event);
        // Returning true keeps the gesture, so the helper still receives the move and up events
        // after a down that no child consumed.
        return true;
    }

    private View drag_view;
    private View content;
    private View title;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drag_view = getChildAt(2);
        content = getChildAt(1);
        title = getChildAt(0);

    }
}
