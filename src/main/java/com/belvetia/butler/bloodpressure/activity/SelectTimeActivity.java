/*
 * Lets the user pick any set of half-hour times of day and returns them to the calling screen.
 * onCreate builds 48 slots from 00:00 to 23:30 and a map from each slot to its selected flag. The
 * list's adapter reads that same map to highlight rows. A preselection passed in the ORIGINAL_LIST
 * extra is marked in the map. Each tap flips a slot's flag and adds it to or removes it from
 * mSelectList. Confirming sorts that list and returns it both as a comma-joined string under
 * "times" and as a list under ORIGINAL_LIST.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择时间
 */
public class SelectTimeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Used both to read the incoming preselection and to return the final list, so a caller can
     * pass back what it received to reopen with the same choices.
     */
    public static final String ORIGINAL_LIST = "Original_List";
    private ListView lvTimes;
    private ListView lvSelectedTimes;// 已选的时间
    private TimesAdapter adapterTimes;
    private TimesSelectAdapter adapterSelectTimes;
    private List<String> mTimesList;
    /**
     * A LinkedHashMap keeps slot order 00:00 to 23:30; true means selected. TimesAdapter holds the
     * same map, so changes show after notifyDataSetChanged.
     */
    private Map<String, Boolean> mState;
    /**
     * Holds times in tap order until the confirm click sorts them.
     */
    private ArrayList<String> mSelectList;
    //wrapContentNum来标记是否增高还是减低
    private int wrapContentNum = 0;
    private TextView sureIb;
    private String TAG = "SelectTimeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);
        DisplayUtil.initSystemBar(this);

        sureIb = (TextView) findViewById(R.id.commit_tv);
        sureIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mSelectList != null) {
                    // A plain string sort gives time order because hours are zero-padded: "09:30"
                    // sorts before "10:00", whereas an unpadded "9:30" would sort after it.
                    Collections.sort(mSelectList);
                    submit(mSelectList);
                }

            }
        });

        mTimesList = getDayTimes();
        LogUtils.i(TAG, "mTimesList：" + mTimesList);
        mState = new LinkedHashMap<String, Boolean>();
        // 48 is 24 hours times two slots, exactly the size of the list getDayTimes returns.
        for (int i = 0; i < 48; i++) {
            mState.put(mTimesList.get(i), false);
        }

        LogUtils.i(TAG, "mState：" + mState);
        adapterTimes = new TimesAdapter(mContext, mTimesList, mState);
        lvTimes = (ListView) findViewById(R.id.lv_drug_list);
        lvTimes.setAdapter(adapterTimes);
        lvTimes.setOnItemClickListener(this);
        // Scrolls to position 17 (08:30) at the top; index 16 is 08:00.
        lvTimes.setSelection(17);


        ArrayList<String> original_list = getIntent().getStringArrayListExtra(ORIGINAL_LIST);
        if (original_list != null) {
            mSelectList = original_list;
        } else {
            mSelectList = new ArrayList<String>();
        }

        for (String s : mSelectList) {
            // A preselected string that is not one of the 48 slots becomes an extra map key with
            // no row to show it, but it stays in mSelectList and is submitted.
            mState.put(s, true);
        }

        adapterTimes.notifyDataSetChanged();
    }


    /**
     * 生成一天中每隔半小时的时间列表（00:00 ~ 23:30）
     */
    public List<String> getDayTimes() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            // Pads single-digit hours: i = 9 gives "09:00" and "09:30", while i = 13 gives "13:00"
            // and "13:30".
            list.add(i < 10 ? "0" + i + ":00" : i + ":00");
            list.add(i < 10 ? "0" + i + ":30" : i + ":30");
        }
        return list;
    }

    /**
     * 确定按钮、将选中的时间结果传递到摸上一个页面
     *
     * @param list
     */
    public void submit(List<String> list) {
        String Times = "";
        // Joins with commas and no trailing separator, e.g. ["08:00","12:30"] becomes
        // "08:00,12:30".
        for (String t : list) {
            if ("".equals(Times))
                Times = t;
            else
                Times = Times + "," + t;
        }

        // An empty selection produces an empty string, so the screen shows a toast and stays open
        // instead of returning.
        if (Times.length() > 0) {
            Intent it = new Intent();
            Bundle b = new Bundle();
            b.putString("times", Times);
            // The cast needs the list to be an ArrayList; the only caller passes mSelectList,
            // which is one.
            b.putStringArrayList(ORIGINAL_LIST,(ArrayList<String>)list);
            it.putExtras(b);
            setResult(RESULT_OK, it);
            finish();
        } else {
            Toast.makeText(this, "选择时间不能为空", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 返回按钮
     *
     * @param view
     */
    public void finish(View view) {
        // Closes without setting a result, so the caller receives RESULT_CANCELED.
        finish();
    }

    /**
     * 可选的时间
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String t = mTimesList.get(position);
        // Never null here, because onCreate put every slot of mTimesList into mState before any
        // tap.
        Boolean color_state = mState.get(t);
        mState.put(t, !color_state);

        // Adding or removing here keeps mSelectList matching the flags, so the highlighted rows
        // are exactly what is submitted.
        if (mState.get(t)) {
            mSelectList.add(t);
        } else {
            mSelectList.remove(t);
        }

        adapterTimes.notifyDataSetChanged();

    }


    private class TimesSelectAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mList;

        public TimesSelectAdapter(Context context, List<String> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(this.mContext).inflate(R.layout.listitem_time_already_select, null);
            final String t = this.mList.get(position);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            tvName.setText(t);
            ImageButton btnDelete = (ImageButton) view.findViewById(R.id.btn_drug_delete);
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mSelectList.remove(t);
                    adapterSelectTimes.notifyDataSetChanged();
                    if (wrapContentNum > mSelectList.size()) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(20, 0, 20, 0);
                        lvSelectedTimes.setLayoutParams(params);
                    }
                }
            });
            return view;
        }
    }

    /**
     * Renders the 48 slots, taking each row's highlight from the shared selection map.
     */
    private class TimesAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mList;
        private Map<String, Boolean> mState;

        public TimesAdapter(Context context, List<String> list, Map<String, Boolean> state) {
            mContext = context;
            mList = list;
            mState = state;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView, so no recycled row keeps
            // a stale background.
            View view = LayoutInflater.from(this.mContext).inflate(R.layout.listitem_time_select_drug, null);
            String t = this.mList.get(position);
            Boolean state = this.mState.get(t);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            View rl_text_content = view.findViewById(R.id.rl_text_content);
            // Selected slots get the pressed round background on both the text and its container;
            // unselected ones get the normal background.
            tvName.setBackgroundResource(state ? R.drawable.bkg_content_round_pressed : R.drawable.bkg_content_round_normal);
            rl_text_content.setBackgroundResource(!state ? R.drawable.bkg_content_round_normal : R.drawable.bkg_content_round_pressed);
            tvName.setText(t);
            return view;
        }
    }
}
