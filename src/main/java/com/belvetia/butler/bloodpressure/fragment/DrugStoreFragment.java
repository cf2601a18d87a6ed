/*
 * Shows a tabbed catalogue of medicine sub-categories and a form for reporting a medicine that is
 * not listed. The list starts from GlobalValueManager's cached list. Each radio tab then starts an
 * OperateMedicine4Task for a category name, and onSuccess refills the shared allList in place and
 * refreshes the adapter. Tapping an item opens DrugSubListActivity with the tapped Medic, and the
 * search bar opens DrugSearchActivity. The eighth tab swaps the list for the feedback form, whose
 * button sends an AddUseMedicineRecordTask; both tasks report back through the
 * SessionTask.Callback methods here.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.DrugSearchActivity;
import com.belvetia.butler.bloodpressure.activity.DrugSubListActivity;
import com.belvetia.butler.bloodpressure.adapter.DrugStoreLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Medic;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.AddUseMedicineRecordTask;
import com.belvetia.butler.bloodpressure.task.OperateMedicine4Task;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class DrugStoreFragment extends BaseFragment implements SessionTask.Callback {

	private Context mContext;
	/**
	 * True while the ACEI category is the latest request. onSuccess reads it when a result arrives
	 * to decide whether to call setMedicList, so only ACEI results lead to that call.
	 */
	private boolean isFirst = false;
	private EditText drug_feedback_et;
	private LinearLayout drug_feedback_layout;
	private LinearLayout drug_search_layout;
	private ListView drugStoreLv;
	/**
	 * Backing list for the adapter. It is cleared and refilled in place rather than replaced, so
	 * an adapter built on it sees the new items after notifyDataSetChanged.
	 */
	private List<Medic> allList;
	private DrugStoreLvAdapter adapter;
	private RadioGroup rg;
	private Button feedback_btn;
	private OperateMedicine4Task operateMedicine4Task;
	private AddUseMedicineRecordTask addUseMedicineRecordTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_drug_store, container,
				false);
		mContext = getActivity();
		initViews(view);
		
		return view;
	}

	private void initViews(View view) {
		drug_feedback_et = (EditText) view.findViewById(R.id.drug_feedback_et);
		drug_feedback_layout = (LinearLayout) view.findViewById(R.id.drug_feedback_layout);
		drug_search_layout = (LinearLayout) view.findViewById(R.id.drug_search_layout);
		drug_search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, DrugSearchActivity.class));
			}
		});
		drugStoreLv = (ListView) view.findViewById(R.id.sub_drug_store_lv);
		
		allList = GlobalValueManager.getInstance(mContext).getMedicList();
		// With cached items the list shows at once; otherwise the adapter is created in onSuccess
		// when the first result arrives.
		if (!allList.isEmpty()) {
			adapter = new DrugStoreLvAdapter(mContext, allList);
			drugStoreLv.setAdapter(adapter);
		}
		
		// 第一次默认显示
		getMedicineInfo("ACEI", false);
		// Marks the initial ACEI request so its result leads to setMedicList in onSuccess. This
		// initial load passes false and shows no progress dialog, while tab switches pass true.
		isFirst = true;
		
		rg = (RadioGroup) view.findViewById(R.id.drug_store_rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tabs one to seven each hide the feedback form, show the list and request their
				// category. Only the first tab sets isFirst, so switching to CCB, for example,
				// leaves it false and that result never reaches setMedicList.
				switch (checkedId) {
				case R.id.drug_rb_one:
					drug_feedback_layout.setVisibility(View.GONE);
					drugStoreLv.setVisibility(View.VISIBLE);
					getMedicineInfo("ACEI", true);
					isFirst = true;
					break;
				case R.id.drug_rb_two:
					drug_feedback_layout.setVisibility(View.GONE);
					drugStoreLv.setVisibility(View.VISIBLE);
					getMedicineInfo("CCB", true);
					isFirst = false;
					break;
				case R.id.drug_rb_three:
					drug_feedback_layout.setVisibility(View.GONE);
					drugStoreLv.setVisibility(View.VISIBLE);
					getMedicineInfo("ARB", true);
					isFirst = false;
					break;
				case R.id.drug_rb_four:
					drug_feedback_layout.setVisibility(View.GONE);
					drugStoreLv.setVisibility(View.VISIBLE);
					getMedicineInfo("受体阻滞剂", true);
					isFirst = false;
					break;
				case R.id.drug_rb_five:
					drug_feedback_layout.setVisibility(View.GONE);
					drugStoreLv.setVisibility(View.VISIBLE);
					getMedicineInfo("利尿剂", true);
					isFirst = false;
					break;
				case R.id.drug_rb_six:
					drug_feedback_layout.setVisibility(View.GONE);
					drugStoreLv.setVisibility(View.VISIBLE);
					getMedicineInfo("复方制剂", true);
					isFirst = false;
					break;
				case R.id.drug_rb_seven:
					drug_feedback_layout.setVisibility(View.GONE);
					drugStoreLv.setVisibility(View.VISIBLE);
					getMedicineInfo("其他", true);
					isFirst = false;
					break;
				// The eighth tab sends no request; it only swaps the list for the feedback form.
				case R.id.drug_rb_eight:
					drug_feedback_layout.setVisibility(View.VISIBLE);
					drugStoreLv.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
		
		drugStoreLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Medic m = (Medic) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, DrugSubListActivity.class);
				intent.putExtra("medic", m);
				startActivity(intent);
			}
		});
		
		feedback_btn = (Button) view.findViewById(R.id.feedback_btn);
		feedback_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any text of length above zero is accepted, including spaces only. It goes under
				// the medicine_name key of a medicineFeedback request, shown with a progress
				// dialog.
				if (drug_feedback_et.getText().toString().length() > 0) {
					HashMap<String, String> map = new HashMap<>();
					map.put("medicine_name", drug_feedback_et.getText().toString());
					addUseMedicineRecordTask = new AddUseMedicineRecordTask(mContext, "medicineFeedback", map);
					addUseMedicineRecordTask.setCallback(DrugStoreFragment.this);
					addUseMedicineRecordTask.setShowProgressDialog(true);
					addUseMedicineRecordTask.execute();
				} else {
					Toast.makeText(mContext, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * Each call replaces operateMedicine4Task, so onSuccess accepts only the newest request. The
	 * flag controls only whether a progress dialog is shown.
	 */
	private void getMedicineInfo(String tag, boolean flag) {
		HashMap<String, String> map = new HashMap<>();
		map.put("cate_name", tag);
		operateMedicine4Task = new OperateMedicine4Task(mContext, "getMedicineSubCate", map);
		operateMedicine4Task.setCallback(DrugStoreFragment.this);
		operateMedicine4Task.setShowProgressDialog(flag);
		operateMedicine4Task.execute();
	}


	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof OperateMedicine4Task) {
			// Drops stale replies. If the user taps ACEI and then CCB before the ACEI reply
			// arrives, the ACEI task no longer matches the field and its list is ignored.
			if (task != operateMedicine4Task) {
				return;
			}
			// Only result code 0000 updates the list. Any other code, or a null list, leaves the
			// current items on screen without a message.
			if (operateMedicine4Task.getResultStatus().getCode().equals("0000")) {
				List<Medic> list = operateMedicine4Task.getMedicList();
				if(list != null){
					allList.clear();
					allList.addAll(list);
					if (adapter == null) {
						adapter = new DrugStoreLvAdapter(mContext, allList);
						drugStoreLv.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					if (isFirst) {
						// setMedicList receives only the context, not the list; allList has
						// already been refilled in place above.
						GlobalValueManager.getInstance(mContext).setMedicList(mContext);
					}
				}
			}
			
		} else if (task instanceof AddUseMedicineRecordTask) {
			// Reads the result from the field rather than from the task argument. On code 0000 it
			// thanks the user and empties the input.
			CommonStruct cs = addUseMedicineRecordTask.getRequestStatusResult();
			if (cs.getCode().equals("0000")) {
				Toast.makeText(mContext, "感谢您的反馈，我们会尽快收录", Toast.LENGTH_SHORT).show();
				drug_feedback_et.setText("");
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException are shown as toasts first, for either task type. Only other
		// exceptions reach the per-task branches, where an expired session shows session_expired
		// and a missing login opens the login dialog.
		if (e instanceof TException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof OperateMedicine4Task) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof AddUseMedicineRecordTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(mContext, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
}
