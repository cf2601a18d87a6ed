/*
 * Custom-drawn wheel picker that keeps one current index into either a text adapter or a view
 * adapter; setting one clears the other. Drawing centres the current item between two divider
 * lines and paints its neighbours above and below, shifted by the live drag offset. Touch moves
 * add to that offset and step the index by one item for each half item of travel. Each step goes
 * through setCurrentItem, so listeners hear every change. Releasing the finger snaps the offset
 * back to zero.
 */
package com.belvetia.butler.bloodpressure.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvetia.butler.bloodpressure.wheelview.adapter.WheelViewAdapter;
import com.galvoro.BloodPressure.wheelview.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件。文字项来自 WheelAdapter（setAdapter），View 项来自 WheelViewAdapter（setViewAdapter）。
 * 上下拖动按项切换当前项，每次切换通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/**
	 * Text source, null whenever viewAdapter is set.
	 */
	private WheelAdapter adapter;
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * Gives the measured height (visibleItems times itemHeight) and sets how many neighbours
	 * onDraw paints.
	 */
	private int visibleItems = 5;
	private boolean cyclic = false;
	private boolean left = false;
	private boolean right = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint;
	private Paint linePaint;
	/**
	 * 40dp converted to pixels, for example 120 px at density 3.
	 */
	private int itemHeight;
	private float lastY;
	/**
	 * Drag distance not yet turned into item steps; positive means dragged down, and it resets to
	 * 0 on release or cancel.
	 */
	private float scrollOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		this.viewAdapter = null;
		adapterChanged();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		this.adapter = null;
		adapterChanged();
	}

	// 新数据比当前项少时，当前项停在最后一项
	private void adapterChanged() {
		int count = getItemsCount();
		// An empty adapter leaves currentItem unchanged, so it can exceed the count until new data
		// arrives.
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		updateAdapterItem();
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 循环时越界的下标折回范围内，不循环时越界的下标不生效。
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo keeps negative indexes in range. With 10 items, -1 becomes (-1 %
			// 10 + 10) % 10 = 9, and 23 becomes 3.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Setting the index already current does nothing and notifies no one.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			updateAdapterItem();
			// Listeners run after currentItem is updated, so getCurrentItem inside a callback
			// already returns the new index.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		// Only requests layout; the new height comes through onMeasure.
		visibleItems = count;
		requestLayout();
	}

	/** 最左边的滚轮：画出左边框 */
	public void setLeft(boolean left) {
		this.left = left;
		invalidate();
	}

	/** 最右边的滚轮：画出右边框 */
	public void setRight(boolean right) {
		this.right = right;
		invalidate();
	}

	// NumericWheelAdapter.getValues() 取的是滚轮的当前项
	private void updateAdapterItem() {
		if (adapter instanceof NumericWheelAdapter) {
			((NumericWheelAdapter) adapter).currentItem = currentItem;
		}
	}

	private int getItemsCount() {
		if (viewAdapter != null) {
			return viewAdapter.getItemsCount();
		}
		return adapter != null ? adapter.getItemsCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Text width is the adapter's maximum length times the text size, plus one item height of
		// padding. For example, 4 at 54 px text with 120 px items gives 336 px. A view adapter
		// gets two item heights.
		int width = adapter != null
				? (int) (adapter.getMaximumLength() * textPaint.getTextSize() + itemHeight)
				: itemHeight * 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(visibleItems * itemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		int width = getWidth();
		float centerTop = (getHeight() - itemHeight) / 2f;
		// One extra item on each side, so partly scrolled-in neighbours are drawn. Five visible
		// items draw offsets -3 to 3.
		int half = visibleItems / 2 + 1;
		// With count 0 the loop draws no items, but the divider lines below are still drawn.
		for (int i = -half; i <= half && count > 0; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			drawItem(canvas, index, centerTop + i * itemHeight + scrollOffset, width);
		}
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
		if (left) {
			canvas.drawLine(0, 0, 0, getHeight(), linePaint);
		}
		if (right) {
			canvas.drawLine(width - 1, 0, width - 1, getHeight(), linePaint);
		}
	}

	private void drawItem(Canvas canvas, int index, float top, int width) {
		if (viewAdapter != null) {
			// Each frame asks for a fresh view with no convert view, then measures it and lays it
			// out to exactly one item slot before drawing.
			View item = viewAdapter.getItem(index, null, null);
			if (item == null) {
				return;
			}
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, itemHeight);
			canvas.save();
			// Moves the item's origin to the slot top; save and restore undo the move before the
			// next item.
			canvas.translate(0, top);
			item.draw(canvas);
			canvas.restore();
		} else {
			String text = adapter.getItem(index);
			if (text != null) {
				// The current item is drawn darker than its neighbours.
				textPaint.setColor(index == currentItem ? 0xFF333333 : 0xFF999999);
				// Offsetting the baseline by minus half of descent plus ascent centres the glyphs
				// vertically in the slot.
				canvas.drawText(text, width / 2f,
						top + itemHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = getItemsCount();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking over the drag once it starts moving.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down more than half an item steps to the previous item and removes one item
			// height from the offset. With itemHeight 120 and offset 200 it steps once, leaving
			// 80. A non-cyclic wheel stops at index 0 and lets the offset keep growing.
			while (scrollOffset > itemHeight / 2f && (cyclic || currentItem > 0)) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// The mirror case for upward drags, bounded by the last index, count - 1, when not
			// cyclic.
			while (scrollOffset < -itemHeight / 2f && (cyclic || currentItem < count - 1)) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Not animated: the wheel jumps straight back to the aligned position.
			scrollOffset = 0;
			invalidate();
			break;
		}
		// Consumes every event, so the wheel keeps receiving the whole gesture.
		return true;
	}
}
