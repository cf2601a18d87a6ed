/*
 * Lets the user pick a year, month, day, hour and minute on five wheels, in a full-screen
 * PopupWindow that slides in at the bottom. The constructor stores the starting values and builds
 * the view through initViews. A change on the year or month wheel calls updateDays, which swaps in
 * a day adapter sized to that month. Tapping OK hands the chosen values as strings to the listener
 * set by setOnInputDatePopupListener, and a touch that reaches the content view dismisses the
 * popup.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.wheelview.adapter.NumericWheelAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * PopupWindow实现输入年月日和时间的弹出选择框
 */
public class InputDatePopup implements View.OnClickListener
{
    /**
     * Public and also returned by getmPopupWindow, so callers can reach the window directly.
     */
    public PopupWindow mPopupWindow;
    private InputDatePopupOnClickListener listener;
    private Button bt_sure;

    private Context mContext;
    public WheelView year_show;
    public WheelView month_show;
    public WheelView day_show;
    public WheelView hour_show;
    public WheelView minute_show;

    private NumericWheelAdapter year_show_adapter = null;
    private NumericWheelAdapter month_show_adapter = null;
    private NumericWheelAdapter day_show_adapter = null;
    private NumericWheelAdapter hour_show_adapter = null;
    private NumericWheelAdapter minute_show_adapter = null;

    /**
     * These values become wheel indices by subtraction, so curYear must lie in 1900–2100, curMonth
     * in 1–12, hours in 0–23 and mins in 0–59.
     */
    private int curYear = 0, curMonth = 0, curDay = 0;
    private int hours = 0, mins = 0;
    private boolean scrolling = false;

    public PopupWindow getmPopupWindow()
    {
        return mPopupWindow;
    }

