/*
 * Lists family members with name and head image and lets the user pick one. The choice lives in
 * each FamilyInfo's flag: 1 means selected, and any other value means not selected. Tapping a row
 * sets its flag, clears all others, records that member's family_id and redraws; getBind_id hands
 * the recorded id to the caller.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.FamilyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 选择家人listView的适配器
 */
public class SelectFamilyLvAdapter extends BaseAdapter {
    private Context context;    //上下文
    private List<FamilyInfo> list;  //家人信息集合
    /**
     * Null until a tap selects a row that was not already flagged, even if the list arrived with a
     * row flagged 1.
     */
    private String bind_id; //亲人的Id

    public SelectFamilyLvAdapter(Context context, List<FamilyInfo> list) {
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

    public String getBind_id() {
        return bind_id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_family_lv_item, null);
        LinearLayout select_family_layout = (LinearLayout) view.findViewById(R.id.select_family_layout);
        ImageView family_head_iv = (ImageView) view.findViewById(R.id.family_head_iv);
        TextView family_name_tv = (TextView) view.findViewById(R.id.family_name_tv);
        family_name_tv.setText(list.get(position).pet_name);
        // The selected row gets the page background colour and all others white, so after
        // notifyDataSetChanged only the tapped row stands out.
        if (list.get(position).flag == 1) {
            select_family_layout.setBackgroundColor(context.getResources().getColor(R.color.page_bg_color));
        } else {
            select_family_layout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        if (!TextUtils.isEmpty(list.get(position).head_portrait)) {
            // The loader is set up with a default configuration on each call;
            // RoundedBitmapDisplayer(0) keeps the corners square.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            builder.showImageOnLoading(R.drawable.personal_portrait);
            builder.displayer(new RoundedBitmapDisplayer(0));
            ImageLoader.getInstance().displayImage(list.get(position).head_portrait, family_head_iv, builder.build());

        } else {
            // Without a URL, the default portrait is set as the view's background rather than its
            // image.
            family_head_iv.setBackgroundResource(R.drawable.personal_portrait);
        }
        select_family_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int i = 0;
                // One pass sets the tapped row and clears every other row. For example, flags
                // 0,1,0 with a tap on position 2 become 0,0,1, and bind_id takes item 2's
                // family_id. Tapping the row that is already selected keeps its flag at 1 and
                // leaves bind_id as it was.
                for (i = 0; i < list.size(); i++) {
                    if (i == position) {
                        if (list.get(i).flag != 1) {
                            list.get(i).flag = 1;
                            bind_id = list.get(i).family_id;
                        }
                    } else {
                        list.get(i).flag = 0;
                    }
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
