/*
 * An ImageView that clips its canvas to a rounded rectangle before the normal image drawing when
 * its type is TYPE_ROUND.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 类型为 TYPE_ROUND 时按圆角半径裁出圆角图片，其他类型照常显示。
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_ROUND = 2;

	/**
	 * Defaults to 0, so the view draws unclipped until setType(TYPE_ROUND).
	 */
	private int type;
	private int roundBorderRadius;
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	/** 圆角半径（像素） */
	public void setRoundBorderRadius(int roundBorderRadius) {
		this.roundBorderRadius = roundBorderRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (type == TYPE_ROUND) {
			rect.set(0, 0, getWidth(), getHeight());
			path.reset();
			// The same radius is used for x and y, and the clip covers the whole view, not only
			// the drawable; radius 0 gives a plain rectangle.
			path.addRoundRect(rect, roundBorderRadius, roundBorderRadius, Path.Direction.CW);
			// The clip must be set before super.onDraw so the image drawing is limited by it.
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}
}
