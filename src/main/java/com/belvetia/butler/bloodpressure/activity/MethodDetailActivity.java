/*
 * Loads one health plan and its comments by plan id and lets the user start or stop using the plan
 * and post a rated comment. The id comes from the "plan" extra when present, else from the integer
 * "type" extra. Details and comments come from two separate tasks; after starting or stopping only
 * the plan is fetched again, after commenting both are. Every task calls back into onSuccess,
 * which branches on the task class and reads results from the task fields.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.MethodCommentLvAdapter;
import com.belvetia.butler.bloodpressure.bean.HealthPlan;
import com.belvetia.butler.bloodpressure.bean.HealthPlanComment;
import com.belvetia.butler.bloodpressure.dialog.HealthTherapyCommentDialog;
import com.belvetia.butler.bloodpressure.task.CommentHealthPlanTask;
import com.belvetia.butler.bloodpressure.task.GetHealthPlanTask;
import com.belvetia.butler.bloodpressure.task.GetPlanCommentTask;
import com.belvetia.butler.bloodpressure.task.OperateHealthPlanTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 健康方案详情：方案介绍、图片、使用人数、评论，可以使用或停止使用方案、发表评论。
 * 参数"type"为方案id（更多页面：1 自我管理，2 降压操，3 计步，4 饮食），
 * 或"plan"为方案列表中的方案。
 */
public class MethodDetailActivity extends BaseActivity implements View.OnClickListener, SessionTask.Callback {
	/**
	 * Falls back to 0 when neither extra is given.
	 */
	private int planId;

	private TextView title_tv;
	private TextView summary_tv;
	private TextView use_num_tv;
	private TextView comment_num_tv;
	private RatingBar method_rating_bar;
	private LinearLayout detail_image_layout;
	private Button use_btn;
	private Button comment_btn;
	private ListView comment_lv;

	private HealthPlan mHealthPlan;
	/**
	 * Shared with commentAdapter; it is refilled in place so the adapter keeps seeing the same
	 * list.
	 */
	private List<HealthPlanComment> mCommentList = new ArrayList<HealthPlanComment>();
	private MethodCommentLvAdapter commentAdapter;
	private HealthTherapyCommentDialog commentDialog;

