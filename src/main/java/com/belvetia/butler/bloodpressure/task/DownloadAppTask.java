/*
 * Downloads an installer file over HTTP GET into a folder on external storage, shows progress in a
 * notification, then opens the package installer on the file. doInBackground runs the transfer. A
 * helper thread polls the shared volatile counters size and max once a second and sends them
 * through publishProgress to onProgressUpdate, which updates the notification built in
 * onPreExecute. The finished flag stops that thread, and completed decides whether it installs.
 */
package com.belvetia.butler.bloodpressure.task;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.belvetia.BloodPressure.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAppTask extends AsyncTask<String, Integer, Boolean>{

	private Context context;
	private NotificationCompat.Builder mBuilder;
    private NotificationManager manager;
    /**
     * Expected byte count from Content-Length, which is -1 when the server sends none; in that
     * case it is replaced by the final size after the copy.
     */
    private volatile int max;
    private int RESULT_OK = 200;
    private int PROGRESS_ID = 8888;
    /**
     * Bytes written so far. Only the download thread adds to it; the poller thread only reads it.
     */
    private volatile int size = 0;
    private volatile boolean finished = false;
    /**
     * True only if at least max bytes arrived; the poller thread installs only when it is set.
     */
    private volatile boolean completed = false;
    
    public DownloadAppTask(Context context){
    	this.context = context;
    }
    
	@Override
	protected Boolean doInBackground(String... params) {
		Boolean b = false;
		// params comes from the execute() call: params[0] is the url.
		try {
			b = downloadUrl(params[0]);
		} catch (IOException e) {
			;
		}
		// False on any non-200 response, and also when downloadUrl throws IOException, because the
		// catch leaves b at its initial false.
		return b;
	}

	// 下载安装包到外部存储，完成后由进度线程启动安装
	private boolean downloadUrl(String myurl) throws IOException {
		boolean b = true;
		URL url = new URL(myurl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(15000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		int responseCode = conn.getResponseCode();
		if (responseCode == RESULT_OK) {
			max = 0;
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), "/37mhealth");
			if(!file.exists()){
				file.mkdirs();
			}
			final File f = new File(file.getAbsolutePath(), "bloodpress.apk");
			// With no Content-Length this is -1, so max > size never holds and the poller
			// publishes nothing until the end.
			max = conn.getContentLength();
			new Thread(new Runnable(){

				@Override
				public void run() {
					// The loop exits only once the finally block sets finished, so it also ends
					// after a failed copy.
					while (!finished) {
						try {
							if (max > size) {
								publishProgress(size);
							}
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					// A failed or short copy leaves completed false, so the thread returns without
					// a final update and without installing.
					if (!completed) {
						return;
					}
					// Publishing max makes onProgressUpdate take its max <= value branch and show
					// the completion text.
					publishProgress(max);
					
					installApp(f);
				}
				
			}).start();
			
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(f);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					size += len;
				}
				os.flush();
				os.close();
				// Without a length header max is -1; setting it to size makes completed true, e.g.
				// 5,000 bytes read gives max 5000.
				if (max < 0) {
					max = size;
				}
				// For example, Content-Length 2048000 with 2048000 bytes read gives true, while a
				// stream that ends at 1000000 gives false.
				completed = size >= max;
			} finally {
				// It is set in finally so the poller thread stops even when reading or writing
				// throws.
				finished = true;
				try {
					if (os != null) {
						os.close();
					}
				} finally {
					is.close();
					conn.disconnect();
				}
			}
		} else {
			b = false;
		}
		return b;
	}
    
	@Override
	protected void onPreExecute() {
		 manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 mBuilder = new NotificationCompat.Builder(context);
		 mBuilder.setContentTitle("血压管家下载")
	        .setContentText("正在下载血压管家APP...")
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
	        .setShowWhen(true)
	        .setWhen(System.currentTimeMillis());
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Reaching max switches to the finished text, and setProgress(0, 0, false) removes the
		// bar. Otherwise, e.g. max 2048000 with value 1024000, the bar shows half.
		if(max <= values[0]){
			mBuilder.setContentText("血压管家下载完成!");
			mBuilder.setProgress(0, 0, false);
		}else{
			mBuilder.setProgress(max, values[0], false);
		}
		 // The same id is used every time, so each update replaces the single notification instead
		 // of adding a new one.
		 manager.notify(PROGRESS_ID, mBuilder.build());
	}
	
	/**
	 * Runs on the poller thread, not the UI thread. It starts an ACTION_VIEW intent on a file Uri
	 * with the Android package-archive MIME type.
	 */
	private void installApp(File file){
		Intent i = new Intent(Intent.ACTION_VIEW); 
        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); 
        context.startActivity(i);
	}
}
