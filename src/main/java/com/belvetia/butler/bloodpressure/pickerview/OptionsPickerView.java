/*
 * Bottom-anchored dialog around a single WheelView column. setPicker gives the wheel an adapter
 * that reads the supplied list on each call rather than copying it. Confirm reports the wheel's
 * current index as the first argument, with the other two always 0. Both buttons dismiss, and show
 * plays an enter animation on the content view after the dialog appears.
 */
package com.belvetia.butler.bloodpressure.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.pickerview.utils.PickerViewAnimateUtil;
import com.belvetia.butler.bloodpressure.view.WheelView;
import com.galvoro.BloodPressure.wheelview.WheelAdapter;

import java.util.ArrayList;

/**
 * 底部滚轮选项选择器：一列选项，确定时回调选中位置（只有一级，后两级为 0）。
 */
public class OptionsPickerView extends Dialog implements View.OnClickListener {

	private View contentView;
	private TextView tvTitle;
	private WheelView wvOption;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPickerView(Context context) {
		super(context);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pickerview_options);
		getWindow().setGravity(Gravity.BOTTOM);
		// Full screen width, with height following the content; this runs after setContentView so
		// the window already exists.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView = findViewById(R.id.picker_content);
		tvTitle = (TextView) findViewById(R.id.picker_title);
		wvOption = (WheelView) findViewById(R.id.picker_options);
		findViewById(R.id.picker_submit).setOnClickListener(this);
		findViewById(R.id.picker_cancel).setOnClickListener(this);
	}

	public void setPicker(final ArrayList<String> options) {
		wvOption.setAdapter(new WheelAdapter() {
			public int getItemsCount() {
				return options.size();
			}

			public String getItem(int index) {
				// An out-of-range index, such as -1 or size, returns null instead of throwing.
				return index >= 0 && index < options.size() ? options.get(index) : null;
			}

			public int getMaximumLength() {
				int max = 0;
				for (String option : options) {
					// Length of the longest label in characters: ["90", "120"] gives 3, and an
					// empty list gives 0.
					max = Math.max(max, option.length());
				}
				return max;
			}
		});
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setCyclic(boolean cyclic) {
		wvOption.setCyclic(cyclic);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener l) {
		optionsSelectListener = l;
	}

	@Override
	public void show() {
		super.show();
		// The animation resource is picked for bottom gravity and the entering direction (true).
		contentView.startAnimation(AnimationUtils.loadAnimation(getContext(),
				PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
	}

	@Override
	public void onClick(View v) {
		// The listener is optional; confirming without one just dismisses.
		if (v.getId() == R.id.picker_submit && optionsSelectListener != null) {
			optionsSelectListener.onOptionsSelect(wvOption.getCurrentItem(), 0, 0);
		}
		// Runs for both buttons, so cancel closes without any callback.
		dismiss();
	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}
}
