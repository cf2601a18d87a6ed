/*
 * Builds a fresh tween Animation for the chosen AnimationType with its interpolator already set.
 * Only the translate variant sets a duration, so callers set the rest and start the animation on
 * their own view.
 */
package com.belvetia.butler.bloodpressure.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

	public enum AnimationType {
		AlphaAnimation, RotateAnimation, ScaleAnimation, TranslateAnimation
	}

	public static Animation createAnimation(AnimationType aniType) {
		Animation animation = null;
		switch (aniType) {
		case AlphaAnimation:// 透明度

			animation = new AlphaAnimation(0f, 1f);
			Interpolator interp = new LinearInterpolator();
			animation.setInterpolator(interp);

			break;

		case RotateAnimation:// 旋转

			// Turns from 0 to 720 degrees, two full turns, pivoting on the view's own centre at
			// 0.5 of its width and height.
			animation = new RotateAnimation(0f, 720f,
					Animation.RELATIVE_TO_SELF, 0.5f, // 调整旋转中心x坐标
					Animation.RELATIVE_TO_SELF, 0.5f);// 调整旋转中心y坐标

            animation.setInterpolator(new LinearInterpolator());// 插值器（线性插值）

            break;
        case ScaleAnimation:// 缩放

			// Grows from zero size to full size on both axes around the view's centre.
			animation = new ScaleAnimation(0f, 1f, 0f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					// 调整缩放点x坐标
					Animation.RELATIVE_TO_SELF, 0.5f);// 调整缩放点y坐标

            animation.setInterpolator(new LinearInterpolator());// 插值器（线性插值）
            break;
        case TranslateAnimation:// 平移
            // Starts one full own width to the left (-1 × width) and slides into place. Tension 2
            // in OvershootInterpolator carries it past the end before it settles.
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,// x轴起点类型
                    -1,// x轴起点（相对自身宽度移动-1）
                    Animation.RELATIVE_TO_SELF,// x轴终点类型
                    0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);

            animation.setInterpolator(new OvershootInterpolator(2f));// 挤过头再返回(补间)
			animation.setDuration(2000);// 将持续时间设置为2s

			break;

		}
		return animation;
	}
}
