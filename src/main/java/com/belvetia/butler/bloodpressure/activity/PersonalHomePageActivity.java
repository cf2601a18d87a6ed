/*
 * Shows the profile page of the author of a community Question passed in the "question" extra: a
 * list header with the author's portrait, a blurred background and their name, above a
 * pull-to-refresh list of that author's questions. Each request goes through
 * GetCommunityQuestionTask with "getQuestionByUserId", the user_id and the page field. onRefresh
 * resets page to 1, onLoadMore advances it, onSuccess replaces or appends rows in mList, and
 * onFail undoes the advance. A new request starts only while the previous task is not running, so
 * page and getCommunityQuestionTask always describe the request the callbacks will report on.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CommunityNewLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetCommunityQuestionTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.BlurUtil;
import com.belvetia.butler.bloodpressure.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 这是个人主页
 */
public class PersonalHomePageActivity extends BaseActivity implements XListView.IXListViewListener, SessionTask.Callback, View.OnClickListener {
	private XListView personal_topic_lv;							//社区列表

	private View headView;											//头视图

	private ImageView headIv;										//用户头像
	private TextView pet_name_tv;									//用户名
	private LinearLayout headLayout;


    private ImageButton back_ib;                                    //返回
    private Button send_message_btn;                                //私信

    /*网络访问*/
    private GetCommunityQuestionTask getCommunityQuestionTask;
    private CommunityNewLvAdapter adapter;
    /**
     * One-based page number sent with every request; it is raised before a load-more request and
     * lowered again on failure, so it stays equal to the last page actually shown.
     */
    private int page = 1;
    /**
     * Backing list handed to the adapter; it is changed in place so that notifyDataSetChanged
     * shows new rows without building a new adapter.
     */
    private List<Question> mList = new ArrayList<>();

