/*
 * Shows case records as rows, each with a type label, a date, a remark, and the large version of
 * its first image. A new row is inflated for each position, so each row starts from the layout's
 * defaults.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.BingLi;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

public class CaseLvAdapter extends BaseAdapter {

    private Context context;
    private List<BingLi> list;

    public CaseLvAdapter(Context context, List<BingLi> list) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.case_lv_item, null);
        TextView typeTv = (TextView) view.findViewById(R.id.case_lv_item_type_tv);
        TextView dateTv = (TextView) view.findViewById(R.id.case_lv_item_date_tv);
        TextView remarkTv = (TextView) view.findViewById(R.id.case_lv_item_remark_tv);
        ImageView iv = (ImageView) view.findViewById(R.id.case_lv_item_iv);
        // type must parse as an integer. Codes 1, 2 and 3 map to the three labels; any other code
        // leaves the layout's default text.
        int type = Integer.parseInt(list.get(position).type);
        if (type == 1) {
            typeTv.setText("处方");
        } else if (type == 2) {
            typeTv.setText("化验单");
        } else if (type == 3) {
            typeTv.setText("其他病例");
        }
        // The date comes from AESUtil.getYMDTime applied to the record's time field.
        dateTv.setText(AESUtil.getYMDTime(list.get(position).time));
        remarkTv.setText(list.get(position).remark);

        // Only the first image is shown, through getImage_big, with bkg_image_loading as the
        // placeholder. With a null or empty img_url list, the ImageView keeps its layout default.
        if (list.get(position).img_url != null && list.get(position).img_url.size() > 0)
            LoadImageUtil.displayImage(list.get(position).img_url.get(0).getImage_big(), iv, context,
                    R.drawable.bkg_image_loading);
        return view;
    }

}
