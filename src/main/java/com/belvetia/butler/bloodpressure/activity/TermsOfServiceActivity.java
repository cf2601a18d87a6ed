/*
 * Shows the terms of service as one remote image in the layout's ImageView, with a loading
 * drawable in place until the image arrives. finish(View) closes the screen, and its View
 * parameter matches the signature that a layout onClick handler needs.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

public class TermsOfServiceActivity extends BaseActivity {

    private ImageView iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_service_layout);
        iv = (ImageView) findViewById(R.id.iv);
        LoadImageUtil.displayImage("http://app-host.example/xy-web/service_terms/service_terms.png", iv,
                this, R.drawable.bkg_image_loading);
    }

    public void finish(View view) {
        finish();
    }
}
