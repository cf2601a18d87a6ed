/*
 * Displays the image URLs passed in the launching intent as full-screen pages of a ViewFlipper and
 * lets the user move between them with horizontal swipes. onCreate reads the URL list, then
 * initViews builds one ImageView per URL, loads each through ImageLoader and prepares the slide
 * animations. The flipper leaves touches unconsumed, so they reach onTouchEvent. There the press
 * and release x positions decide the slide direction, and currentImgIndex is kept aligned with the
 * flipper's shown child.
 */
package com.belvetia.butler.bloodpressure.viewimage;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PicDetailActivity extends BaseActivity implements
		View.OnTouchListener {
	private ImageButton ibpicDetailBack;
	private ImageButton ib_downloadpic;
	private TextView tv_picpageindex;
	private LinearLayout mTipLinearLayout;

	
    private ViewFlipper pic_viewflipper;
    /**
     * Length in milliseconds of each of the four slide animations.
     */
    private int animationDuration = 500;
	private List<String> mImageList;
	
	// 动画
	private Animation left2RightInAnimation;
	private Animation left2RightOutAnimation;
	private Animation right2LeftInAnimation;
	private Animation right2LeftOutAnimation;
	/**
	 * startX is set on ACTION_DOWN and read on the following ACTION_UP; endX holds the release
	 * position.
	 */
	private float startX = 0;
	private float endX = 0;
	/**
	 * Starts at 0, matching the flipper's first child, and stays between 0 and mImageList.size() -
	 * 1.
	 */
	private int currentImgIndex;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before initViews because initViews iterates mImageList to create the pages.
		mImageList=getIntent().getStringArrayListExtra("urls");
		setContentView(R.layout.activity_pic_detail);
		initViews();
		super.onCreate(savedInstanceState);
	}
	
	protected void initViews(){
		pic_viewflipper = (ViewFlipper) this.findViewById(R.id.pic_viewflipper);
		pic_viewflipper.setOnTouchListener(this);
		
		// Each slide moves a page by the full screen width. For example, on a 1080-pixel-wide
		// screen left2RightIn starts at x = -1080 and ends at 0, so pages enter and leave entirely
		// off screen.
		DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // 动画
        this.left2RightInAnimation = new TranslateAnimation(-screenWidth, 0, 0, 0);
        this.left2RightInAnimation.setDuration(this.animationDuration);
        this.left2RightOutAnimation = new TranslateAnimation(0, screenWidth, 0, 0);
        this.left2RightOutAnimation.setDuration(this.animationDuration);
        this.right2LeftInAnimation = new TranslateAnimation(screenWidth, 0, 0, 0);
        this.right2LeftInAnimation.setDuration(this.animationDuration);
        this.right2LeftOutAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);
        this.right2LeftOutAnimation.setDuration(this.animationDuration);
        
        // Children are added in list order, so child i of the flipper shows mImageList.get(i),
        // which currentImgIndex relies on.
        for (String url : mImageList) {
            ImageView imageView = new ImageView(this);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showStubImage(R.drawable.bkg_image_loading);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(url, imageView,builder.build());
			pic_viewflipper.addView(imageView);
        }

        // These fades apply only until the first swipe replaces them with slide animations, which
        // then stay set.
        pic_viewflipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        pic_viewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.startX = event.getX();

            break;
        case MotionEvent.ACTION_UP:
            // 右滑
            this.endX = event.getX();
            // A release to the right of the press is a right swipe back to the previous page; at
            // index 0 it is ignored rather than wrapping to the last child.
            if (this.currentImgIndex > 0 && this.endX > this.startX) {
                this.pic_viewflipper.setInAnimation(this.left2RightInAnimation);
                this.pic_viewflipper.setOutAnimation(this.left2RightOutAnimation);
                this.pic_viewflipper.showPrevious();
                // currentImgIndex must change only together with showPrevious or showNext, so it
                // keeps matching the displayed child.
                this.currentImgIndex--;
            }
            // 左滑
            if (this.currentImgIndex < mImageList.size() - 1 && this.endX < this.startX) {
                // For example, with three images at index 1, a left swipe shows child 2 and sets
                // the index to 2; at index 2 further left swipes do nothing. Both checks need
                // strictly different x values, so a tap released at the same x moves nothing, and
                // at most one branch runs per release.
                this.pic_viewflipper.setInAnimation(this.right2LeftInAnimation);
                this.pic_viewflipper.setOutAnimation(this.right2LeftOutAnimation);
                this.pic_viewflipper.showNext();
                this.currentImgIndex++;
            }
            break;
        default:
            break;
        }
        // Every event reaching the activity is reported as handled.
        return true;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed by the flipper, so it passes on to the
		// activity's onTouchEvent, where swipes are handled.
		return false;
	}

	}
