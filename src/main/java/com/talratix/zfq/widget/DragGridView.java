/*
 * Grid whose items can be reordered by dragging. A long click sets mDragPosition. Each ACTION_MOVE
 * over a different cell moves that entry within the list given to setItems, tells the BaseAdapter
 * to redraw, and then follows the item to its new cell. ACTION_UP or ACTION_CANCEL ends the drag.
 * The list passed to setItems has to be the list the adapter reads, and the adapter has to be a
 * BaseAdapter, or the cast on notify fails.
 */
package com.talratix.zfq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

/**
 * 可长按拖动排序的宫格：长按一格开始拖动，手指移到另一格时把 setItems 给出的列表里
 * 这一项挪过去并刷新 adapter，抬起手指结束。普通点击仍是 GridView 的 item click。
 */
public class DragGridView extends GridView {
	private List<Object> mItems;
	private OnItemDragListener mOnItemDragListener;
	private int mDragPosition = INVALID_POSITION;

	public interface OnItemDragListener {
		public void onItemDragReady(int dragPosition);

		public void onItemChanged(int dragPosition, int movPosition);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragPosition = position;
				if (mOnItemDragListener != null)
					mOnItemDragListener.onItemDragReady(position);
				return true;
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void setItems(List<?> items) {
		mItems = (List<Object>) items;
	}

	public void setOnItemDragListener(OnItemDragListener listener) {
		mOnItemDragListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition != INVALID_POSITION) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (position != INVALID_POSITION && position != mDragPosition) {
					// Remove, then add at the target index, moves one entry: with items A B C D,
					// dragging from 0 to 2 gives B C A D, and the drag position becomes 2.
					mItems.add(position, mItems.remove(mDragPosition));
					((BaseAdapter) getAdapter()).notifyDataSetChanged();
					if (mOnItemDragListener != null)
						mOnItemDragListener.onItemChanged(mDragPosition, position);
					mDragPosition = position;
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragPosition = INVALID_POSITION;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
