/*
 * Supplies the pages of a step-by-step pager. Each page inflates one layout and shows the caption
 * and drawable resource found at the same index in two parallel lists. The pager removes the page
 * again when it discards it. The caption list is built in the constructor, while the image list
 * comes from the caller and alone sets the page count.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import android.app.Activity;
import com.belvetia.butler.bloodpressure.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class YuYueBluetoothViewPagerAdapter extends PagerAdapter {
    Activity activity;
    List<String> descriptionTextList;
    List<Integer> bitmapResID;
    LayoutInflater mInflater;

    /**
     * Captions are matched to images by position, so entry 0 (empty text) pairs with the first
     * image, entry 1 with the second, and entry 2 with the third.
     */
    public YuYueBluetoothViewPagerAdapter(Activity activity, List<Integer> ls) {
        this.bitmapResID = ls;
        this.activity = activity;
        mInflater = activity.getLayoutInflater();
        descriptionTextList = new ArrayList<String>();
        descriptionTextList.add("");
        descriptionTextList.add("第2步：开启手机蓝牙");
        descriptionTextList.add("第3步：点击开始按钮，开始测量");
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the inflated view itself, so an identity
        // comparison is enough.
        return view == object;
    }


    @Override
    public int getCount() {
        return bitmapResID.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View child = mInflater.inflate(R.layout.auto_meausure_yuyue_bt_pager_step, container, false);
        TextView tv_text = (TextView) child.findViewById(R.id.step_text);
        tv_text.setText(descriptionTextList.get(position));
        ImageView iv_step = (ImageView) child.findViewById(R.id.step_image);
        // The resource must be a bitmap drawable; any other drawable kind makes this cast throw
        // ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) activity.getResources().getDrawable(bitmapResID.get(position));
        Bitmap bitmap = drawable.getBitmap();
        iv_step.setImageBitmap(BitmapUtils.validateBitmap(bitmap));
        // The view is inflated with attachToRoot false and added here by hand, so this add pairs
        // with the removeView in destroyItem.
        container.addView(child);
        return child;

    }
}
