/*
 * View adapter that turns a closed integer range into centred TextView items, one per value from
 * minValue up to maxValue. Each item can use an optional format pattern and a trailing label.
 * Observer registration is ignored.
 */
package com.belvetia.butler.bloodpressure.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮：每项是一个 TextView，显示 minValue 到 maxValue 的数字（可带格式）和单位 label。
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private Context context;
    private int minValue;
    private int maxValue;
    private String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * 单位，显示在每项数字后面，如 "年"
     */
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive, so 1 to 12 gives 12 items; maxValue below minValue gives zero or
        // a negative count.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index returns null, which WheelView's drawItem skips.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A passed TextView is reused; any other convert view is ignored.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int value = minValue + index;
        // format is a String.format pattern with the int as its only argument, so "%02d" turns 5
        // into "05".
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        view.setText(label != null ? text + label : text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setTextColor(0xFF333333);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // There is no placeholder view for empty slots.
        return null;
    }

    // 数据在构造后不变，没有要通知的观察者
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
