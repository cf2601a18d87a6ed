/*
 * Lets the user search medicines by keyword and open one for details. Tapping the search button
 * sends the typed text as "keyword" to a GetMedicineSubListTask calling "searchMedicine";
 * onSuccess fills the ListView with the returned Medicine4 list, and tapping a row passes that
 * Medicine4 to DrugDetailsActivity as the "medicine" extra. Failures end up in onFail as a toast
 * or the login dialog.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.DrugSubLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Medicine4;
import com.belvetia.butler.bloodpressure.task.GetMedicineSubListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class DrugSearchActivity extends BaseActivity implements SessionTask.Callback, View.OnClickListener {

	private ImageButton backIb;
 
	private Button searchBtn;
	private ListView searchLv;
	private EditText searchEt;
	private DrugSubLvAdapter adapter = null;
	private List<Medicine4> allList = new ArrayList<Medicine4>();
	private GetMedicineSubListTask getMedicineSubListTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_search);
		
		backIb = (ImageButton) findViewById(R.id.drug_back_ib);
		backIb.setOnClickListener(this);
	
		searchBtn = (Button) findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		searchLv = (ListView) findViewById(R.id.search_drug_lv);
		searchEt = (EditText) findViewById(R.id.search_et);
		searchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row item is the Medicine4 supplied by the DrugSubLvAdapter set in onSuccess,
				// so the cast matches that adapter's data.
				Medicine4 m = (Medicine4) parent.getItemAtPosition(position);
				Intent intent = new Intent(DrugSearchActivity.this, DrugDetailsActivity.class);
				intent.putExtra("medicine", m);
				startActivity(intent);
			}
		});

	}
	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof GetMedicineSubListTask){
			// Reads the field rather than the task argument; each search overwrites the field, so
			// this is the latest search.
			CommonStruct cs=getMedicineSubListTask.getResultStatus();
			if(cs.getCode().equals("0000")){
				List<Medicine4> list = getMedicineSubListTask.getM4Infos();
				// A fresh adapter replaces the list on every successful search; a code other than
				// "0000" leaves the earlier results on screen without any message.
				searchLv.setAdapter(new DrugSubLvAdapter(this, list));
			}
		}
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException are checked first for any task; only other exceptions get the
		// session and login handling.
		if(e instanceof TException){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(e instanceof AException){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if(task instanceof GetMedicineSubListTask){
			if(e instanceof SessionExpiredException){
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			}else if(e instanceof UserNotLoginException){
				userLoginDialog();
			}else{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drug_back_ib:
			finish();
			break;
		case R.id.search:
			String keyStr = searchEt.getText().toString();
			// Only an empty string is refused with a toast; the text is not trimmed, so a keyword
			// of spaces is still sent.
			if(keyStr.length()>0){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("keyword", keyStr);
			// A new task is built per search, with the progress dialog shown while it runs.
			getMedicineSubListTask = new GetMedicineSubListTask(this, "searchMedicine", map);
			getMedicineSubListTask.setCallback(this);
			getMedicineSubListTask.setShowProgressDialog(true);
			getMedicineSubListTask.execute();
			}else{
				Toast.makeText(this, "关键字不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