    /**
     * Author whose page is shown; onCreate and every request read from it, so the launching intent
     * must carry a Question under "question".
     */
    private Question question;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_home_page);

        question = (Question) getIntent().getSerializableExtra("question");

        // Inflated without a parent because it is attached to the list as a header view further
        // down.
        headView = LayoutInflater.from(this).inflate(R.layout.personal_home_page_head_layout, null);
        headIv = (ImageView) headView.findViewById(R.id.head_iv);
        headLayout = (LinearLayout) headView.findViewById(R.id.head_layout);

        pet_name_tv = (TextView) headView.findViewById(R.id.pet_name_tv);
        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);

        send_message_btn = (Button) findViewById(R.id.send_message_btn);
        send_message_btn.setOnClickListener(this);

        // With a portrait URL the image is downloaded and the header background is blurred from
        // it; without one a bundled portrait is shown and a bundled background is blurred instead.
        if(!TextUtils.isEmpty(question.getHead_portrait())){
            //用图片加载工具加载图片
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);//设置下载的图片缓存在内存中
            builder.cacheOnDisc(true);//设置下载的图片缓存在sd卡中
            builder.showImageOnLoading(R.drawable.bkg_image_loading);//设置图片下载过程中显示的图片
            // EXACTLY_STRETCHED scales the decoded image to the target view's size.
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            ImageLoader.getInstance().displayImage(question.getHead_portrait(), headIv, builder.build(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {

                    // Runs only after a successful load, so on failure or cancel the header keeps
                    // whatever background it had; 80 is the blur radius passed to BlurUtil.
                    Bitmap targetBitmap = BlurUtil.fastblur(PersonalHomePageActivity.this, loadedImage, 80);
                    headLayout.setBackgroundDrawable(new BitmapDrawable(targetBitmap));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }else {
            // The default portrait is set as the view background, not as its image content.
            headIv.setBackgroundResource(R.drawable.personal_portrait);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personal_home_blur_bg);
            //对默认背景图进行高斯模糊的处理
            Bitmap targetBitmap = BlurUtil.fastblur(this, bitmap, 80);
            headLayout.setBackgroundDrawable(new BitmapDrawable(targetBitmap));
        }

        pet_name_tv.setText(question.getPet_name());



		personal_topic_lv = (XListView) findViewById(R.id.personal_topic_lv);
		personal_topic_lv.setXListViewListener(this);

		personal_topic_lv.setPullLoadEnable(true);
		personal_topic_lv.setPullRefreshEnable(true);
        // Added before any adapter is set (the adapter is created in onSuccess), so the header
        // counts in the list positions used by the click listener.
        personal_topic_lv.addHeaderView(headView);

        /*网络访问获取社区话题列表*/
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", question.getUser_id() + "");
        map.put("page", page + "");
        // Only this first request shows a progress dialog; refresh and load-more rely on the
        // list's own indicators.
        getCommunityQuestionTask = new GetCommunityQuestionTask(this, "getQuestionByUserId", map);
        getCommunityQuestionTask.setCallback(this);
        getCommunityQuestionTask.setShowProgressDialog(true);
        getCommunityQuestionTask.setCountPerPage(10);
        getCommunityQuestionTask.execute();

        personal_topic_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are ignored, so only rows after them open a detail page;
                // getItemAtPosition resolves the position through the adapter, header views
                // included.
                if(position > 1) {
                    Question question = (Question) parent.getItemAtPosition(position);
                    //文章的详细信息
                    Intent intent = new Intent(PersonalHomePageActivity.this, CommunityDetailsActivity.class);
                    intent.putExtra("question", question);
                    startActivity(intent);
                }
			}
		});
	}

    @Override
    public void onRefresh() {
        // Skips the request while a task is running, so a second pull cannot reset page under a
        // load-more that is still pending.
        if (getCommunityQuestionTask == null || getCommunityQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
            page = 1;
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", question.getUser_id() + "");
            map.put("page", page + "");
            getCommunityQuestionTask = new GetCommunityQuestionTask(this, "getQuestionByUserId", map);
            getCommunityQuestionTask.setCallback(this);
            getCommunityQuestionTask.setShowProgressDialog(false);
            getCommunityQuestionTask.setCountPerPage(10);
            getCommunityQuestionTask.execute();
        }

    }

    @Override
    public void onLoadMore() {
        if (getCommunityQuestionTask == null || getCommunityQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Example: after page 2 is shown this asks for page 3; if that fails onFail sets page
            // back to 2.
            page = page + 1;
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", question.getUser_id() + "");
            map.put("page", page + "");
            getCommunityQuestionTask = new GetCommunityQuestionTask(this, "getQuestionByUserId", map);
            getCommunityQuestionTask.setCallback(this);
            getCommunityQuestionTask.setShowProgressDialog(false);
            getCommunityQuestionTask.setCountPerPage(10);
            getCommunityQuestionTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.send_message_btn:         //发送私信
                // Opens a private chat with the author, passing flag 1, the author's easemob id
                // and name.
                Intent intent = new Intent(this, GroupChatActivity.class);
                intent.putExtra("flag",1);
                intent.putExtra("to_easemob_id", question.getEasemob_id());
                intent.putExtra("pet_name",question.getPet_name());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        //网络访问成功获得数据后的操作
        personal_topic_lv.stopLoadMore();
        personal_topic_lv.stopRefresh();
        if (task instanceof GetCommunityQuestionTask) {
            // Reads the field rather than the task parameter; both are the same object because the
            // field is only replaced while no task is running.
            List<Question> list = getCommunityQuestionTask.getQuestions();
            // Page 1 replaces the list, later pages append; example: a page 2 answer with 10
            // questions grows mList from 10 to 20 rows. A null list leaves the rows unchanged.
            if (page == 1) {
                if (list != null) {
                    mList.clear();
                    mList.addAll(list);
                    GlobalValueManager.getInstance(this).setNewQuestion(this);
                    // The adapter is created on the first successful page-1 load and reused
                    // afterwards.
                    if(adapter == null){
                        adapter = new CommunityNewLvAdapter(this,mList);
                        personal_topic_lv.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }else{
                if(list != null){
                    mList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        //网络访问失败后的操作
        personal_topic_lv.stopLoadMore();
        personal_topic_lv.stopRefresh();
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        // Undoes the increment from onLoadMore; page never drops below 1, so a failed refresh
        // leaves it at 1.
        if (page > 1) {
            page = page - 1;
        }

    }
}
