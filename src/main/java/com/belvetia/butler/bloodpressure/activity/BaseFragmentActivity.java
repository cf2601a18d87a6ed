package com.belvetia.butler.bloodpressure.activity;

/**
 * 含 Fragment 页面的基类：状态栏着色、登录提示、退出广播和页面统计都来自 StepBaseFragmentActivity。
 */
public class BaseFragmentActivity extends StepBaseFragmentActivity {
}
