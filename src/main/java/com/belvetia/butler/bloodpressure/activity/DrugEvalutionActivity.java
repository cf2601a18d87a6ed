/*
 * Shows a medicine's picture, the pharmacist evaluation and a paged list of user comments, with a
 * link to write a new comment. The Medicine4 comes in the "m" extra. onResume, onRefresh and
 * onLoadMore each send getMedicineComment with the shared page counter, and onSuccess or onFail
 * then adjust the list and the counter. Page 1 results replace drugCommentList while later pages
 * are appended, and DrugCommentAdapter reads that list directly.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Medicine4;
import com.belvetia.butler.bloodpressure.task.DrugCommentTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class DrugEvalutionActivity extends BaseActivity implements SessionTask.Callback,XListView.IXListViewListener,View.OnClickListener {
	
	private LinearLayout                  togo_evalution_linearlayout;
	private ImageButton                   drug_evalution_back_ib;
	private ImageView                     image_view_medecine_picture;
	private Medicine4                     medicine4;
	private TextView                      txt_evalution_of_doctor;
	private XListView                     evalution_listView;
	private DrugCommentTask               getDrugCommentListTask;
	private List<Map<String, String>>     drugCommentList = new ArrayList<Map<String, String>>();
	/**
	 * Page number of the last request: reset to 1 by onResume and onRefresh, incremented by
	 * onLoadMore, and stepped back by onFail.
	 */
	private int                           page = 1;
	/**
	 * Created on the first successful load; later loads only notify it.
	 */
	private DrugCommentAdapter adapter=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_evalution);
		DisplayUtil.initSystemBar(this);
		// The intent must carry the "m" extra, because init and every request read it.
		medicine4=(Medicine4)getIntent().getSerializableExtra("m");		
		init();		
	}
	
	private void init(){
		drug_evalution_back_ib=(ImageButton)findViewById(R.id.drug_evalution_back_ib);
		image_view_medecine_picture=(ImageView)findViewById(R.id.image_view_medecine_picture);
		txt_evalution_of_doctor=(TextView)findViewById(R.id.txt_evalution_of_doctor);
		evalution_listView=(XListView)findViewById(R.id.evalution_listView);
		evalution_listView.setXListViewListener(this);
		evalution_listView.setPullLoadEnable(true);
		evalution_listView.setPullRefreshEnable(true);
		togo_evalution_linearlayout=(LinearLayout)findViewById(R.id.togo_evalution_linearlayout);
		
		drug_evalution_back_ib.setOnClickListener(this);
		
		//获取图片
		if(!TextUtils.isEmpty(medicine4.getImg_url())){
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(this));
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showImageOnLoading(R.drawable.personal_portrait);
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			builder.displayer(new RoundedBitmapDisplayer(0));
			ImageLoader.getInstance().displayImage(medicine4.getImg_url(), image_view_medecine_picture, builder.build());
		}
		
		txt_evalution_of_doctor.setText(medicine4.getPharmacist_evaluation());
		togo_evalution_linearlayout.setOnClickListener(this);

	}
	
	@Override
	protected void onResume() {
		// Reloads page 1 every time the screen returns to the foreground, so a comment written in
		// CommentDrugActivity appears on coming back. This load shows a progress dialog; the pull
		// actions do not.
		super.onResume();
		/* 获取药品评论列表 */
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", 1+"");
		map.put("medicine_id", medicine4.getId()+"");
		getDrugCommentListTask = new DrugCommentTask(DrugEvalutionActivity.this,
				"getMedicineComment", map);
		getDrugCommentListTask.setCallback(this);
		getDrugCommentListTask.setShowProgressDialog(true);
		getDrugCommentListTask.execute();
	}
	
	@Override
	public void onSuccess(SessionTask task) {
		// Both indicators are stopped, whichever action started the request.
		evalution_listView.stopLoadMore();
		evalution_listView.stopRefresh();
		if(task instanceof DrugCommentTask){
			CommonStruct cs=getDrugCommentListTask.getRequestStatusResult();
			// A null result, any other code, or a null list leaves the shown comments as they are.
			if (cs != null && cs.getCode().equals("0000")) {
				List<Map<String, String>> list = cs.getCommonList();
				if (list != null) {
					// Page 1 replaces the list, so a refresh does not duplicate rows. For example,
					// after pages 1 and 2 have loaded, a refresh clears both before adding the new
					// page 1.
					if (page == 1)
						drugCommentList.clear();
					drugCommentList.addAll(list);
					if(adapter==null){
						adapter=new DrugCommentAdapter();
						evalution_listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	@Override
	public void onFail(SessionTask task, Exception e) {
		evalution_listView.stopLoadMore();
		evalution_listView.stopRefresh();
		// Undoes the increment from onLoadMore so the next load asks for the same page again. For
		// example, a failed load of page 3 leaves page at 2, and the next pull requests 3 again.
		// Page 1 is never lowered.
		if (task instanceof DrugCommentTask && page > 1)
			page--;
		if (e instanceof TException) {			
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof DrugCommentTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {	
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	@Override
	public void onRefresh() {
		page=1;		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("medicine_id", medicine4.getId()+"");
		getDrugCommentListTask = new DrugCommentTask(DrugEvalutionActivity.this,
				"getMedicineComment", map);
		getDrugCommentListTask.setCallback(this);
		getDrugCommentListTask.setShowProgressDialog(false);
		getDrugCommentListTask.execute();
	}
	
	@Override
	public void onLoadMore() {
		// Incremented before the request; onFail rolls it back if the request fails.
		page++;		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("medicine_id", medicine4.getId()+"");
		getDrugCommentListTask = new DrugCommentTask(DrugEvalutionActivity.this,
				"getMedicineComment", map);
		getDrugCommentListTask.setCallback(this);
		getDrugCommentListTask.setShowProgressDialog(false);
		getDrugCommentListTask.execute();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drug_evalution_back_ib:
			finish();
			break;
		case R.id.togo_evalution_linearlayout:
			Intent intent=new Intent(DrugEvalutionActivity.this,CommentDrugActivity.class);
			intent.putExtra("m", medicine4);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private class DrugCommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter reads the activity's list directly, so changes show only after
			// notifyDataSetChanged or setAdapter.
			return drugCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return drugCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call. Numbering is position plus one, so the first
			// comment reads "1、" followed by its content.
			View view=LayoutInflater.from(DrugEvalutionActivity.this).inflate(R.layout.drug_comment_lv_item, null);
			TextView commentTv=(TextView)view.findViewById(R.id.drug_comment_tv);
			TextView timeTv=(TextView)view.findViewById(R.id.drug_comment_time_tv);
			commentTv.setText((position+1)+"、"+drugCommentList.get(position).get("content"));
			// The "time" value must parse as an int, or Integer.parseInt throws
			// NumberFormatException. AESUtil.getDateToStrings turns the parsed value into the
			// displayed text.
			timeTv.setText(AESUtil.getDateToStrings(Integer.parseInt(drugCommentList.get(position).get("time"))));
			return view;
		}
		
	}
}
