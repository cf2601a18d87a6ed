/*
 * Shows the group members passed in through the intent and lets the group owner remove some of
 * them. A second tap on the edit label switches the adapter into a selectable mode and reveals the
 * delete bar. The delete button turns the adapter's selected row positions into a comma-joined
 * string of chat user ids and sends it with the group id to a "deleteChatGroupUser" CommonTwoTask.
 * This activity is the task's callback; success closes the screen and failure shows the exception
 * message.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.GroupMemberLvAdapter;
import com.belvetia.butler.bloodpressure.bean.GroupMemberInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class GroupOperateActivity extends BaseActivity implements
		View.OnClickListener, SessionTask.Callback {

	private TextView edit_tv, delete_tv;
	private RelativeLayout delete_layout;
	private ImageButton  back_ib;
	private GroupMemberLvAdapter adapter;

	private ListView gmi_lv;

	private List<GroupMemberInfo> list;
	private String group_id;
	private CommonTwoTask deleteGroupUserTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_operate);
		DisplayUtil.initSystemBar(this);

		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);

		// Members arrive as a serializable extra; the adapter and the delete step both index this
		// same list by row position.
		list = (List<GroupMemberInfo>) getIntent().getSerializableExtra("list");
		group_id = getIntent().getStringExtra("group_id");
		String owner_id = getIntent().getStringExtra("owner_id");

		gmi_lv = (ListView) findViewById(R.id.gmi_lv);
		adapter = new GroupMemberLvAdapter(this, list);

		gmi_lv.setAdapter(adapter);

		edit_tv = (TextView) findViewById(R.id.edit_tv);
		edit_tv.setOnClickListener(this);

		delete_layout = (RelativeLayout) findViewById(R.id.delete_layout);

		delete_tv = (TextView) findViewById(R.id.delete_tv);
		delete_tv.setOnClickListener(this);

		// 如果不是群主，则无法编辑群
		if (!owner_id.equals(GlobalValueManager.getInstance(GroupOperateActivity.this)
				.getString(GroupOperateActivity.this, "key_user_id"))) {
			// Only a user whose stored key_user_id equals owner_id keeps the edit label; owner_id
			// must be present in the intent, since equals is called on it.
			edit_tv.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back_ib:
			finish();
			break;

		case R.id.edit_tv:

			// The label text itself is the mode flag: "编辑" means not editing, so the tap enters
			// edit mode and the label becomes "取消" for the next tap to leave it.
			if (edit_tv.getText().toString().equals("编辑")) {
				delete_layout.setVisibility(View.VISIBLE);
				edit_tv.setText("取消");
				adapter.setFlag(true);
				adapter.notifyDataSetChanged();
			} else {
				delete_layout.setVisibility(View.GONE);
				edit_tv.setText("编辑");
				adapter.setFlag(false);
				adapter.notifyDataSetChanged();
			}

			break;
		case R.id.delete_tv:

			// Entries are row positions as strings, parsed back to indexes into list below.
			List<String> slist = adapter.getDeleteList();
			String user_ids = "";

			if (slist.size() > 0) {
				for (int i = 0; i < slist.size(); i++) {
					// 这里获取环信用户名 而不是用户昵称
					user_ids += list.get(Integer.parseInt(slist.get(i)))
							.easemob_user_id;
					// Appends a comma after every id but the last and stops on the last; for
					// positions ["0","2"] this gives "id0,id2", and for one position just "id0".
					if (slist.size() != 1 && i != (slist.size() - 1)) {
						user_ids += ",";
					} else {
						break;
					}
				}

				HashMap<String, String> m = new HashMap<>();
				m.put("group_id", group_id);
				m.put("user_ids", user_ids);

				// Kept in a field; the activity's onSuccess and onFail receive the result, and a
				// progress dialog runs while it is pending.
				deleteGroupUserTask = new CommonTwoTask(GroupOperateActivity.this,
						"deleteChatGroupUser", m);
				deleteGroupUserTask.setCallback(this);
				deleteGroupUserTask.setShowProgressDialog(true);
				deleteGroupUserTask.execute();

			} else {
				Toast.makeText(GroupOperateActivity.this,
						"请选中要删除的成员后，再点击删除按钮", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		}

	}

	@Override
	public void onSuccess(SessionTask task) {
		// Any success from the delete task closes the screen, so the previous screen must reload
		// membership itself.
		if (task instanceof CommonTwoTask) {
			Toast.makeText(GroupOperateActivity.this, "删除成功",
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	public void onFail(SessionTask task, final Exception e) {

		// All three branches show the exception message; a failure that matches none of them shows
		// nothing.
		if (e instanceof TException) {
			Toast.makeText(GroupOperateActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(GroupOperateActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		} else if (task instanceof CommonTwoTask) {
			Toast.makeText(GroupOperateActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

}
