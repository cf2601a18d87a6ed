/*
 * Lists medicines in a pull-to-refresh expandable list, grouped by each medicine's getCate2()
 * value, and opens DrugDetailActivity for a tapped medicine. onCreate starts a GetDrugListTask
 * before the base setup. initViews shows the list held by GlobalValueManager straight away, and
 * onSuccess later replaces it with the fetched medicines. The group and child lists are shared by
 * reference with ExpandableAdapter, so spilt refills them in place and notifyDataSetChanged
 * redraws. A pull gesture calls onRefresh, which goes through the same fetch path as onCreate.
 */
package com.belvetia.BloodPressure.ui.activity.drugbox;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.GetDrugListTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.Medicine;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DrugChangeActivity extends BaseActivity implements
        SessionTask.Callback, PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    /**
     * Kept so getMedicine can tell whether a fetch is still running, and so onSuccess can read the
     * fetched medicines from it.
     */
    private GetDrugListTask mGetDrugsListTask = null;

    /**
     * Working list of all medicines; it starts as the list GlobalValueManager returns and is
     * regrouped into group and child after each load.
     */
    private List<Medicine> mList;
    /**
     * Page number handed to the task; getMedicine always sets it to 1, so every successful load
     * clears mList before adding the new items.
     */
    private int mPage;

    private ImageButton ibMenu;

    private PullToRefreshExpandableListView elv;
    /**
     * Category names, one per group; index i here matches child.get(i).
     */
    private List<String> group = null;
    /**
     * Medicines for each group, kept parallel to group.
     */
    private List<List<Medicine>> child = null;

    private ExpandableAdapter viewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPage = 1;
        // The fetch starts before super.onCreate, and its result arrives later through onSuccess,
        // which uses elv and viewAdapter.
        getMedicine();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_drug_change;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mList = GlobalValueManager.getInstance(DrugChangeActivity.this)
                .getDrugList();

        ibMenu = (ImageButton) findViewById(R.id.ib_menu);
        ibMenu.setOnClickListener(this);

        elv = (PullToRefreshExpandableListView) findViewById(R.id.gj_expandableListView);
        // 创建Adapter并填充数据
        group = new ArrayList<String>();
        child = new ArrayList<List<Medicine>>();
        // Regrouping happens only when the list has entries; otherwise the adapter starts with
        // zero groups.
        if (mList != null && mList.size() > 0) {
            spilt(mList);
        }
        // The adapter keeps these same list objects, so later spilt calls show up after
        // notifyDataSetChanged without a new adapter.
        viewAdapter = new ExpandableAdapter(this, (List<String>) group,
                (List<List<Medicine>>) child);
        elv.getRefreshableView().setAdapter(viewAdapter);
        // Uses the same key that onSuccess writes, so the label shows the time of the last
        // successful load.
        elv.setLastUpdatedLabel(GlobalValueManager.getInstance(DrugChangeActivity.this)
                .getLastUpdate(this, "key_drugs_last_update"));
        elv.getRefreshableView().setDivider(null);
        elv.getRefreshableView().setSelector(android.R.color.transparent);
        elv.setOnRefreshListener(this);
        // 设置组件的点击事件
        elv.getRefreshableView().setOnChildClickListener(
                new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition,
                                                long id) {

                        Intent intent = new Intent(DrugChangeActivity.this,
                                DrugDetailActivity.class);
                        // groupPosition and childPosition index the shared child list directly, so
                        // this is the medicine the adapter drew on that row; it is passed as a
                        // Serializable under "drug", the key DrugDetailActivity reads.
                        intent.putExtra("drug",
                                (Serializable) child.get(groupPosition).get(childPosition));
                        startActivity(intent);
                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });
    }

    /**
     * 获取页面内容
     */
    private void getMedicine() {
        // A task that is still running is left alone, so repeated pulls do not start parallel
        // fetches. A finished AsyncTask cannot execute again, so a new instance is built each
        // time.
        if (mGetDrugsListTask == null
                || mGetDrugsListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mPage = 1;
            mGetDrugsListTask = new GetDrugListTask(DrugChangeActivity.this);
            mGetDrugsListTask.setCallback(DrugChangeActivity.this);
            mGetDrugsListTask.setPage(mPage);
            // No progress dialog is shown; the pull-to-refresh header is the only visible
            // progress.
            mGetDrugsListTask.setShowProgressDialog(false);
            mGetDrugsListTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ibMenu) {
            finish();
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof GetDrugListTask) {
            // The label is formatted month first with a 24-hour clock, using the device locale;
            // the same string is saved for the next launch.
            SimpleDateFormat  sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
            String lastUpdateDate = sdf.format(new Date());
            elv.setLastUpdatedLabel("上次更新时间：" + lastUpdateDate);
            GlobalValueManager.getInstance(this).setLastUpdate(this, "key_drugs_last_update", lastUpdateDate);

            // Ends the refresh animation before the list is merged.
            elv.onRefreshComplete();
            List<Medicine> list = mGetDrugsListTask.getDrugList();

            if (mPage == 1) {
                mList.clear();
            }
            for (Medicine m : list) {
                mList.add(m);
            }

            // If the merged list is empty, spilt is skipped, so group and child keep their
            // previous contents.
            if (mList.size() > 0) {
                spilt(mList);
            }
            viewAdapter.notifyDataSetChanged();
            // Runs after the merge and regrouping.
            GlobalValueManager.getInstance(DrugChangeActivity.this)
                    .setDrugList(DrugChangeActivity.this);

        }
    }

    @Override
    public void onFail(SessionTask task, Exception ex) {
        // A failed fetch only stops the refresh indicator; the shown list and the saved timestamp
        // stay as they were.
        if (task instanceof GetDrugListTask) {
            elv.onRefreshComplete();

        }
    }

    /**
     * Serves groups and rows straight from the lists passed in, with no copy, so changes to group
     * and child are seen on the next redraw.
     */
    class ExpandableAdapter extends BaseExpandableListAdapter {

        List<String> groups;

        List<List<Medicine>> childs;

        private Context context;

        public ExpandableAdapter(Context context, List<String> groups,
                                 List<List<Medicine>> childs) {
            this.groups = groups;
            this.childs = childs;
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childs.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within their own group only, so they repeat across groups;
            // hasStableIds returns false accordingly.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Each child row is inflated from adapter_child and shows the medicine's common name
            // with a grey arrow.
            String text = childs.get(groupPosition).get(childPosition)
                    .getName_common();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout linearLayout = (RelativeLayout) inflater.inflate(
                    R.layout.adapter_child, null);
            TextView tv = (TextView) linearLayout
                    .findViewById(R.id.tv_medicine_name);
            tv.setText(text);
            ImageView iv = (ImageView) linearLayout
                    .findViewById(R.id.iv_medicine_next);
            iv.setImageResource(R.drawable.ic_next_grey);
            return linearLayout;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childs.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Each group header is inflated from adapter_group and shows the category name.
            String text = groups.get(groupPosition);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(
                    R.layout.adapter_group, null);
            TextView textView = (TextView) linearLayout
                    .findViewById(R.id.tv_group_title);
            textView.setText(text);
            return linearLayout;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Groups medicines by getCate2(): for example A("x"), B("y"), C("x") gives x→[A, C] and y→[B],
     * with input order kept inside each group. HashMap accepts a null key, so medicines with a
     * null category form one group. Group order follows HashMap iteration, not input order.
     */
    private void spilt(List<Medicine> list) {
        Map<String, List<Medicine>> resultMap = new HashMap<String, List<Medicine>>();

        for (int i = 0; i < list.size(); i++) {
            Medicine med = list.get(i);
            String cate = med.getCate2();
            List<Medicine> listmed = resultMap.get(cate);
            if (listmed == null) {
                listmed = new ArrayList<Medicine>();
                listmed.add(med);
                resultMap.put(cate, listmed);
            } else {
                listmed.add(med);
            }

        }

        // group and child are cleared and refilled together, so index i in both always refers to
        // the same category.
        group.clear();
        child.clear();
        for (String medName : resultMap.keySet()) {
            group.add(medName);
            child.add(resultMap.get(medName));
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // A pull reloads page 1 through getMedicine, which skips the call if a fetch is already
        // running.
        getMedicine();
    }

}
