/*
 * Shared constants for the app: sharing texts and identifiers, byte size units and millisecond
 * durations.
 */
package com.belvetia.butler.bloodpressure.util;

/**
 * 项目中常用常量类
 */
public interface Constants {
    String TIPS = "请移步官方网站 ";
    String TENCENT_OPEN_URL = TIPS
            + "http://wiki.connect.qq.com/android_sdk使用说明, 查看相关说明.";
    String PERMISSION_URL = TIPS
            + "http://wiki.connect.qq.com/openapi权限申请, 查看相关说明."; // 权限说明
    String END_TIPS = ", 查看相关说明.";

    /* 示例url */
    String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";
    String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务：（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能（三）提供详尽的后台用户社交行为分析。http://www.umeng.com/social";
    String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";
    String SOCIAL_LINK = "http://www.umeng.com/social";

    public static final String DESCRIPTOR = "com.umeng.share";

    /**
     * Interface fields are implicitly public static final, so this stays true and cannot be
     * reassigned.
     */
    public static boolean ifShowProgressDialog = true;


    public static final int NUM_KILO = 1024;

    public static final int IO_BYTE = 1;
    public static final int IO_KILOBYTE = NUM_KILO * IO_BYTE;
    /**
     * 1024 × 1024 = 1,048,576 bytes.
     */
    public static final int IO_MEGABYTE = NUM_KILO * IO_KILOBYTE;

    /**
     * Months count as 30 days, so a year is 360 days. The L suffix keeps the product,
     * 31,104,000,000 ms, in long arithmetic, since it exceeds the int range.
     */
    public static final long TIME_YEAR = 30L * 12 * 24 * 60 * 60 * 1000;
    public static final long TIME_MONTH = 30L * 24 * 60 * 60 * 1000;
    public static final long TIME_DAY = 24 * 60 * 60 * 1000;
    public static final long TIME_HOUR = 60 * 60 * 1000;
    public static final long TIME_MINUTE = 60 * 1000;
    public static final long TIME_SECOND = 1000;

    /**
     * These zero and negative values lie outside the positive durations above, so they cannot be
     * mistaken for them.
     */
    public static final long TIME_FOREVER = -1;
    public static final long TIME_NO = 0;
    public static final long TIME_INVALID = -2;
}
