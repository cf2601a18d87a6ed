/*
 * An Animation that builds a 3D matrix for each frame with a Camera, rotating about the Y axis and
 * moving along Z.
 */
package com.belvetia.butler.bloodpressure.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕经过 (centerX, centerY) 的竖直轴从 fromDegrees 转到 toDegrees 的 3D 翻转动画。
 * 转动同时沿 Z 轴推远 depthZ：reverse 为 true 时由近到远，为 false 时由远到近。
 */
public class Rotate3dAnimation extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, so initialize must run before applyTransformation, as the
		// animation framework does.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear between the two angles: 0 to 90 at time 0.5 gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore keep camera changes from piling up across frames.
		mCamera.save();
		// With reverse true, depth goes from 0 to depthZ; with reverse false, it goes from depthZ
		// to 0.
		mCamera.translate(0.0f, 0.0f, mDepthZ * (mReverse ? interpolatedTime : 1.0f - interpolatedTime));
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the pivot to the origin before the camera transform and back after it makes the
		// rotation turn about (centerX, centerY) and not the view's top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
