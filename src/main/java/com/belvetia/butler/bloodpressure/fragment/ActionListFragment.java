/*
 * Shows a list of videos and checks which of them are fully stored in a 37Video folder on external
 * storage. The rest are downloaded on background threads that resume from the bytes already on
 * disk. The list starts from GlobalValueManager's cached copy and is then replaced by the server
 * reply to getBPVideoList. checkFiles keeps mList and downloadInfos index-aligned. The download
 * threads update progress under a lock on downloadInfos and post to mHandler so the adapter
 * redraws, and a row opens VideoActivity only once its file is complete.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.VideoActivity;
import com.belvetia.butler.bloodpressure.adapter.ActionLvAdapter;
import com.belvetia.butler.bloodpressure.bean.CommonText;
import com.belvetia.butler.bloodpressure.bean.DownloadInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 保健视频列表的Fragment
 */
public class ActionListFragment extends BaseFragment implements
		SessionTask.Callback {

	private ListView lv_action_list;
	/**
	 * Each entry's position matches the DownloadInfo at the same index in downloadInfos.
	 */
	private List<CommonText> mList;	// title,image_url,size,video_url
	private Context mContext;
	/**
	 * Written by both UI code and download threads; clears, adds and progress updates are all done
	 * while holding this list's lock.
	 */
	private List<DownloadInfo> downloadInfos;
	private ActionLvAdapter adapter;
	private CommonTwoTask mGetVideoListTask;
	/**
	 * 下载线程列表
	 */
	private List<DownloadThread> downloadPool = new ArrayList<DownloadThread>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.action_list_fragment_layout,
				container, false);
		initViews(view);
		return view;
	}
	
	/**
	 * 启动下载线程
	 */
	public void startDownload() {
		try {
			checkFiles();
			Iterator<DownloadThread> iterator = downloadPool.iterator();		
			DownloadThread downloadThread = null;
			while(iterator.hasNext()) {
				downloadThread = iterator.next();
				downloadThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 检查所有文件是否下载，下载完则将button改为已下载
	 */
	public boolean checkFiles() throws Exception {
		boolean Result = true;
		if (!ExistSDCard()) {
			Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_SHORT).show();
			Result = false;
		} else {
			Result = true;
			synchronized (downloadInfos) {
				downloadInfos.clear();
			}
			downloadPool.clear();
			Iterator<CommonText> iterator = mList.iterator();
			String dirName = Environment.getExternalStorageDirectory()
					+ "/37Video/";
			int i = 0;
			while(iterator.hasNext()){
				CommonText commonText =iterator.next();				
				String newFilename = commonText.video_url.substring(commonText.video_url.lastIndexOf("/") + 1);
				newFilename = dirName + newFilename;
				File file = new File(newFilename);
				// i is incremented before use, so i - 1 is this entry's index in mList and in
				// downloadInfos.
				i++;
				DownloadInfo info = new DownloadInfo(newFilename);
				long videoSize = Integer.valueOf(commonText.size);
				if(file.exists()) {
					long fileSize = getFileSizes(file);
					info.progress = fileSize / videoSize;
					// A file at least twice the expected size gives progress 2 or more, which
					// matches neither branch: no thread is queued and Result is left as it was.
					if(info.progress == 1) {
						Result &= true;
					} else if (info.progress < 1) {
						Result &= false;
						DownloadThread downloadThread = new DownloadThread(commonText.video_url, fileSize, videoSize, i - 1);
						downloadPool.add(downloadThread);
					}
				} else {
					Result &= false;
					info.progress = 0;
					DownloadThread downloadThread = new DownloadThread(commonText.video_url, 0, videoSize, i - 1);
					downloadPool.add(downloadThread);
				}
				synchronized (downloadInfos) {
					downloadInfos.add(info);
				}
			}
			System.out.println("Result = " + Result);
			// The button belongs to the host activity, not to this fragment's view, so
			// getActivity() must be non-null here.
			if(Result) {
				((Button)(getActivity().findViewById(R.id.bt_download))).setText("已下载");
				((Button)(getActivity().findViewById(R.id.bt_download))).setEnabled(false);
			} else {
				((Button)(getActivity().findViewById(R.id.bt_download))).setText("下载");
				((Button)(getActivity().findViewById(R.id.bt_download))).setEnabled(true);
			}
		}
		return Result;
	}
	
	/**
	 * 初始化view，检查所有文件是否下载，并获取视频列表
	 */
	private void initViews(View view) {
		lv_action_list = (ListView) view.findViewById(R.id.lv_action_list);
		lv_action_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only rows whose progress is exactly 1 play; the path is sent as a one-element
				// array with single set to true.
				if(arg2 < downloadInfos.size() && downloadInfos.get(arg2).progress == 1) {
					Intent intent = new Intent(mContext, VideoActivity.class);
					String[] path = {downloadInfos.get(arg2).fileName};
					intent.putExtra("path", path);
					intent.putExtra("single", true);
					startActivity(intent);
				} else {
					Toast.makeText(mContext, "请先下载保健操", Toast.LENGTH_SHORT).show();
				}				
			}
		});
		mList = GlobalValueManager.getInstance(mContext).getVideoList();
		downloadInfos = new ArrayList<DownloadInfo>();
		// With a cached list the rows show at once; the server request is made in either case.
		if (!mList.isEmpty()) {
			try {
				checkFiles();			
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter = new ActionLvAdapter(mContext, mList,downloadInfos);
			lv_action_list.setAdapter(adapter);
		}
		
		getVideoListTask();
	}
	
	/**
	 * 获取保健视频列表
	 */
	private void getVideoListTask() {
		HashMap<String, String> map = new HashMap<String, String>();
		mGetVideoListTask = new CommonTwoTask(mContext, "getBPVideoList",
				map);
		mGetVideoListTask.setShowProgressDialog(false);
		mGetVideoListTask.setCallback(this);
		mGetVideoListTask.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof CommonTwoTask) {
			CommonStruct cs = mGetVideoListTask.getCommonStruct();

			// Code "0000" marks success; any other reply leaves the current list untouched.
			if (cs.getCode().equals("0000")) {
				List<CommonText> list = new ArrayList<CommonText>();
				List<Map<String, String>> mapList = cs.getCommonList();
				for (Map<String, String> m : mapList) {
					CommonText ct = new CommonText();
					ct.title = m.get("title");
					ct.image_url = m.get("image_url");
					ct.size = m.get("size");
					ct.video_url = m.get("video_url");
					list.add(ct);
				}
				// The contents are replaced in place, keeping the same list object that was handed
				// to the adapter.
				mList.clear();
				mList.addAll(list);
				try {
					checkFiles();			
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
				    adapter = new ActionLvAdapter(mContext, mList,downloadInfos);
					lv_action_list.setAdapter(adapter);	
				}
				GlobalValueManager.getInstance(mContext).setVideoList(mContext);
			
			}
		}

	}

	/**
	 * Failures are ignored, and whatever list is already shown stays as it is.
	 */
	@Override
	public void onFail(SessionTask task, Exception e) {
		
		
	}

	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 取得文件大小
	 */
	private long getFileSizes(File f) throws Exception {
		// The size is taken from available() on a fresh stream; a missing file yields 0.
		long s = 0;

		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			try {
				s = fis.available();
			} finally {
				fis.close();
			}
		}
		return s;
	}
	
	/**
	 * Downloads one video, starting at startPosition, into the file named after the last segment
	 * of its URL. index is the video's position in downloadInfos at the time it was queued.
	 */
	public class DownloadThread extends Thread {
		
		private String urlstr;
		private long startPosition;
		private long videoSize;
		private URLConnection con;
		private RandomAccessFile fos;
		private long downloadedLength;
		private InputStream is;
		private int index;
		
		private DownloadThread() {
		}
		
		public int getIndex() {
			return index;
		}
		
		public DownloadThread(String urlstr, long startPosition, long videoSize, int index) {
			this.urlstr = urlstr;
			this.index = index;
			this.startPosition = startPosition;
			this.videoSize = videoSize;
		}
		
		@Override
		public void run() {
			downloadVideo(urlstr, startPosition);
		}
		
		/**
		 * 从startPosition处断点续传下载保健视频到本地
		 */
		private void downloadVideo(String urlstr, long startPosition) {
			downloadedLength = startPosition;
			String dirName = Environment.getExternalStorageDirectory()
					+ "/37Video/";
			File f = new File(dirName);
			if (!f.exists()) {
				f.mkdir();
			}
			String newFilename = urlstr.substring(urlstr.lastIndexOf("/") + 1);		
			newFilename = dirName + newFilename;
			File file = new File(newFilename);
		    try {
		    	URL	url = new URL(urlstr);
				con = url.openConnection();  
				// The Range header asks for bytes from startPosition onward, and the seek makes
				// them land after the bytes already on disk.
				con.setRequestProperty("Range", "bytes=" + startPosition + "-");
				fos = new RandomAccessFile(file,"rw");
				fos.seek(startPosition); 
				is = con.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					downloadedLength += len;
					synchronized (downloadInfos) {
						// checkFiles may have rebuilt downloadInfos since this thread was queued,
						// so progress is written only if the entry at index still names this file.
						// Float division gives fractions here, e.g. 750 of 1000 bytes is 0.75.
						if (index < downloadInfos.size() && downloadInfos.get(index).fileName.equals(newFilename)) {
							downloadInfos.get(index).progress = (float) downloadedLength / videoSize;
						}
					}
					// Posts one refresh for each chunk read, each at most 1024 bytes.
					mHandler.sendEmptyMessage(1);
				}
		    } catch(Exception e){
		    	 e.printStackTrace();
		    } finally{		 	
		         try {
		        	if(is != null)	
		         	   is.close();		        	
		           if(fos != null)
		        	   fos.close();		        	
		         } catch (IOException e) {
		         	e.printStackTrace();
		        }
		     }		 	
		}
	}
	
	/**
	 * Created without a looper argument, so messages are handled on the thread that creates the
	 * fragment. Message 1 redraws the whole list.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}			
		};
	};

}
