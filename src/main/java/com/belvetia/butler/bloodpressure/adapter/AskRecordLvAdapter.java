/*
 * Lists consultation records and lets the user end, rate or delete a consultation from its row.
 * getView inflates a new row on every call and chooses the buttons, status label, unread dot and
 * avatar from string fields of the record. A tap opens a confirmation or rating dialog; confirming
 * stores the row's index and ask_id in fields and starts a CommonTwoTask (status change) or a
 * CommonTask (doctor rating) with this adapter as callback. onSuccess uses those fields to update
 * or remove the row, so a second request started before the first reply overwrites clickPosition,
 * ask_id and statusFlag, and the first reply then acts on the second row.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.bean.AskRecordInfo;
import com.belvetia.butler.bloodpressure.dialog.CustomTipsDialog;
import com.belvetia.butler.bloodpressure.dialog.EvaluateDoctorDialog;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class AskRecordLvAdapter extends BaseAdapter implements SessionTask.Callback{
	private Context context;
	private List<AskRecordInfo> list;
	
	/**
	 * Set just before each request starts; updateAskStatusTask reads it to build the request
	 * parameters.
	 */
	private String ask_id;
	private CommonTask commentDoctorTask;
	private CommonTwoTask statusTask;
	/**
	 * Row index of the record acted on; onSuccess applies the server's answer to this row.
	 */
	private int clickPosition=0;
	/**
	 * 1 for close and 2 for delete; onSuccess treats any value other than 1 as a delete.
	 */
	private int statusFlag=0;
	
	public AskRecordLvAdapter(Context context,List<AskRecordInfo> list){
		this.context=context;
		this.list=list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated each time, so every visibility and
		// listener is set from scratch.
		convertView = LayoutInflater.from(context).inflate(R.layout.doctor_ask_record_lv_item,null);
		TextView name_tv=(TextView)convertView.findViewById(R.id.item_name_tv);
		ImageView item_head_iv=(ImageView)convertView.findViewById(R.id.item_head_iv);
		TextView item_date_tv=(TextView)convertView.findViewById(R.id.item_date_tv);
		TextView item_title_tv=(TextView)convertView.findViewById(R.id.item_title_tv);
		ImageView red_tips=(ImageView)convertView.findViewById(R.id.red_tips);
		Button delete_btn=(Button)convertView.findViewById(R.id.delete_btn);
		Button finish_btn=(Button)convertView.findViewById(R.id.finish_btn);
		TextView status_tv=(TextView)convertView.findViewById(R.id.status_tv);
		
		item_title_tv.setText(list.get(position).content);
		item_date_tv.setText(AESUtil.getYMDSTime(list.get(position).time));
		name_tv.setText(list.get(position).name);
		//如果状态为0  表示对话进行中
		if(list.get(position).status.equals("0")){
			status_tv.setVisibility(View.GONE);
			//如果是医生  并且  结束时间不为0  的话   否则也是对话进行中
			if(list.get(position).type.equals("0") && !list.get(position).end_time.equals("0")){
				delete_btn.setVisibility(View.GONE);
				finish_btn.setVisibility(View.VISIBLE);
			}else{
				delete_btn.setVisibility(View.GONE);
				finish_btn.setVisibility(View.GONE);
			}
		}else{
			// For ended records, comment_status "1" also offers delete; any other value shows only
			// the status label.
			if(list.get(position).comment_status.equals("1")){
				status_tv.setVisibility(View.VISIBLE);
				delete_btn.setVisibility(View.VISIBLE);
				finish_btn.setVisibility(View.GONE);
			}else{
				status_tv.setVisibility(View.VISIBLE);
				delete_btn.setVisibility(View.GONE);
				finish_btn.setVisibility(View.GONE);
			}
		}
		
		// Compared as text, so any value other than the exact string "0" shows the unread dot.
		if(list.get(position).message_no.equals("0")){
			red_tips.setVisibility(View.GONE);
		}else{
			red_tips.setVisibility(View.VISIBLE);
		}
		
		// Records of type "0" load head_portrait through LoadImageUtil with the doctor icon as
		// fallback, or set that icon as the background when no URL is present; every other type
		// uses the quick-ask head image.
		if(list.get(position).type.equals("0")){
			if(list.get(position).head_portrait!=null 
					&& list.get(position).head_portrait.length()>0){
				LoadImageUtil.displayRoundImage(list.get(position).head_portrait, item_head_iv, 
						context, R.drawable.doctor_default_icon,20);
			}else{
				item_head_iv.setBackgroundResource(R.drawable.doctor_default_icon);
			}
		}else{
			item_head_iv.setImageResource(R.drawable.fast_ask_head_iv);
		}
			
		finish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded at tap time, before either dialog opens, so the reply is applied to
				// this row.
				clickPosition=position;
				// With comment_status "1" a plain confirmation is enough and sends status 1;
				// otherwise the rating dialog sends commentDoctor instead of a status change.
				if(list.get(position).comment_status.equals("1")){
					final CustomTipsDialog dialog=new CustomTipsDialog(context,
							"您确定要与"+list.get(position).name+"结束咨询吗？","确定","取消");
					dialog.show();
					dialog.setOnChatTipsListener(new CustomTipsDialog.OnChatTipsListener() {
						
						@Override
						public void close() {
							ask_id=list.get(position).ask_id;
							updateAskStatusTask(1);
							dialog.cancel();
						}
					});
				}else{
					//先评价再关闭对话
					final EvaluateDoctorDialog dialog=new EvaluateDoctorDialog(context);
					dialog.show();
					dialog.setOnEvaluateDoctorListener(new EvaluateDoctorDialog.OnEvaluateDoctorListener() {
						
						@Override
						public void evaluate(int flag,int evaluate_flag) {
							// flag and evaluate_flag come from the dialog and are sent as decimal
							// strings.
							HashMap<String,String> hm=new HashMap<String,String>();
							ask_id=list.get(position).ask_id;
							hm.put("ask_id", ask_id);
							hm.put("flag", flag+"");
							hm.put("evaluate_flag", evaluate_flag+"");
							commentDoctorTask=new CommonTask(context, 
									"commentDoctor", hm);
							commentDoctorTask.setCallback(AskRecordLvAdapter.this);
							commentDoctorTask.setShowProgressDialog(true);
							commentDoctorTask.execute();
							dialog.cancel();
						}
					});
				}
				
			}
		});
		
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomTipsDialog dialog=new CustomTipsDialog(context,
						"您确定要删除与"+list.get(position).name+"的咨询记录吗？","确定","取消");
				dialog.show();
				dialog.setOnChatTipsListener(new CustomTipsDialog.OnChatTipsListener() {
					
					@Override
					public void close() {
						// Delete records the row only after the user confirms, then requests
						// status 2.
						clickPosition=position;
						ask_id=list.get(position).ask_id;
						updateAskStatusTask(2);
						dialog.cancel();
					}
				});
				
			}
		});
		
		
		return convertView;
	}
	
	
	/**
	 * 修改咨询状态
	 * @param status 
	 * 		status==1 代表关闭对话    
	 * 		status==2  代表删除对话
	 */
	private void updateAskStatusTask(int status){
		// Saved because onSuccess receives only the task and must know which action this reply
		// belongs to.
		statusFlag=status;
		HashMap<String,String> hm=new HashMap<String,String>();
		hm.put("ask_id", ask_id);
		hm.put("status", status+"");
		// A new task is created per request; the field keeps the latest so onSuccess can read its
		// CommonStruct.
		statusTask=new CommonTwoTask(context, 
				"changeStatusOfAskDoctor", hm);
		statusTask.setCallback(AskRecordLvAdapter.this);
		statusTask.setShowProgressDialog(true);
		statusTask.execute();
	}
	
	
	class ViewHolder{
		
	}

	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof CommonTwoTask){
			// Code "0000" marks success; any other code shows the server's message and leaves the
			// list unchanged.
			if(statusTask.getCommonStruct().getCode().equals("0000")){
				if(statusFlag==1){
					Toast.makeText(context, "结束对话成功", Toast.LENGTH_SHORT).show();
					// Status "1" makes getView draw the row as ended on the next redraw.
					list.get(clickPosition).status="1";
					notifyDataSetChanged();
				}else{
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					// Removing by index shifts later rows down one place, so a stored
					// clickPosition is valid only until the list changes again.
					list.remove(clickPosition);
					notifyDataSetChanged();
				}
			}else{
				Toast.makeText(context, statusTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if(task instanceof CommonTask){
			if(commentDoctorTask.getCommonStruct().getCode().equals("0000")){
				// A successful rating also ends the consultation: with status and comment_status
				// both "1", the redrawn row offers delete.
				list.get(clickPosition).status="1";
				list.get(clickPosition).comment_status="1";
				notifyDataSetChanged();
				Toast.makeText(context, "评价成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, commentDoctorTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception ex) {
		// Transport and application exceptions show their message for either task; otherwise
		// session expiry shows a fixed string and a not-logged-in error opens LoginActivity.
		if (ex instanceof TException) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (ex instanceof AException) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			if (task instanceof CommonTwoTask) {
				if (ex instanceof SessionExpiredException) {
					Toast.makeText(context, R.string.session_expired,
							Toast.LENGTH_SHORT).show();
				} else if (ex instanceof UserNotLoginException) {
					context.startActivity(new Intent(context, LoginActivity.class));
				} else {
					// The status-change task falls back to a generic failure text, while the
					// rating task shows the exception's own message.
					Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
				}
				
			}else if (task instanceof CommonTask) {
				if (ex instanceof SessionExpiredException) {
					Toast.makeText(context, R.string.session_expired,
							Toast.LENGTH_SHORT).show();
				} else if (ex instanceof UserNotLoginException) {
					context.startActivity(new Intent(context, LoginActivity.class));
				} else {
					Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}

}
