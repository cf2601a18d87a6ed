/*
 * Shows the user's collected medicines as a list of names and opens DrugDetailsActivity for the
 * tapped entry. The list object comes from GlobalValueManager when the view is built. It is
 * refilled in place each time the fragment resumes, once an OperateMedicine4Task of type
 * TYPE_COLLECTIONS_LIST reports back through onSuccess. initViews runs in onCreateView, before
 * onResume starts any fetch, so mList and the adapter already exist when onSuccess writes into
 * them.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.DrugDetailsActivity;
import com.belvetia.butler.bloodpressure.bean.Medicine4;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.OperateMedicine4Task;
import com.belvetia.butler.bloodpressure.task.SessionTask;

import java.util.List;

public class DrugCollectionFragment extends BaseFragment implements SessionTask.Callback {

	private ListView lv_drug_collections;
	private CollectionLvAdapter adapter;
	
	/**
	 * List taken from GlobalValueManager; the fragment never reassigns it, only clears and refills
	 * it, so the adapter keeps reading the same object.
	 */
	private List<Medicine4> mList;
	
	private OperateMedicine4Task mOperateMedicine4Task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.drug_collection_fragment, container, false);
		initViews(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches again on every resume, so changes made on other screens appear when the user
		// comes back here.
		getCollections();
	}

	private void initViews(View view) {
		mList = GlobalValueManager.getInstance(getActivity()).getDrugCollectionList();
		lv_drug_collections = (ListView) view.findViewById(R.id.lv_drug_collections);
		adapter = new CollectionLvAdapter();
		lv_drug_collections.setAdapter(adapter);
		lv_drug_collections.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), DrugDetailsActivity.class);
				// getItemAtPosition goes through the adapter's getItem, so this is the Medicine4
				// at the same index in mList.
				Medicine4 m  = (Medicine4) parent.getItemAtPosition(position);
				intent.putExtra("medicine", m);
				startActivity(intent);
			}
			
		});
	}

	private void getCollections() {
		mOperateMedicine4Task = new OperateMedicine4Task(getActivity());
		mOperateMedicine4Task.setType(OperateMedicine4Task.OperateMedicineType.TYPE_COLLECTIONS_LIST);
		mOperateMedicine4Task.setCallback(this);
		mOperateMedicine4Task.setShowProgressDialog(true);
		mOperateMedicine4Task.execute();
	}

	private class CollectionLvAdapter extends BaseAdapter {
		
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
			// Builds a new row on each call and shows only the medicine name.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.bp_drug_lv_item, null);
			Medicine4 ct = mList.get(position);
			TextView tv = (TextView) view.findViewById(R.id.bp_drug_lv_item_content_tv);
			tv.setText(ct.getName());
			return view;
		}
		
	}

	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof OperateMedicine4Task){
			List<Medicine4> list = ((OperateMedicine4Task)task).getDrugList();
			// Clears and refills instead of assigning the new list, so the object the adapter
			// reads stays the same.
			mList.clear();
			mList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		
	}

}
