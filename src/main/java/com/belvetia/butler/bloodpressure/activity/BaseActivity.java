package com.belvetia.butler.bloodpressure.activity;

import com.belvetia.butler.bloodpressure.activity.mall.MallBaseActivity;

/**
 * 普通页面的基类：mContext、登录提示、退出广播和页面统计都来自 MallBaseActivity。
 */
public class BaseActivity extends MallBaseActivity {
}
