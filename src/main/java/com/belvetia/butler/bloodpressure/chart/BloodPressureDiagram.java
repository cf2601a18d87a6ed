/*
 * Draws a blood-pressure chart with one column per reading: the low and high values are two
 * markers joined by a dashed vertical line, consecutive lows and consecutive highs are joined by
 * lines, and times are labelled under an x-axis. init sizes columns from the screen width minus
 * twice the padding and sets the view's width to one column per reading. onDraw recomputes the
 * value range on every draw, then draws either an empty seven-slot axis or the lines and axis. The
 * marker bitmap and the colors of paint_dottedline and paint_bp are shared fields that each
 * reading's level overwrites just before its markers are drawn.
 */
package com.belvetia.butler.bloodpressure.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureDiagram extends View {

	/**
	 * Draws the lines joining consecutive lows and consecutive highs.
	 */
	private Paint paint_brokenLine;
	private Paint paint_dottedline;
	/**
	 * Colors the value labels; its color is replaced per reading by level.
	 */
	private Paint paint_bp;
	private Paint paint_date;
	private Paint paint_xline;
	private Bitmap bitmap_point;
	private Bitmap x_bitmap_point;
	private List<BloodPressInfo> infos;
	/** 点与点之间的间隔 **/
	private float interval_left_right;
	/** 文字和时间字体大小 **/
	private float textSize;
	/** 1和0分别决定x轴时间的显示格式 **/
	private int flag;
	/** x轴起点 **/
	private float sourceX;
	/** y轴的起点 **/
	private float sourceY;
	/** y轴代表的最大值和最小值 **/
	private int[] minMax;
	/** 父布局给的padding **/
	private int padding;
	/** 控件的宽度 **/
	private int width;
	private int low_blood_pressure_color = 0xFF6CD1FD;
	private int ideal_color = 0xFF35B8FE;
	private int normal_color = 0xFF51CC61;
	private int normal_high_color = 0xFFEAF540;
	private int light_color = 0xFFFFCB40;
	private int moderate_color = 0xFFFD9526;
	private int serious_color = 0xFFEF6F4A;
	
	private int fineLineColor = 0x5FAAAAAA;// 虚线颜色

	private int line_color = 0xFFFFB657;

	// y轴坐标原始头的宽度值
	private float yWidth = 0;
	
	private int xLineColor = 0xFF96A1A7;// X线颜色
	/**
	 * Base dimension from resources; text size, stroke widths, dash lengths and vertical margins
	 * are all multiples of it.
	 */
	private float textUnit;
	private Paint framPanint;

	/**
	 * Leaves padding and flag at 0, so columns span the full screen width and times use the flag 0
	 * format.
	 */
	public BloodPressureDiagram(Context context) {
		super(context);
		init(new ArrayList<BloodPressInfo>());
	}

	public BloodPressureDiagram(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(new ArrayList<BloodPressInfo>());
	}

	public BloodPressureDiagram(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(new ArrayList<BloodPressInfo>());
	}

	/**
	 * 
	 * @param infos
	 *            由多个数据信息组成的列表
	 * @param padding
	 *            父布局给的padding
	 * @param flag
	 *            决定x轴时间的显示格式
	 */
	public BloodPressureDiagram(Context context, List<BloodPressInfo> infos,
			int padding, int flag) {
		// flag and padding are set before init because init reads padding to compute the width.
		super(context);
		this.flag = flag;
		this.padding = padding;
		init(infos);
	}

	public void init(List<BloodPressInfo> infos) {
		textUnit = getResources().getDimension(R.dimen.historyscore_tb);

		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// With a 1080-pixel screen and padding 20, width is 1040.
		width = windowManager.getDefaultDisplay().getWidth() - padding * 2;
		// Seven or more readings, or none, get a fixed seventh of the width per column; fewer
		// readings share the whole width, e.g. 1040 / 3 = 346 after integer division.
		if (infos.size() >= 7 || infos.size() <= 0) {
			interval_left_right = width / 7.0f;

		} else {
			interval_left_right = width / infos.size();
		}
		textSize = 1.3f * textUnit;
		yWidth = 1 * textUnit;
		paint_date = new Paint();
		paint_date.setStrokeWidth(textUnit * 0.1f);
		paint_date.setAntiAlias(true);
		paint_date.setTextSize(textSize);
		paint_date.setColor(Color.BLACK);
		
		paint_xline = new Paint();
		paint_xline.setStrokeWidth(textUnit * 0.1f);
		paint_xline.setAntiAlias(true);
		paint_xline.setColor(xLineColor);
		
		paint_bp = new Paint();
		paint_bp.setStrokeWidth(textUnit * 0.1f);
		paint_bp.setAntiAlias(true);
		paint_bp.setColor(line_color);
		paint_bp.setTextSize(textSize);
		
		paint_brokenLine = new Paint();
		paint_brokenLine.setStrokeWidth(textUnit * 0.1f);
		paint_brokenLine.setColor(line_color);
		paint_brokenLine.setAntiAlias(true);
		
		paint_dottedline = new Paint();
		paint_dottedline.setStyle(Paint.Style.STROKE);
		paint_dottedline.setColor(fineLineColor);
		
		// Default marker; myDrawBrokenLine replaces it per reading according to level.
		bitmap_point = BitmapFactory.decodeResource(getResources(),R.drawable.bp_two_point);
		x_bitmap_point = BitmapFactory.decodeResource(getResources(),R.drawable.x_point);
		
		// An empty list still reserves seven columns to match drawX; with more than seven readings
		// the view becomes wider than the screen, e.g. 10 columns of 148 give 1480.
		if (infos.size() == 0) {
			setLayoutParams(new ViewGroup.LayoutParams(
					(int) (interval_left_right * 7), ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			setLayoutParams(new ViewGroup.LayoutParams(
					(int) (interval_left_right * infos.size()),
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		this.infos = infos;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed on each draw so the vertical scale always reflects the current list.
		minMax = calMaxAndMin();
		// The axis sits 5 textUnit above the bottom, leaving room for the time labels below it.
		sourceY = getHeight() - 5 * textUnit;
		sourceX = 0;
		if (infos == null || infos.size() == 0) {
			drawX(canvas);
		} else {
			myDrawBrokenLine(canvas);
			drawXLine(canvas);
		}
	}

	private void myDrawBrokenLine(Canvas canvas) {
		// Pixels available for the value range; with unit as pixels per mmHg, the minimum lands 3
		// textUnit above the axis and the maximum at interval_to_bottom minus this span, which is
		// 3 textUnit below the top.
		float y_axis_to_topPadding = sourceY - 6 * textUnit;
		float unit = y_axis_to_topPadding/ (minMax[1]- minMax[0]);
		
		// 最小值所在的y坐标
		float interval_to_bottom = sourceY - 3 * textUnit;
		
		// Stops before the last reading because each pass draws the segments from column i to
		// column i+1; the last reading's markers and labels are drawn after the loop.
		for (int i = 0; i < infos.size() - 1; i++) {
			int level = (Integer.parseInt(infos.get(i).getLevel()));
			int high = Integer.parseInt(infos.get(i).getHigh_press());
			int low = Integer.parseInt(infos.get(i).getLow_press());
			// Column centers are at interval/2 + interval*i, e.g. 50, 150, 250 for an interval of
			// 100.
			canvas.drawLine(
					sourceX + interval_left_right / 2 + interval_left_right * i,
					interval_to_bottom - (low - minMax[0]) * unit,
					sourceX + interval_left_right / 2 + interval_left_right
							* (i + 1),
					interval_to_bottom
							- (Integer.parseInt(infos.get(i + 1)
									.getLow_press()) - minMax[0]) * unit,
					paint_brokenLine);

			canvas.drawLine(
					sourceX + interval_left_right / 2 + interval_left_right * i,
					interval_to_bottom - (high - minMax[0]) * unit, sourceX
							+ interval_left_right / 2 + interval_left_right
							* (i + 1),
					interval_to_bottom
							- (Integer.parseInt(infos.get(i + 1)
									.getHigh_press()) - minMax[0]) * unit,
					paint_brokenLine);

			// 设置圆点类型和颜色
			if (level == 4) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_one_point);
				paint_dottedline.setColor(low_blood_pressure_color);
				paint_bp.setColor(low_blood_pressure_color);
			} else if (level == 1) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_two_point);
				paint_dottedline.setColor(ideal_color);
				paint_bp.setColor(ideal_color);
			} else if (level == 2) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_three_point);
				paint_dottedline.setColor(normal_color);
				paint_bp.setColor(normal_color);
			} else if (level == 3) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_four_point);
				paint_dottedline.setColor(normal_high_color);
				paint_bp.setColor(normal_high_color);
			} else if (level == 5) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_five_point);
				paint_dottedline.setColor(light_color);
				paint_bp.setColor(light_color);
			} else if (level == 6) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_six_point);
				paint_dottedline.setColor(moderate_color);
				paint_bp.setColor(moderate_color);
			} else if (level == 7) {
				bitmap_point = BitmapFactory.decodeResource(getResources(),
						R.drawable.bp_seven_point);
				paint_dottedline.setColor(serious_color);
				paint_bp.setColor(serious_color);
			}
			// 画虚线
			Path path = new Path();
			path.moveTo(sourceX + interval_left_right / 2 + interval_left_right
					* i, interval_to_bottom - (low - minMax[0]) * unit);
			path.lineTo(sourceX + interval_left_right / 2 + interval_left_right
					* i, interval_to_bottom - (high - minMax[0]) * unit);
			// Dashes and gaps of 0.3 textUnit, starting 0.1 textUnit into the pattern.
			PathEffect effects = new DashPathEffect(new float[] { textUnit * 0.3f,
					textUnit * 0.3f, textUnit * 0.3f, textUnit * 0.3f },
					textUnit * 0.1f);
			paint_dottedline.setPathEffect(effects);
			canvas.drawPath(path, paint_dottedline);
			// 画圆点
			canvas.drawBitmap(bitmap_point, sourceX + interval_left_right / 2
					+ interval_left_right * i - bitmap_point.getWidth() / 2,
					interval_to_bottom - (low - minMax[0]) * unit
							- bitmap_point.getHeight() / 2, null);

			canvas.drawBitmap(bitmap_point, sourceX + interval_left_right / 2
					+ interval_left_right * i - bitmap_point.getWidth() / 2,
					interval_to_bottom - (high - minMax[0]) * unit
							- bitmap_point.getHeight() / 2, null);
			// 画数字
			canvas.drawText("" + low,
					sourceX + interval_left_right / 2 + interval_left_right * i
							- textSize / 2, interval_to_bottom
							- (low - minMax[0]) * unit
							+ bitmap_point.getHeight() / 2 + textSize,
					paint_bp);

			canvas.drawText(high + "", sourceX + interval_left_right / 2
					+ interval_left_right * i - textSize, interval_to_bottom
					- (high - minMax[0]) * unit - bitmap_point.getHeight() / 2
					- textSize / 2, paint_bp);
		}

		// 设置圆点类型和颜色
		int level = (Integer.parseInt(infos.get(infos.size() - 1).getLevel()));
		if (level == 4) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_one_point);
			paint_dottedline.setColor(low_blood_pressure_color);
			paint_bp.setColor(low_blood_pressure_color);
		} else if (level == 1) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_two_point);
			paint_dottedline.setColor(ideal_color);
			paint_bp.setColor(ideal_color);
		} else if (level == 2) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_three_point);
			paint_dottedline.setColor(normal_color);
			paint_bp.setColor(normal_color);
		} else if (level == 3) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_four_point);
			paint_dottedline.setColor(normal_high_color);
			paint_bp.setColor(normal_high_color);
		} else if (level == 5) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_five_point);
			paint_dottedline.setColor(light_color);
			paint_bp.setColor(light_color);
		} else if (level == 6) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_six_point);
			paint_dottedline.setColor(moderate_color);
			paint_bp.setColor(moderate_color);
		} else if (level == 7) {
			bitmap_point = BitmapFactory.decodeResource(getResources(),
					R.drawable.bp_seven_point);
			paint_dottedline.setColor(serious_color);
			paint_bp.setColor(serious_color);
		}
		canvas.drawBitmap(
				bitmap_point,
				sourceX + interval_left_right / 2
						+ interval_left_right * (infos.size() - 1)
						- bitmap_point.getWidth() / 2,
				interval_to_bottom
						- (Integer.parseInt(infos.get(infos.size() - 1)
								.getLow_press()) - minMax[0]) * unit
						- bitmap_point.getHeight() / 2, null);
		canvas.drawBitmap(
				bitmap_point,
				sourceX + interval_left_right / 2
						+ interval_left_right * (infos.size() - 1)
						- bitmap_point.getWidth() / 2,
				interval_to_bottom
						- (Integer.parseInt(infos.get(infos.size() - 1)
								.getHigh_press()) - minMax[0]) * unit
						- bitmap_point.getHeight() / 2, null);
		canvas.drawText(infos.get(infos.size() - 1).getLow_press(), sourceX
				+ interval_left_right / 2 + interval_left_right
				* (infos.size() - 1) - textSize / 2, interval_to_bottom
				- (Integer.parseInt(infos.get(infos.size() - 1).getLow_press()) - minMax[0])
				* unit + bitmap_point.getHeight() / 2 + textSize, paint_bp);

		canvas.drawText(infos.get(infos.size() - 1).getHigh_press(), sourceX
				+ interval_left_right / 2 + interval_left_right
				* (infos.size() - 1) - textSize, interval_to_bottom
				- (Integer.parseInt(infos.get(infos.size() - 1).getHigh_press()) - minMax[0])
				* unit - bitmap_point.getHeight() / 2 - textSize / 2,
				paint_bp);

		// 画虚线
		Path path = new Path();
		path.moveTo(
				sourceX + interval_left_right / 2 + interval_left_right
						* (infos.size() - 1),
				interval_to_bottom
						- (Integer.parseInt(infos.get(infos.size() - 1)
								.getLow_press()) - minMax[0]) * unit);
		path.lineTo(
				sourceX + interval_left_right / 2 + interval_left_right
						* (infos.size() - 1),
				interval_to_bottom
						- (Integer.parseInt(infos.get(infos.size() - 1)
								.getHigh_press()) - minMax[0]) * unit);
		PathEffect effects = new DashPathEffect(new float[] { textUnit * 0.3f,
				textUnit * 0.3f, textUnit * 0.3f, textUnit * 0.3f },
				textUnit * 0.1f);
		paint_dottedline.setPathEffect(effects);
		canvas.drawPath(path, paint_dottedline);
	}

	/**
	 * Empty-state axis across the full width with seven evenly spaced tick markers, matching the
	 * seven columns reserved in init.
	 */
	private void drawX(Canvas canvas) {
		// 画x轴
		canvas.drawLine(sourceX, sourceY, sourceX + width, sourceY, paint_xline);
		// 画x轴点
		for (int i = 0; i < 7; i++) {
			canvas.drawBitmap(x_bitmap_point, sourceX + interval_left_right * i
					+ interval_left_right / 2 - x_bitmap_point.getWidth() / 2,sourceY-x_bitmap_point.getHeight()/2,null);
		}
	}

	private void drawXLine(Canvas canvas) {
		// Draws count + 1 segments shifted right by yWidth/2, so the line runs from yWidth/2 to
		// one interval past the last column; with 3 readings of 100 it spans 0.5 textUnit to 400 +
		// 0.5 textUnit.
		for (int i = 0; i < infos.size() + 1; i++) {
			canvas.drawLine(sourceX +i * interval_left_right + yWidth/2, sourceY,
					sourceX + (i + 1) * interval_left_right + yWidth/2, sourceY,
					paint_xline);
		}
		// 画x轴点
		for (int i = 0; i < infos.size(); i++) {
			canvas.drawBitmap(x_bitmap_point, sourceX+interval_left_right * i
					+ interval_left_right/2- x_bitmap_point.getWidth() / 2,sourceY-x_bitmap_point.getHeight()/2,null);
		}
		// 画x轴坐标数字
		for (int i = 0; i < infos.size(); i++) {
			String time;
			// flag 1 labels with getDTime and flag 0 with getHHmmTime, the latter shifted a full
			// textSize left; any other flag draws no time labels.
			if (flag == 1) {
				time = AESUtil.getDTime(infos.get(i).getTime());
				canvas.drawText(time, sourceX + interval_left_right / 2
						+ i * interval_left_right - textSize
						/ 2, sourceY
						+ textSize + textUnit, paint_date);
			} else if (flag == 0) {
				time = AESUtil.getHHmmTime(infos.get(i).getTime());
				canvas.drawText(time, sourceX + interval_left_right / 2
						+ i * interval_left_right - textSize, sourceY
						+ textSize + textUnit, paint_date);
			}
		}
	}

	/**
	 * 计算信息中的最大值和最小值
	 * 
	 * @return 最小值和最大值
	 */
	private int[] calMaxAndMin() {
		// Uses only lows for the minimum and only highs for the maximum, seeded from the first
		// reading; e.g. (80,120) and (70,135) give {70,135}. An empty list returns {0,0}, and a
		// non-numeric value makes parseInt throw NumberFormatException.
		int[] minMax = new int[2];
		int min = 0, max = 0;
		for (int i = 0; i < infos.size(); i++) {
			int low = Integer.parseInt(infos.get(i).getLow_press());
			int high = Integer.parseInt(infos.get(i).getHigh_press());
			if (i == 0) {
				min = low;
				max = high;
			} else {

				if (low <= min) {
					min = low;
				}
				if (high >= max) {
					max = high;
				}
			}
		}
		minMax[0] = min;
		minMax[1] = max;
		return minMax;
	}
}
