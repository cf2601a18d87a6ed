/*
 * Builds the toolbox page: each entry opens its own activity when tapped. Most entries first check
 * isLogin, which onResume reloads from the stored "key_is_login" flag. If the user is not logged
 * in, these entries call userLoginDialog instead of opening the activity. The health knowledge and
 * ask-doctor entries open without any check. When the view is created, the two badge icons are
 * shown or hidden according to the application's status map.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.AskDoctorActivity;
import com.belvetia.butler.bloodpressure.activity.BpChartViewActivity;
import com.belvetia.butler.bloodpressure.activity.CaseManagerActivity;
import com.belvetia.butler.bloodpressure.activity.FamilyManagerActivity;
import com.belvetia.butler.bloodpressure.activity.HealthReportActivity;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeActivity;
import com.belvetia.butler.bloodpressure.activity.MedicManageActivity;
import com.belvetia.butler.bloodpressure.activity.RemindManageActivity;
import com.belvetia.butler.bloodpressure.application.MainApplication;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;

import java.util.Map;

public class ToolboxFragment extends BaseFragment {

	/**
	 * The host activity, used for intents, toasts and GlobalValueManager lookups.
	 */
	private Context mContext;

	private RelativeLayout familyManagerLayout;
	private RelativeLayout healthDataLayout;
	private RelativeLayout drugManageLayout;
	private RelativeLayout remindManageLayout;
	private RelativeLayout toolboxCaseLayout;
	private RelativeLayout healthReportLayout;
	private RelativeLayout toolboxWarningLayout;
	private RelativeLayout healthKnowledgeLayout;

	private ImageView iv_badger_health_knowledge;
	private ImageView iv_badger_health_report;

	private Map<String, String> statusMap;

	/**
	 * Starts false and is refreshed in onResume, so clicks always use the value read at the last
	 * resume rather than the current login state.
	 */
	private boolean isLogin = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.toolbox_fragment_layout,
				container, false);

		initViews(view);
		return view;
	}

	private void initViews(View view) {

		familyManagerLayout = (RelativeLayout) view
				.findViewById(R.id.toolbox_relatives_layout);
		// Family management is only for the main account. The stored user id must equal the main
		// user id, or a toast is shown instead. The stored user id must not be null, because
		// equals is called on it.
		familyManagerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login check comes first, so the main-account comparison only runs for a
				// logged-in user.
				if (isLogin) {
					if (GlobalValueManager.getInstance(mContext).getString(
							mContext, "key_user_id").equals(
									GlobalValueManager.getInstance(mContext).getString(
											mContext, "key_main_id"))) {
						Intent intent = new Intent(mContext,
								FamilyManagerActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(mContext, R.string.not_main_account_not_see,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					userLoginDialog();
				}
			}
		});

		healthKnowledgeLayout = (RelativeLayout) view
				.findViewById(R.id.toolbox_health_knowledge_layout);
		// Opens without checking isLogin.
		healthKnowledgeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						HealthKnowledgeActivity.class);
				startActivity(intent);
			}
		});

		healthDataLayout = (RelativeLayout) view
				.findViewById(R.id.toolbox_health_data_layout);
		healthDataLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This entry and the drug, remind, case and report entries below follow the same
				// rule: open the activity when logged in, otherwise show the login dialog.
				if (isLogin) {
					Intent intent = new Intent(mContext,
							BpChartViewActivity.class);
					startActivity(intent);
				} else {
					userLoginDialog();
				}
			}
		});

		drugManageLayout = (RelativeLayout) view
				.findViewById(R.id.toolbox_drug_storehouse_layout);
		drugManageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					Intent intent = new Intent(mContext,
							MedicManageActivity.class);
					startActivity(intent);
				} else {
					userLoginDialog();
				}
			}
		});

		remindManageLayout = (RelativeLayout) view
				.findViewById(R.id.toolbox_remind_layout);
		remindManageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					Intent intent = new Intent(mContext,
							RemindManageActivity.class);
					startActivity(intent);
				} else {
					userLoginDialog();
				}
			}
		});

		toolboxCaseLayout = (RelativeLayout) view
				.findViewById(R.id.toolbox_case_layout);
		toolboxCaseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					Intent intent = new Intent(mContext,
							CaseManagerActivity.class);
					startActivity(intent);
				} else {
					userLoginDialog();
				}
			}
		});

		healthReportLayout = (RelativeLayout) view
				.findViewById(R.id.toolbox_health_report_layout);
		healthReportLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					Intent intent = new Intent(mContext,
							HealthReportActivity.class);
					startActivity(intent);
				} else {
					userLoginDialog();
				}
			}
		});

		toolboxWarningLayout = (RelativeLayout) view
				.findViewById(R.id.toolbox_warning_layout);
		toolboxWarningLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens without checking isLogin, like the health knowledge entry.
				startActivity(new Intent(mContext, AskDoctorActivity.class));
			}
		});

		iv_badger_health_knowledge = (ImageView) view
				.findViewById(R.id.iv_badger_health_knowledge);
		iv_badger_health_report = (ImageView) view
				.findViewById(R.id.iv_badger_health_report);

		// Both badges start hidden and are shown only when their status entry is non-zero.
		iv_badger_health_report.setVisibility(View.INVISIBLE);
		iv_badger_health_knowledge.setVisibility(View.INVISIBLE);

		// The cast requires the application object to be MainApplication. The map is read only
		// here, so a later change to it takes effect only when the view is rebuilt.
		statusMap = ((MainApplication) getActivity().getApplication())
				.getStatusMap();
		// A null or empty map leaves both badges hidden. A non-empty map must hold numeric strings
		// under both keys, because Integer.valueOf throws NumberFormatException on a missing
		// (null) value. For example, "3" shows the badge and "0" keeps it hidden.
		if (statusMap != null && statusMap.size() > 0) {
			String health_report = statusMap.get("health_report");
			String health_knowledge = statusMap.get("health_knowledge");
			if (Integer.valueOf(health_report) != 0) {
				iv_badger_health_report.setVisibility(View.VISIBLE);
			}
			if (Integer.valueOf(health_knowledge) != 0) {
				iv_badger_health_knowledge.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading the flag on every resume means that after the user logs in elsewhere and
		// returns, the gated entries open without a dialog.
		isLogin = GlobalValueManager.getInstance(mContext).getBoolean(
				mContext, "key_is_login");
	}
}
