/*
 * Scrolls by a given distance over DURATION milliseconds with its own Scroller. smoothScrollBy1
 * starts the animation and invalidates, and each computeScroll during drawing moves to the
 * Scroller's current position and asks for another frame until the Scroller finishes.
 */
package com.talratix.zfq.widget;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

/**
 * smoothScrollBy1 用自己的 Scroller 平滑滚动指定距离（系统 smoothScrollBy 在连续调用时会直接跳过去）。
 */
public class SmoothHorizontalScrollView extends HorizontalScrollView {
	private static final int DURATION = 400;
	private Scroller mSmoothScroller;

	public SmoothHorizontalScrollView(Context context) {
		super(context);
		mSmoothScroller = new Scroller(context);
	}

	public void smoothScrollBy1(int dx, int dy) {
		mSmoothScroller.startScroll(getScrollX(), getScrollY(), dx, dy, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mSmoothScroller.computeScrollOffset()) {
			// scrollTo 会把位置限制在内容范围内
			scrollTo(mSmoothScroller.getCurrX(), mSmoothScroller.getCurrY());
			postInvalidate();
		} else {
			super.computeScroll();
		}
	}
}
