/*
 * Activity base for chart screens that turns BloodPressInfo records into achartengine datasets and
 * renderers. Its helpers extract 1-based x positions, two-line time labels and numeric pressure or
 * heart-rate values from a record list, and build one- or two-series datasets from them.
 * setChartSettings styles a multi-series renderer and places the text labels at x = 1..n, the same
 * positions getXlable produces. The public fields hold datasets, renderers and views for a
 * pressure chart and a rate chart. Label and legend text size follows the screen's longer side.
 */
package com.belvetia.BloodPressure.ui.chart;

import android.graphics.Color;
import android.graphics.Paint;

import com.belvetia.BloodPressure.thrift.BloodPressInfo;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.util.DisplayUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChartBuilder extends BaseActivity {
	public XYMultipleSeriesDataset mPressDataset = new XYMultipleSeriesDataset();
	public XYMultipleSeriesDataset mRateDataset = new XYMultipleSeriesDataset();
	public XYMultipleSeriesRenderer mPressRenderer = new XYMultipleSeriesRenderer();
	public XYMultipleSeriesRenderer mRateRenderer = new XYMultipleSeriesRenderer();

	public GraphicalView mPressChartView;
	public GraphicalView mRateChartView;

	// 组成线图的主要两个部件，一个是XYMultipleSeriesDataSet，另一个是XYMultipleSeriesRender

	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setPointSize(5f);
		// Creates one series renderer per color, added in order so the i-th renderer styles the
		// i-th series. styles must have at least as many entries as colors.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setLineWidth((float) 2);
			r.setFillPoints(true);
			renderer.addSeriesRenderer(r);
		}
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor, List<String> Xlabel) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setFitLegend(true);
		// Numeric x labels are turned off, so only the text labels added below show, at x = 1, 2,
		// ... to match getXlable.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.argb(0, 0xf0, 0xf0, 0xf0));
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.CENTER);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		// Label and legend sizes both come from getFontSize applied to the current screen size.
		renderer.setLabelsTextSize(getFontSize(
				DisplayUtil.getScreenWidth(this),
				DisplayUtil.getScreenHeight(this)));
		renderer.setLegendTextSize(getFontSize(
				DisplayUtil.getScreenWidth(this),
				DisplayUtil.getScreenHeight(this)));
		// achartengine reads margins as top, left, bottom, right. The large bottom margin leaves
		// room for the two-line x labels.
		renderer.setMargins(new int[] { 10, 30, 70, 0 });
		// The chart pans horizontally only and cannot zoom.
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(false, false);
		renderer.setZoomEnabled(false);
		// For example, three labels land at x = 1, 2 and 3.
		for (int i = 0; i < Xlabel.size(); i++) {
			renderer.addXTextLabel(i + 1, Xlabel.get(i));
		}

	}

	protected XYMultipleSeriesDataset buildDateDataset(String[] titles,
			List<Date> xValues, List<Double> yValue1, List<Double> yValue2) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries timeSeries = new TimeSeries(titles[0]);
		int i = 0;
		// Both series share xValues. Each y list must be at least as long as xValues, or get
		// throws IndexOutOfBoundsException.
		for (i = 0; i < xValues.size(); i++) {
			timeSeries.add(xValues.get(i), yValue1.get(i));

		}
		dataset.addSeries(timeSeries);
		TimeSeries timeSeries2 = new TimeSeries(titles[1]);
		for (i = 0; i < xValues.size(); i++) {
			timeSeries2.add(xValues.get(i), yValue2.get(i));

		}
		dataset.addSeries(timeSeries2);
		return dataset;
	}

	protected XYMultipleSeriesDataset buildDateDataset1(String[] titles,
			List<Integer> xValues, List<Double> yValue1, List<Double> yValue2) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries timeSeries = new TimeSeries(titles[0]);
		int i = 0;

		for (i = 0; i < xValues.size(); i++) {

			// Integer positions become double x values, for example 1, 2, 3 from getXlable, so
			// these datasets line up with the text labels.
			timeSeries.add(xValues.get(i).intValue(), yValue1.get(i));

		}

		dataset.addSeries(timeSeries);
		TimeSeries timeSeries2 = new TimeSeries(titles[1]);
		for (i = 0; i < xValues.size(); i++) {

			timeSeries2.add(xValues.get(i).intValue(), yValue2.get(i));

		}

		dataset.addSeries(timeSeries2);
		return dataset;
	}

	protected XYMultipleSeriesDataset buildDateDataset(String[] titles,
			List<Date> xValues, List<Double> yValue1) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries timeSeries = new TimeSeries(titles[0]);
		for (int i = 0; i < xValues.size(); i++) {

			timeSeries.add(xValues.get(i), yValue1.get(i));

		}

		dataset.addSeries(timeSeries);
		return dataset;
	}

	/**
	 * Single-series form of buildDateDataset1, with the same length rule.
	 */
	protected XYMultipleSeriesDataset buildDateDataset1(String[] titles,
			List<Integer> xValues, List<Double> yValue1) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries timeSeries = new TimeSeries(titles[0]);

		for (int i = 0; i < xValues.size(); i++) {

			timeSeries.add(xValues.get(i).intValue(), yValue1.get(i));

		}

		dataset.addSeries(timeSeries);
		return dataset;
	}

	public List<String> getXlableValue(List<BloodPressInfo> bpsinfo) {
		List<String> Xlable = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int i = 0; i < bpsinfo.size(); i++) {
			// If parsing fails, the label falls back to the current time, because date starts as
			// now and the exception is only printed.
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				date = sdf1.parse(bpsinfo.get(i).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The label shows month/day on one line and hour:minute below it, split by the CRLF in
			// the pattern.
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd\r\nHH:mm");
			String dateString = formatter.format(date);
			Xlable.add(dateString);
		}
		return Xlable;
	}

	public List<Integer> getXlable(List<BloodPressInfo> bpsinfo) {
		List<Integer> Xlable = new ArrayList<Integer>();

		for (int i = 0; i < bpsinfo.size(); i++) {
			// Positions are 1-based, so n records give 1..n.
			Xlable.add(i + 1);
		}
		return Xlable;
	}

	public List<Double> getLowPress(List<BloodPressInfo> list) {
		List<Double> lowpressList = new ArrayList<Double>();
		double lowpress = 0;
		for (BloodPressInfo bpsinfo : list) {
			// Each value is a numeric string. parseDouble throws on null or non-numeric text,
			// which ends the whole conversion.
			lowpress = Double.parseDouble(bpsinfo.getLow_press());
			lowpressList.add(lowpress);
		}
		return lowpressList;
	}

	public List<Double> getHighPress(List<BloodPressInfo> list) {
		List<Double> highpressList = new ArrayList<Double>();
		double highpress = 0;
		for (BloodPressInfo bpsinfo : list) {
			// Same parsing rule as getLowPress.
			highpress = Double.parseDouble(bpsinfo.getHigh_press());
			highpressList.add(highpress);
		}
		return highpressList;
	}

	public List<Double> getHeartRate(List<BloodPressInfo> list) {
		List<Double> heartRateList = new ArrayList<Double>();
		double heartRate = 0;
		for (BloodPressInfo bpsinfo : list) {
			// Same parsing rule as getLowPress.
			heartRate = Double.parseDouble(bpsinfo.getHeart_rate());
			heartRateList.add(heartRate);
		}
		return heartRateList;

	}

	/**
	 * Font size grows with the longer side at 5 px per 320 px, with a minimum of 14. A 720x1280
	 * screen gives 5*1280/320 = 20. A 320x480 screen gives 7.5, which is cut to 7 and then raised
	 * to 14.
	 */
	public int getFontSize(int width, int height) {
		int fontRate = 5;
		int mWidth = 0;
		if (width <= height) {
			mWidth = height;
		} else {
			mWidth = width;
		}
		int tmp = (int) (fontRate * mWidth / 320f);
		if (tmp < 14) {
			tmp = 14;
		}
		return tmp;

	}

}
