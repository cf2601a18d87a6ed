/*
 * Sets a GridView's layout height to the sum of its rows' heights.
 */
package com.belvetia.butler.bloodpressure.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class Utility {

	/**
	 * 按各行第一项的高度求和，把 GridView 的高度设为全部内容的高度（放在 ScrollView 中时使用）
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		// 尚未布局时 getNumColumns 返回 AUTO_FIT(-1)，此时按一列计算
		int numColumns = Math.max(1, gridView.getNumColumns());
		int totalHeight = 0;
		int rows = 0;
		// Stepping by numColumns visits the first item of each row; 7 items in 3 columns visits 0,
		// 3 and 6, giving 3 rows.
		for (int i = 0; i < adapter.getCount(); i += numColumns) {
			View item = adapter.getView(i, null, gridView);
			// measure(0, 0) is UNSPECIFIED in both directions, so the item reports its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
			rows++;
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Spacing lies only between rows, so there are rows-1 gaps.
		params.height = totalHeight + (rows > 0 ? (rows - 1) * gridView.getVerticalSpacing() : 0);
		gridView.setLayoutParams(params);
	}
}
