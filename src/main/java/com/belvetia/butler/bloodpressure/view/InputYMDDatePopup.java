/*
 * Lets the user pick a year, month and day on three wheels, in a full-screen PopupWindow shown at
 * the bottom of a parent view. The constructor stores the starting date and a background flag and
 * builds the view through initViews. A year or month change calls updateDays, which swaps in a day
 * adapter sized to the month and keeps the selected day where it still fits. The OK button passes
 * the date as strings to the listener from setOnInputDatePopupListener, and a touch reaching the
 * content view dismisses the popup.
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
import android.widget.RelativeLayout;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.wheelview.adapter.NumericWheelAdapter;

import java.util.Arrays;
import java.util.List;

public class InputYMDDatePopup implements View.OnClickListener
{
    public PopupWindow mPopupWindow;
    private InputDatePopupOnClickListener listener;
    private Button bt_sure;

    private Context mContext;
    public WheelView year_show;
    public WheelView month_show;
    public WheelView day_show;
    private int flag;//为1时背景设为透明
    private RelativeLayout all_layout;

    private NumericWheelAdapter year_show_adapter = null;
    private NumericWheelAdapter month_show_adapter = null;
    private NumericWheelAdapter day_show_adapter = null;

    private int curYear = 0, curMonth = 0, curDay = 0;
    private boolean scrolling = false;

    public PopupWindow getmPopupWindow()
    {
        return mPopupWindow;
    }

    public InputYMDDatePopup(Context context,int currentyear,int currentmonth,int currentday,int flag)
    {
        mContext = context;
        this.flag = flag;
        this.curYear = currentyear;
        this.curMonth = currentmonth;
        this.curDay = currentday;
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.input_ymd_date_popup, null);
        bt_sure = (Button) view.findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(this);
        year_show = (WheelView) view.findViewById(R.id.edit_year_show);
        month_show = (WheelView) view.findViewById(R.id.edit_month_show);
        day_show = (WheelView) view.findViewById(R.id.edit_day_show);
        all_layout = (RelativeLayout) view.findViewById(R.id.all_layout);
        // Any other flag value leaves the layout's background as inflated.
        if (flag == 1){
        	all_layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
       
        // One listener serves both wheels, since a year change matters for February and a month
        // change alters the length of any month.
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
        // The index is the year minus 1900, so curYear must lie in 1900–2100; 2024 selects index
        // 124.
        year_show.setCurrentItem(curYear - 1900);
        year_show.setVisibleItems(7);

        // 月
        month_show_adapter = new NumericWheelAdapter(mContext, 1, 12, "%02d");
        month_show_adapter.setLabel("月");
        month_show.setViewAdapter(month_show_adapter);
        // The index is the month minus 1, and this wheel wraps from December back to January.
        month_show.setCurrentItem(curMonth - 1);
        month_show.setCyclic(true);
        month_show.setVisibleItems(7);

        // This first call runs while day_show_adapter is still null, which is how updateDays knows
        // to take the day from curDay.
        updateDays(year_show, month_show, day_show);
        day_show.setCyclic(false);
        day_show.setVisibleItems(7);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.bt_sure:
            // The listener is called without a null check, so it must be set first. Year is index
            // plus 1900; month and day are index plus 1 and zero-padded below 10, so 9 March 2024
            // arrives as "2024", "03", "09".
            listener.obtainMessage("" + (year_show.getCurrentItem() + 1900),
                    month_show.getCurrentItem() + 1 < 10 ? "0"
                            + (month_show.getCurrentItem() + 1) : ""
                            + (month_show.getCurrentItem() + 1),
                    day_show.getCurrentItem() + 1 < 10 ? "0"
                            + (day_show.getCurrentItem() + 1) : ""
                            + (day_show.getCurrentItem() + 1));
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
        String months_big[] =
        { "1", "3", "5", "7", "8", "10", "12" };
        String months_little[] =
        { "4", "6", "9", "11" };

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        int year_num = year.getCurrentItem() + 1900;
        // Before the first adapter exists, curDay - 1 is used; after that, the wheel's own index
        // is kept. Picking 31 January and then February 2023 gives day_index 30, which becomes
        // min(30, 27) = 27 below, the 28th.
        int day_index = day_show_adapter == null ? curDay - 1 : day.getCurrentItem();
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
        day_show.setViewAdapter(day_show_adapter);
        // Starts at the constructor's day, then keeps the user's day pick, limited to the new month's
        // last day.
        day_show.setCurrentItem(Math.min(day_index, day_show_adapter.getItemsCount() - 1));
    }

    /**
     * Receives the picked date as strings when OK is tapped, with month and day always two digits.
     */
    public interface InputDatePopupOnClickListener
    {
        public void obtainMessage(String year, String month, String day);
    }
}
