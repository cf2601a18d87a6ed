/*
 * Shows one message passed in the launching intent: its title, content, time and an optional large
 * image. onCreate reads the message before building the views, and initViews fills them in a
 * single pass. When the image finishes loading, its view is resized to the screen width minus side
 * padding, keeping the image's aspect ratio.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.Message;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This placeholder is replaced in onCreate by the intent's "message" extra. The extra must be
     * present, since initViews reads from it without checking.
     */
    private Message message = new Message();

    private ImageButton ibBack;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvTime;
    private ImageView ivContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is assigned before super.onCreate, so message is already set when initViews
        // builds the views.
        message = (Message) getIntent().getSerializableExtra("message");
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        initViews();
    }

    protected int getLayout() {
        return R.layout.activity_message_detail;
    }

    protected void initViews() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTime = (TextView) findViewById(R.id.tv_time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The message time is taken as seconds and scaled to milliseconds for formatting, e.g. 60
        // becomes 60000.
        String time = sdf.format(
                new Long(message.getTime_n() * 1000l)).toString();
        tvTitle.setText(message.getTitle());
        tvContent.setText(message.getContent());
        tvTime.setText(time);

        ivContent = (ImageView) findViewById(R.id.iv_content);
        String url = message.getImage_big();
        // With no large-image URL the image view is removed from the layout entirely, so it takes
        // no space.
        if (TextUtils.isEmpty(url)) {
            ivContent.setVisibility(View.GONE);
        } else {
            ivContent.setVisibility(View.VISIBLE);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showStubImage(R.drawable.bkg_image_loading);
            // The image loader is set up with a default configuration before the first display
            // call.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
            ImageLoader.getInstance().displayImage(url, ivContent,
                    builder.build(), new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            int sWidth = DisplayUtil
                                    .getScreenWidth(MessageDetailActivity.this);
                            float density = DisplayUtil
                                    .getDensity(MessageDetailActivity.this);
                            // Sizing: on a screen 1080 px wide at density 3 the padding is 24 px,
                            // so width is 1080 − 48 = 1032. A 500×250 image then gets height 250 ×
                            // 1032 / 500 = 516 after integer division, which keeps the 2:1 ratio.
                            int padding = (int) (8 * density);
                            int width = sWidth - padding * 2;
                            int height = loadedImage.getHeight() * width
                                    / loadedImage.getWidth();
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    width, height);
                            view.setLayoutParams(params);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view) {
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ibBack) {
            finish();
        }
    }

}
