/*
 * Draws a ring centred in the view and sized to its smaller side: a grey full circle, then a
 * progress arc running clockwise from the top. Subclasses change the width through setRingWidth
 * and the colours through the protected paints. setProgress clamps the value and requests a
 * redraw.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条：灰色底环上从 12 点方向顺时针画出进度弧。进度是 0 到 1 的比例，超出的按满圈或空圈画。
 */
public class CustomCircleProgressBar extends View {

	protected Paint backgroundPaint;
	protected Paint progressPaint;
	private float progress = 0;
	private RectF oval = new RectF();

	public CustomCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setColor(0xFFE7E7E7);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(0xFF3FA9F5);
		// dp are turned into pixels by density; at density 2 the ring is 16 px.
		setRingWidth(8 * getResources().getDisplayMetrics().density);
	}

	protected void setRingWidth(float width) {
		backgroundPaint.setStrokeWidth(width);
		progressPaint.setStrokeWidth(width);
	}

	public void setProgress(float progress) {
		// Clamps the value, so 1.4 becomes 1 and -0.2 becomes 0.
		this.progress = Math.max(0, Math.min(1, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Strokes are centred on the path, so the oval is inset by half the stroke to keep the
		// ring inside the view.
		float half = progressPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
				(getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		canvas.drawArc(oval, 0, 360, false, backgroundPaint);
		// Angle 0 is 3 o'clock and positive sweeps run clockwise, so -90 starts the arc at 12
		// o'clock.
		canvas.drawArc(oval, -90, progress * 360, false, progressPaint);
	}
}
