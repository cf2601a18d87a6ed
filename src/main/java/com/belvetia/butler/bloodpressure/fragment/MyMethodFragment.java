/*
 * Shows the user's daily tasks in a list and their enabled health plans as a row of cards, and
 * opens the matching activity when either is tapped. On creation it draws first from lists cached
 * in GlobalValueManager, then starts background tasks whose results arrive in onSuccess, which
 * refills those lists and redraws. A video task plays only after checkFiles has compared the local
 * video files with their listed sizes. checkFiles sets the path array and readyToPlay flag that
 * the click handler reads. refreshData repeats the task and plan fetches but not the video fetch.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.HealthPlan;
import com.belvetia.butler.bloodpressure.activity.DailySelfManageActivity;
import com.belvetia.butler.bloodpressure.activity.FoodAndDrinkActivity;
import com.belvetia.butler.bloodpressure.activity.HealthExerciseActivity;
import com.belvetia.butler.bloodpressure.activity.StepCounterActivity;
import com.belvetia.butler.bloodpressure.activity.VideoActivity;
import com.belvetia.butler.bloodpressure.activity.ZuyuMethodActivity;
import com.belvetia.butler.bloodpressure.adapter.DailyTaskAdapter;
import com.belvetia.butler.bloodpressure.bean.CommonText;
import com.belvetia.butler.bloodpressure.bean.DailyTaskInfo;
import com.belvetia.butler.bloodpressure.bean.DownloadInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetHealthPlanTask;
import com.belvetia.butler.bloodpressure.task.GetVideoListTask;
import com.belvetia.butler.bloodpressure.task.OperateDailyTaskListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.DailyTaskUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MyMethodFragment extends BaseFragment implements SessionTask.Callback {
	private Context mContext;
	private GetHealthPlanTask mGetHealthPlanTask;
	private OperateDailyTaskListTask mDailyTaskListTask;
	private GetVideoListTask mGetVideoListTask;
	private ListView lv_daily_task;
	private List<DailyTaskInfo> mTaskList;
	private List<HealthPlan> mPlanList;
	private List<CommonText> mList; // 视频URL路径数据
	private LinearLayout ll_my_method;
	private DailyTaskAdapter adapter;
	/**
	 * One entry per video, rebuilt on each checkFiles call; its order follows mList and sets the
	 * order of path.
	 */
	private List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
	/**
	 * Set only by checkFiles; while false, tapping a video task runs the check again before
	 * playing.
	 */
	private boolean readyToPlay = false;
	/**
	 * Local file paths handed to VideoActivity; assigned only when a check passes, so after a
	 * failed check it still holds the last passing result, or null.
	 */
	private String[] path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.my_healthy_method_item, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		// Starts from the cached lists so the screen has content before the network tasks below
		// return.
		mTaskList = GlobalValueManager.getInstance(mContext).getDailyTaskList();
		mPlanList = GlobalValueManager.getInstance(mContext).getHealthPlanList();
		mList = GlobalValueManager.getInstance(mContext).getVideoList();
		lv_daily_task = (ListView) view.findViewById(R.id.lv_everyday_task);
		lv_daily_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				DailyTaskInfo item =  (DailyTaskInfo) parent.getAdapter().getItem(position);
				// Task types 1 to 4 each open one screen; any other type does nothing.
				switch (item.getType()) {
				case 1:
					startActivity(new Intent(mContext, DailySelfManageActivity.class));
					break;
				case 2:
					// A passing earlier check is reused; otherwise the files are checked now, and
					// a missing or short file, a size that is not a number, or any thrown
					// exception ends in the same toast.
					if(readyToPlay){
						Intent intent = new Intent(mContext, VideoActivity.class);
						intent.putExtra("single", false);
						intent.putExtra("path", path);
						startActivity(intent);
					}else{
						try {
							if(checkFiles()){
								Intent intent = new Intent(mContext, VideoActivity.class);
								intent.putExtra("single", false);
								intent.putExtra("path", path);
								startActivity(intent);
							}else{
								Toast.makeText(mContext, "请您确认已将视频下载完全", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mContext, "请您确认已将视频下载完全", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 3:
					startActivity(new Intent(mContext, StepCounterActivity.class));
					break;
				case 4: 
					startActivity(new Intent(mContext, FoodAndDrinkActivity.class));
					break;
				default:
					break;
				}
				
			}
		});
		ll_my_method = (LinearLayout) view.findViewById(R.id.ll_my_method);
		// With no cached tasks the list has no adapter until onSuccess creates one.
		if(mTaskList.size() != 0){
			adapter = new DailyTaskAdapter(mContext, mTaskList);
			lv_daily_task.setAdapter(adapter);
		}
		if(mPlanList.size() != 0){
			initHorizontalView();
		}
		// An empty cache starts a fetch whose onSuccess runs checkFiles; a non-empty cache is
		// checked straight away, with any exception only printed.
		if(mList.isEmpty()){
			GetVideoListTask();
		}else{
			try {
				checkFiles();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// These two always run, so the cached data is replaced by fresh results whenever they
		// succeed.
		GetDailyTaskListTask(); 
		GetHealthPlanTask();
	}
	
	/**
	 * Indexed by plan.id - 1 in initHorizontalView, so ids 1 to 5 pick these drawables in order.
	 */
	private int[] pics = new int[]{R.drawable.ziwoguanli,R.drawable.baojiancao,R.drawable.yundong,
			R.drawable.meishi,R.drawable.zuyu};

	private void initHorizontalView(){
		if (!mPlanList.isEmpty()) {
		// Cleared first so each call redraws the row from mPlanList instead of appending to it.
		ll_my_method.removeAllViews();
		for(int i = 0; i < mPlanList.size(); i++){
			HealthPlan plan = mPlanList.get(i);
			// Plans whose isUsed is 0 get no card.
			if(plan.isUsed != 0){
				View view = LayoutInflater.from(mContext).inflate(R.layout.my_method_plan_item, null);
				LinearLayout ll_card = (LinearLayout) view.findViewById(R.id.ll_card);
				// The index is plan.id, so each card opens the screen matching its icon.
				ll_card.setOnClickListener(new MyListener(plan.id)); 
				// Returning false reports the long press as not handled.
				ll_card.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						
						return false;
					}
				});
				TextView tv_title = (TextView) view.findViewById(R.id.tv_method_title);
			    ImageView iv_method = (ImageView) view.findViewById(R.id.iv_method_img);
				tv_title.setText(plan.getTitle());
				iv_method.setImageResource(pics[plan.id - 1]);
				//将已启用的方案添加到方案栏
				ll_my_method.addView(view);
			}
		}
		}
	}
	
	/**
	 * Routes a tapped plan card by the plan id it was built with; ids outside 1 to 5 do nothing.
	 */
	private class MyListener implements View.OnClickListener {
		private int  index;

		public MyListener(int index) {
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			switch (index) {
			case 1:
				startActivity(new Intent(mContext, DailySelfManageActivity.class));
				break;
			case 2:
				Intent intent = new Intent(mContext, HealthExerciseActivity.class);
				// Case 2 only comes from the plan whose id is 2.
				for (HealthPlan p : mPlanList) {
					if (p.id == index) {
						intent.putExtra("plan", (Serializable)p);
					}
				}
				startActivity(intent);
				break;
			case 3:
				startActivity(new Intent(mContext, StepCounterActivity.class));
				break;
			case 4:
				startActivity(new Intent(mContext, FoodAndDrinkActivity.class));
				break;
			case 5:
				startActivity(new Intent(mContext, ZuyuMethodActivity.class));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Each fetch builds a new task with this fragment as callback and no progress dialog, so its
	 * result arrives in onSuccess.
	 */
	private void GetDailyTaskListTask(){
		mDailyTaskListTask = new OperateDailyTaskListTask(mContext, 1, "");
		mDailyTaskListTask.setCallback(this);
		mDailyTaskListTask.setShowProgressDialog(false);
		mDailyTaskListTask.execute();
	}
	
	private void GetHealthPlanTask(){
		mGetHealthPlanTask = new GetHealthPlanTask(mContext);
		mGetHealthPlanTask.setCallback(this);
		mGetHealthPlanTask.setShowProgressDialog(false);
		mGetHealthPlanTask.execute();
	}
	
	private void GetVideoListTask(){
		mGetVideoListTask = new GetVideoListTask(mContext);
		mGetVideoListTask.setCallback(this);
		mGetVideoListTask.setShowProgressDialog(false);
		mGetVideoListTask.execute();
	}
	

	@Override
	public void onSuccess(SessionTask task) {
		// Dispatches on the task's class, since all three fetches share this callback.
		if(task instanceof OperateDailyTaskListTask){
			List<String> list = ((OperateDailyTaskListTask)task).getDailyTaskList();
			Iterator<String> iterator = list.iterator();
			if(mTaskList!=null)
			mTaskList.clear();
			while(iterator.hasNext()){
				String string = iterator.next();
				System.out.println(string);
				DailyTaskInfo info = DailyTaskUtil.StrToDailyTaskInfo(string);
				// A start date of -1 marks a task with no date range, which is always kept; dated
				// tasks are kept only when now lies strictly between start and end, read as epoch
				// milliseconds. Example: start 1000, end 5000, now 3000 keeps the task; now 6000
				// drops it.
				if(info.getStart_date()!= -1){
					Date startDate     = new Date(info.getStart_date());
					Date endDate       = new Date(info.getEnd_date());
					Date currentDate   = Calendar.getInstance().getTime();
					if (startDate.before(currentDate) && endDate.after(currentDate)) {
						mTaskList.add(info);
					} else {
						continue;
					}
				}else{
					mTaskList.add(info);
				}
			}
			// Saved through GlobalValueManager once the list is rebuilt; the adapter is then
			// refreshed, or created if the list had none yet.
			GlobalValueManager.getInstance(mContext).setDailyTaskList(mContext);
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}else{
				adapter = new DailyTaskAdapter(mContext, mTaskList);
				lv_daily_task.setAdapter(adapter);
			}
		}else if(task instanceof GetHealthPlanTask ){
			List<HealthPlan> list = ((GetHealthPlanTask)task).getHealthPlanList();
			// Contents are replaced in place rather than reassigning the field, and the card row
			// is redrawn from them.
			mPlanList.clear();
			mPlanList.addAll(list);
			initHorizontalView();
		}else if(task instanceof GetVideoListTask){
			List<com.belvetia.bloodpressure.rpc.CommonText> list = ((GetVideoListTask)task).getVideoList();
			mList.clear();
			// 与保健操页面共用一份缓存：share_url 为视频地址，content 为文件大小
			for (com.belvetia.bloodpressure.rpc.CommonText t : list) {
				CommonText ct = new CommonText();
				ct.title = t.getTitle();
				ct.video_url = t.getShare_url();
				ct.size = t.getContent();
				mList.add(ct);
			}
			// Stored, then checked at once so readyToPlay matches the new list; a failing check is
			// only printed.
			GlobalValueManager.getInstance(mContext).setVideoList(mContext);
			try {
				checkFiles();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Failures are ignored, leaving the cached lists and current views as they are.
	 */
	@Override
	public void onFail(SessionTask task, Exception e) {
		
	}
	
	
	// 检查视频文件的完整性
	public boolean checkFiles() throws Exception{
		// Without mounted external storage it shows a toast and returns false, leaving readyToPlay
		// and path unchanged.
		if(ExistSDCard()){
			//文件总数
			int fileNumbers;
			// Starts true only for a non-empty list; each missing or short file then clears it.
			boolean result = !mList.isEmpty();
			
			downloadInfos.clear();
			Iterator<CommonText> iterator = mList.iterator();
			String dirName = Environment.getExternalStorageDirectory() + "/37Video/";
			// With an empty video list, result is false and path is left as it was.
			for(fileNumbers = 0; iterator.hasNext();){
				CommonText mText = iterator.next();
				String mUrl = mText.video_url;
				// 截取出文件名称
				String filename = mUrl.substring(mUrl.lastIndexOf("/")+1);
				String fileUrl = dirName + filename;
				File file = new File(fileUrl);
				fileNumbers++;
				DownloadInfo i = new DownloadInfo(fileUrl);
				// size must parse as an integer: a non-number throws NumberFormatException, and a
				// size of 0 makes the long division below throw ArithmeticException, both passed
				// to the caller.
				long count = Integer.valueOf(mText.size);
				if(file.exists()){
		    		 long s = getFileSizes(file);
		    		 // Integer division: with size 1000, a 999-byte file gives 0 (incomplete) and
		    		 // a 1000-byte file gives 1 (complete); at twice the size or more the value
		    		 // exceeds 1 and result is left as it was.
		    		 i.progress = s / count;
		    		 if(i.progress == (float)1){
		    			 result &= true;
		    		 }else if(i.progress < (float)1){
		    			 result &= false;
		    		 }
	    		}else{
	    			result &= false;
	    			i.progress = (float)0;
	    		}
	    		downloadInfos.add(i);
			}
			System.out.println("Result = " + result);
			// 如果是完整的，封装成路径数组供播放使用
			if(result){
				path = new String[downloadInfos.size()];
			    for (int k = 0; k < path.length; k++) {
			    	path[k] = downloadInfos.get(k).fileName;
			    }
			}
			readyToPlay = result;
			return result;
		}else{
			Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_SHORT).show();
			return false;
		}
 	}
	
	//获取文件大小
	private long getFileSizes(File f) throws Exception{
		// Size comes from FileInputStream.available(), and is 0 when the file is absent; the
		// stream is closed even if available() throws.
		long s = 0;
		if(f.exists()){
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			try {
				s= fis.available();
			} finally {
				fis.close();
			}
		}
		return s;
	}
	
	 //判断SD卡是否存在
    private boolean ExistSDCard() {
        // Only the MEDIA_MOUNTED state counts, so storage mounted read-only is reported as absent.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }
    
    /**
     * Re-fetches tasks and plans only; the video list is not fetched or checked again.
     */
    public void refreshData(){
		GetDailyTaskListTask(); 
		GetHealthPlanTask();
    }
    
}
