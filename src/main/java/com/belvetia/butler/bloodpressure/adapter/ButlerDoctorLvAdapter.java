/*
 * Lists doctors with name, province and hospital, a round avatar, and a "my doctor" badge when
 * relation is "1". Tapping the avatar opens ButlerDoctorInfoActivity with that DoctorInfo as the
 * extra "di". Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.ButlerDoctorInfoActivity;
import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.io.Serializable;
import java.util.List;

public class ButlerDoctorLvAdapter extends BaseAdapter {

    private Context context;

    private List<DoctorInfo> list;

    public ButlerDoctorLvAdapter(Context context, List<DoctorInfo> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.butler_doctor_lv_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_doctor_name);
            viewHolder.hospitalTv = (TextView) convertView.findViewById(R.id.item_hospital_tv);
            viewHolder.headIv = (ImageView) convertView.findViewById(R.id.item_doctor_iv);
            viewHolder.item_doctor_status = (TextView) convertView.findViewById(R.id.item_doctor_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameTv.setText(list.get(position).getName());
        // Province and hospital are joined with two spaces. A null part appears as the text "null"
        // through string concatenation.
        viewHolder.hospitalTv.setText(list.get(position).getProvince() + "  " + list.get(position).getHospital_name());

        // LoadImageUtil shows the portrait as a rounded image, with doctor_default_icon as the
        // fallback drawable; 20 is passed as given.
        LoadImageUtil.displayRoundImage(list.get(position).getHead_portrait(),
                viewHolder.headIv, context,
                R.drawable.doctor_default_icon, 20);

        // relation must be non-null or equals throws. The else branch hides the badge so a
        // recycled row does not keep it.
        if (list.get(position).getRelation().equals("1")) {
            viewHolder.item_doctor_status.setText("我的医生");
            viewHolder.item_doctor_status.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_doctor_status.setVisibility(View.GONE);
        }

        // Binding a row sets a new listener that replaces the one from its earlier item. The
        // captured final position therefore always points to the item bound last.
        viewHolder.headIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        ButlerDoctorInfoActivity.class);
                // The cast needs DoctorInfo to implement Serializable, or it throws
                // ClassCastException. The receiving activity must read the same "di" key.
                intent.putExtra("di", (Serializable) list.get(position));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        private TextView nameTv, hospitalTv, item_doctor_status;
        private ImageView headIv;
    }

}
