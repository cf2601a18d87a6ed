/*
 * Draws a horizontally laid-out heart-rate line chart from a list of BloodPressInfo records, one
 * column per record, with a coloured marker and value above each point and a date or time label
 * under an x axis. init fixes the column width, paints, bitmaps and the view's own layout width
 * from the screen width and record count. onDraw recomputes the min and max heart rate and the
 * baseline on every pass, then either plots the line and axis or, with no records, draws a bare
 * axis with seven placeholder dots. Paint colours and the marker bitmap are reassigned per point,
 * so drawing order decides the colour of each label.
 */
package com.belvetia.butler.bloodpressure.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.ArrayList;
import java.util.List;

public class HeartRateDiagram extends View{

	/** 血压数据 */
	private List<BloodPressInfo> bloodPressList;

	/** 心率最小值和最大值 */
	private int[] heartRateRange;


	/** 宽 */
	private int width;
	/** 每项间距 */
	private float interval_left_right;

	/** 日期，坐标字体样式 **/

	private Paint paint_date;

	/** x坐标 **/

	private Paint paint_xline;

	/** 心率数据及坐标样式 **/

	private Paint paint_brokenLine;

	/**
	 * Colour is switched per point by heart-rate band before each value label is drawn with it.
	 */
	private Paint paint_bp;

	private Paint paint_dottedline;
	
	/**  细线颜色 **/
	private int fineLineColor = 0x5FAAAAAA;
	/** 心率低颜色 **/
	private int low_heart_rate_color = 0xff67d1ff;
	/** 正常心率颜色 **/
	private int normal_color = 0xff48ce5c;
	/** 心率高颜色 **/
	private int serious_color = 0xfff26f41;

	/**
	 * Colour of the connecting segments and the starting colour of paint_bp.
	 */
	private int line_color = 0xffffb657;
	
	/** x轴颜色**/
	private int xLineColor = 0xff96a1a7;

	/** 上下间距 */
	private float topBottomMargin;

	/** lineX 线长度 */
	private float yWidth = 0;
	/** 血压点 **/
	private Bitmap bitmap_point;

	/** xPoint **/

	private Bitmap x_bitmap_point;

	/**
	 * Selects the x label format: 1 draws AESUtil.getDTime output, 0 draws AESUtil.getHHmmTime
	 * output, any other value draws no labels.
	 */
	private int flag;

	/**
	 * Subtracted from each side of the screen width in init; the one- to three-argument
	 * constructors leave it at 0.
	 */
	private int padding;

	/** 字体大小 **/

	private float textSize;

	private float sourceX;

	/**
	 * Axis baseline, set in onDraw to five margins above the view's bottom edge so labels fit
	 * below it.
	 */
	private float sourceY;



	public HeartRateDiagram(Context context) {
		super(context);
		init(new ArrayList<BloodPressInfo>());
	}

