/*
 * SlidingDrawer that leaves touches to controls inside its handle. On ACTION_DOWN it checks
 * whether the finger is on a visible view whose id was given to setTouchableIds and which lies
 * under the view with the id from setHandleId. If so, it declines to intercept every event of that
 * gesture, so the drawer does not move.
 */
package com.talratix.zfq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import com.talratix.zfq.utils.DensityUtil;

/**
 * 把手里可以放能点的控件（如写评论按钮）：按在 setTouchableIds 给出的控件上时，
 * 整个手势交给该控件，不拉动抽屉。
 */
public class MySlidingDrawer extends SlidingDrawer {
	private int mHandleId;
	private int[] mTouchableIds;
	private boolean mTouchOnTouchable;

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandleId(int handleId) {
		mHandleId = handleId;
	}

	public void setTouchableIds(int[] touchableIds) {
		mTouchableIds = touchableIds;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			mTouchOnTouchable = isTouchOnTouchable(event);
		if (mTouchOnTouchable) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				mTouchOnTouchable = false;
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	private boolean isTouchOnTouchable(MotionEvent event) {
		View handle = findViewById(mHandleId);
		// Without a handle view or touchable ids, every gesture goes to the drawer as usual.
		if (handle == null || mTouchableIds == null)
			return false;
		for (int id : mTouchableIds) {
			View v = handle.findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE && DensityUtil.isTouchInView(event, v))
				return true;
		}
		return false;
	}
}
