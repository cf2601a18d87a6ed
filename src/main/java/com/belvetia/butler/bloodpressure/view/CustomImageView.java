/*
 * An ImageView that draws a red number badge in its top-right corner after the image itself.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 购物车图标：右上角红色圆点里写着商品数量，数量为空或 "0" 时不画。
 */
public class CustomImageView extends ImageView {

	private String numberString;
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setNumberString(String numberString) {
		// Does not redraw by itself; the new text appears on the view's next draw.
		this.numberString = numberString;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (numberString == null || numberString.length() == 0 || "0".equals(numberString)) {
			return;
		}
		// Radius covers the text plus 4 px, but is at least 0.7 of the text size so short numbers
		// still get a round badge; with 20 px text and "5" about 11 px wide, this gives max(9.5,
		// 14) = 14.
		float radius = Math.max(textPaint.measureText(numberString) / 2 + 4, textPaint.getTextSize() * 0.7f);
		// The circle touches the right and top edges.
		float cx = getWidth() - radius;
		canvas.drawCircle(cx, radius, radius, circlePaint);
		// Shifting the baseline by -(ascent+descent)/2 centres the text vertically on the circle.
		canvas.drawText(numberString, cx, radius - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
