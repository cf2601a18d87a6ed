/*
 * Shows the exchange rules as one image fetched from a fixed address, under a toolbar whose back
 * arrow leaves the screen. onCreate binds the views, sets up the toolbar, then starts the image
 * load through Universal Image Loader.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ExchangeRuleActivity extends BaseActivity {

    @Bind(R.id.iv_rule_pic) ImageView iv_rule_pic;
    @Bind(R.id.toolbar) Toolbar toolbar;
    private String url = "http://rules-host.example/xy-web/service_terms/exchange_rules.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_rule);
        // Binding must come before initToolbar and initView, which both dereference the bound
        // fields.
        ButterKnife.bind(this);
        initToolbar();
        initView();
    }

    private void initView() {
        // The image is cached on disk, so later visits can skip the download, and def_pic is shown
        // if loading fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.def_pic)
                .build();
        ImageLoader.getInstance().displayImage(url, iv_rule_pic, options);
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.back_ib_normal);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar installed just above, so it is not null here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
				// The navigation arrow sends the home id, and this makes it act like the system
				// back key.
				case android.R.id.home:
					onBackPressed();
					return true;
				default:
					return super.onOptionsItemSelected(item);
        }
    }
}
