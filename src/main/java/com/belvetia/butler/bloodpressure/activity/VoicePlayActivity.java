/*
 * Lets the user switch voice playback on or off. The choice is stored in GlobalValueManager as the
 * inverted flag "key_is_close_voice", so a checked toggle means the flag is false. On create the
 * toggle is set from the stored flag before its listener is attached, so that initial setChecked
 * does not write anything back. Each later change by the user stores the opposite of isChecked.
 * The back button closes the screen.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

public class VoicePlayActivity extends BaseActivity implements View.OnClickListener{
       
	private ImageButton back_ib;
	private ToggleButton voice_play_tb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_play);
		DisplayUtil.initSystemBar(this);
		
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		voice_play_tb = (ToggleButton) findViewById(R.id.voice_play_tb);
		// A stored true means voice is closed, so the toggle starts unchecked; any other stored
		// value starts it checked.
		boolean isClose = GlobalValueManager.getInstance(this).getBoolean(this, "key_is_close_voice");
		if(isClose){
			voice_play_tb.setChecked(false);
		}else{
			voice_play_tb.setChecked(true);
		}
		voice_play_tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {// false 代表不关闭，打开
					GlobalValueManager.getInstance(
							VoicePlayActivity.this)
							.setBoolean(
									VoicePlayActivity.this,
									"key_is_close_voice",
									false);
				} else {
					// Unchecked stores true, so the next launch of this screen shows the toggle
					// off.
					GlobalValueManager.getInstance(
							VoicePlayActivity.this)
							.setBoolean(
									VoicePlayActivity.this,
									"key_is_close_voice",
									true);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	
	
}
