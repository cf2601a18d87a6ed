/*
 * Shows a list of image paths in a full-screen dialog, one ViewPager page per path, with a row of
 * dots marking the current page when there are two or more images. A page's image is fetched
 * through Universal Image Loader only when that page is selected. Once loaded, the image gets a
 * PhotoViewAttacher for zooming, and a tap on it closes the dialog. The constructor builds the
 * dots and pages and then picks the first page to show; displayImage updates the dots and starts
 * the load; dismiss cleans up every attacher created so far.
 */
package com.belvetia.butler.bloodpressure.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.image.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerDialog extends Dialog
{
    
    private Context context;
    private PhotoViewAttacher mAttacher;
    /**
     * Attachers from all completed loads, kept so that dismiss can clean up each one.
     */
    private List<PhotoViewAttacher> mAttachers = new ArrayList<PhotoViewAttacher>();
    private List<String> imagePaths;
    
    private View contentView;
    private ImageView[] imageViews;
    private ArrayList<View> imageViewerPages;
    private Drawable[] drawables;
    /**
     * Dot indicators, one per path. They are created only when there are at least two paths, so
     * any code reading this array must check the same size first.
     */
    private ImageView[] pointImageViews;
    private ProgressBar imageViewerDialogPb;
    private LinearLayout imageViewerDialogDotLayout;
    private ViewPager imageViewerDialogVp;
    private MyPagerAdapter myPagerAdapter;
    
    public ImageViewerDialog(Context context, List<String> imagePaths, int firstShow)
    {
        super(context, R.style.FullScreenDialog);
        this.context = context;
        this.imagePaths = imagePaths;
        contentView = LayoutInflater.from(context).inflate(R.layout.image_viewer_dialog_layout, null);
        setContentView(contentView);
        imageViewerDialogPb = (ProgressBar) contentView.findViewById(R.id.imageViewerDialogPb);
        imageViewerDialogDotLayout = (LinearLayout) contentView.findViewById(R.id.imageViewerDialogDotLayout);
        imageViewerDialogVp = (ViewPager) contentView.findViewById(R.id.imageViewerDialogVp);
        
        // With zero or one path the dots row is hidden and pointImageViews stays null.
        if(imagePaths.size() <= 1) // 图片个数小于一个
        {
            imageViewerDialogDotLayout.setVisibility(View.GONE);
        }else
        {
            // For example, three paths give three dots: the first is white and the other two are
            // black, matching the page shown first.
            pointImageViews = new ImageView[imagePaths.size()];// 创建导航圆点数组
            for (int i = 0; i < pointImageViews.length; i++) // 加载导航圆点到导航中
            {
                pointImageViews[i] = new ImageView(context);
                LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, not dp.
                pointIvParams.setMargins(5, 5, 5, 5);//l,t,r,b
                pointImageViews[i].setLayoutParams(pointIvParams);
                if (i == 0)
                {
                    pointImageViews[i].setBackgroundResource(R.drawable.dot_white);
                } else
                {
                    pointImageViews[i].setBackgroundResource(R.drawable.dot_black);
                }
                
                imageViewerDialogDotLayout.addView(pointImageViews[i]);
            }
        }
        
        // imageViews, imageViewerPages and drawables share one index per path, so pager position N
        // maps to element N of each.
        imageViews = new ImageView[imagePaths.size()];
        imageViewerPages = new ArrayList<View>();
        drawables = new Drawable[imagePaths.size()];
        for (int i = 0; i < imageViews.length; i++)
        {
            // Each page is inflated separately, so every path gets its own ImageView.
            View imageViewerPage = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.image_viewer_page, null);
            imageViewerPages.add(imageViewerPage);
            imageViews[i] = (ImageView) imageViewerPage.findViewById(R.id.imageViewerPageIv); 
        }
        
        myPagerAdapter = new MyPagerAdapter(imageViewerPages);
        imageViewerDialogVp.setAdapter(myPagerAdapter);
        imageViewerDialogVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            
            @Override
            public void onPageSelected(int position)
            {
                displayImage(position);
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
                
            }
        });
        // firstShow must be a valid page index. With firstShow 0 the call below reads index 0, so
        // the list needs at least one path.
        imageViewerDialogVp.setCurrentItem(firstShow);
        if(firstShow == 0) // 如果第一次展示的是第一页，不会触发onPageSelected，所以手动触发一次显示图片
            displayImage(0);
    }
    
    /**
     * 使用图片加载工具显示图片
     * @param position 选中的图片位置，用来初始化用户显示的图片
     */
    private void displayImage(final int position)
    {
        // Uses the same size check as the constructor, so pointImageViews is touched only when it
        // was built. For position 1 of 3, dot 1 turns white and dots 0 and 2 turn black.
        if(imagePaths.size() > 1)
        {
            for (int i = 0; i < pointImageViews.length; i++)
            {
                if (i == position) // 设置当前的点图标
                {
                    pointImageViews[i].setBackgroundResource(R.drawable.dot_white);
                } else
                {
                    pointImageViews[i].setBackgroundResource(R.drawable.dot_black);
                }
            }
        }
        // 如果对应的图片没有被下载，就下载对应的图片
        if(drawables[position] == null && !TextUtils.isEmpty(imagePaths.get(position)))
        {
            // Runs only for a page whose drawables slot is null and whose path is non-empty; an
            // empty path leaves the page with no image.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context)); // 配置图像加载工具
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Memory and disk caching let a page that is selected again get its bitmap without a
            // second download.
            builder.cacheInMemory(true); // 设置下载的图片是否缓存在内存中  
            builder.cacheOnDisc(true); // 设置下载的图片是否缓存在SD卡中  
            builder.showImageOnLoading(null);
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            
            // loadImage runs asynchronously and reports through the listener. Only completion is
            // handled, so a failed or cancelled load leaves the page empty.
            ImageLoader.getInstance().loadImage(imagePaths.get(position), builder.build(),
                    new ImageLoadingListener()
                    {
                
                        @Override
                        public void onLoadingStarted(String imageUri, View view)
                        {
                
                        }
                
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {
                
                        }
                
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                        {
                            // position is final and captured here, so the bitmap goes to the page
                            // that asked for it even if the user has paged on.
                            imageViews[position].setImageBitmap(loadedImage);
                            // mAttacher holds the attacher of the most recently completed
                            // page. Every attacher is kept in mAttachers and cleaned up in dismiss.
                            mAttacher = new PhotoViewAttacher(imageViews[position]);
                            mAttacher.setOnPhotoTapListener(new PhotoTapListener());
                            mAttachers.add(mAttacher);
                        }
                
                        @Override
                        public void onLoadingCancelled(String imageUri, View view)
                        {
                
                        }
                    });
        }
    }
    
    @Override
    public void dismiss()
    {
        // Dialog's dismiss runs first. Then each attacher is cleaned up and the list is emptied,
        // so a later dismiss finds nothing left to clean.
        super.dismiss();
        for (PhotoViewAttacher attacher : mAttachers)
            attacher.cleanup();
        mAttachers.clear();
    }
    
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener
    {
        
        @Override
        public void onPhotoTap(View view, float x, float y)
        {
            // cancel() on a Dialog ends in dismiss(), so a tap also goes through the attacher
            // cleanup.
            cancel();
        }
        
    }
}
