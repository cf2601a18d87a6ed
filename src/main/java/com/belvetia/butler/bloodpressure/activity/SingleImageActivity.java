/*
 * Downloads one image from the address in the intent's "url" extra to a local file and shows it
 * full-screen with zooming, closing on a tap. onCreate reads the extra, styles the circular
 * progress bar and starts a background thread running downloadFile. That thread streams bytes to
 * the path from getPath and reports each stage by posting a status code to handler. The handler
 * runs on the main thread: it turns byte counts into the percentage shown and, on completion,
 * decodes the saved file into the ImageView and attaches PhotoViewAttacher, which onDestroy
 * releases.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.image.ImageUtil;
import com.belvetia.butler.bloodpressure.image.PhotoViewAttacher;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.ImageTools;
import com.belvetia.butler.bloodpressure.view.HoloCircularProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * 展示单张图片的Activity
 */
@SuppressLint("HandlerLeak") public class SingleImageActivity extends BaseActivity {
    /**
     * Created only after a downloaded image has been decoded and shown, so it stays null after an
     * error or a non-image address; onDestroy checks for that.
     */
    private PhotoViewAttacher mAttacher;
    private ImageView mImageView;
    private HoloCircularProgressBar pb;
    private TextView tvLoad;

    /* 图片下载状态 */
    private static final int DOWNLOAD_PREPARE = 0;
    private static final int DOWNLOAD_WORK = 1;
    private static final int DOWNLOAD_OK = 2;
    private static final int DOWNLOAD_ERROR = 3;

    private FileInputStream fis;
    private String url;
    /**
     * Written by the download thread and read by handler on the main thread: fileSize holds the
     * reported content length and downloadSize the bytes written so far. Both return to 0 after
     * the image is shown.
     */
    int fileSize = 0;
    int downloadSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // url is set before the thread below starts, because downloadFile and getPath read it
        // there.
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image);
        mImageView = (ImageView) findViewById(R.id.iv_photo);
        pb = (HoloCircularProgressBar) findViewById(R.id.pb);
        pb.setProgressColor(getResources().getColor(R.color.tab_blue));
        pb.setProgressBackgroundColor(Color.rgb(231, 231, 231));
        pb.setMarkerEnabled(false);
        pb.setThumbEnabled(false);
        pb.setWheelSize(15,15);
        tvLoad = (TextView)findViewById(R.id.tv_image_load_pb);
        // Network I/O runs off the main thread, and every view update goes back through handler.
        new Thread(){
            public void run() {
                downloadFile();
            };
        }.start();
    }


    private void downloadFile() {
        InputStream is = null;
        FileOutputStream output = null;

        /* 开始下载 */
        try {
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            conn.connect();
            is = conn.getInputStream();
            // getContentLength gives -1 when no length is sent, and the check below reports that
            // as an error. The percentage division in handler is therefore reached only with
            // fileSize of at least 1.
            fileSize = conn.getContentLength();

            if (fileSize < 1 || is == null) {
                sendMessage(DOWNLOAD_ERROR);
                return;
            }

            sendMessage(DOWNLOAD_PREPARE);
            output = new FileOutputStream(getPath());
            // Copies in 1024-byte chunks and posts one DOWNLOAD_WORK per chunk, so a 10240-byte
            // body posts ten progress messages.
            byte[] bytes = new byte[1024];
            int len;
            while ((len = is.read(bytes)) != -1) {
                output.write(bytes, 0, len);
                downloadSize += len;
                sendMessage(DOWNLOAD_WORK);
            }
            sendMessage(DOWNLOAD_OK);

        } catch (Exception e) {
            sendMessage(DOWNLOAD_ERROR);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private String getPath() throws IOException {
        // The file name is everything after the last '/', query included, so ".../img/a.jpg" is
        // saved as a.jpg in the directory from ImageUtil.setMkdir. handler calls this again to
        // read the same file back.
        String path = ImageUtil.setMkdir(this) + File.separator + url.substring(url.lastIndexOf("/") + 1);
        return path;
    }


    private void sendMessage(int what) {
        Message m = new Message();
        m.what = what;
        handler.sendMessage(m);
    }

    /**
     * Built by the no-argument constructor while the activity object is created, so it is tied to
     * the main thread's looper and handleMessage runs there even though messages come from the
     * download thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOAD_PREPARE:
                break;
            case DOWNLOAD_WORK:
                // Computes an integer percentage first, then scales it to the 0 to 1 range the bar
                // takes: 512 of 2048 bytes gives 25 and setProgress(0.25).
                int res = downloadSize * 100 / fileSize;
                pb.setProgress(res/100F);
                tvLoad.setText("已加载：" + res + "%");
                break;
            case DOWNLOAD_OK:
                try {
                    // Only .jpg, .jpeg and .png addresses are decoded, ignoring case, query and
                    // fragment. For other names the bar stays visible, but the completion toast
                    // still shows.
                    String name = url.split("[?#]")[0].toLowerCase(Locale.ROOT);
                    if(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode only fills in the image's width and height without
                        // allocating pixels, so a sample size can be chosen against the screen
                        // size.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(getPath(), options);
                        options.inSampleSize = ImageTools.calculateInSampleSize(options,DisplayUtil.getScreenWidth(
                                SingleImageActivity.this), DisplayUtil.getScreenHeight(SingleImageActivity.this));
                        // A floor of 2 halves each dimension even when the image already fits the
                        // screen; for example, a 1000x800 image decodes at 500x400.
                        if(options.inSampleSize < 2){
                            options.inSampleSize = 2;
                        }
                        options.inJustDecodeBounds = false;
                        Bitmap bm = BitmapFactory.decodeFile(getPath(),options);
                        mImageView.setImageBitmap(bm);
                        tvLoad.setVisibility(View.GONE);
                        pb.setVisibility(View.GONE);
                        mAttacher = new PhotoViewAttacher(mImageView);
                        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
                    }
                    downloadSize = 0;
                    fileSize = 0;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        fis = null;
                    }
                }
                Toast.makeText(SingleImageActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
                break;
            case DOWNLOAD_ERROR:
                Toast.makeText(SingleImageActivity.this, "亲~您的网络不给力哦", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        };
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no image was displayed, so cleanup runs only for an attached viewer.
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
    }

    /**
     * Any tap on the photo closes the viewer.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
        }
    }
}
