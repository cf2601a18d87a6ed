/*
 * A ProgressBar that draws its own ring in onDraw from a float progress kept apart from
 * ProgressBar's int progress. Each setter changes a paint or a flag and then invalidates. Besides
 * the background ring and the progress arc, an optional marker at 12 o'clock and an optional thumb
 * dot at the arc's end are drawn.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 圆环下载进度：底环和进度弧（进度 0 到 1），可选画出起点标记和弧末端的圆点。
 */
public class HoloCircularProgressBar extends ProgressBar {

	private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float progress = 0;
	private boolean markerEnabled = true;
	private boolean thumbEnabled = true;
	private RectF oval = new RectF();

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStyle(Paint.Style.STROKE);
		// Both widths are 10 raw pixels and are not scaled by density; the colours stay at Paint
		// defaults until the setters are called.
		setWheelSize(10, 10);
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}

	public void setProgressBackgroundColor(int color) {
		backgroundPaint.setColor(color);
		invalidate();
	}

	public void setMarkerEnabled(boolean enabled) {
		markerEnabled = enabled;
		invalidate();
	}

	public void setThumbEnabled(boolean enabled) {
		thumbEnabled = enabled;
		invalidate();
	}

	/** 进度弧和底环的宽度（像素） */
	public void setWheelSize(int progressWidth, int backgroundWidth) {
		progressPaint.setStrokeWidth(progressWidth);
		backgroundPaint.setStrokeWidth(backgroundWidth);
		invalidate();
	}

	/**
	 * This float overload is separate from ProgressBar.setProgress(int): int arguments go to the
	 * base class and do not move this ring.
	 */
	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(1, progress));
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Inset by the wider of the two strokes, so both stay inside the view.
		float half = Math.max(progressPaint.getStrokeWidth(), backgroundPaint.getStrokeWidth()) / 2;
		float size = Math.min(getWidth(), getHeight());
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = size / 2 - half;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, 0, 360, false, backgroundPaint);
		canvas.drawArc(oval, -90, progress * 360, false, progressPaint);
		if (markerEnabled) {
			// The marker is a radial line at 12 o'clock, as long as the stroke is thick.
			canvas.drawLine(cx, cy - radius - half, cx, cy - radius + half, progressPaint);
		}
		if (thumbEnabled) {
			// The -90 shift matches the arc's start at the top; progress 0.25 gives 0 rad, so the
			// thumb sits at 3 o'clock, where the arc ends.
			double angle = Math.toRadians(progress * 360 - 90);
			canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
					cy + (float) (radius * Math.sin(angle)), half, progressPaint);
		}
	}
}
