package com.belvetia.BloodPressure;

/**
 * 该类是AndroidManifest.xml内容在java代码上的显示，会根据Manifest资源自动生成，所以不用动
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the custom permission strings declared in the manifest, one constant per permission.
     */
    public static final class permission {
        /**
         * accept the message from xiaomi push
         */
        public static final java.lang.String MIPUSH_RECEIVE = "com.belvetia.BloodPressure.permission.MIPUSH_RECEIVE";
    }
}
