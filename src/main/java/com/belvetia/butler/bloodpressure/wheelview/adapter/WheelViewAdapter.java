package com.belvetia.butler.bloodpressure.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter设置View要显示的内容
 * Views which shows wheel items
 *
 *
 */
public interface WheelViewAdapter {

    /**
     * 获取数据的数量
     */
    int getItemsCount();

    /**
     * 首尾是否要补全空白item
     *
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 获取index对应的View
     * Get a View that displays an item.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.

     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer.

     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
