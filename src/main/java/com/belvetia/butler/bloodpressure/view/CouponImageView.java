/*
 * Draws an ordinary ImageView and, when showNew is true, paints a red right triangle over its
 * top-left corner with the white word "new" set along the triangle's diagonal. init builds the
 * paints, the triangle outline and the diagonal text path once for all three constructors, and
 * onDraw only reads them. The flag is read in onDraw, so a change shows up the next time the view
 * is drawn.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class CouponImageView extends ImageView
{
    private Paint paint;
    private Path path;
    private TextPaint textPaint;
    private Path textPath;
    /**
     * Length of each leg of the corner triangle in pixels: 40dp converted with the display
     * density, so at density 2.0 it is 80px.
     */
    private float border;
    private float textSize;
    private String text;
    private float hOffset;
    private float vOffset;

    private boolean showNew = false;

    public boolean isShowNew()
    {
        return showNew;
    }

    public void setShowNew(boolean showNew)
    {
        this.showNew = showNew;
    }

    public CouponImageView(Context context)
    {
        super(context);
        init();
    }

    public CouponImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CouponImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        text = "new";

        /** 边长 **/
        border = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        /** 文字大小 **/
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());;

        paint = new Paint();
        paint.setColor(Color.RED);

        // Closed triangle with its legs on the top and left edges; at 80px its corners are (0,0),
        // (0,80) and (80,0).
        path = new Path();
        /** 定位到左上角 **/
        path.moveTo(0, 0);
        /** 左下角 **/
        path.lineTo(0, border);
        /** 右上角 **/
        path.lineTo(border, 0);
        /** 左上角 **/
        path.lineTo(0, 0);

        // Open line along the triangle's diagonal, from bottom-left up to top-right, so the text
        // reads upward at 45 degrees.
        textPath = new Path();
        /** 左下角 **/
        textPath.moveTo(0, border);
        /** 右上角 **/
        textPath.lineTo(border, 0);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);

        // hOffset moves the text 13dp along the diagonal from its start. vOffset is passed
        // negated, so the baseline sits 5dp off the diagonal toward the corner, inside the
        // triangle.
        hOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        vOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The image is drawn first, so the triangle and text land on top of it.
        super.onDraw(canvas);

        if (showNew)
        {
            canvas.drawPath(path, paint);
            canvas.drawTextOnPath(text, textPath, hOffset, -vOffset, textPaint);
        }
    }
}
