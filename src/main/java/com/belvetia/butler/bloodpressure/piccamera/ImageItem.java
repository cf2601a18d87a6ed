/*
 * Serializable record of one image: its id, thumbnail path, full path and selection flag.
 */
package com.belvetia.butler.bloodpressure.piccamera;

import java.io.Serializable;

/**
 * 图片类
 */
public class ImageItem implements Serializable {
	public String imageId;   //图片id
	public String thumbnailPath;   //缩略图地址
	public String imagePath;   //图片地址
	public boolean isSelected = false;   //是否被选中
}
