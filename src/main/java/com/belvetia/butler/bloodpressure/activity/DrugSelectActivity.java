/*
 * Lets the user pick a medicine by browsing categories and hands its name back to the calling
 * activity through setResult. Each category tab sends a category name to an OperateMedicine4Task
 * ("getMedicineSubCate") and lists the returned Medic sub-categories; on opening, the list cached
 * in GlobalValueManager is shown while ACEI is fetched. Tapping a sub-category sends its id to a
 * GetMedicineSubListTask ("getMedicineSpec"); if specs come back a SelectDrugCategoryDialog lets
 * the user choose one, otherwise the sub-category name itself is returned. The last tab swaps the
 * list for a feedback box whose text goes to an AddUseMedicineRecordTask. All three tasks report
 * into one onSuccess and one onFail, which tell them apart by task type.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.DrugStoreLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Medic;
import com.belvetia.butler.bloodpressure.dialog.SelectDrugCategoryDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.AddUseMedicineRecordTask;
import com.belvetia.butler.bloodpressure.task.GetMedicineSubListTask;
import com.belvetia.butler.bloodpressure.task.OperateMedicine4Task;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class DrugSelectActivity extends BaseActivity implements SessionTask.Callback,
		View.OnClickListener {
	/**
	 * Holds the latest category request; onSuccess reads its result from this field, so a new tab
	 * replaces it.
	 */
	private OperateMedicine4Task operateMedicine4Task;
	private AddUseMedicineRecordTask addUseMedicineRecordTask;
	private ListView drugStoreLv;
	private EditText drug_feedback_et;//反馈输入框
	private ImageButton drug_select_back_ib;
	private LinearLayout drug_feedback_layout;
	private RadioGroup rg;
	/**
	 * Backing data of the adapter: starts as the cached list from GlobalValueManager and is
	 * cleared and refilled with each category result.
	 */
	private List<Medic> allList;
	private GetMedicineSubListTask getMedicineSubListTask;
	/**
	 * True while the ACEI tab is selected; onSuccess uses it to decide whether
	 * GlobalValueManager.setMedicList is called.
	 */
	private boolean isFirst = false;
	private DrugStoreLvAdapter adapter;
	/**
	 * Name of the last tapped sub-category, returned as the result when its spec list comes back
	 * empty.
	 */
	private String drugName;
	private Button feedback_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_select);
		DisplayUtil.initSystemBar(this);
		drugStoreLv = (ListView) findViewById(R.id.sub_drug_store_lv);
		drug_feedback_et = (EditText) findViewById(R.id.drug_feedback_et);
		drug_select_back_ib = (ImageButton) findViewById(R.id.drug_select_back_ib);
		drug_select_back_ib.setOnClickListener(this);
		drug_feedback_layout = (LinearLayout) this
				.findViewById(R.id.drug_feedback_layout);
		allList = GlobalValueManager.getInstance(this).getMedicList();
		// An empty cache leaves adapter null, so the first successful result creates it in
		// onSuccess.
		if (!allList.isEmpty()) {
			adapter = new DrugStoreLvAdapter(this, allList);
			drugStoreLv.setAdapter(adapter);
		}
		// The opening ACEI request runs without a progress dialog (flag false), unlike the
		// requests from tab changes.
		getMedicineInfo("ACEI", false);
		isFirst = true;

		rg = (RadioGroup) this.findViewById(R.id.drug_store_rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				// Tabs one to seven differ only in the category name sent and in isFirst, which
				// only the ACEI tab sets true; tab eight shows the feedback box and sends no
				// request.
				switch (id) {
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
				case R.id.drug_rb_eight:
					drug_feedback_layout.setVisibility(View.VISIBLE);
					drugStoreLv.setVisibility(View.GONE);
					break;
				}
			}
		});

		drugStoreLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Medic m = (Medic) parent.getItemAtPosition(position);
				// Stored before the request because the empty-spec path in onSuccess returns this
				// name.
				drugName = m.getSub_cate_name();
				HashMap<String, String> map = new HashMap<String, String>();
				// The numeric id is concatenated with "" because the request map holds only
				// strings.
				map.put("sub_cate_id", m.getSub_cate_id() + "");
				getMedicineSubListTask = new GetMedicineSubListTask(
						DrugSelectActivity.this, "getMedicineSpec", map);
				getMedicineSubListTask.setCallback(DrugSelectActivity.this);
				getMedicineSubListTask.setShowProgressDialog(true);
				getMedicineSubListTask.execute();
			}
		});
		feedback_btn = (Button) findViewById(R.id.feedback_btn);
		feedback_btn.setOnClickListener(this);
	}

	/**
	 * Sends tag as "cate_name"; flag only decides whether the progress dialog is shown.
	 */
	private void getMedicineInfo(String tag, boolean flag) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cate_name", tag);
		operateMedicine4Task = new OperateMedicine4Task(this,
				"getMedicineSubCate", map);
		operateMedicine4Task.setCallback(this);
		operateMedicine4Task.setShowProgressDialog(flag);
		operateMedicine4Task.execute();
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof OperateMedicine4Task) {
			if (operateMedicine4Task.getResultStatus().getCode()
					.equals("0000")) {
				List<Medic> list = operateMedicine4Task.getMedicList();
				// A null list, like a code other than "0000", leaves the current entries on
				// screen.
				if (list != null) {
					allList.clear();
					allList.addAll(list);
					// The adapter is created once and afterwards only notified after allList has
					// been refilled.
					if (adapter == null) {
						adapter = new DrugStoreLvAdapter(this, allList);
						drugStoreLv.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// Only results requested while isFirst is true, that is from the ACEI tab,
					// lead to a setMedicList call.
					if (isFirst) {
						GlobalValueManager.getInstance(this).setMedicList(this);
					}
				}
			}
		} else if (task instanceof GetMedicineSubListTask) {
			if (getMedicineSubListTask.getResultStatus().getCode()
					.equals("0000")) {
				List<Map<String, String>> maps = getMedicineSubListTask
						.getResultStatus().getCommonList();
				// A non-empty spec list opens the dialog, and the name picked there becomes the
				// result instead of drugName.
				if (maps != null && maps.size() > 0) {
					SelectDrugCategoryDialog dialog = new SelectDrugCategoryDialog(
							this, maps);
					dialog.setOnSelectDrugListener(new SelectDrugCategoryDialog.OnSelectDrugListener() {
						@Override
						public void getDrug(String name) {
							// This intent is only handed back through setResult with RESULT_OK; it
							// does not start InCreateMedicActivity.
							Intent intent = new Intent(
									DrugSelectActivity.this,
									InCreateMedicActivity.class);
							intent.putExtra("name", name);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
					dialog.show();

				} else {
					// A null or empty spec list skips the dialog and returns the sub-category name
					// directly.
					Intent intent = new Intent(this,
							InCreateMedicActivity.class);
					intent.putExtra("name", drugName);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}else if(task instanceof AddUseMedicineRecordTask){
			// On "0000" a thank-you toast is shown and the feedback box cleared; any other code is
			// silently ignored.
			CommonStruct cs = addUseMedicineRecordTask.getRequestStatusResult();
			if(cs.getCode().equals("0000")){
				Toast.makeText(DrugSelectActivity.this, "感谢您的反馈，我们会尽快收录", Toast.LENGTH_SHORT).show();
				drug_feedback_et.setText("");
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException are handled first for all three tasks; the per-task branches
		// below only see other exceptions and treat them the same way.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof OperateMedicine4Task) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT)
						.show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else if (task instanceof GetMedicineSubListTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}else if(task instanceof AddUseMedicineRecordTask){
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drug_select_back_ib:
			finish();
			break;
		case R.id.feedback_btn:
			// Only empty text is refused with a toast; the text is not trimmed, so whitespace
			// alone is still sent.
			if(drug_feedback_et.getText().toString().length()>0){
			HashMap<String, String> map = new HashMap<String, String>();
			// The typed text is sent as "medicine_name" to the "medicineFeedback" call.
			map.put("medicine_name", drug_feedback_et.getText().toString());
			addUseMedicineRecordTask = new AddUseMedicineRecordTask(this, "medicineFeedback", map);
			addUseMedicineRecordTask.setCallback(this);
			addUseMedicineRecordTask.setShowProgressDialog(true);
			addUseMedicineRecordTask.execute();
			}else{
				Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
