/*
 * Feeds a ListView of health articles grouped by day, in the order the list already holds them.
 * getView compares each article's day string from AESUtil.getYMDTime with the day of the article
 * before it. The first article of a day gets the large layout with a date header and big image.
 * Later articles of the same day get the compact layout with a thumbnail. Images are fetched
 * through the Universal Image Loader singleton with memory and disk caching and a loading
 * placeholder.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.HealthKnowledge;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class HealthKnowledgeLvAdapter extends BaseAdapter {

    /**
     * Articles in display order; neighbouring entries are compared by day, so reordering the list
     * changes which rows become day headers.
     */
    private List<HealthKnowledge> list;
    private Context context;

    public HealthKnowledgeLvAdapter(Context context, List<HealthKnowledge> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Position 0 short-circuits the comparison, so position - 1 is not read for the first row.
        // Example: articles dated D, D, D+1 give big, small, big at positions 0, 1, 2.
        if (position == 0
                || !AESUtil.getYMDTime(list.get(position).time).equals(
                AESUtil.getYMDTime(list.get(position - 1).time))) {
            // 大图 每天第一条新闻
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.health_knowledge_lv_big_item, null);

            // convertView is replaced by a fresh inflation, so a recycled row of the other layout
            // does not carry over into this one.
            TextView tv_date;
            TextView tv_big_title;
            ImageView iv_one;

            tv_date = (TextView) convertView.findViewById(R.id.hk_lv_item_date);
            tv_big_title = (TextView) convertView
                    .findViewById(R.id.hk_lv_item_big_title);
            iv_one = (ImageView) convertView
                    .findViewById(R.id.hk_lv_item_one_iv);

            // With no big image URL the ImageView keeps what the layout defines, while the title
            // and date are still filled in.
            if (!TextUtils.isEmpty(list.get(position).big_image)) {

                iv_one.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The loader singleton is given the default configuration right before use, so
                // displayImage has a configured instance.
                ImageLoader.getInstance().init(
                        ImageLoaderConfiguration.createDefault(context));
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                builder.cacheOnDisc(true);
                builder.showImageOnLoading(R.drawable.bkg_image_loading);
                ImageLoader.getInstance().displayImage(
                        list.get(position).big_image, iv_one, builder.build());
            }
            tv_big_title.setText(list.get(position).title);
            // The header shows the same day string that the grouping comparison above uses.
            tv_date.setText(AESUtil.getYMDTime(list.get(position).time));

        } else {
            // Reached only when position is above 0 and the day matches the previous article, so
            // the compact layout is used here.
            if (AESUtil.getYMDTime(list.get(position).time).equals(
                    AESUtil.getYMDTime(list.get(position - 1).time))) {

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.health_knowledge_lv_small_item, null);

                TextView tv_small_title;
                ImageView iv_small;
                tv_small_title = (TextView) convertView
                        .findViewById(R.id.hk_lv_item_small_title);
                tv_small_title.setText(list.get(position).title);
                iv_small = (ImageView) convertView
                        .findViewById(R.id.hk_lv_item_samll_iv);
                if (!TextUtils.isEmpty(list.get(position).small_image)) {
                    ImageLoader.getInstance().init(
                            ImageLoaderConfiguration.createDefault(context));
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    builder.cacheInMemory(true);
                    builder.cacheOnDisc(true);
                    builder.showImageOnLoading(R.drawable.bkg_image_loading);
                    // EXACTLY_STRETCHED scales the thumbnail to fill the target view, unlike the
                    // centre crop used for the big image.
                    builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
                    ImageLoader.getInstance().displayImage(
                            list.get(position).small_image, iv_small,
                            builder.build());
                }
            }
        }
        return convertView;
    }

}
