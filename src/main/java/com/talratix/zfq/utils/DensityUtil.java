package com.talratix.zfq.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.talratix.zfq.JJApplication;

/**
 * dp与px的换算及触摸位置判断
 */
public class DensityUtil {

	public static int dip2px(float dpValue) {
		float scale = JJApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest for non-negative values: 3dp at density 1.5 gives 4.5 +
		// 0.5, so 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue) {
		float scale = JJApplication.getInstance().getResources().getDisplayMetrics().density;
		// Same rounding: 5px at density 1.5 gives 3.33 + 0.5, so 3dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 触摸点（屏幕坐标）是否落在view在屏幕上的矩形内
	 */
	public static boolean isTouchInView(MotionEvent ev, View view) {
		if (view == null)
			return false;
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float x = ev.getRawX(), y = ev.getRawY();
		// Both sides are screen coordinates. The left and top edges are inside; the right and
		// bottom edges are outside.
		return x >= location[0] && x < location[0] + view.getWidth()
				&& y >= location[1] && y < location[1] + view.getHeight();
	}
}
