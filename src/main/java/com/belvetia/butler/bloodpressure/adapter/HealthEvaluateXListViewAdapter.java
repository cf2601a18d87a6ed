/*
 * Shows a list of survey entries, each with its start date, two state images and a title chosen
 * from the survey state. getView stores the current item in the surveyInfo field and then calls
 * the row holder's init, which reads that field, so the field must be set before init runs. Rows
 * are recycled with a ViewHolder kept in each view's tag.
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
import com.belvetia.butler.bloodpressure.bean.SurveyInfoBean;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.List;

public class HealthEvaluateXListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<SurveyInfoBean> surveysList;
    /**
     * Shared between getView and the inner ViewHolder; it holds only the item most recently bound.
     */
    private SurveyInfoBean surveyInfo;

    public HealthEvaluateXListViewAdapter(Context context, List<SurveyInfoBean> surveysList) {
        mContext = context;
        this.surveysList = surveysList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return surveysList.size();
    }

    @Override
    public Object getItem(int position) {
        return surveysList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        surveyInfo = surveysList.get(position);
        View view = null;
        //如果没有缓存，则初始化数据
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row its layout parameters without
            // adding it to the list directly.
            view = mInflater.inflate(R.layout.health_evaluate_listview_item_layout, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);

        }
        //如果有缓存数据，则直接取出来
        else {
            view = convertView;
        }

        //不管有没有缓存都要初始化
        ViewHolder holder = (ViewHolder) view.getTag();
        // init runs on new and recycled rows alike, so every bind refreshes the date, images and
        // title.
        holder.init();

        return view;
    }


    class ViewHolder {
        TextView time;
        ImageView leftImage;
        ImageView rightImage;
        TextView title;
        TextView desc;

        public ViewHolder(View view) {
            time = (TextView) view.findViewById(R.id.time);
            leftImage = (ImageView) view.findViewById(R.id.leftImage);
            rightImage = (ImageView) view.findViewById(R.id.rightImage);
            title = (TextView) view.findViewById(R.id.title);
            desc = (TextView) view.findViewById(R.id.desc);
        }

        public void init() {
            // begin_time is trimmed before AESUtil.getYMDTime turns it into the date text; a null
            // begin_time throws here.
            String ymdTime = AESUtil.getYMDTime(surveyInfo.begin_time.trim());
            time.setText(ymdTime);

            // State "0" shows the survey icons with the title "健康评估", and state "1" the result
            // icons with "健康评估结果". Any other state changes neither the images nor the title.
            if (surveyInfo.state.equals("0")) {
                leftImage.setBackgroundResource(R.drawable.health_survey);
                rightImage.setBackgroundResource(R.drawable.health_survey_in);
                title.setText("健康评估");
            } else if (surveyInfo.state.equals("1")) {
                leftImage.setBackgroundResource(R.drawable.health_survey_result);
                rightImage.setBackgroundResource(R.drawable.health_survey_in_result);
                title.setText("健康评估结果");
            }
        }
    }

}
