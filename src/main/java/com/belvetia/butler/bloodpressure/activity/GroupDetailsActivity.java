/*
 * Shows one group's details from the GroupInfo passed in the intent, and lets the user join,
 * leave, delete, clear or mute it. onCreate fills the static fields and starts
 * IsChatGroupUserTask, whose result switches between the member controls and the join button.
 * onResume reloads the member list each time the screen comes back. All tasks report to the shared
 * onSuccess and onFail, which branch on the task's type, and the flag extra decides whether a
 * successful join goes straight on to the group chat.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.GroupInfo;
import com.belvetia.butler.bloodpressure.bean.GroupMemberInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetChatGroupUserTask;
import com.belvetia.butler.bloodpressure.task.IsChatGroupUserTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class GroupDetailsActivity  extends BaseActivity implements View.OnClickListener,SessionTask.Callback{

	private ImageButton back_ib;
	private LinearLayout member_layout,group_member_layout;
	private RelativeLayout clear_msg_layout;
	private TextView group_name_tv,group_member_count_tv,owner_pet_name_tv,nick_name_tv;
	private TextView desc_tv;
	private ToggleButton no_tips_tb;
	private Button exit_group_btn,add_group_btn;
	private LinearLayout login_layout;
	/**
	 * Parameter map reused for the member-list request; onResume clears it before each use.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private GroupInfo groupInfo;
	/**
	 * Latest member list from GetChatGroupUserTask, handed on to GroupOperateActivity; null until
	 * that task succeeds.
	 */
	private List<GroupMemberInfo> list;
	private GetChatGroupUserTask getChatGroupUserTask;
	private IsChatGroupUserTask isChatGroupUserTask;
	private CommonTwoTask deleteGroupTask;
	private CommonTask addGroupUserTask;
	private UserInfo mUserInfo;
	private ImageView group_iv;

	/**
	 * flag==1,加群聊天; flag==0,查看群详情
	 */
	private int flag=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		login_layout=(LinearLayout)findViewById(R.id.login_layout);
		DisplayUtil.initSystemBar(this);
		// Takes the first stored user-info entry as the current user; its pet name is displayed
		// and its easemob id is sent in the join and leave requests.
		mUserInfo = GlobalValueManager.getInstance(this).getUserInfoList().get(0);
		back_ib=(ImageButton)findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		flag=getIntent().getIntExtra("flag", 0);

		// The groupInfo extra must be present, since every later step reads its fields.
		groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
		group_name_tv=(TextView)findViewById(R.id.group_name_tv);
		group_name_tv.setText(groupInfo.name);
		desc_tv=(TextView)findViewById(R.id.desc_tv);
		desc_tv.setText(groupInfo.description);
		nick_name_tv=(TextView)findViewById(R.id.nick_name_tv);
		nick_name_tv.setText(mUserInfo.pet_name);

		group_iv=(ImageView)findViewById(R.id.group_iv);

		member_layout=(LinearLayout)findViewById(R.id.member_layout);
		LoadImageUtil.displayImage(groupInfo.icon_url, group_iv, this, R.drawable.personal_portrait);
		owner_pet_name_tv=(TextView)findViewById(R.id.owner_pet_name_tv);
		owner_pet_name_tv.setText("群主:"+groupInfo.owner_pet_name);

		group_member_layout=(LinearLayout)findViewById(R.id.group_member_layout);
		group_member_layout.setOnClickListener(this);
		group_member_count_tv=(TextView)findViewById(R.id.group_member_count_tv);
		// Shown as the current count over the maximum, e.g. 8/50.
		group_member_count_tv.setText(groupInfo.affiliations_count+"/"+groupInfo.maxusers);

		exit_group_btn=(Button)findViewById(R.id.exit_group_btn);
		add_group_btn=(Button)findViewById(R.id.add_group_btn);
		exit_group_btn.setOnClickListener(this);
		add_group_btn.setOnClickListener(this);

		clear_msg_layout=(RelativeLayout)findViewById(R.id.clear_msg_layout);
		clear_msg_layout.setOnClickListener(this);
		no_tips_tb=(ToggleButton)findViewById(R.id.no_tips_tb);
		// The saved mute state, keyed by the group id, is applied before the listener is attached,
		// so restoring it doesn't run the listener.
		no_tips_tb.setChecked(false);
		boolean is_tb = GlobalValueManager.getInstance(this).getBoolean(this, groupInfo.id);
		no_tips_tb.setChecked(is_tb);
		no_tips_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Checking the toggle turns sound and vibration off in the chat manager's options
				// and stores true under the group id; unchecking turns them on and stores false.
				if (isChecked) {
					EMChatManager.getInstance().getChatOptions().setNotifyBySoundAndVibrate(false);
					GlobalValueManager.getInstance(GroupDetailsActivity.this).setBoolean(GroupDetailsActivity.this, groupInfo.id, isChecked);
				}else {
					EMChatManager.getInstance().getChatOptions().setNotifyBySoundAndVibrate(true);
					GlobalValueManager.getInstance(GroupDetailsActivity.this).setBoolean(GroupDetailsActivity.this, groupInfo.id, isChecked);
				}
			}
		});
		// This local map is separate from the field, so the membership check doesn't share
		// parameters with the member-list request in onResume.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("group_id", groupInfo.id);
		// Membership is checked with the stored easemob id, not the app's user id.
		map.put("user_id", GlobalValueManager.getInstance(this).getString(this, "key_easemob_id"));
		isChatGroupUserTask = new IsChatGroupUserTask(this, "isChatGroupUser", map);
		isChatGroupUserTask.setCallback(this);
		isChatGroupUserTask.setShowProgressDialog(true);
		isChatGroupUserTask.execute();
		// For the group owner the exit button gets the delete label; onClick later compares
		// against that text to choose between deleting the group and leaving it.
		if(groupInfo.owner_id.equals(GlobalValueManager.getInstance(this).getString(this, "key_user_id"))){
			exit_group_btn.setText("删除该群组");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first leaves only the id key, so each resume sends the same single parameter.
		map.clear();
		map.put("id", groupInfo.id);
		getChatGroupUserTask = new GetChatGroupUserTask(this, "getChatGroupUser", map);
		getChatGroupUserTask.setCallback(this);
		getChatGroupUserTask.setShowProgressDialog(true);
		getChatGroupUserTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_ib:
				finish();
				break;
			case R.id.group_member_layout:
				Intent intent=new Intent(GroupDetailsActivity.this,GroupOperateActivity.class);
				// Passes the member list last loaded in onSuccess, which is null until the first
				// load succeeds.
				intent.putExtra("list", (Serializable)list);
				intent.putExtra("owner_id", groupInfo.owner_id);
				intent.putExtra("group_id", groupInfo.id);
				startActivity(intent);
				break;
			case R.id.clear_msg_layout:
				// Clears the locally stored conversation under the group id; the group itself is
				// unchanged.
				EMChatManager.getInstance().clearConversation(groupInfo.id);
				break;
			case R.id.exit_group_btn:
				// Owner path: deletes the whole group by its id.
				if(exit_group_btn.getText().toString().equals("删除该群组")){
					HashMap<String, String> m = new HashMap<String, String>();
					m.put("id", groupInfo.id);
					deleteGroupTask = new CommonTwoTask(this, "deleteChatGroup", m);
					deleteGroupTask.setCallback(this);
					deleteGroupTask.setShowProgressDialog(true);
					deleteGroupTask.execute();
				}
				else{
					// Member path: removes just the current user's easemob id from the group.
					HashMap<String, String> m = new HashMap<String, String>();
					m.put("group_id", groupInfo.id);
					m.put("user_ids",mUserInfo.easemob_id);
					deleteGroupTask = new CommonTwoTask(this, "deleteChatGroupUser", m);
					deleteGroupTask.setCallback(this);
					deleteGroupTask.setShowProgressDialog(true);
					deleteGroupTask.execute();
				}
				break;
			case R.id.add_group_btn:
				HashMap<String, String> mm = new HashMap<String, String>();
				mm.put("group_id", groupInfo.id);
				mm.put("user_id", mUserInfo.easemob_id);
				addGroupUserTask = new CommonTask(this, "addChatGroupUser", mm);
				addGroupUserTask.setCallback(this);
				addGroupUserTask.setShowProgressDialog(true);
				addGroupUserTask.execute();
				break;

			default:
				break;
		}

	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetChatGroupUserTask ) {
			list = getChatGroupUserTask.getChatGroupMemberList();
			if (null!=list) {
				member_layout.removeAllViews();
				// One 100x100 avatar per member. The check after each add stops at index 11, so at
				// most 12 show; for example, 20 members give 12 images.
				for (int i = 0; i <list.size(); i++) {
					ImageView iv = new ImageView(this);
					ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(100, 100);
					iv.setPadding(5, 0, 5, 0);
					iv.setLayoutParams(mParams);
					// Members without a portrait URL get the default image.
					if (null!=list.get(i).head_portrait && list.get(i).head_portrait.length()>0) {
						LoadImageUtil.displayImage(list.get(i).head_portrait, iv, this, R.drawable.personal_portrait);
					}else {
						iv.setImageResource(R.drawable.personal_portrait);
					}
					member_layout.addView(iv);

					if (i>10) {
						break;
					}
				}
			}
		}else if (task instanceof IsChatGroupUserTask) {
			// Members see the login area and the exit button; non-members see only the join
			// button.
			if (isChatGroupUserTask.getIsHave()) {
				login_layout.setVisibility(View.VISIBLE);
				exit_group_btn.setVisibility(View.VISIBLE);
				add_group_btn.setVisibility(View.GONE);
			}else {
				login_layout.setVisibility(View.GONE);
				exit_group_btn.setVisibility(View.GONE);
				add_group_btn.setVisibility(View.VISIBLE);
			}
		}else if(task instanceof CommonTwoTask){
			// Both deleting and leaving end here and open the group list screen.
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, GroupMainActivity.class));
		}else if(task instanceof CommonTask){
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
			// With flag 1 a successful join goes on to the group chat for this group; in both
			// cases this screen then closes.
			if (flag==1) {
				Intent intent=new Intent(GroupDetailsActivity.this,GroupChatActivity.class);
				intent.putExtra("flag", 2);
				intent.putExtra("group", groupInfo);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Transport and server exceptions are shown first for every task; any other failure shows
		// the exception message for its task type.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return ;
		}
		if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return ;
		}
		if (task instanceof GetChatGroupUserTask) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if (task instanceof IsChatGroupUserTask) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if (task instanceof CommonTwoTask) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}else if (task instanceof CommonTask) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
