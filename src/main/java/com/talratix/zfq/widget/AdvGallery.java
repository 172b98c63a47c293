/*
 * Gallery that turns by one item per fling. onDown records the selected position, and onFling
 * reports that position plus or minus one to the listener. It then moves the selection with one
 * simulated D-pad key, unless a drag has already moved it.
 */
package com.talratix.zfq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 一次滑动只翻一项的 Gallery；翻页时把下一项的位置报给 OnSelectedChangedListener，
 * 越过两端时报 -1 或 getCount()。
 */
public class AdvGallery extends Gallery {
	private OnSelectedChangedListener mOnSelectedChangedListener;
	private int mDownPosition;

	public interface OnSelectedChangedListener {
		public void onChange(int nextPosition);
	}

	public AdvGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
		mOnSelectedChangedListener = listener;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		mDownPosition = getSelectedItemPosition();
		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 手指向右滑看上一项，向左滑看下一项
		boolean previous = velocityX > 0;
		int nextPosition = mDownPosition + (previous ? -1 : 1);
		if (mOnSelectedChangedListener != null)
			mOnSelectedChangedListener.onChange(nextPosition);
		// 拖动中已经换到下一项时，只需抬手后归位
		if (getSelectedItemPosition() == mDownPosition)
			onKeyDown(previous ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true without calling super stops Gallery's own fling scrolling, which could
		// otherwise pass over several items.
		return true;
	}
}
