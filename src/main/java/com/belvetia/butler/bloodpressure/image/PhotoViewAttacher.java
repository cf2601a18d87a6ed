/*
 * Drives the ImageView's matrix from three matrices. mBaseMatrix fits the drawable to the view,
 * mSuppMatrix accumulates zoom and pan, and mDrawMatrix combines them for the view. Each touch
 * goes to a scale detector and a gesture detector; these change mSuppMatrix, then applyMatrix
 * pulls the picture back into place and redraws. The fit is redone on every global layout, and
 * cleanup unregisters both listeners.
 */
package com.belvetia.butler.bloodpressure.image;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted to the view, pinch zooms, a drag moves the
 * zoomed picture, a double tap zooms in or back out, and a single tap on the picture is reported
 * with its position as fractions (0..1) of the picture's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Largest zoom relative to the fitted size, since getScale reads mSuppMatrix alone; zoomBy
     * clamps to it and a double tap aims at it.
     */
    private static final float MAX_SCALE = 3.0f;

    private ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        // The view has no size until it is laid out, so updateBaseMatrix returns early at first
        // and onGlobalLayout redoes the fit once sizes exist.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // onScroll distances are previous minus current position, so negating them
                        // moves the picture with the finger.
                        mSuppMatrix.postTranslate(-dx, -dy);
                        applyMatrix();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Below half of MAX_SCALE (1.5), a double tap zooms to 3, otherwise back
                        // to 1: at 1.0 it goes to 3.0, and at 2.0 it returns to 1.0.
                        float target = getScale() < MAX_SCALE / 2 ? MAX_SCALE : 1.0f;
                        SDK16.postOnAnimation(mImageView, new AnimatedZoom(target, e.getX(), e.getY()));
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            // Taps in the empty area outside the picture are ignored; for example,
                            // with rect left 100 and width 400, a tap at x 200 gives 0.25.
                            mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                        }
                        return true;
                    }
                });
        updateBaseMatrix();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Detaches from the ImageView; call it when the view goes away.
     */
    public void cleanup() {
        if (mImageView != null) {
            mImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            mImageView.setOnTouchListener(null);
        }
        mImageView = null;
        mPhotoTapListener = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While zoomed in, a scrolling parent is asked not to take the gesture, so drags pan the
        // picture; at fitted size the parent may intercept.
        v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.0f);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onGlobalLayout() {
        if (mImageView != null) {
            updateBaseMatrix();
        }
    }

    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // Reads only the X scale, which is the zoom as long as scaling stays uniform and
        // unrotated; 1.0 means fitted size.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Limits the factor so the new scale stays within 1 to MAX_SCALE: at 2.5, a factor of 1.5
        // becomes 1.2, ending at 3.0.
        factor = Math.max(1.0f / scale, Math.min(MAX_SCALE / scale, factor));
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Fits the picture into the view, centred, keeping its aspect ratio. */
    private void updateBaseMatrix() {
        Drawable d = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        if (d == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // CENTER scales by the smaller ratio and centres: a 400x200 drawable in a 200x300 view
        // scales by 0.5 to 200x100, offset 100 from the top.
        mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /** Keeps the picture on screen: centred while smaller than the view, edges at the view's sides otherwise. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float dx = 0, dy = 0;
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        // On each axis, a picture no wider than the view is centred, and a wider one has any gap
        // at an edge closed; for example, with view 300 and rect from -400 to 200, dx is 100.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The correction goes into mSuppMatrix, so the next gesture starts from the corrected
        // position.
        mSuppMatrix.postTranslate(dx, dy);
        // Rebuilt here because getDisplayRect computed mDrawMatrix before the correction above.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /** Zooms in steps, one per animation frame, until the target scale is reached. */
    private class AnimatedZoom implements Runnable {
        private final float mTarget;
        private final float mFocusX;
        private final float mFocusY;

        AnimatedZoom(float target, float focusX, float focusY) {
            mTarget = target;
            mFocusX = focusX;
            mFocusY = focusY;
        }

        @Override
        public void run() {
            if (mImageView == null) {
                return;
            }
            // Each frame multiplies or divides the scale by 1.15; going from 1.0 toward 3.0, the
            // eighth step (1.15^8 ≈ 3.06) is clamped to exactly 3.0.
            float step = mTarget > getScale() ? 1.15f : 1 / 1.15f;
            zoomBy(step, mFocusX, mFocusY);
            float ratio = getScale() / mTarget;
            // Within 1% counts as done; since the targets are only 1 or MAX_SCALE, zoomBy's clamp
            // lands on them exactly and the chain ends.
            if (ratio < 0.99f || ratio > 1.01f) {
                SDK16.postOnAnimation(mImageView, this);
            }
        }
    }

    public interface OnPhotoTapListener {
        /**
         * @param view the ImageView
         * @param x where the picture was tapped, from 0 (left) to 1 (right)
         * @param y where the picture was tapped, from 0 (top) to 1 (bottom)
         */
        void onPhotoTap(View view, float x, float y);
    }
}
