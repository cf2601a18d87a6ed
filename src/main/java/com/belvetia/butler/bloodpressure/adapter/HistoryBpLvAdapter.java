/*
 * Lists past blood-pressure readings. Each row shows date, pressure, heart rate, weight, a
 * coloured level marker and either a text note or a tappable voice note. All rows share one
 * MediaPlayer: tapping a voice note calls play with the note's URL, which stops any current clip,
 * prepares the new source asynchronously and releases the player when playback completes. The next
 * tap then creates a new player.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.io.IOException;
import java.util.List;

public class HistoryBpLvAdapter extends BaseAdapter{
	private Context context;
	private List<BloodPressInfo> list;
	/**
	 * Shared by every row so that only one voice note plays at a time; it is set to null after a
	 * clip finishes.
	 */
	private MediaPlayer mMediaPlayer;
	
	public HistoryBpLvAdapter(Context context, List<BloodPressInfo> list) {
		super();
		this.context = context;
		this.list = list;
		
		mMediaPlayer = new MediaPlayer();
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
		convertView = LayoutInflater.from(context).inflate(R.layout.history_bp_lv_item, null);
		//颜色块
		TextView colorTv = (TextView) convertView.findViewById(R.id.color_tv);
		//日期
		TextView dateTv = (TextView) convertView.findViewById(R.id.history_bp_lv_item_date_tv);
		//血压值
		TextView bpTv = (TextView) convertView.findViewById(R.id.history_bp_lv_item_bp_tv);
		//心率值
		TextView hrTv = (TextView) convertView.findViewById(R.id.history_bp_lv_item_hr_tv);
		//体重值
		TextView weightTv = (TextView) convertView.findViewById(R.id.history_bp_lv_item_weight_tv);
		//文字备注
		TextView remarkTv = (TextView) convertView.findViewById(R.id.history_bp_lv_item_remark_tv);
		//语音备注
		TextView voiceTv = (TextView) convertView.findViewById(R.id.tv_voice_remark);
		RelativeLayout voiceRl = (RelativeLayout) convertView.findViewById(R.id.rl_voice_remark);
		
		
		// Declared final so the voice click listener below can capture this row's reading.
		final BloodPressInfo bp = list.get(position);
		// Shown as high over low: 120 and 80 give 120/80.
		bpTv.setText(bp.getHigh_press()+"/"+bp.getLow_press());
		hrTv.setText(bp.getHeart_rate());
		
		// Type 0 is a text note and type 1 a voice note whose remark field holds the audio URL;
		// any other type leaves both views as the layout sets them.
		if (bp.getRemark_type() == 0) {
			voiceRl.setVisibility(View.GONE);
			remarkTv.setVisibility(View.VISIBLE);
			remarkTv.setText(bp.getRemark());
		}else if(bp.getRemark_type() == 1){
			remarkTv.setVisibility(View.GONE);
			voiceRl.setVisibility(View.VISIBLE);
			voiceTv.setText(bp.getVoice_remark_time()+"s");
			voiceRl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					play(bp.getRemark());
				}
			});
		}
		
		weightTv.setText(bp.getWeight());
		dateTv.setText(AESUtil.longToShortDateTime(bp.getTime_n()));
		int level = bp.getLevel();
		// Levels 1 to 6 run from light blue through blue, green, yellow and orange to red; any
		// other level keeps the layout's background.
		switch (level) {
		case 1:
			colorTv.setBackgroundResource(R.drawable.bp_color_item_light_blue);
			break;
		case 2:
			colorTv.setBackgroundResource(R.drawable.bp_color_item_blue);
			break;
		case 3:
			colorTv.setBackgroundResource(R.drawable.bp_color_item_green);
			break;
		case 4:
			colorTv.setBackgroundResource(R.drawable.bp_color_item_yellow);
			break;
		case 5:
			colorTv.setBackgroundResource(R.drawable.bp_color_item_orange);
			break;
		case 6:
			colorTv.setBackgroundResource(R.drawable.bp_color_item_red);
			break;

		default:
			break;
		}
		return convertView;
	}


	/**
	 * Stops any clip that is playing, then loads and plays the URL. The source is prepared
	 * asynchronously and playback starts once it is ready.
	 */
	private void play(String url){  
        try {  
            
            // The completion listener releases the player and sets it to null, so a new one is
            // built for the next clip.
            if(mMediaPlayer == null){
            	mMediaPlayer = new MediaPlayer();
            }
            
            if(mMediaPlayer != null && mMediaPlayer.isPlaying()){  
                mMediaPlayer.stop();  
            }  
            // reset returns the player to its idle state, which setDataSource requires, even after
            // stop.
            mMediaPlayer.reset();  
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setLooping(false);  
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
            // Preparation runs in the background and onPrepared starts playback, so play returns
            // before any sound plays.
            mMediaPlayer.prepareAsync();  
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// A released player cannot be used again, so the field is nulled for play to
					// rebuild.
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			});
              
        } catch (IOException e) {  
            // If setDataSource fails, the error is only logged and nothing plays.
            e.printStackTrace();  
        }  
    }
}
