/*
 * Collects a delivery address and a remark, and hands the remark back to the screen that started
 * it. Each input field sits inside a clickable row, and tapping the row focuses the field and
 * opens the soft keyboard. The first six fields are pre-filled from the first entry of the shared
 * post-info list kept by GlobalValueManager. On submit, checkInfo validates every field. If all
 * pass, a new PostInfo replaces the list contents, setPostInfoList is called, and the remark goes
 * back as the "remark" extra with RESULT_OK before the activity finishes.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.List;

public class PostInfoActivity extends BaseActivity implements
        View.OnClickListener {
	
	private EditText et_recipient;
	private RelativeLayout rl_recipient;
	private EditText et_connect_phone;
	private RelativeLayout rl_connect_phone;
	private EditText et_post_id;
	private RelativeLayout rl_post_id;
	private EditText et_province;
	private RelativeLayout rl_province;
	private EditText et_city;
	private RelativeLayout rl_city;
	private EditText et_address;
	private RelativeLayout rl_address;
	private EditText et_remark;
	private RelativeLayout rl_remark;
	private Button bt_submit;
	
	/**
	 * Reset at the start of each checkInfo call and set by any failing check, so it only reflects
	 * the latest validation.
	 */
	private boolean isWrong = false;
	
	private PostInfo postInfo;
	private InputMethodManager manager;
	
	/**
	 * The submit handler clears and refills this same object rather than passing a new list, since
	 * setPostInfoList takes only a context.
	 */
	private List<PostInfo> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_info_layout);
		DisplayUtil.initSystemBar(this);
		initViews();
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
	}
	
	private void initViews() {
		et_recipient = (EditText) findViewById(R.id.et_recipient);
		rl_recipient = (RelativeLayout) findViewById(R.id.rl_recipient);
		rl_recipient.setOnClickListener(this);
		et_connect_phone = (EditText) findViewById(R.id.et_connect_phone);
		rl_connect_phone = (RelativeLayout) findViewById(R.id.rl_connect_phone);
		rl_connect_phone.setOnClickListener(this);
		et_post_id = (EditText) findViewById(R.id.et_postid);
		rl_post_id = (RelativeLayout) findViewById(R.id.rl_postid);
		rl_post_id.setOnClickListener(this);
		et_province = (EditText) findViewById(R.id.et_province);
		rl_province = (RelativeLayout) findViewById(R.id.rl_province);
		rl_province.setOnClickListener(this);
		et_city =  (EditText) findViewById(R.id.et_city);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_city.setOnClickListener(this);
		et_address = (EditText) findViewById(R.id.et_address);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		rl_address.setOnClickListener(this);
		et_remark = (EditText) findViewById(R.id.et_remark);
		rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
		rl_remark.setOnClickListener(this);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		// This listener reads list only when clicked, which happens after initViews has assigned
		// it below.
		bt_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(checkInfo()) {
					postInfo = new PostInfo();
					postInfo.setRecipient(et_recipient.getText().toString().trim());
					postInfo.setConnect_phone(et_connect_phone.getText().toString().trim());
					postInfo.setPost_id(et_post_id.getText().toString().trim());
					postInfo.setProvince(et_province.getText().toString().trim());
					postInfo.setCity(et_city.getText().toString().trim());
					postInfo.setAddress(et_address.getText().toString().trim());
					// Clearing first keeps at most one entry, which is the entry read back with
					// get(0) when the screen opens again.
					list.clear();
					list.add(postInfo);
					 GlobalValueManager.getInstance(getApplicationContext()).setPostInfoList(getApplicationContext());
					 Intent intent = new Intent();  
		                // The remark is not stored in PostInfo; it leaves this screen only through
		                // the result intent.
		                setResult(RESULT_OK, intent.putExtra("remark",et_remark.getText().toString().trim()));  
		                finish();
				}
				
			}
			
			
		});
		list = GlobalValueManager.getInstance(this).getPostInfoList();
		
		// With an empty list all fields stay blank; the remark is never pre-filled.
		if(!list.isEmpty()) {
			postInfo = list.get(0);
			et_recipient.setText(postInfo.getRecipient());
			et_connect_phone.setText(postInfo.getConnect_phone());
			et_post_id.setText(postInfo.getPost_id());
			et_province.setText(postInfo.getProvince());
			et_city.setText(postInfo.getCity());
			et_address.setText(postInfo.getAddress());
		}
	}
	
	/**
	 * Public with a View parameter so it can act as a click handler; it closes without setting a
	 * result, so the caller gets the default cancelled result.
	 */
	public void finish(View view) {
		 finish();
	}
	
	/**
	 * Runs every check without stopping at the first failure, so all bad fields are flagged at
	 * once. Each failing field is cleared so its red hint shows. Returns true only when no check
	 * failed. For example, a phone of "12345" (5 characters) fails the exact-11 rule, and a postal
	 * code must be exactly 6 characters after trimming.
	 */
	private boolean checkInfo() {
		isWrong = false;
		if(et_recipient.getText().toString().trim().length() <= 0) {
			et_recipient.setText("");
			et_recipient.setHintTextColor(Color.RED);
			et_recipient.setHint("收件人不能为空");
			isWrong = true;
		}
		
		if(et_connect_phone.getText().toString().trim().length() != 11) {
			et_connect_phone.setText("");
			et_connect_phone.setHintTextColor(Color.RED);
			et_connect_phone.setHint("请填入正确手机号码");
			isWrong = true;
		}
		
		if(et_post_id.getText().toString().trim().length() != 6) {
			et_post_id.setText("");
			et_post_id.setHintTextColor(Color.RED);
			et_post_id.setHint("请填入正确邮政编码");
			isWrong = true;
		}
		
		if(et_province.getText().toString().trim().length() <= 0) {
			et_province.setText("");
			et_province.setHintTextColor(Color.RED);
			et_province.setHint("请填入省");
			isWrong = true;
		}
		
		if(et_city.getText().toString().trim().length() <= 0) {
			et_city.setText("");
			et_city.setHintTextColor(Color.RED);
			et_city.setHint("请填入市");
			isWrong = true;
		}
		
		if(et_address.getText().toString().trim().length() <= 0) {
			et_address.setText("");
			et_address.setHintTextColor(Color.RED);
			et_address.setHint("请填入详细地址");
			isWrong = true;
		}
		
		// Separate from the empty check above: 150 or more trimmed characters fails and 149
		// passes, and one value cannot fail both checks.
		if(et_address.getText().toString().trim().length() >= 150) {
			et_address.setText("");
			et_address.setHintTextColor(Color.RED);
			et_address.setHint("地址长度超过150个字符");
			isWrong = true;
		}
		
		if(et_remark.getText().toString().trim().length() >= 150) {
			et_remark.setText("");
			et_remark.setHintTextColor(Color.RED);
			et_remark.setHint("备注长度超过150个字符");
			isWrong = true;
		}
		return isWrong ? false : true;
	}

	/**
	 * Matches the clicked row to its field by reference, so only the rows registered in initViews
	 * have any effect.
	 */
	@Override
	public void onClick(View arg0) {
		if(arg0 == rl_recipient) {
			et_recipient.requestFocus();			  
	        manager.showSoftInput(et_recipient,0);
		}else if(arg0 == rl_connect_phone) {
			et_connect_phone.requestFocus();			  
	        manager.showSoftInput(et_connect_phone,0);
		}else if(arg0 == rl_post_id) {
			et_post_id.requestFocus();			  
	        manager.showSoftInput(et_post_id,0);
		}else if(arg0 == rl_province) {
			et_province.requestFocus();			  
	        manager.showSoftInput(et_province,0);
		}else if(arg0 == rl_city) {
			et_city.requestFocus();			  
	        manager.showSoftInput(et_city,0);
		}else if(arg0 == rl_address) {
			et_address.requestFocus();			  
	        manager.showSoftInput(et_address,0);
		} else if(arg0 == rl_remark) {
			et_remark.requestFocus();			  
	        manager.showSoftInput(et_remark,0);
		}
		
	}
	

}
