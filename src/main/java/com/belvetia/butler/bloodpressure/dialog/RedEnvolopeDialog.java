/*
 * Plays a flip animation on a reward button while a request for its result is in flight, then
 * hands the result to OnRedDialogListener. Tapping go starts an OpenRedEnvolopeTask with type and
 * args_id and begins flipping the button. Each flip is two 600 ms halves, and the button's
 * background alternates at each midpoint. The dialog itself is the task's callback. On success it
 * stores the people list, amount and url and sets isFinish. The next midpoint checks isFinish,
 * stops looping and reports flag 1. Close reports flag 2.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.RedEnvolopePeople;
import com.belvetia.butler.bloodpressure.task.OpenRedEnvolopeTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.view.Rotate3dAnimation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedEnvolopeDialog extends Dialog implements View.OnClickListener,SessionTask.Callback {
	
	private Context context;
	private View customView;
	private Button go_btn;
	/**
	 * Counts the midpoints reached since the last go tap; its parity picks the background for the
	 * next flip.
	 */
	private int count = 0;
	private OnRedDialogListener listener;
	
	private Button close_btn;
	private OpenRedEnvolopeTask openRedEnvolopeTask;
	/**
	 * Set only by onSuccess. It is read at each flip midpoint to choose between another flip and
	 * reporting the result.
	 */
	private boolean isFinish = false;
	
	private String type = "";
	private String args_id;
	private List<RedEnvolopePeople> repList;
	private String money;
	private String url;
	
	public RedEnvolopeDialog(Context context,String type,String args_id) {
		super(context, R.style.FullScreenDialog);
		this.context = context;
		this.type = type;
		this.args_id = args_id;
		customView = LayoutInflater.from(context).inflate(R.layout.red_envolope_dialog, null);
        
		go_btn = (Button)customView.findViewById(R.id.go_btn);
		go_btn.setOnClickListener(this);
		close_btn = (Button)customView.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.go_btn:
			// Resetting count means the first midpoint raises it to 1, so the amount image is
			// always shown first.
			count = 0;
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("type", type);
			m.put("args_id", args_id);
			openRedEnvolopeTask = new OpenRedEnvolopeTask(context,"openHongBao",m);
			openRedEnvolopeTask.setCallback(this);
			// The task's own progress dialog is turned off, so the flipping button is the only
			// sign of waiting.
			openRedEnvolopeTask.setShowProgressDialog(false);
			openRedEnvolopeTask.execute();
			// The animation starts together with the request rather than after it, and it loops
			// until onSuccess sets isFinish.
			applyRotation(0, 90);
			break;
		case R.id.close_btn:
			// Close reports flag 2 with a null list; money and url are still null unless a success
			// has already been stored.
			listener.getFlag(2, null,money,url);
			break;
		} 
	}
	
	/**
     *
     * Creates a 3D flip animation on the button.
     *
     * @param start Start value of the rotation Y axis.
     * @param end End value of the rotation Y axis.
     */
    private void applyRotation(float start, float end) {
        // Find the center of the button
        final float centerX = go_btn.getWidth() / 2.0f;
        final float centerY = go_btn.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        // The first half turns from start to end degrees about the button centre with an
        // accelerating interpolator. setFillAfter holds the button at the end angle until the
        // second half begins.
        rotation.setDuration(600);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // When this half ends, DisplayNextView triggers the second half.
        rotation.setAnimationListener(new DisplayNextView());
 
        go_btn.startAnimation(rotation);
    }
 
    /**
     *
     * This class listens for the end of the first half of the animation.
     * It then posts a new action that swaps the button background when the button
     * is rotated 90 degrees and thus invisible.
     *
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {
        }
 
        public void onAnimationEnd(Animation animation) {
            // Posting to the button's queue runs SwapViews after the current animation callback
            // returns rather than inside it.
            go_btn.post(new SwapViews());
        }

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
    }
    
    /**
     * Rotates the button back, then keeps flipping until the result arrives.
     */
    private final class SwapViews implements Runnable {
        public void run() {
        	final float centerX = go_btn.getWidth() / 2.0f;
            final float centerY = go_btn.getHeight() / 2.0f;
            Rotate3dAnimation rotation;
 
            go_btn.requestFocus();
            // Example: after a go tap, count goes 1, 2, 3 at successive midpoints, so the
            // backgrounds alternate between the amount image and the button image.
            count++;
            rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            
 
            rotation.setDuration(600);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
 
            go_btn.startAnimation(rotation);
            
            // While isFinish is false, another flip is queued. Once it is true, the back-rotation
            // still starts, but no further flip is queued and the stored result goes to the
            // listener with flag 1.
            if (!isFinish){
            	// An even count restores the button image and an odd count shows the amount image;
            	// both branches then start another first half.
            	if (count%2 == 0){
                	go_btn.setBackgroundResource(R.drawable.red_envolope_btn);
                	applyRotation(0, 90);
                }else if (count%2 == 1){
                	go_btn.setBackgroundResource(R.drawable.red_envolope_rmb);
                	applyRotation(0, 90);
                }
            }else {
            	listener.getFlag(1, repList,money,url);
            }
        }
    }

	@Override
	public void onSuccess(SessionTask task) {
		// Callbacks from any task other than the latest one are ignored, because each go tap
		// replaces openRedEnvolopeTask.
		if (task != openRedEnvolopeTask) {
			return;
		}
		repList = openRedEnvolopeTask.getRedList();
		money = openRedEnvolopeTask.getCommonStruct().getCommonMap().get("value");
		url = openRedEnvolopeTask.getCommonStruct().getCommonMap().get("url");
		// isFinish is set last, after all three results are stored, so the midpoint that reads it
		// reports complete data.
		isFinish = true;
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		
	}
	
	public void setOnRedDialogListener(OnRedDialogListener listener){
		this.listener = listener;
	}
	
	public interface OnRedDialogListener{
		/**
		 * flag is 1 after a finished open and 2 after close; for close, repList is null.
		 */
		void getFlag(int flag,List<RedEnvolopePeople> repList,String money,String url);
	}

}
