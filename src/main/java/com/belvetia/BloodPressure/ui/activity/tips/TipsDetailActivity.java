/*
 * Shows one tip in full and lets the user share it or collect it. The tip arrives as a serialized
 * Tips extra, or, when that is missing, GetTipByIdTask fetches it by id and onSuccess displays it.
 * The share button opens a popup whose buttons send the tip's share URL to WeChat as a web page,
 * either to one chat or to the timeline, or start a collect or cancel-collect task depending on
 * the collect flag. Every task result returns through onSuccess or onFail, which show toasts, set
 * collect, or close the screen with result 102 after a cancel.
 */
package com.belvetia.BloodPressure.ui.activity.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.task.GetTipByIdTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.task.TipCollectCancleTask;
import com.belvetia.BloodPressure.task.TipCollectTask;
import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.Tips;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.activity.drugbox.Util;
import com.belvetia.BloodPressure.ui.widget.calendar.SelectPicPopupWindowOfTip;
import com.belvetia.BloodPressure.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class TipsDetailActivity extends BaseActivity implements SessionTask.Callback {

    private ImageButton ibBack;
    private ImageButton ibShare;

    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    private ImageView ivContent;

    /**
     * Null until the intent extra or the fetch result supplies it; popup actions do nothing while
     * it is null.
     */
    private Tips mTips;
    private int tipId;
    /**
     * True when the tip is already collected; it sets the popup label and decides whether the
     * collect button adds or removes the tip.
     */
    private boolean collect = false;
    /**
     * Set just before each share: true sends to the timeline, false to a single chat.
     */
    private boolean circle = false;

    private GetTipByIdTask mGetTipByIdTask;

    private TipCollectTask myTipCollectTask;
    private TipCollectCancleTask myTipCollectCancleTask;
    private SelectPicPopupWindowOfTip menuWindow; // 自定义的弹出框类
    private IWXAPI api;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so mTips is already set if the base class builds
        // the views there; initViews shows the tip only when it is non-null.
        mTips = (Tips) getIntent().getSerializableExtra("tips");
        // Only the exact string "yes" marks the tip as collected; a missing extra means not
        // collected.
        collect = "yes".equals(getIntent().getStringExtra("collect"));
        super.onCreate(savedInstanceState);
        if (mTips == null) {
            // Without a tip extra, the id comes from tipid and falls back to 0 when absent.
            tipId = getIntent().getIntExtra("tipid", 0);
            getTipById(tipId);
        }
        // The API object is created and registered once here, then reused by checkedWXApp and
        // addShareTo.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    protected int getLayout() {
        return R.layout.activity_tips_detail;
    }

    private void getTipById(int tipid) {
        // A fetch requested while another is running is dropped.
        if (mGetTipByIdTask == null
                || mGetTipByIdTask.getStatus() != AsyncTask.Status.RUNNING) {

            mGetTipByIdTask = new GetTipByIdTask(this, tipid);
            mGetTipByIdTask.setCallback(this);
            mGetTipByIdTask.execute();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);

        ibShare = (ImageButton) findViewById(R.id.ib_share);
        ibShare.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ivContent = (ImageView) findViewById(R.id.iv_content);

        // When the tip has to be fetched, the views stay empty until onSuccess calls showtip.
        if (mTips != null) {
            showtip();
        }
    }

    private void showtip() {
        tvTitle.setText(mTips.getTitle());
        tvTime.setText(mTips.getTime());
        tvContent.setText(mTips.getContent());

        String imageUrl = mTips.getImage_big();
        // A null or empty large-image URL hides the image view instead of showing a placeholder.
        if (TextUtils.isEmpty(imageUrl)) {
            ivContent.setVisibility(View.GONE);
        } else {
            ivContent.setVisibility(View.VISIBLE);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showStubImage(R.drawable.bkg_image_loading);

            ImageLoader.getInstance().displayImage(imageUrl, ivContent,
                    builder.build(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {

                            // The image is scaled to the screen width minus 8 dp of padding on
                            // each side, keeping its aspect ratio.
                            int sw = DisplayUtil
                                    .getScreenWidth(TipsDetailActivity.this);
                            float density = DisplayUtil
                                    .getDensity(TipsDetailActivity.this);
                            int padding = (int) (8 * density);
                            int realSW = sw - padding * 2;
                            // Multiplying before dividing keeps integer precision: a 1080 px
                            // screen at density 3 gives 24 px padding and realSW 1032, so a
                            // 600x400 image gets 400*1032/600 = 688 px height.
                            int realSH = loadedImage.getHeight() * realSW
                                    / loadedImage.getWidth();
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    realSW, realSH);
                            // These LinearLayout params replace the view's own, giving it the
                            // padded width and the height computed above.
                            view.setLayoutParams(params);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view) {
                        }
                    });
        }
    }

    private void addShareTo(String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // Title and description come from mTips, which itemsOnClick checks for null before calling
        // this method.
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mTips.getTitle();
        msg.description = mTips.getSummary();
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        // The thumbnail is the app launcher icon, converted to bytes by Util.bmpToByteArray.
        msg.thumbData = Util.bmpToByteArray(thumb, true); // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "webpage" followed by the current milliseconds, so successive
        // requests get different tags.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = circle ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ibBack) {
            finish();
        } else if (v == ibShare) {
            // A new popup is built on each tap, with its collect button labelled to cancel when
            // collect is true and to collect otherwise.
            menuWindow = new SelectPicPopupWindowOfTip(TipsDetailActivity.this,
                    itemsOnClick);
            if (collect) {
                menuWindow.setText("取消收藏");
            } else {
                menuWindow.setText("收藏");
            }
            menuWindow.showAtLocation(findViewById(R.id.ib_share),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Dismissed first, so the popup closes even when the tip has not loaded yet and
            // nothing else happens.
            menuWindow.dismiss();
            if (mTips == null) {
                return;
            }
            switch (v.getId()) {
            // btn_take_photo shares to a single chat (circle false) and btn_pick_photo shares to
            // the timeline (circle true).
            case R.id.btn_take_photo:

                // Sharing goes ahead only if checkedWXApp passes; otherwise that method has
                // already shown a toast.
                if (checkedWXApp(TipsDetailActivity.this, api)) {
                    circle = false;
                    addShareTo(mTips.getShare_url());
                }
                break;
            case R.id.btn_pick_photo:
                if (checkedWXApp(TipsDetailActivity.this, api)) {
                    circle = true;
                    addShareTo(mTips.getShare_url());
                }

                break;
            // The same button adds or removes the tip, depending on the current collect flag.
            case R.id.btn_tip_collect:
                if (collect) {
                    tipCollectCancle(mTips.getId());
                } else {
                    tipCollect(mTips.getId());
                }
                break;
            default:
                break;
            }
        }

    };

    /**
     * A collect request made while one is running is dropped; the cancel path below uses the same
     * guard.
     */
    private void tipCollect(int id) {
        if (myTipCollectTask == null
                || myTipCollectTask.getStatus() != AsyncTask.Status.RUNNING) {

            myTipCollectTask = new TipCollectTask(this, id);
            myTipCollectTask.setCallback(TipsDetailActivity.this);
            myTipCollectTask.execute();
        }
    }

    private void tipCollectCancle(int id) {
        if (myTipCollectCancleTask == null
                || myTipCollectCancleTask.getStatus() != AsyncTask.Status.RUNNING) {

            myTipCollectCancleTask = new TipCollectCancleTask(this, id);
            myTipCollectCancleTask.setCallback(this);
            myTipCollectCancleTask.execute();
        }

    }

    private static boolean checkedWXApp(Context ctx, IWXAPI api) {
        // Both checks must hold: the app must be installed and must support the API.
        boolean result = api.isWXAppInstalled() && api.isWXAppSupportAPI();
        if (!result)
            Toast.makeText(ctx, "微信未安装,请安装后再分享", Toast.LENGTH_SHORT).show();
        return result;
    }

    private String buildTransaction(final String type) {
        // A null type gives just the milliseconds as the tag.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof TipCollectTask) {
            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
            // Marking the tip as collected makes the next popup show the cancel label and turns
            // the same button into a cancel.
            collect = true;
        } else if (task instanceof TipCollectCancleTask) {
            Toast.makeText(this, "收藏取消", Toast.LENGTH_SHORT).show();
            // After a cancel the screen closes, returning result code 102 to the caller, so
            // collect is not reset.
            setResult(102);
            finish();
        } else if (task instanceof GetTipByIdTask) {
            // The fetched tip replaces mTips and fills the views that initViews left empty.
            mTips=mGetTipByIdTask.getmTip();
            showtip();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // For collect and cancel failures, an AException shows its message, UserNotLoginException
        // shows a login-required toast, and any other error shows a generic failure toast.
        if (task instanceof TipCollectTask) {
            if (e instanceof AException) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                Toast.makeText(this, "需要登录后才能进行此操作~", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(this, "收藏失败~", Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof TipCollectCancleTask) {
            if (e instanceof AException) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                Toast.makeText(this, "需要登录后才能进行此操作~", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(this, "取消收藏失败~", Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof GetTipByIdTask) {
            // A failed fetch shows a toast only for AException; any other error leaves the screen
            // empty without a message.
            if (e instanceof AException) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

}
