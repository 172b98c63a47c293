/*
 * Callback interface that hands a loaded Bitmap back together with the ImageView it is meant for.
 */
package com.talratix.zfq.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 加载图片回调方法
 */
public interface ImgCallBack {
	void resultImgCall(ImageView imgView, Bitmap bitmap);
}
