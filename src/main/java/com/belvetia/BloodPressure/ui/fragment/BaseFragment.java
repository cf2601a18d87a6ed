/*
 * Base fragment that inflates a layout chosen by a subclass and hands view setup to that subclass.
 * onCreate caches the host activity in mContext. onCreateView inflates getLayout() into mView and
 * then calls initViews, so a subclass's initViews can use findViewById, which searches mView. The
 * empty click handlers let subclasses register this as a listener and override only what they
 * need. userLoginDialog asks the user to log in and starts the login screen for a result under
 * REQUEST_CODE_LOGIN.
 */
package com.belvetia.BloodPressure.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.ui.activity.account.LoginActivity;

public class BaseFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Assigned in onCreate, so it is null before that point and must not be used earlier.
	 */
	protected FragmentActivity mContext;
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_LAYOUT = "extra_layout";
	/**
	 * Request code under which LoginActivity's result comes back to onActivityResult.
	 */
	public final static int REQUEST_CODE_LOGIN = 13;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; subclasses override getLayout to supply the resource.
		mView = inflater.inflate(getLayout(), container, false);
		// Runs after mView is assigned, so lookups made inside initViews already have a view to
		// search.
		initViews();
		return mView;
	}
	
	protected int getLayout() {
		return 0;
	}
	
	protected void initViews() {
		
	}
	
	/**
	 * Searches only this fragment's inflated view, so it is valid only after onCreateView.
	 */
	protected View findViewById(int resId) {
		return mView.findViewById(resId);
	}
	
	protected View setLayoutParams(int resId) {
		return mView.findViewById(resId);
	}
	
	@Override
	public void onClick(View v) {}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	
	/**
	 * The negative button has a null listener, so it only dismisses the dialog.
	 */
	public void userLoginDialog() {
		DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Started from the fragment rather than the activity, so the result is delivered
				// to this fragment's onActivityResult.
				startActivityForResult(new Intent(mContext, LoginActivity.class), REQUEST_CODE_LOGIN);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.dialog_title_hint));
		builder.setMessage("需要登录才能进行此操作");
		builder.setPositiveButton("立即登录", loginListener);
		builder.setNegativeButton("以后再说", null);
		builder.show();
	}
	
	private View mView;
	
}
