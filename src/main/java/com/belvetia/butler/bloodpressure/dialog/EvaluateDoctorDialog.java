/*
 * Collects a two-part rating in a full-screen dialog and hands both values to
 * OnEvaluateDoctorListener on submit. The first radio group sets one to 1 for resolved or 0 for
 * unsolved. The second sets two to 1, 2 or 3 for good, middle or poor. A single listener serves
 * both groups and tells them apart by the checked id alone. Submit sends whatever the fields hold,
 * so an untouched group reports its default, and it does not close the dialog.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvetia.BloodPressure.R;

public class EvaluateDoctorDialog extends Dialog implements RadioGroup.OnCheckedChangeListener{

	private Context context;
	private View customView;
	private RadioGroup rg_one;
	private RadioButton rb_unsolved;
	private RadioButton rb_resolved;
	private RadioGroup rg_two;
	private RadioButton rb_good;
	private RadioButton rb_middle;
	private RadioButton rb_poor;
	private Button submit_btn;
	/**
	 * Defaults to 1, the resolved value, which is what gets sent if the user never touches the
	 * first group.
	 */
	private int one = 1;
	/**
	 * Defaults to 1, the good value, in the same way for the second group.
	 */
	private int two = 1;
	private OnEvaluateDoctorListener listener;
	
	public EvaluateDoctorDialog(Context context) {
		super(context, R.style.FullScreenDialog);
		this.context = context;
		customView = LayoutInflater.from(context).inflate(R.layout.dialog_evaluate_doctor, null);
		
		rg_one = (RadioGroup)customView.findViewById(R.id.rg_one);
		rg_one.setOnCheckedChangeListener(this);
		rb_unsolved = (RadioButton)customView.findViewById(R.id.rb_unsolved);
		rb_resolved = (RadioButton)customView.findViewById(R.id.rb_resolved);
		
		rg_two = (RadioGroup)customView.findViewById(R.id.rg_two);
		rg_two.setOnCheckedChangeListener(this);
		rb_good = (RadioButton)customView.findViewById(R.id.rb_good);
		rb_middle = (RadioButton)customView.findViewById(R.id.rb_middle);
		rb_poor = (RadioButton)customView.findViewById(R.id.rb_poor);
		submit_btn = (Button)customView.findViewById(R.id.submit_btn);
		
		submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: choosing unsolved and then poor and pressing submit calls evaluate(0,
				// 3).
				listener.evaluate(one, two);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case checks its own button, clears its siblings explicitly and records the choice.
		// An id outside the five listed, such as -1 when a group is cleared, matches no case and
		// leaves both values unchanged.
		switch (checkedId){
		case R.id.rb_resolved:
			rb_unsolved.setChecked(false);
			rb_resolved.setChecked(true);
			one = 1;
			break;
		case R.id.rb_unsolved:
			rb_unsolved.setChecked(true);
			rb_resolved.setChecked(false);
			one = 0;
			break;
		case R.id.rb_good:
			rb_good.setChecked(true);
			rb_middle.setChecked(false);
			rb_poor.setChecked(false);
			two = 1;
			break;
		case R.id.rb_middle:
			rb_middle.setChecked(true);
			rb_good.setChecked(false);
			rb_poor.setChecked(false);
			two = 2;
			break;
		case R.id.rb_poor:
			rb_middle.setChecked(false);
			rb_good.setChecked(false);
			rb_poor.setChecked(true);
			two = 3;
			break;
		}
	}

	public void setOnEvaluateDoctorListener(OnEvaluateDoctorListener listener){
		this.listener = listener;
	}

	public interface OnEvaluateDoctorListener{
		void evaluate(int one,int two);
	}

}
