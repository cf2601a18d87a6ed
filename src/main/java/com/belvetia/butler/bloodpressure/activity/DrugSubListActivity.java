/*
 * Lists the medicines of one sub-category and opens the details screen for a tapped one. onCreate
 * reads the Medic extra, shows its sub-category name as the title and wires row taps. onResume
 * then sends a getMedicineInfo request keyed by that sub-category's id through
 * GetMedicineSubListTask. onSuccess fills the list only when the result code is "0000".
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.DrugSubLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Medic;
import com.belvetia.butler.bloodpressure.bean.Medicine4;
import com.belvetia.butler.bloodpressure.task.GetMedicineSubListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.HashMap;
import java.util.List;

public class DrugSubListActivity extends BaseActivity implements SessionTask.Callback{
    private TextView titleTv;
    private ListView lv;
    private GetMedicineSubListTask getMedicineSubListTask;
    private Medic m;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_sub_list);
        DisplayUtil.initSystemBar(this);
        // The "medic" extra must be present: its sub-category name is used right away and its id
        // is used again on every resume.
        m = (Medic) getIntent().getSerializableExtra("medic");
        titleTv = (TextView) findViewById(R.id.drug_sub_name_tv);
        titleTv.setText(m.getSub_cate_name());
        lv = (ListView) findViewById(R.id.drug_sub_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // This local Medicine4 shadows the Medic field; the row object goes to
                // DrugDetailsActivity under the "medicine" extra.
                Medicine4 m = (Medicine4) parent.getItemAtPosition(position);
                Intent intent = new Intent(DrugSubListActivity.this, DrugDetailsActivity.class);
                intent.putExtra("medicine", m);
                startActivity(intent);
            }
            
        });
        
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Running the request here rather than in onCreate refetches the list each time the screen
        // returns to the front, for example after coming back from the details screen.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sub_cate_id", m.getSub_cate_id());
        getMedicineSubListTask = new GetMedicineSubListTask(this, "getMedicineInfo", map);
        getMedicineSubListTask.setCallback(this);
        getMedicineSubListTask.setShowProgressDialog(true);
        getMedicineSubListTask.execute();
    }
    /**
     * The View parameter gives this the signature of a layout onClick handler.
     */
    public void finish(View view){
        finish();
    }
    @Override
    public void onSuccess(SessionTask task) {
        // Each resume makes a new task, so the identity check drops results from an earlier task
        // that finishes late.
        if(task instanceof GetMedicineSubListTask && task == getMedicineSubListTask){
            CommonStruct cs = getMedicineSubListTask.getResultStatus();
            if(cs.getCode().equals("0000")){
                List<Medicine4> list = getMedicineSubListTask.getM4Infos();
                // A new adapter replaces the old one on every success, so the list shows only the
                // latest result.
                lv.setAdapter(new DrugSubLvAdapter(this, list));
            }
        }
    }
    @Override
    public void onFail(SessionTask task, Exception e) {
        
    }

}
