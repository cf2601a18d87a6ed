/*
 * Pages through step instructions, pairing each image resource from the caller's list with a fixed
 * caption at the same index. instantiateItem inflates each page into the pager's container and
 * destroyItem removes it. The page view itself serves as the key, which is why isViewFromObject
 * compares by identity.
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
import com.belvetia.butler.bloodpressure.activity.RuiGuangBLEBluetoothMeasureActivity;
import com.belvetia.butler.bloodpressure.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 方法描述：瑞光血压计ViewPager的适配器
 */
public class RuiGuangBLEBluetoothViewPagerAdapter extends PagerAdapter {
    RuiGuangBLEBluetoothMeasureActivity activity;
    List<Integer> bitmapResID;
    List<String> descriptionTextList;
    LayoutInflater mInflater;

    public RuiGuangBLEBluetoothViewPagerAdapter(
            RuiGuangBLEBluetoothMeasureActivity ruiGuangBluetoothMeasureActivity,
            List<Integer> views) {
        this.bitmapResID = views;
        this.activity = ruiGuangBluetoothMeasureActivity;
        this.mInflater = activity.getLayoutInflater();
        // Three captions are fixed here, the first one empty. instantiateItem reads a caption at
        // each image index, so the image list may hold at most three entries.
        descriptionTextList = new ArrayList<>();
        descriptionTextList.add("");
        descriptionTextList
                .add("\u7b2c2\u6b65\uff1a\u5f00\u542f\u624b\u673a\u84dd\u7259");
        descriptionTextList
                .add("\u7b2c3\u6b65\uff1a\u70b9\u51fb\u5f00\u59cb\u6309\u94ae\uff0c\u5f00\u59cb\u6d4b\u91cf");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View child = mInflater.inflate(
                R.layout.auto_meausure_yuyue_bt_pager_step, container, false);
        TextView tv_text = (TextView) child.findViewById(R.id.step_text);
        tv_text.setText(descriptionTextList.get(position));


        ImageView iv_step = (ImageView) child.findViewById(R.id.step_image);
        // Each resource must be a bitmap drawable, since it is cast to BitmapDrawable; its bitmap
        // passes through BitmapUtils.validateBitmap before it is shown.
        BitmapDrawable drawable = (BitmapDrawable) activity.getResources()
                .getDrawable(bitmapResID.get(position));
        Bitmap bitmap = drawable.getBitmap();
        iv_step.setImageBitmap(BitmapUtils.validateBitmap(bitmap));
        // PagerAdapter requires the page to be added to the container here; destroyItem removes
        // the same view.
        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return bitmapResID.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
