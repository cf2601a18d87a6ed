/*
 * Shows an about screen. On create it fills the version label from the installed package's
 * versionName and wires four clickable views to onClick. The back button finishes the activity and
 * the instructions row opens CommonWebViewActivity with a flag and a help page URL. The licence
 * row opens TermsOfServiceActivity, and the rating row sends a market view intent.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back_ib;
    private RelativeLayout use_introduce_layout,licence_layout,go_mark_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about_us);
        DisplayUtil.initSystemBar(this);
        TextView version_tv= (TextView) findViewById(R.id.version_tv);
        PackageManager manager = this.getPackageManager();

        PackageInfo info = null;
        try {
            // If NameNotFoundException is thrown the label keeps its layout text, and the
            // listeners below are still set because the catch does not return.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String localVersion = info.versionName; //获取本地应用版本号
            // The label is a fixed prefix followed by versionName, so a versionName of 2.0 shows
            // the prefix directly followed by 2.0.
            version_tv.setText("血压管家V"+localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        back_ib = (ImageButton)findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        use_introduce_layout=(RelativeLayout)findViewById(R.id.use_introduce_layout);
        use_introduce_layout.setOnClickListener(this);
        licence_layout = (RelativeLayout) findViewById(R.id.licence_layout);
        licence_layout.setOnClickListener(this);
        go_mark_layout = (RelativeLayout) findViewById(R.id.go_mark_layout);
        go_mark_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.use_introduce_layout://使用说明
                Intent mIntent = new Intent(this, CommonWebViewActivity.class);
                // Both extras are keys that CommonWebViewActivity reads; the meaning of flag 2
                // lies in that class.
                mIntent.putExtra("flag",2);
                mIntent.putExtra("url","http://help.example/Instructions/instruction-5.3.0.html");
                startActivity(mIntent);
                break;
            case R.id.licence_layout:
                startActivity(new Intent(this, TermsOfServiceActivity.class));
                break;
            case R.id.go_mark_layout:
                // The market: scheme opens this package's page in an installed store app. With no
                // app to handle it, the ActivityNotFoundException is caught and nothing opens.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK starts the store page as its own task rather than on top
                // of this activity's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
