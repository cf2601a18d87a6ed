/*
 * Loads localized advice texts once from the app's string resources into public arrays, one array
 * per blood pressure category, plus a single no-data text; callers read the arrays after
 * construction.
 */
package com.belvetia.BloodPressure.util;

import android.content.Context;
import android.content.res.Resources;

import com.belvetia.BloodPressure.R;

public class BloodAdviseTips {
	/** 重度高血压 */
	public final String[] highPress3 = new String[2];
	/** 中度高血压 */
	public final String[] highPress2 = new String[3];
	/** 轻度高血压 */
	public final String[] highPress1 = new String[4];
	/**
	 * Holds one text, loaded from R.string.abnormal; unlike the other categories it has no
	 * numbered variants.
	 */
	public final String[] abnormal = new String[1];
	/** 低血压 */
	public final String[] lowPress = new String[2];
	/** 正常血压 */
	public final String[] normal = new String[2];
	/** 正常偏高 */
	public final String[] normalHigh = new String[2];

	/** 没有数据 */
	public final String noData;

	/**
	 * Each array is sized to exactly the number of texts the constructor assigns to it, so adding
	 * a resource string means growing the matching array length too, or the assignment throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public BloodAdviseTips(Context context) {
		Resources resources = context.getResources();

		highPress3[0] = resources.getString(R.string.highpress3_0);
		highPress3[1] = resources.getString(R.string.highpress3_1);
		highPress2[0] = resources.getString(R.string.highpress2_0);
		highPress2[1] = resources.getString(R.string.highpress2_1);
		highPress2[2] = resources.getString(R.string.highpress2_2);
		highPress1[0] = resources.getString(R.string.highpress1_0);
		highPress1[1] = resources.getString(R.string.highpress1_1);
		highPress1[2] = resources.getString(R.string.highpress1_2);
		highPress1[3] = resources.getString(R.string.highpress1_3);
		abnormal[0] = resources.getString(R.string.abnormal);
		lowPress[0] = resources.getString(R.string.lowpress_0);
		lowPress[1] = resources.getString(R.string.lowpress_1);
		normal[0] = resources.getString(R.string.normal_0);
		normal[1] = resources.getString(R.string.normal_1);
		normalHigh[0] = resources.getString(R.string.normalhigh_0);
		normalHigh[1] = resources.getString(R.string.normalhigh_1);
		
		noData = resources.getString(R.string.no_data);
	}
}
