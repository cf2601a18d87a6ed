/*
 * Plays a looping pulse over a row of views. Each view's animation is posted through the given
 * Handler, and the whole pass is rescheduled every 2 seconds until it is stopped. The on/off flag
 * is static and so shared by every instance: stopping one instance also ends the loop of any
 * other.
 */
package com.belvetia.butler.bloodpressure.util;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * 等待时的动画效果的工具类
 *
 */
public class ProgressAnimation {

	private final static String TAG=ProgressAnimation.class.getSimpleName();
	private static boolean can_go;
	private Handler mHandler;
	
	public ProgressAnimation(Handler mHandler){
		this.mHandler=mHandler;
	}
	
	/**
	 * 启动或停止Dot的动画效果，开启时每2秒循环播放一次
	 * @param execute 是否开启动画
	 * @param views 播放动画的对象（可变长参数），开启动画时不能为空
	 * @throws RuntimeException 开启动画但未传入对象时抛出
	 */
	public void playAnimation(boolean execute, final View... views) throws RuntimeException{
		if (execute && views.length==0) {
			throw new RuntimeException("开启动画时必须要传入播放动画的对象!");
		}
		ProgressAnimation.can_go=execute;
		final long duration=250L;
		long internal_offset=duration;
		int tmp_len=views.length;
		float scale_to_or_from=1.3f;
		// Each view gets a fresh set that scales up to 1.3 about its centre over 250 ms, then back
		// to 1 starting at 250 ms, so one pulse lasts 500 ms. The shared overshoot interpolator
		// applies to both steps.
		final AnimationSet as[]=new AnimationSet[tmp_len];
		for (int i = 0; i < tmp_len; i++) {
			Animation Upani = new ScaleAnimation(1f, scale_to_or_from,
					1f, scale_to_or_from, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			Upani.setDuration(duration);
			Upani.setRepeatCount(0);
			Upani.setFillAfter(true);
			Animation Downani = new ScaleAnimation(scale_to_or_from, 1f,
					scale_to_or_from, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			Downani.setDuration(duration);
			Downani.setRepeatCount(0);
			Downani.setFillAfter(true);
			Downani.setStartOffset(internal_offset);
			AnimationSet tmp_as = new AnimationSet(true);
			Interpolator interpolator = new OvershootInterpolator(0.8F);
			tmp_as.setInterpolator(interpolator);
			tmp_as.addAnimation(Upani);
			tmp_as.addAnimation(Downani);
			as[i]=tmp_as;
		}
		if (can_go) {
			for (int i = 0; i < views.length; i++) {
				final int ti=i;
				// Views start 400 ms apart; with three views they begin at 0, 400 and 800 ms.
				long delay_time=400*ti;
				if (ti==views.length-1) {
					System.out.flush();
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							views[ti].startAnimation(as[ti]);
						}
						
					}, delay_time);
					// Only the last view schedules the next pass, 2000 ms after this call, and it
					// runs only if the flag is still true by then.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (can_go) {
								playAnimation(ProgressAnimation.can_go,views);
							}
						}
					}, 2000);
				}else {
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							views[ti].startAnimation(as[ti]);
						}
						
					}, delay_time);
				}
			}
		}else {
			// Stopping clears the current animation on each given view; with the flag now false,
			// any pending rescheduling does nothing.
			for (int i = 0; i < views.length; i++) {
				views[i].clearAnimation();
			}
		}
	}
}
