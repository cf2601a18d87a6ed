/*
 * Shows message items in a list and reuses rows through a ViewHolder kept in each row's tag. Each
 * item sets the content, a formatted date, the visibility of an unread icon from the status, and a
 * sender label and "more" link chosen by the category code.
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
import com.belvetia.butler.bloodpressure.bean.BulterMessage;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.List;

public class BulterMsgLvAdapter extends BaseAdapter {

    private List<BulterMessage> list;
    private Context context;

    public BulterMsgLvAdapter(Context context, List<BulterMessage> list) {
        this.list = list;
        this.context = context;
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
        ViewHolder viewHolder;
        // Every field of BulterMessage used below must be non-null. The code calls status.equals,
        // cate.equals and parseLong on them directly.
        BulterMessage data = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bulter_msg_lv_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.bulter_lv_item_name_tv);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.bulter_lv_item_content_tv);
            viewHolder.moreTv = (TextView) convertView.findViewById(R.id.bulter_lv_item_more_tv);
            viewHolder.dateTv = (TextView) convertView.findViewById(R.id.bulter_lv_item_date_tv);
            viewHolder.tips_iv = (ImageView) convertView.findViewById(R.id.tips_iv);
            // The holder is stored on the row so that a recycled convertView skips the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.contentTv.setText(data.content);
        // time must be a decimal long string; any other value throws NumberFormatException while
        // the row binds.
        viewHolder.dateTv.setText(AESUtil.getDateToYMDHHmmString(Long.parseLong(data.time)));
        // Only status "1" and "2" set the icon. Any other status leaves whatever visibility the
        // recycled row had from its last item.
        if (data.status.equals("1"))
            viewHolder.tips_iv.setVisibility(View.VISIBLE);
        else if (data.status.equals("2"))
            viewHolder.tips_iv.setVisibility(View.GONE);

        // Categories 1, 2 and 5 are system messages with no "more" link. Categories 3, 6 and 9
        // show the link. An unlisted category shows no name and no link.
        String type = data.cate;
        // Each branch sets both nameTv and moreTv, so a recycled row never keeps a label or link
        // from the item it showed before.
        if (type.equals("1")) {
            viewHolder.nameTv.setText("系统消息");
            viewHolder.moreTv.setVisibility(View.GONE);
        } else if (type.equals("2")) {
            viewHolder.nameTv.setText("系统消息");
            viewHolder.moreTv.setVisibility(View.GONE);
        } else if (type.equals("3")) {
            viewHolder.nameTv.setText("反馈回复");
            viewHolder.moreTv.setVisibility(View.VISIBLE);
        } else if (type.equals("6")) {
            viewHolder.nameTv.setText("添加亲人请求");
            viewHolder.moreTv.setVisibility(View.VISIBLE);
        } else if (type.equals("5")) {
            viewHolder.nameTv.setText("系统消息");
            viewHolder.moreTv.setVisibility(View.GONE);
        } else if (type.equals("9")) {
            viewHolder.nameTv.setText("红包消息");
            viewHolder.moreTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameTv.setText("");
            viewHolder.moreTv.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * A non-static inner class, so each holder also holds a reference to the adapter.
     */
    class ViewHolder {
        TextView nameTv;
        TextView contentTv;
        TextView moreTv;
        TextView dateTv;
        ImageView tips_iv;
    }

}
