/*
 * Shows an introduction screen with a grid of twelve topic cells and an image gallery. Tapping a
 * cell opens NewsDetailActivity with the fixed article id and title for that position. The root
 * view is inflated once and kept, so later onCreateView calls reattach the same tree and rebuild
 * its adapter and listeners. The gallery gets a NewsDataManager and a request for the introduction
 * channel.
 */
package com.talratix.zfq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.zfq.dataManager.NewsDataManager;
import com.talratix.zfq.widget.AdvGalleryView;

import java.util.HashMap;
import java.util.Map;

public class IntroduceFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Kept across view re-creation, so the grid and gallery are inflated only once for each
	 * fragment instance.
	 */
	private View rootView;
	Context mContext;
	private GridView gridView;
	/**
	 * imageIds and titles are matched by index, and the ids in onItemClick follow the same
	 * order. Adding a topic means updating all three together.
	 */
	class GridAdapter extends BaseAdapter {
		private int[] imageIds = { R.drawable.intro1, R.drawable.intro2,
				R.drawable.intro3, R.drawable.intro4, R.drawable.intro5,
				R.drawable.intro6, R.drawable.intro7, R.drawable.intro8,
				R.drawable.intro9, R.drawable.intro10, R.drawable.intro11,
				R.drawable.intro12 };
		private String[] titles = { "自然环境", "人口民族", "地方特产", "人民生活", "行政区划",
				"产业结构", "基础设施", "科教文卫", "历史沿革", "综合实力", "微信", "微博" };
		LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows imageIds, so titles must have at least as many entries; both hold
			// twelve.
			return imageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A recycled cell is reused, and its image and text are set on every call so it never
			// shows an older position's content.
			if (convertView == null) {
				view = inflater.inflate(R.layout.grid_item, null);
			} else {
				view = convertView;
			}
			ImageView imgv = (ImageView) view
					.findViewById(R.id.griditem_imgv);
			TextView tv = (TextView) view.findViewById(R.id.griditem_tv);
			imgv.setImageResource(imageIds[position]);
			tv.setText(titles[position]);
			return view;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a kept root is detached from its old container
		// before it is returned for the new one.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.introduce, null);
		}
		// The adapter and listeners are set again on every call, also when the root view is
		// reused.
		mContext = getActivity();
		gridView = (GridView) rootView.findViewById(R.id.intro_gridview);
		gridView.setAdapter(new GridAdapter(mContext));
		gridView.setOnItemClickListener(this);
		
		galleryView = (AdvGalleryView) rootView
				.findViewById(R.id.intro_gallery);
		galleryView.setListDataManager(new NewsDataManager(mContext));// 设置新闻数据管理器
		galleryView
				.setOnGalleryItemClickListener(new AdvGalleryView.OnGalleryItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {


					}
				});
		Map<String, String> galleryMap = new HashMap<String, String>();
		galleryMap.put("channelid", "8");// 简介栏目的id
		galleryMap.put("atype", mContext
				.getString(R.string.atype3));
		// The request carries string values only, and pageSize asks for three items; atype comes
		// from a string resource.
		galleryMap.put("pageSize", "3");
		galleryView.callImagesService(galleryMap);
		return rootView;
	}

	private AdvGalleryView galleryView;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(mContext, NewsDetailActivity.class);
		// The ids are not in grid order: position 6 uses 52845 while positions 7 to 11 use 52840
		// to 52844. A position outside 0 to 11 falls to default and starts the activity without
		// these extras.
		switch (position) {
		case 0:
			intent.putExtra(mContext.getString(R.string.id), 52834);
			intent.putExtra("introduce_title", "自然环境");
			break;
		case 1:
			intent.putExtra(mContext.getString(R.string.id), 52835);
			intent.putExtra("introduce_title", "人口民族");
			break;
		case 2:
			intent.putExtra(mContext.getString(R.string.id), 52836);
			intent.putExtra("introduce_title", "地方特产");
			break;
		case 3:
			intent.putExtra(mContext.getString(R.string.id), 52837);
			intent.putExtra("introduce_title", "人民生活");
			break;
		case 4:
			intent.putExtra(mContext.getString(R.string.id), 52838);
			intent.putExtra("introduce_title", "行政区划");
			break;
		case 5:
			intent.putExtra(mContext.getString(R.string.id), 52839);
			intent.putExtra("introduce_title", "产业结构");
			break;
		case 6:
			intent.putExtra(mContext.getString(R.string.id), 52845);
			intent.putExtra("introduce_title", "基础设施");
			break;
		case 7:
			intent.putExtra(mContext.getString(R.string.id), 52840);
			intent.putExtra("introduce_title", "科教文卫");
			break;
		case 8:
			intent.putExtra(mContext.getString(R.string.id), 52841);
			intent.putExtra("introduce_title", "历史沿革");
			break;
		case 9:
			intent.putExtra(mContext.getString(R.string.id), 52842);
			intent.putExtra("introduce_title", "综合实力");
			break;
		case 10:
			intent.putExtra(mContext.getString(R.string.id), 52843);
			intent.putExtra("introduce_title", "微信");
			break;
		case 11:
			intent.putExtra(mContext.getString(R.string.id), 52844);
			intent.putExtra("introduce_title", "微博");
			break;

		default:
			break;
		}
		// Started through the hosting activity held in mContext.
		mContext.startActivity(intent);
	}
}
