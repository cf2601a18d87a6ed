/*
 * Shows a health exercise screen with an optional image loaded from the "path" intent extra, a
 * two-page ViewPager holding an action list and an exercise summary, and a radio group kept in
 * step with the pager. Checking a radio button moves the pager, and swiping the pager checks the
 * matching radio button, so either control can drive the other. The download button hands work to
 * the action-list page and then locks itself.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CategoryFragmentPagerAdapter;
import com.belvetia.butler.bloodpressure.fragment.ActionListFragment;
import com.belvetia.butler.bloodpressure.fragment.ExerciseSummaryFragment;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**健康运动页面Activity
 *
 */
public class HealthExerciseActivity extends BaseFragmentActivity implements View.OnClickListener{
    private Context mContext;
    private RadioButton rb_one;
    private RadioButton rb_two;
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentsList;
    /**
     * Kept as a field so onClick can reach the action-list page; it must stay an
     * ActionListFragment for the cast there.
     */
    private Fragment oneFragment;
    private Fragment twoFragment;
    /**
     * Image source from the launching intent; when it is null or empty, no loader setup runs and
     * the image view keeps its layout content.
     */
    private String img_path;
    private ImageView iv_exercise_img;
    private Button bt_download;
    private RadioGroup rg_health_exercise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_exercise);
        DisplayUtil.initSystemBar(this);
        mContext = this;
        img_path = getIntent().getStringExtra("path");
        iv_exercise_img = (ImageView) findViewById(R.id.iv_exercise_img);

        if (!TextUtils.isEmpty(img_path)) {
            // The image loader singleton is set up with a default configuration built from this
            // activity, just before its first use in this screen.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Loaded images are cached in memory and on disk, and the portrait drawable shows
            // while the image loads.
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showStubImage(R.drawable.personal_portrait);
            ImageLoader.getInstance().displayImage(img_path,iv_exercise_img,builder.build());//加载网络图片
        }

        bt_download = (Button) findViewById(R.id.bt_download);
        bt_download.setOnClickListener(this);
        rg_health_exercise = (RadioGroup) findViewById(R.id.rg_health_exercise);
        rb_one = (RadioButton) findViewById(R.id.rb_one);
        rb_two = (RadioButton) findViewById(R.id.rb_two);
        mPager = (ViewPager) findViewById(R.id.vPager_health_exercise);
        fragmentsList = new ArrayList<Fragment>();
        oneFragment = new ActionListFragment();
        twoFragment = new ExerciseSummaryFragment();
        // List order sets the page index: position 0 is the action list and 1 is the summary,
        // matching rb_one and rb_two in both listeners below.
        fragmentsList.add(oneFragment);
        fragmentsList.add(twoFragment);
        //给ViewPager设置适配器
        mPager.setAdapter(new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);//设置当前显示标签页为第一页
        // With only two pages, a limit of 2 keeps both fragments alive whichever page shows, so
        // neither is torn down when the other is selected.
        mPager.setOffscreenPageLimit(2);
        rg_health_exercise.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves the pager where it is.
                switch (checkedId) {
                    case R.id.rb_one:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.rb_two:
                        mPager.setCurrentItem(1);
                        break;
                }
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {

            }

            public void onPageSelected(int i) {
                // Checking a button here fires the group listener above, which asks the pager for
                // the page it already shows.
                if(i==0){
                    rb_one.setChecked(true);
                } else if (i==1){
                    rb_two.setChecked(true);
                }
            }

            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 关闭Activity
     * @param view
     */
    public void finish(View view){
        finish();
    }

    /**
     * 按钮事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Starts the download in the action-list page, then disables the button and shows "下载中" so
        // it cannot be tapped again; nothing in this class re-enables it.
        if (v == bt_download) {
            ((ActionListFragment) oneFragment).startDownload();
            bt_download.setEnabled(false);
            bt_download.setText("下载中");
        }
    }
}
