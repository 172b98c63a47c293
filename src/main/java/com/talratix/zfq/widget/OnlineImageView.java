/*
 * ImageView subclass with only the two standard constructors, adding no behaviour of its own.
 */
package com.talratix.zfq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 显示网络图片的 ImageView（NewsListAdapter 只用到这个类型）。 */
public class OnlineImageView extends ImageView {

	public OnlineImageView(Context context) {
		super(context);
	}

	public OnlineImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
