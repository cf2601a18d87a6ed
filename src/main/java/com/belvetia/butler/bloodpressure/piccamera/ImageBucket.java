/*
 * Plain holder for one photo album: its name, image count and image list.
 */
package com.belvetia.butler.bloodpressure.piccamera;

import java.util.List;

public class ImageBucket {
	public int count = 0;   //所含图片数量
	public String bucketName;   //相册名称
	public List<ImageItem> imageList;   //相册中图片列表
}