	private GetHealthPlanTask getHealthPlanTask;
	private GetPlanCommentTask getPlanCommentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_method_detail);
		DisplayUtil.initSystemBar(this);
		com.belvetia.bloodpressure.rpc.HealthPlan plan =
				(com.belvetia.bloodpressure.rpc.HealthPlan) getIntent().getSerializableExtra("plan");
		planId = plan != null ? plan.getId() : getIntent().getIntExtra("type", 0);

		title_tv = (TextView) findViewById(R.id.title_tv);
		summary_tv = (TextView) findViewById(R.id.summary_tv);
		use_num_tv = (TextView) findViewById(R.id.use_num_tv);
		comment_num_tv = (TextView) findViewById(R.id.comment_num_tv);
		method_rating_bar = (RatingBar) findViewById(R.id.method_rating_bar);
		detail_image_layout = (LinearLayout) findViewById(R.id.detail_image_layout);
		use_btn = (Button) findViewById(R.id.use_btn);
		use_btn.setOnClickListener(this);
		comment_btn = (Button) findViewById(R.id.comment_btn);
		comment_btn.setOnClickListener(this);
		comment_lv = (ListView) findViewById(R.id.comment_lv);
		commentAdapter = new MethodCommentLvAdapter(this, mCommentList);
		comment_lv.setAdapter(commentAdapter);

		// The two requests run independently; only the plan request shows a progress dialog.
		getHealthPlan();
		getComments();
	}

	public void finish(View view) {
		finish();
	}

	private void getHealthPlan() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("plan_id", planId + "");
		getHealthPlanTask = new GetHealthPlanTask(this, map);
		getHealthPlanTask.setCallback(this);
		getHealthPlanTask.setShowProgressDialog(true);
		getHealthPlanTask.execute();
	}

	private void getComments() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("plan_id", planId + "");
		getPlanCommentTask = new GetPlanCommentTask(this, map);
		getPlanCommentTask.setCallback(this);
		getPlanCommentTask.setShowProgressDialog(false);
		getPlanCommentTask.execute();
	}

	/**
	 * 显示方案内容，using为"1"时正在使用
	 */
	private void showHealthPlan() {
		title_tv.setText(mHealthPlan.title);
		summary_tv.setText(mHealthPlan.summary);
		use_num_tv.setText(mHealthPlan.use_num + "人使用");
		comment_num_tv.setText(mHealthPlan.comment_num + "条评论");
		// rank is parsed as a float, so "4.5" gives four and a half stars; an empty rank leaves
		// the bar as it was.
		if (!TextUtils.isEmpty(mHealthPlan.rank)) {
			method_rating_bar.setRating(Float.parseFloat(mHealthPlan.rank));
		}
		// using equal to "1" means the plan is in use, so the button offers to stop it.
		use_btn.setText("1".equals(mHealthPlan.using) ? "停止使用" : "使用该方案");
		// Cleared first so a reload after using or commenting does not add a second copy of the
		// images.
		detail_image_layout.removeAllViews();
		for (String url : mHealthPlan.detail_image) {
			ImageView iv = new ImageView(this);
			iv.setAdjustViewBounds(true);
			detail_image_layout.addView(iv);
			// Each URL gets its own ImageView, filled by LoadImageUtil with
			// R.drawable.personal_portrait passed along.
			LoadImageUtil.displayImage(url, iv, this, R.drawable.personal_portrait);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == use_btn) {
			// Ignored until the plan has loaded, because the action depends on its using value.
			if (mHealthPlan == null) {
				return;
			}
			// 1 使用方案，0 停止使用
			OperateHealthPlanTask task = new OperateHealthPlanTask(this, planId,
					"1".equals(mHealthPlan.using) ? 0 : 1);
			task.setCallback(this);
			task.setShowProgressDialog(true);
			task.execute();
		} else if (v == comment_btn) {
			commentDialog = new HealthTherapyCommentDialog(this);
			commentDialog.setOnClickCommentDialogListener(new HealthTherapyCommentDialog.OnClickCommentDialogListener() {
				@Override
				public void getComment(String comment, float rating) {
					// The rating is cast to int, so 3.5 stars is sent as 3.
					CommentHealthPlanTask task = new CommentHealthPlanTask(MethodDetailActivity.this,
							planId, comment, (int) rating);
					task.setCallback(MethodDetailActivity.this);
					task.setShowProgressDialog(true);
					task.execute();
				}
			});
			commentDialog.show();
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetHealthPlanTask) {
			// A null plan keeps whatever is already shown.
			if (getHealthPlanTask.getHealthPlan() != null) {
				mHealthPlan = getHealthPlanTask.getHealthPlan();
				showHealthPlan();
			}
		} else if (task instanceof GetPlanCommentTask) {
			if (getPlanCommentTask.getHealthPlanCommentList() != null) {
				// Cleared and refilled in place, then the adapter is told to redraw.
				mCommentList.clear();
				mCommentList.addAll(getPlanCommentTask.getHealthPlanCommentList());
				commentAdapter.notifyDataSetChanged();
			}
		} else if (task instanceof OperateHealthPlanTask) {
			// mHealthPlan still holds the state from before the change, so "1" here means the plan
			// has just been stopped; the reload that follows updates the button.
			Toast.makeText(this, "1".equals(mHealthPlan.using) ? "已停止使用" : "已开始使用", Toast.LENGTH_SHORT).show();
			getHealthPlan();
		} else if (task instanceof CommentHealthPlanTask) {
			Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
			// The dialog closes only on success; reloading the plan also refreshes the comment
			// count and rank shown at the top.
			commentDialog.dismiss();
			getHealthPlan();
			getComments();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Every failure, of any task, is shown only as the exception message.
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	}
}
