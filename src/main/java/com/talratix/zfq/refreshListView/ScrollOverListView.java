package com.talratix.zfq.refreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 能把“已到顶部还在往下拉”的手势交给 PullDownView 的 ListView。
 * 监听者接手手势后，本列表收到一个 CANCEL，直到手指抬起都不再滚动。
 */
public class ScrollOverListView extends ListView {

	interface OnScrollOverListener {
		/** 手指移动 deltaY（向下为正）；返回 true 表示由监听者处理 */
		boolean onMotionMove(int deltaY);

		/** 手指抬起或取消 */
		void onMotionUp();
	}

	private OnScrollOverListener mOnScrollOverListener;
	private int mLastY;
	private boolean mOver;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setOnScrollOverListener(OnScrollOverListener l) {
		mOnScrollOverListener = l;
	}

	/** 第一行完整可见（或列表为空） */
	boolean isAtTop() {
		// Compares with the list padding so a partly scrolled first row doesn't count as top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 按下可能落在行里的可点控件上，这里先记下起点
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw screen Y stays stable while the header margin moves the list; view-relative Y
			// would shift with it.
			mLastY = (int) ev.getRawY();
			mOver = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastY;
			mLastY = y;
			// Once taken over, moves keep going to the listener even when no longer at top, until
			// the finger lifts.
			if (mOnScrollOverListener != null && (mOver || isAtTop())
					&& mOnScrollOverListener.onMotionMove(deltaY)) {
				// On the first takeover the list gets a CANCEL copy, so it drops its pressed row
				// and scroll state. The copy is recycled after use.
				if (!mOver) {
					mOver = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Called on every up or cancel. PullDownView ignores it when no pull happened.
			if (mOnScrollOverListener != null)
				mOnScrollOverListener.onMotionUp();
			if (mOver) {
				mOver = false;
				// The up is swallowed so no row click fires after a pull.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
