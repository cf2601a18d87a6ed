/*
 * Charts high and low blood pressure readings from GlobalValueManager as lines in one achartengine
 * view, under three tabs for a day, a week and a month. The tabs share one content frame holding a
 * single GraphicalView. Changing tab stores its tag in mCurrentTag and setDate stores the date
 * fields; both then call refresh, which empties all four series, sets the axis box, refills the
 * series and repaints. Two series carry readings and two thin ones draw fixed reference lines at
 * 120 and 80. The view keeps touch gestures from its parent so the chart can be panned.
 */
package com.belvetia.BloodPressure.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.model.BloodPressureModel;

import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartView
extends LinearLayout
implements TabHost.OnTabChangeListener
{
	
	/**
	 * The tab tags double as the keys refresh compares mCurrentTag against to pick a branch.
	 */
	private static final String TAG_CHART_TODAY = "chart_today";
	private static final String TAG_CHART_WEEK = "chart_week";
	private static final String TAG_CHART_MONTH = "chart_month";
	
	/**
	 * The day axis runs from 0 to HOURS_OF_DAY + 1 = 25, so a reading at hour 23 sits inside the
	 * plot with room to spare.
	 */
	private static final int HOURS_OF_DAY = 24;
	
	private TabHost mTabHost;
	private TextView tvTab;
	private FrameLayout mTabContent;
	
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	
	private XYSeries mLowSeries;
	private XYSeries mHighSeries;
	private XYSeriesRenderer mLowRenderer;
	private XYSeriesRenderer mHighRenderer;
	
	private XYSeries mLowReferenceSeries;
	private XYSeries mHighReferenceSeries;
	private XYSeriesRenderer mLowReferenceRenderer;
	private XYSeriesRenderer mHighReferenceRenderer;
	
	private GraphicalView mGraphicalView;
	
	private View mChartView;
	
	/**
	 * mMonth is zero-based like Calendar.MONTH; setDate callers must pass the same form because
	 * the week branch hands it to Calendar.set.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private String mCurrentTag;
	
	public ChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(context.getResources().getColor(R.color.bkg_grey));
		mChartView = LayoutInflater.from(context).inflate(R.layout.widget_chart, this);
		mTabHost = (TabHost)mChartView.findViewById(android.R.id.tabhost);
		// setup must run before addTab when the TabHost is not inside a TabActivity.
		mTabHost.setup();
		TabHost.TabSpec chartSpecToday = mTabHost.newTabSpec(TAG_CHART_TODAY);
		TabHost.TabSpec chartSpecWeek = mTabHost.newTabSpec(TAG_CHART_WEEK);
		TabHost.TabSpec chartSpecMonth = mTabHost.newTabSpec(TAG_CHART_MONTH);
		View viewChartIndicatorToday = LayoutInflater.from(context).inflate(R.layout.widget_chart_indicator, null);
		View viewChartIndicatorWeek = LayoutInflater.from(context).inflate(R.layout.widget_chart_indicator, null);
		View viewChartIndicatorMonth = LayoutInflater.from(context).inflate(R.layout.widget_chart_indicator, null);
		String chartTextToday = context.getString(R.string.show_today);
		String chartTextWeek = context.getString(R.string.show_week);
		String chartTextMonth = context.getString(R.string.show_month);
		CheckedTextView ctvTextToday = (CheckedTextView)viewChartIndicatorToday.findViewById(R.id.ctv_indicator);
		CheckedTextView ctvTextWeek = (CheckedTextView)viewChartIndicatorWeek.findViewById(R.id.ctv_indicator);
		CheckedTextView ctvTextMonth = (CheckedTextView)viewChartIndicatorMonth.findViewById(R.id.ctv_indicator);
		ctvTextToday.setText(chartTextToday);
		ctvTextWeek.setText(chartTextWeek);
		ctvTextMonth.setText(chartTextMonth);
		chartSpecToday.setIndicator(viewChartIndicatorToday);
		chartSpecWeek.setIndicator(viewChartIndicatorWeek);
		chartSpecMonth.setIndicator(viewChartIndicatorMonth);
		// All three tabs point at the same frame, so switching tabs changes nothing visible until
		// refresh refills the series.
		chartSpecToday.setContent(android.R.id.tabcontent);
		chartSpecWeek.setContent(android.R.id.tabcontent);
		chartSpecMonth.setContent(android.R.id.tabcontent);
		mTabHost.addTab(chartSpecToday);
		mTabHost.addTab(chartSpecWeek);
		mTabHost.addTab(chartSpecMonth);
		// onTabChanged calls refresh, which uses the series and tvTab that are created further
		// down in this constructor.
		mTabHost.setOnTabChangedListener(this);
		
		mTabContent = (FrameLayout)mChartView.findViewById(android.R.id.tabcontent);
		
		mDataset = new XYMultipleSeriesDataset();
		mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setMarginsColor(context.getResources().getColor(R.color.bkg_grey));
		mRenderer.setAxesColor(context.getResources().getColor(R.color.chart_axes));
		mRenderer.setAxisTitleTextSize(20);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(24);
		mRenderer.setLegendTextSize(24);
		mRenderer.setPointSize(8f);
		mRenderer.setPanEnabled(true);
		// The y range is fixed at 0 to 200 on every tab; refresh only changes the x range.
		mRenderer.setYAxisMin(0);
		mRenderer.setYAxisMax(200);
		mGraphicalView = ChartFactory.getLineChartView(context, mDataset, mRenderer);
		mTabContent.addView(mGraphicalView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		mHighSeries = new XYSeries("高压");
		mLowSeries = new XYSeries("低压");
		// achartengine pairs series and renderers by index, so the order here (high, low, then the
		// two reference lines) must match the addSeriesRenderer order below.
		mDataset.addSeries(mHighSeries);
		mDataset.addSeries(mLowSeries);
		
		mHighRenderer = new XYSeriesRenderer();
		mHighRenderer.setPointStyle(PointStyle.CIRCLE);
		mHighRenderer.setFillPoints(true);
		mHighRenderer.setColor(context.getResources().getColor(R.color.chart_high_pressure));
		mHighRenderer.setDisplayChartValues(false);
		mHighRenderer.setLineWidth(4f);
		
		mLowRenderer = new XYSeriesRenderer();
		mLowRenderer.setPointStyle(PointStyle.CIRCLE);
		mLowRenderer.setFillPoints(true);
		mLowRenderer.setColor(context.getResources().getColor(R.color.chart_low_pressure));
		mLowRenderer.setDisplayChartValues(false);
		mLowRenderer.setLineWidth(4f);
		
		mRenderer.addSeriesRenderer(mHighRenderer);
		mRenderer.addSeriesRenderer(mLowRenderer);
		
		// The empty titles, together with setShowLegendItem(false), keep the reference lines out
		// of the legend.
		mHighReferenceSeries = new XYSeries("");
		mLowReferenceSeries = new XYSeries("");
		mDataset.addSeries(mHighReferenceSeries);
		mDataset.addSeries(mLowReferenceSeries);
		
		mHighReferenceRenderer = new XYSeriesRenderer();
		mHighReferenceRenderer.setFillPoints(false);
		mHighReferenceRenderer.setColor(context.getResources().getColor(R.color.chart_high_pressure));
		mHighReferenceRenderer.setDisplayChartValues(false);
		mHighReferenceRenderer.setShowLegendItem(false);
		mHighReferenceRenderer.setLineWidth(1f);
		
		mLowReferenceRenderer = new XYSeriesRenderer();
		mLowReferenceRenderer.setFillPoints(false);
		mLowReferenceRenderer.setColor(context.getResources().getColor(R.color.chart_low_pressure));
		mLowReferenceRenderer.setDisplayChartValues(false);
		mLowReferenceRenderer.setShowLegendItem(false);
		mLowReferenceRenderer.setLineWidth(1f);
		
		mRenderer.addSeriesRenderer(mHighReferenceRenderer);
		mRenderer.addSeriesRenderer(mLowReferenceRenderer);
		
		tvTab = (TextView)mChartView.findViewById(R.id.tv_tab);
		
		// The chart opens on today's date with the day tab selected.
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mCurrentTag = TAG_CHART_TODAY;
		// refresh runs last because it needs every series, renderer and tvTab set up above.
		refresh();
	}
	
	@Override
	public void onTabChanged(String tabId)
	{
		mCurrentTag = tabId;
		refresh();
	}
	
	public void setDate(int year, int month, int day)
	{
		mYear = year;
		mMonth = month;
		mDay = day;
		refresh();
	}
	
	private void refresh()
	{
		// All four series are cleared so no points from the previous tab or date stay on screen.
		mHighSeries.clear();
		mLowSeries.clear();
		mHighReferenceSeries.clear();
		mLowReferenceSeries.clear();
		if(mCurrentTag.equals(TAG_CHART_TODAY))
		{
			tvTab.setText(getContext().getString(R.string.show_today_data));
			mRenderer.setXAxisMin(0);
			mRenderer.setXAxisMax(HOURS_OF_DAY + 1);
			// Pan, zoom and visible range share one box, so the user cannot scroll or zoom past
			// 0–25 by 0–200.
			mRenderer.setPanLimits(new double[]{0, HOURS_OF_DAY + 1, 0, 200});
			mRenderer.setZoomLimits(new double[]{0, HOURS_OF_DAY + 1, 0, 200});
			mRenderer.setRange(new double[]{0, HOURS_OF_DAY + 1, 0, 200});
			mHighReferenceSeries.add(0, 120);
			mHighReferenceSeries.add(HOURS_OF_DAY + 1, 120);
			mLowReferenceSeries.add(0, 80);
			mLowReferenceSeries.add(HOURS_OF_DAY + 1, 80);
			List<BloodPressureModel> list = GlobalValueManager.getInstance(getContext()).getBloodPressureModelList(mYear, mMonth, mDay);
			for(BloodPressureModel model : list)
			{
				// Each reading is plotted at its hour, so two readings in the same hour become two
				// points at the same x.
				mHighSeries.add(model.mHour, model.mHighPressure);
				mLowSeries.add(model.mHour, model.mLowPressure);
			}
		}
		else if(mCurrentTag.equals(TAG_CHART_WEEK))
		{
			tvTab.setText(getContext().getString(R.string.show_week_data));
			mRenderer.setXAxisMin(0);
			mRenderer.setXAxisMax(8);
			mRenderer.setPanLimits(new double[]{0, 8, 0, 200});
			mRenderer.setZoomLimits(new double[]{0, 8, 0, 200});
			mRenderer.setRange(new double[]{0, 8, 0, 200});
			mHighReferenceSeries.add(0, 120);
			mHighReferenceSeries.add(8, 120);
			mLowReferenceSeries.add(0, 80);
			mLowReferenceSeries.add(8, 80);
			// Steps back to the Monday of the chosen week: a Thursday moves back 3 days, and a
			// Sunday moves back 6, so the week runs Monday to Sunday.
			Calendar calendar = Calendar.getInstance();
			calendar.set(mYear, mMonth, mDay);
			while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			{
		 		calendar.add(Calendar.DAY_OF_MONTH, -1);
			}
			// Days are plotted at x 1 to 7 (Monday to Sunday); a day with no readings gets no
			// point and the line joins its neighbours.
			for(int i = 0;i < 7;i += 1)
			{
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				List<BloodPressureModel> list = GlobalValueManager.getInstance(getContext()).getBloodPressureModelList(year, month, day);
				if(!list.isEmpty())
				{
					int highPressure = 0;
					int lowPressure = 0;
					for(BloodPressureModel model : list)
					{
						highPressure += model.mHighPressure;
						lowPressure += model.mLowPressure;
					}
					// Integer division truncates the daily mean, e.g. readings 130 and 125 give
					// 255 / 2 = 127.
					highPressure /= list.size();
					lowPressure /= list.size();
					mHighSeries.add(i + 1, highPressure);
					mLowSeries.add(i + 1, lowPressure);
				}
				// Calendar.add rolls over month and year ends, so a week spanning two months reads
				// each day from its own month.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		else if(mCurrentTag.equals(TAG_CHART_MONTH))
		{
			tvTab.setText(getContext().getString(R.string.show_month_data));
			mRenderer.setXAxisMin(0);
			mRenderer.setXAxisMax(32);
			mRenderer.setPanLimits(new double[]{0, 32, 0, 200});
			mRenderer.setZoomLimits(new double[]{0, 32, 0, 200});
			mRenderer.setRange(new double[]{0, 32, 0, 200});
			mHighReferenceSeries.add(0, 120);
			mHighReferenceSeries.add(32, 120);
			mLowReferenceSeries.add(0, 80);
			mLowReferenceSeries.add(32, 80);
			// Days 1 to 31 are asked for in every month and plotted at x equal to the day number,
			// inside the 0–32 axis.
			for(int i = 1;i < 32;i += 1)
			{
				List<BloodPressureModel> list = GlobalValueManager.getInstance(getContext()).getBloodPressureModelList(mYear, mMonth, i);
				if(!list.isEmpty())
				{
					int highPressure = 0;
					int lowPressure = 0;
					for(BloodPressureModel model : list)
					{
						highPressure += model.mHighPressure;
						lowPressure += model.mLowPressure;
					}
					highPressure /= list.size();
					lowPressure /= list.size();
					mHighSeries.add(i, highPressure);
					mLowSeries.add(i, lowPressure);
				}
			}
		}
		mGraphicalView.repaint();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Called on each intercept so that parents such as a scroll container do not take move
		// events, which keeps the chart's panning working.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

}