    public InputDatePopup(Context context,int currentyear,int currentmonth,int currentday,int hours,int mins)
    {
        mContext = context;
        this.curYear = currentyear;
        this.curMonth = currentmonth;
        this.curDay = currentday;
        this.hours = hours;
        this.mins = mins;
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
        mPopupWindow.setHeight(LayoutParams.FILL_PARENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        // initViews must run before the touch listener is attached, because getContentView returns
        // the view it builds.
        mPopupWindow.setContentView(initViews());
        // Touches consumed by the wheels or the button do not reach this listener; any other touch
        // on the full-screen content closes the popup.
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mPopupWindow.setFocusable(false);
                mPopupWindow.dismiss();
                return true;
            }
        });
    }

    
    public View initViews()
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.input_date_popup, null);
        bt_sure = (Button) view.findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(this);
        year_show = (WheelView) view.findViewById(R.id.edit_year_show);
        month_show = (WheelView) view.findViewById(R.id.edit_month_show);
        day_show = (WheelView) view.findViewById(R.id.edit_day_show);
        hour_show = (WheelView) view.findViewById(R.id.edit_hour_show);
        minute_show = (WheelView) view.findViewById(R.id.edit_minute_show);

        // One listener serves both the month and year wheels, because either one can change the
        // number of days, for example moving from 2023 to 2024 with February selected.
        OnWheelChangedListener listener = new OnWheelChangedListener()
        {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                    int newValue)
            {
                if (!scrolling)
                {
                    updateDays(year_show, month_show, day_show);
                }
            }
        };
        month_show.addChangingListener(listener);
        year_show.addChangingListener(listener);

        // 年
        year_show_adapter = new NumericWheelAdapter(mContext, 1900, 2100);
        year_show_adapter.setLabel("年");
        year_show.setViewAdapter(year_show_adapter);
        // The wheel index is the year minus 1900, so 2024 selects index 124.
        year_show.setCurrentItem(curYear - 1900);
        year_show.setVisibleItems(7);

        // 月
        month_show_adapter = new NumericWheelAdapter(mContext, 1, 12, "%02d");
        month_show_adapter.setLabel("月");
        month_show.setViewAdapter(month_show_adapter);
        // The month index is the month minus 1, and the month wheel wraps from December back to
        // January.
        month_show.setCurrentItem(curMonth - 1);
        month_show.setCyclic(true);
        month_show.setVisibleItems(7);

        // Called only after the year and month wheels have their positions, because updateDays
        // reads them to size the day list.
        updateDays(year_show, month_show, day_show);
        day_show.setCyclic(false);
        day_show.setVisibleItems(7);

        // 时
        hour_show_adapter = new NumericWheelAdapter(mContext, 0, 23, "%02d");
        hour_show_adapter.setLabel("时");
        hour_show.setViewAdapter(hour_show_adapter);
        // The hour and minute ranges start at 0, so the starting value doubles as the index.
        hour_show.setCurrentItem(hours);
        hour_show.setCyclic(false);
        hour_show.setVisibleItems(7);

        // 分
        minute_show_adapter = new NumericWheelAdapter(mContext, 0, 59, "%02d");
        minute_show_adapter.setLabel("分");
        minute_show.setViewAdapter(minute_show_adapter);
        minute_show.setCurrentItem(mins);
        minute_show.setCyclic(false);
        minute_show.setVisibleItems(7);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.bt_sure:
            // The listener is called without a null check, so setOnInputDatePopupListener must
            // come first. Year is index plus 1900, and month and day are index plus 1. Only the
            // minute is zero-padded, so 9:05 on 3 March 2024 arrives as "2024", "3", "3", "9",
            // "05". The popup stays open here.
            listener.obtainMessage("" + (year_show.getCurrentItem() + 1900),
                    "" + (month_show.getCurrentItem() + 1),
                    "" + (day_show.getCurrentItem() + 1),
                    "" + hour_show.getCurrentItem(),
                    minute_show.getCurrentItem() < 10 ? "0"
                            + minute_show.getCurrentItem() : ""
                            + minute_show.getCurrentItem());
            break;
        default:
            break;
        }
    }

    public void setOnInputDatePopupListener(
            InputDatePopupOnClickListener outsideListener)
    {
        this.listener = outsideListener;
    }

    /**
     * 关闭弹窗
     */
    public void dismiss()
    {
        // Does nothing when there is no window or it is not showing.
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 显示PopupWindow
     * 
     * @param parent
     *            ：activity根view，非menu，控制位置
     */
    public void showPopup(View parent)
    {
        // 设置PopupWindow显示在窗体的位置
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 根据当前的年月，动态改变day数字
     * 
     * @param year
     * @param month
     */
    private void updateDays(WheelView year, WheelView month, WheelView day)
    {
        // Months are matched as strings of the one-based month number; a month in neither list is
        // February.
        String months_big[] =
        { "1", "3", "5", "7", "8", "10", "12" };
        String months_little[] =
        { "4", "6", "9", "11" };

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        int year_num = year.getCurrentItem() + 1900;
        // 判断大小月及是否闰年
        if (list_big.contains(String.valueOf(month.getCurrentItem() + 1)))
        {
            day_show_adapter = new NumericWheelAdapter(mContext, 1, 31, "%02d");
        } else if (list_little.contains(String.valueOf(month
                .getCurrentItem() + 1)))
        {
            day_show_adapter = new NumericWheelAdapter(mContext, 1, 30, "%02d");
        } else
        {
            // This is the Gregorian leap-year rule: 2024 and 2000 give 29 days, while 1900 and
            // 2023 give 28.
            if ((year_num % 4 == 0 && year_num % 100 != 0)
                    || year_num % 400 == 0)
                day_show_adapter = new NumericWheelAdapter(mContext, 1, 29,
                        "%02d");
            else
                day_show_adapter = new NumericWheelAdapter(mContext, 1, 28,
                        "%02d");
        }
        day_show_adapter.setLabel("日");
        // Each rebuild replaces the adapter. With curDay 31 and February 2023, the selection below
        // becomes min(31, 28) - 1 = index 27, the 28th.
        day_show.setViewAdapter(day_show_adapter);
        // Every rebuild reselects the day passed to the constructor, not the day the user last
        // picked, limited to the last day of the selected month.
        day_show.setCurrentItem(Math.min(curDay, day_show_adapter.getItemsCount()) - 1);
    }

    /**
     * Receives the picked values as decimal strings when OK is tapped.
     */
    public interface InputDatePopupOnClickListener
    {
        public void obtainMessage(String year, String month, String day, String hour,
                String minute);
    }
}