	public HeartRateDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(new ArrayList<BloodPressInfo>());
	}

	public HeartRateDiagram(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(new ArrayList<BloodPressInfo>());
	}

	/**
	 * flag and padding are assigned before init because init reads padding to compute width.
	 */
	public HeartRateDiagram(Context context, List<BloodPressInfo> bList, int padding,int flag) {

		super(context);
		this.flag = flag;
		this.padding = padding;
		init(bList);
	}
	/**
	 * 初始化
	 *
	 */
	public void init(List<BloodPressInfo> blist) {
		// 上下边距
		topBottomMargin = getResources().getDimension(R.dimen.historyscore_tb);
		// 获取宽度
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		// The screen width is used rather than the measured view width, so the chart is sized
		// before layout.
		width = wm.getDefaultDisplay().getWidth() - (2 * padding);
		if (blist.size() < 7 && blist.size() > 0) {
			// Integer division happens before the float assignment: width 1000 with 3 records
			// gives 333, not 333.33.
			interval_left_right = width / blist.size();
		} else {
			// 每项间距
			interval_left_right = width / 7f;
		}
		textSize = topBottomMargin * 1.3f;
		// Y轴长度
		yWidth = 1 * topBottomMargin;
		// 日期样式
		paint_date = new Paint();
		paint_date.setStrokeWidth(topBottomMargin * 0.1f);
		paint_date.setAntiAlias(true);
		paint_date.setTextSize(textSize);
		paint_date.setColor(0xff000000);
		// x 样式
		paint_xline = new Paint();
		paint_xline.setStrokeWidth(topBottomMargin * 0.1f);
		paint_xline.setAntiAlias(true);
		paint_xline.setColor(xLineColor);
		// 血压样式
		paint_bp = new Paint();
		paint_bp.setStrokeWidth(topBottomMargin * 0.1f);
		paint_bp.setAntiAlias(true);
		paint_bp.setColor(line_color);
		paint_bp.setTextSize(textSize);
		// 折线样式
		paint_brokenLine = new Paint();
		paint_brokenLine.setStrokeWidth(topBottomMargin * 0.1f);
		paint_brokenLine.setColor(line_color);
		paint_brokenLine.setAntiAlias(true);
		// 血压虚线
		paint_dottedline = new Paint();
		paint_dottedline.setStyle(Paint.Style.STROKE);
		paint_dottedline.setColor(fineLineColor);
		// 血压圆点样式
		bitmap_point = BitmapFactory.decodeResource(this.getResources(), R.drawable.bp_two_point);
		// x轴圆点样式
		x_bitmap_point = BitmapFactory.decodeResource(this.getResources(), R.drawable.x_point);
		int length;
		// An empty list still reserves seven columns so drawX has room for its placeholder dots.
		length = blist.size() != 0 ? blist.size() : 7;
		setLayoutParams(new ViewGroup.LayoutParams((int) (interval_left_right * length), ViewGroup.LayoutParams.MATCH_PARENT));
		bloodPressList = blist;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 统计最大最小心率
		heartRateRange = calMaxAndMin();
		// Recomputed each draw because getHeight is only known after layout.
		sourceY = this.getHeight() - topBottomMargin * 5;
		sourceX = 0;
		if(bloodPressList != null && bloodPressList.size() != 0) {
			myDrawBrokenLine(canvas);
			drawXLine(canvas);
		} else {
			drawX(canvas);
		}



	}

	private void myDrawBrokenLine(Canvas canvas) {
		float vh;
		// 满足条件时 最大最小差为0 防止分母为0
		if (heartRateRange[1] - heartRateRange[0] == 0) {
			// When all values are equal, (hr - min) is 0 for every point, so this scale only
			// avoids the division and every point lands at sourceY - 3 margins.
			vh = sourceY - 6 * topBottomMargin;
		} else {	//	平时高度除上个人的最大最小差
			// Maps the range onto the height between 3 margins above the baseline and 3 margins
			// below the top: the minimum plots at sourceY - 3m, the maximum at y = 3m.
			vh = (sourceY - 6 * topBottomMargin) / (heartRateRange[1] - heartRateRange[0]);
		}
		float interval_to_bottom = 3 * topBottomMargin ;
		// 折线图
		for (int i = 0; i < bloodPressList.size() - 1; i++) { 										//	画折线部分
			// A heart_rate string that is not an integer makes Integer.parseInt throw
			// NumberFormatException here and in calMaxAndMin.
			int hr = Integer.parseInt(bloodPressList.get(i).getHeart_rate());

			canvas.drawLine(sourceX + interval_left_right / 2f + interval_left_right * i , 			//	float startx
					sourceY - interval_to_bottom - (hr - heartRateRange[0]) * vh, 					//	float starty
					sourceX + interval_left_right / 2f + interval_left_right * (i + 1),     		//	float stopx
					sourceY - interval_to_bottom
							- (Integer.parseInt(bloodPressList.get(i + 1).getHeart_rate()) - heartRateRange[0])
							* vh,
															//	float stopy
					paint_brokenLine); 	//	paint

			// 根据心率高低控制颜色
			if (hr < 60) {
				// Below 60 uses the low marker, 60 to 100 inclusive the normal one, above 100 the
				// high one; the bitmap is decoded again for every point.
				bitmap_point = BitmapFactory.decodeResource(this.getResources(), R.drawable.bp_one_point);
				paint_dottedline.setColor(low_heart_rate_color);
				paint_bp.setColor(low_heart_rate_color);
			} else if (hr >= 60&&hr<=100) {
				bitmap_point = BitmapFactory.decodeResource(this.getResources(), R.drawable.bp_three_point);
				paint_dottedline.setColor(normal_color);
				paint_bp.setColor(normal_color);
			} else if (hr >100) {
				bitmap_point = BitmapFactory.decodeResource(this.getResources(), R.drawable.bp_seven_point);
				paint_dottedline.setColor(serious_color);
				paint_bp.setColor(serious_color);
			}

			canvas.drawBitmap(bitmap_point, sourceX + interval_left_right / 2f  + interval_left_right * i
							- bitmap_point.getWidth() / 2,
					sourceY - interval_to_bottom - (hr - heartRateRange[0]) * vh - bitmap_point.getHeight() / 2, null);
			// The value is shifted left by half the text size and sits half a marker plus half a
			// text size above the point.
			canvas.drawText(hr + "", sourceX + interval_left_right / 2f + interval_left_right * i-textSize/2f,
					sourceY - interval_to_bottom - (hr - heartRateRange[0]) * vh - //	Y
					bitmap_point.getHeight()/2 - textSize/2f, paint_bp);
		}
		// 最后一个点的心率值
		int hr = Integer.parseInt(bloodPressList.get(bloodPressList.size() - 1).getHeart_rate());

		if (hr < 60) {
			bitmap_point = BitmapFactory.decodeResource(this.getResources(), R.drawable.bp_one_point);
			paint_dottedline.setColor(low_heart_rate_color);
			paint_bp.setColor(low_heart_rate_color);
		} else if (hr >= 60&&hr<=100) {
			bitmap_point = BitmapFactory.decodeResource(this.getResources(), R.drawable.bp_three_point);
			paint_dottedline.setColor(normal_color);
			paint_bp.setColor(normal_color);
		} else if (hr >100) {
			bitmap_point = BitmapFactory.decodeResource(this.getResources(), R.drawable.bp_seven_point);
			paint_dottedline.setColor(serious_color);
			paint_bp.setColor(serious_color);
		}
		canvas.drawBitmap(bitmap_point, sourceX + interval_left_right / 2f + interval_left_right * (bloodPressList.size() - 1)
						- bitmap_point.getWidth() / 2,
				sourceY - interval_to_bottom - (Integer.parseInt(bloodPressList
						.get(bloodPressList.size() - 1).getHeart_rate()) - heartRateRange[0])
						* vh - bitmap_point.getHeight() / 2,
				null);
		canvas.drawText(bloodPressList
						.get(bloodPressList.size() - 1).getHeart_rate(), sourceX + interval_left_right / 2f + interval_left_right * (bloodPressList.size() - 1)-textSize/2f,
				sourceY - interval_to_bottom - (Integer.parseInt(bloodPressList
						.get(bloodPressList.size() - 1).getHeart_rate()) - heartRateRange[0])
						* vh- bitmap_point.getHeight()/2 - textSize/2f, paint_bp);

	}
	/** 画X轴线 没有数据 显示默认的 **/
	private void drawX(Canvas canvas) {
		// The placeholder axis spans the full computed width.
		canvas.drawLine(sourceX ,sourceY,sourceX +width,sourceY ,paint_xline);

		for(int i = 0;i<7;i++){
			canvas.drawBitmap(x_bitmap_point,
					sourceX+interval_left_right*i+interval_left_right/2f-x_bitmap_point.getWidth()/2,
					sourceY-x_bitmap_point.getHeight()/2,null);
		}

	}

	/**
	 * 画X轴线
	 *
	 * @param canvas
	 */
	private void drawXLine(Canvas canvas) {
		// lineX
		for(int i = 0; i< bloodPressList.size()+1; i++){

			// Draws one short segment per record plus one at the baseline, each starting at its
			// column's left edge offset by half of yWidth.
			canvas.drawLine(sourceX+i*interval_left_right +
					yWidth/2,sourceY,
					sourceX+i*1 +interval_left_right +
							yWidth/2,sourceY,
					paint_xline);
		}

		//画日期和小标
		for(int i = 0;i< bloodPressList.size();i++){
			canvas.drawBitmap(x_bitmap_point,sourceX+interval_left_right*i+interval_left_right/2f-x_bitmap_point.getWidth()/2,
					sourceY-x_bitmap_point.getHeight()/2,null);
		}
		String time;
		for(int i = 0;i<bloodPressList.size();i++){
			if(flag == 1){
				time = AESUtil.getDTime(bloodPressList.get(i).getTime());

				canvas.drawText(time,sourceX + interval_left_right/2f+ i * interval_left_right-textSize/2f,
						sourceY + textSize + topBottomMargin,paint_date);

			}else if(flag == 0){
				time = AESUtil.getHHmmTime(bloodPressList.get(i).getTime());

				// HH:mm labels are shifted left by a full text size, against half for the flag 1
				// format.
				canvas.drawText(time, sourceX + interval_left_right/2f+ i * interval_left_right-textSize,
						sourceY + textSize + topBottomMargin, paint_date);
			}
		}

	}

	/**
	 * 计算最大和最小值
	 *
	 */
	private int[] calMaxAndMin() {
		int mm[] = new int[2];		//	数组声明,宽度2,用于返回数据
		int max = 0, min = 0;
		for (int i = 0; i < bloodPressList.size(); i++) {
			int hr = Integer.parseInt(bloodPressList.get(i).getHeart_rate());
			// The first record seeds both bounds; an empty list returns {0, 0}.
			if (i == 0) {
				max = min = hr;
			} else {
				if (hr <= min) {
					min = hr;
				}
				if (hr >= max) {
					max = hr;
				}
			}
		}
		mm[0] = min;
		mm[1] = max;
		return mm;
	}
}
