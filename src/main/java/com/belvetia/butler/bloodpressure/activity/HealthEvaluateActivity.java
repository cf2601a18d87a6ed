/*
 * Lists the user's health evaluation reports, loaded page by page from the "getSurveyList"
 * GetSurveyTask, with pull-to-refresh replacing the list and load-more appending to it. When
 * neither the server nor the local list has any report, an empty state shows an animated begin
 * button whose target url comes from that same response. Tapping a report fetches its detail url,
 * and the restart action confirms, calls "restartSurvey", reports the remaining monthly resets and
 * then opens the survey. Both flows open SurveyWebViewActivity with the url under "KEY_URL".
 * surveysList, the page counter value and url are shared between the request callbacks and the
 * click handlers.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.HealthEvaluateXListViewAdapter;
import com.belvetia.butler.bloodpressure.bean.SurveyInfoBean;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.task.GetSurveyTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AnimationFactory;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HealthEvaluateActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private static final String TAG = HealthEvaluateActivity.class
			.getSimpleName();
	protected static final String KEY_SURVEY_URL = "survey_url";
	protected static final String KEY_SURVEY_DETAIL_URL = "survey_detail_url";
	public static final String KEY_SURVEY_TYPE = "survey_type";
	public static final String KEY_IS_FIRST = "is_first_survey";
	public static final String KEY_FIRST_SURVEY_URL = "first_survey_url";
	public static final String KEY_TRACKING_SURVEY_URL = "TRACKING_SURVEY_URL";
	private Context mContext;
	private boolean ifShowProgressDialog = true;
	/**
	 * Rebuilt for every list request, so it only holds the most recent page argument.
	 */
	private Map<String, String> argsMap;
	private HealthEvaluateXListViewAdapter adapter;
	@Bind(R.id.health_report_lv)
	XListView health_report_lv;

	@Bind(R.id.no_report_layout)
	RelativeLayout no_report_layout;

	private List<SurveyInfoBean> surveysList;

	@Bind(R.id.have_report_layout)
	LinearLayout have_report_layout;

	@Bind(R.id.home_title_layout)
	RelativeLayout home_title_layout;

	@Bind(R.id.button_begin_survey)
	ImageButton button_begin_survey;

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so mContext is set before any other setup here runs.
		this.mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_evaluate);
		// Must run before the bound views are used below; it fills them through the generated
		// ViewBinder.
		ButterKnife.bind(this);
		health_report_lv.setXListViewListener(this);
		health_report_lv.setPullLoadEnable(true);
		health_report_lv.setPullRefreshEnable(true);
		// The adapter is built on this list, and every later update changes it in place with clear
		// or addAll and then calls notifyDataSetChanged.
		surveysList = new ArrayList<SurveyInfoBean>();
		adapter = new HealthEvaluateXListViewAdapter(mContext, surveysList);
		health_report_lv.setAdapter(adapter);

		health_report_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Indexes surveysList by the row id rather than position, so this relies on the
				// adapter's item id matching the list index.
				SurveyInfoBean surveyInfoBean = surveysList.get((int) id);

				// A local map that hides the field of the same name; it carries only the report
				// id.
				Map<String, String> argsMap = new HashMap<String, String>();
				argsMap.put("id", surveyInfoBean.id);
				// 获取评估详情的url
				new GetSurveyTask(mContext, "getSurveyDetail", argsMap)
						.setShowProgressDialog(ifShowProgressDialog)
						.setProgressDialogCancle(true)
						.setCallback(new SessionTask.Callback() {

							@Override
							public void onSuccess(SessionTask task) {
								GetSurveyTask gst = (GetSurveyTask) task;
								String surveyDetailUrl = gst
										.getSurveyDetailUrl();

								// 将获取到的评估url用意图传递到下一个页面
								ComponentName cn = new ComponentName(mContext,
										SurveyWebViewActivity.class);
								Intent intent = new Intent();
								intent.setComponent(cn);
								Bundle extras = new Bundle();
								extras.putString(
										"KEY_URL",
										surveyDetailUrl);
								intent.putExtras(extras);
								startActivity(intent);

							}

							@Override
							public void onFail(SessionTask task, Exception e) {
								LogUtils.e(TAG,
										"出现错误的任务是:"
												+ task.getClass().getSimpleName(),
										e);

							}
						}).execute();

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads page 1 as a refresh (action 1) and resets the
		// load-more counter.
		getSurveyList(1, 1);
		value = 1;

	}

	/**
	 * action 1 replaces the list and 0 appends to it; a page of 0 or less is sent as "1".
	 */
	private void getSurveyList(int action, int page) {
		// 加载数据
		argsMap = new LinkedHashMap<String, String>();
		argsMap.put("page", page > 0 ? String.valueOf(page) : "1");
		// The callback remembers this request's action and page, so the responses of overlapping
		// requests are handled separately.
		SessionTask.Callback callback = new GetSurveyTaskCallBack(action, page);
		new GetSurveyTask(mContext, "getSurveyList", argsMap)
				.setShowProgressDialog(ifShowProgressDialog)
				.setCallback(callback).execute();
	}

	@OnClick({ R.id.back_ib, R.id.start_new_survey, R.id.button_begin_survey })
	public void perfomeViewActions(View view) {

		switch (view.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.start_new_survey:
			LogUtils.i(TAG, "开始重新测评！");
			// Kept in a field so the nested dialog and dismiss listeners can close it.
			simpledialog = new SimpleDialog(mContext, R.style.Theme_dialog,
					SimpleDialog.TYPE_TWO_BT)
					.setMessage(
							"一个月最多评估三次，重置两次，重新评估后您之前的所有评估记录都将删除！\n您确定要重新开始健康评估吗？")
					.setIcon(R.drawable.warn)
					.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.dialog_cancel:
								simpledialog.dismiss();
								break;
							case R.id.dialog_confirm:

								// 重新开始健康评估，获取url
								new GetSurveyTask(mContext, "restartSurvey",
										null)
										.setShowProgressDialog(
												ifShowProgressDialog)
										.setProgressDialogCancle(true)
										.setCallback(
												new SessionTask.Callback() {
													// Held in a field so the button listener created
													// while building the dialog can dismiss it.
													private AlertDialog dg;

													@Override
													public void onSuccess(
															SessionTask task) {
														GetSurveyTask gst = (GetSurveyTask) task;
														final String restartSurveyUrl = gst
																.getRestartSurveyUrl();
														gst.getCount();
														gst.getNum();

														// A null restart url is treated as the monthly reset
														// limit being used up; the confirm dialog closes and
														// the screen stays.
														if (restartSurveyUrl == null) {
															LogUtils.i(TAG,
																	"重新测评失败!");
															ToastUtils
																	.showToast(
																			mContext,
																			"抱歉！本月重置次数已用尽。",
																			ToastUtils.ToastTime.LENGTH_LONG);
															simpledialog
																	.dismiss();
														} else {
															LogUtils.i(TAG,
																	"重新测评成功!");
															// Remaining resets are count minus num, with a null
															// value counted as 0; count "2" and num "1" gives 1
															// remaining.
															dg = new AlertDialog.Builder(
																	mContext,
																	android.R.style.Theme_Holo_Light_Dialog)
																	.setMessage(
																			"本月已用重置次数"
																					+ gst.getNum()
																					+ "次，还剩"
																					+ ((gst.getCount() == null ? 0
																							: Integer
																									.parseInt(gst
																											.getCount())) - (gst.getNum() == null ? 0
																							: Integer
																									.parseInt(gst
																											.getNum())))
																					+ "次！")
																	.setTitle(
																			"温馨提示^_^")
																	.setPositiveButton(
																			"我知道了",
																			new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																					dg.dismiss();
																				}
																			})
																	.create();
															dg.setCancelable(true);
															dg.setCanceledOnTouchOutside(true);

															// Tapping the button, tapping outside and cancelling
															// all dismiss the dialog, so each of them opens the
															// new survey, closes the confirm dialog and finishes
															// this screen.
															dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
																@Override
																public void onDismiss(
																		DialogInterface dialog) {
																	startSurvey(restartSurveyUrl);
																	simpledialog
																			.dismiss();
																	finish();
																}
															});
															dg.show();
														}
													}

													@Override
													public void onFail(
															SessionTask task,
															Exception e) {
														LogUtils.e(
																TAG,
																"出现错误的任务是:"
																		+ task.getClass()
																				.getSimpleName(),
																e);
													}
												}).execute();

								break;

							default:
								break;
							}
						}
					});
			simpledialog.show();
			break;
		case R.id.button_begin_survey:

			// url is set only by an empty-list response, so it is null if the begin button is
			// pressed before one arrives.
			startSurvey(url);
			finish();

			break;
		default:
			break;
		}

	}

	private SimpleDialog simpledialog;

	private void startSurvey(String url) {
		// 开始测评（画面）
		ComponentName component = new ComponentName(mContext,
				SurveyWebViewActivity.class);
		Intent inte = new Intent();
		inte.setComponent(component);
		Bundle extras = new Bundle();
		extras.putString("KEY_URL", url);
		inte.putExtras(extras);
		startActivity(inte);
	}

	/**
	 * Last page asked for by load-more; a refresh resets it to 1 and a failed load-more steps it
	 * back.
	 */
	private int value = 1;

	@Override
	public void onRefresh() {
		getSurveyList(1, 1);
		value = 1;
	}

	@Override
	public void onLoadMore() {
		// Pre-increment, so with value 1 this requests page 2 and logs page 2.
		getSurveyList(0, (++value));
		LogUtils.i(TAG, "加载第" + value + "页");
	}

	class GetSurveyTaskCallBack implements SessionTask.Callback {

		private int action;
		private int page;

		public GetSurveyTaskCallBack(int action, int page) {
			this.action = action;
			this.page = page;
		}

		@Override
		public void onSuccess(SessionTask task) {
			GetSurveyTask gst = (GetSurveyTask) task;
			List<SurveyInfoBean> newsurveysList = gst.getSurveysList();
			// The empty state appears only when this page and the local list are both empty; an
			// empty load-more page after earlier data goes to the else branch.
			if (newsurveysList.size() == 0 && surveysList.size() == 0) {
				have_report_layout.setVisibility(View.GONE);
				home_title_layout.setVisibility(View.GONE);
				no_report_layout.setVisibility(View.VISIBLE);
				
				String first_time = gst.getFirst_time();
				url = gst.getUrl();
				
				// first_time "1" selects the begin background, and any other value selects the
				// tracking one.
				if(first_time.equals("1")){
					no_report_layout.setBackgroundResource(R.drawable.begin_survey);
				}else{
					no_report_layout.setBackgroundResource(R.drawable.tracking_survey);
				}
				
				// 创建一个动画集合
				AnimationSet as = new AnimationSet(false);
				// 将Alpha/Rotate/Scale动画添加进去
				as.addAnimation(AnimationFactory
						.createAnimation(AnimationFactory.AnimationType.AlphaAnimation));
				as.addAnimation(AnimationFactory
						.createAnimation(AnimationFactory.AnimationType.RotateAnimation));
				as.addAnimation(AnimationFactory
						.createAnimation(AnimationFactory.AnimationType.ScaleAnimation));
				// The duration set on the AnimationSet applies to all three child animations.
				as.setDuration(1000);
				as.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Chains a translate animation once the combined alpha, rotate and scale
						// set ends.
						button_begin_survey.startAnimation(AnimationFactory.createAnimation(AnimationFactory.AnimationType.TranslateAnimation));
					}
				});
				button_begin_survey.startAnimation(as);
			} else {
				LogUtils.i("newsurveysList--->===>>>:", newsurveysList.toString());
				if (action == 0) {
					if (newsurveysList.size() == 0) {
						ToastUtils.showToast(mContext, "没有更多数据了!", ToastUtils.ToastTime.LENGTH_SHORT);
					} else {

						surveysList.addAll(newsurveysList);
						adapter.notifyDataSetChanged();
					}
					// The load-more footer is stopped whether or not new rows arrived.
					health_report_lv.stopLoadMore();
				} else if (action == 1) {
					// A refresh discards every loaded page and keeps only page 1.
					surveysList.clear();
					surveysList.addAll(newsurveysList);
					adapter.notifyDataSetChanged();
					health_report_lv.stopRefresh();
				}

			}
		}

		@Override
		public void onFail(SessionTask task, Exception e) {
			if (action == 0) {
				health_report_lv.stopLoadMore();
				// Steps the counter back only if no later load-more has moved it, so the next
				// load-more asks for the same page again; a failure on page 3 sets value to 2 and
				// the next call requests 3.
				if (value == page) {
					value = page - 1;
				}
			} else {
				health_report_lv.stopRefresh();
			}
			if (e instanceof UserNotLoginException) {
				// A not-logged-in failure opens the login prompt inherited from BaseActivity, and
				// other failures are only logged.
				userLoginDialog();
			} else {
				LogUtils.e(TAG,
						"出现错误的任务是:" + task.getClass().getSimpleName(), e);
			}
		}

	}

}
