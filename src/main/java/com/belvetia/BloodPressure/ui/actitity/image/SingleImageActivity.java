/*
 * Downloads one image from the URL in the launching intent's "url" extra, saves it to a local file
 * and displays it. onCreate starts a background thread running downloadFile, which streams bytes
 * to the path from getPath and reports each stage through sendMessage. The handler runs on the
 * main thread and turns those stage codes into progress-bar, label and toast updates. fileSize and
 * downloadSize are written by the download thread and read by the handler. Once the saved image is
 * shown, tapping the photo closes the activity.
 */
package com.belvetia.BloodPressure.ui.actitity.image;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SingleImageActivity extends Activity
{

    private String url;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;

    private ProgressBar pb;
    private TextView tvLoad;
    private static final int DOWNLOAD_PREPARE=0;
    private static final int DOWNLOAD_WORK=1;
    private static final int DOWNLOAD_OK=2;
    private static final int DOWNLOAD_ERROR=3;
    int fileSize = 0;
    int downloadSize = 0;
    /**
     * The handler is created in a field initializer while the activity is constructed on the main
     * thread, so every message is handled there, where the views may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DOWNLOAD_PREPARE:
                    pb.setMax(fileSize);
                    break;
                case DOWNLOAD_WORK:
                    pb.setProgress(downloadSize);
                    // This is an integer percentage: with 512 of 2048 bytes received, 512*100/2048
                    // = 25, so the label ends in "25%".
                    int res = downloadSize * 100 / fileSize;
                    tvLoad.setText("已加载：" + res + "%");

                    break;
                case DOWNLOAD_OK:
                    try
                    {
	                    // Only names ending in .jpg or .png are decoded and shown. For any other
	                    // name the progress views stay visible and only the counters are reset.
	                    if (getPath().endsWith(".jpg")||getPath().endsWith(".png"))
	                    {
	                        FileInputStream fis=new FileInputStream(getPath());
	                         
	                        try
	                        {
	                            mImageView.setImageBitmap(BitmapFactory.decodeStream(fis));
	                        }
	                        finally
	                        {
	                            // The stream is closed in finally so it is released even if
	                            // decoding throws.
	                            fis.close();
	                        }
	                        tvLoad.setVisibility(View.GONE);
	                        pb.setVisibility(View.GONE);
	                        // The attacher is built only after a bitmap is set, so onDestroy finds
	                        // it null if no image was shown.
	                        mAttacher = new PhotoViewAttacher(mImageView);
	                        mAttacher.setOnPhotoTapListener(new PhotoTapListener());

	                    }
	                    // The counters are zeroed after a decode or a non-image name; an
	                    // IOException above skips this reset.
	                    downloadSize = 0;
	                    fileSize = 0;
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // The toast also appears when opening or decoding the file failed, because
                    // both catches fall through to this line.
                    Toast.makeText(SingleImageActivity.this, "加载完成", 0).show();

                    break;
                case DOWNLOAD_ERROR:
                    Toast.makeText(SingleImageActivity.this, "亲~您的网络不给力哦", 0).show();
                    break;
            }

            super.handleMessage(msg);
        };
    };

    public void onCreate(Bundle savedInstanceState)
    {
        // url is read first because downloadFile and getPath both depend on it.
        url=getIntent().getStringExtra("url");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image);


        mImageView = (ImageView) findViewById(R.id.iv_photo);
        pb = (ProgressBar) findViewById(R.id.pb);
        tvLoad = (TextView) findViewById(R.id.tv_image_load_pb);
        // Network I/O runs off the main thread, and results come back only through handler
        // messages.
        new Thread() {
            public void run()
            {
                downloadFile();
                super.run();
            }
        }.start();

    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener
    {

        @Override
        public void onPhotoTap(View view, float x, float y)
        {
            finish();
        }
    }

    private void downloadFile()
    {
        try
        {
            URL fileUrl = new URL(url);
            URLConnection conn = fileUrl.openConnection();
            conn.connect();

            InputStream is = conn.getInputStream();
            // getContentLength returns -1 when the length is unknown, so the check below sends
            // such responses, and empty ones, to DOWNLOAD_ERROR.
            fileSize = conn.getContentLength();
            if (fileSize >= 1 && is != null)
            {

                sendMessage(DOWNLOAD_PREPARE);
                FileOutputStream fos = null;
                boolean done = false;
                try
                {
                    fos = new FileOutputStream(getPath());
                    int len;
                    byte[] bytes = new byte[1024];

                    // Each read returns at most 1024 bytes, and each chunk is written, added to
                    // downloadSize and announced with one DOWNLOAD_WORK message. A 3000-byte file
                    // therefore yields at least three progress messages.
                    while ((len = is.read(bytes)) != -1)
                    {
                        fos.write(bytes, 0, len);
                        downloadSize += len;
                        sendMessage(DOWNLOAD_WORK);
                    }
                    // done is set only when the loop reaches end of stream. If a read or write
                    // throws, the finally block deletes the partial file and the exception reaches
                    // the outer catch, which reports DOWNLOAD_ERROR.
                    done = true;
                }
                finally
                {
                    try
                    {
                        if (fos != null)
                        {
                            fos.close();
                        }
                    }
                    finally
                    {
                        is.close();
                        if (!done)
                        {
                            new File(getPath()).delete();
                        }
                    }
                }
                sendMessage(DOWNLOAD_OK);
            }
            else
            {
                sendMessage(DOWNLOAD_ERROR);
            }
        }
        catch (Exception e)
        {
            sendMessage(DOWNLOAD_ERROR);
            e.printStackTrace();
        }
    }

    private String getPath() throws IOException
    {

    	String path = ImageUtil.setMkdir(this)+ File.separator+
						url.substring(url.lastIndexOf("/") + 1);
        return path ;
    }

    private void sendMessage(int what)
    {
        // Only what is set, because the handler reads nothing else from the message.
        Message m = new Message();
        m.what = what;
        handler.sendMessage(m);
    }
    @Override
    public void onDestroy()
    {

        super.onDestroy();
        // The attacher only exists once an image has been shown
        if (mAttacher != null)
        {
            mAttacher.cleanup();
        }
    }

}
