package com.talratix.zfq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talratix.zfq.entity.ListData;

import java.util.List;

/**
 * 列表数据适配器的基类，子类只需实现getView。
 */
public abstract class ListDataAdapter extends BaseAdapter {
	protected List<ListData> list;
	protected LayoutInflater mInflater;
	protected Context currentContext;
	private ListView listView;
	/**
	 * 当前页才打开，新加入的行带动画出现
	 */
	private boolean animationStart = false;

	/**
	 * The caller's list is kept by reference, so clear and the insert methods change that list
	 * too.
	 */
	public ListDataAdapter(Context context, List<ListData> listDatas, ListView listView) {
		this.currentContext = context;
		this.list = listDatas;
		this.listView = listView;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift when InsertData adds rows at the top.
		return position;
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * 追加到列表末尾
	 */
	public void AddMoreData(List<ListData> datas) {
		// Example: 20 rows plus 10 new ones animates positions 20 to 29.
		int from = list.size();
		list.addAll(datas);
		animateRows(from, list.size());
		notifyDataSetChanged();
	}

	/**
	 * 把列表里还没有的数据插到最前面
	 */
	public void InsertData(List<ListData> datas) {
		int count = 0;
		for (ListData data : datas) {
			// Uses each subclass's equals. Types without one compare by identity. Example: list
			// [C, D] and datas [A, B, C] gives [A, B, C, D] with count 2.
			if (!list.contains(data)) {
				list.add(count, data);
				count++;
			}
		}
		animateRows(0, count);
		notifyDataSetChanged();
	}

	public List<ListData> GetData() {
		return list;
	}

	public void setAnimationStart(boolean animationStart) {
		this.animationStart = animationStart;
	}

	/**
	 * 列表重新布局后，给位置在[from, to)内且可见的行播放淡入动画
	 */
	private void animateRows(final int from, final int to) {
		// Nothing to do when animation is off, there is no list, or no rows were added.
		if (!animationStart || listView == null || from >= to)
			return;
		// Posted so it runs after the list has laid out the new rows.
		listView.post(new Runnable() {
			@Override
			public void run() {
				// Header rows are subtracted so that first + i is an index into list.
				int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
				for (int i = 0; i < listView.getChildCount(); i++) {
					int position = first + i;
					if (position >= from && position < to)
						listView.getChildAt(i).startAnimation(AnimationUtils.loadAnimation(
								currentContext, android.R.anim.fade_in));
				}
			}
		});
	}
}
