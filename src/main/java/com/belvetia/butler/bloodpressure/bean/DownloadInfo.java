package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * In the what's new, to maintain the download information for download window shows properly
 */
public class DownloadInfo implements Serializable {

    public String fileName;

    /**
     * Starts at 2, not 0, and readers see 2 until the value is set.
     */
    public float progress = 2;

    public DownloadInfo(String fileName) {
        this.fileName = fileName;
    }
}
