/*
 * EditText that reports taps on its right compound drawable through OnRightDrawableClickedListener
 * while still passing every touch to the normal EditText handling.
 */
package com.talratix.zfq.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧带图标的输入框：点在右边的 compound drawable 上时回调 OnRightDrawableClickedListener。
 */
public class EditTextWithIcon extends EditText {
	private OnRightDrawableClickedListener mOnRightDrawableClickedListener;

	public interface OnRightDrawableClickedListener {
		public void onClick();
	}

	public EditTextWithIcon(Context context) {
		super(context);
	}

	public EditTextWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextWithIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRightDrawableClickedListener(OnRightDrawableClickedListener listener) {
		mOnRightDrawableClickedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		// Index 2 of getCompoundDrawables is the right drawable. The hit band runs from the
		// drawable's left edge to the start of the right padding; e.g. width 300, total right
		// padding 60 and right padding 10 make x from 240 to 290 count. Only the ACTION_UP
		// position is tested.
		if (event.getAction() == MotionEvent.ACTION_UP && right != null && mOnRightDrawableClickedListener != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight())
			mOnRightDrawableClickedListener.onClick();
		return super.onTouchEvent(event);
	}
}
