/*
 * Supplies a Gallery with one ImageView per item of a ListData list, each showing a picture
 * fetched by URL through ImageService. getView takes the URL from a NewsList's picture field, or
 * from the first entry of an AdvList's picture list. It tags the view with that URL and asks
 * ImageService to load it. The callback then sets the bitmap, or the default drawable when no
 * bitmap comes back.
 */
package com.talratix.zfq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talratix.zfq.ImageService.ImageService;
import com.talratix.zfq.R;
import com.talratix.zfq.entity.AdvList;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.NewsList;

import java.util.List;

public class AdvGalleryAdapter extends BaseAdapter {
	Context context = null;	
	Gallery gallery = null;
	public List<ListData> news = null;
	/**
	 * Shown when the list is empty and when a load returns no bitmap.
	 */
	protected Drawable defaultDrawable;
	protected LayoutInflater mInflater;	
	public AdvGalleryAdapter(Context context ,List<ListData> news,Gallery currGallery) {
		this.context = context;
		this.news = news;
		gallery = currGallery;
		defaultDrawable = context.getResources().getDrawable(R.drawable.gally_default_icon);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return this.news.size();
	}

	public Object getItem(int position) {
		return this.news.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
		} else {
			imageView = (ImageView) convertView;
		}
		if((news == null)||(news.size() == 0)){
			imageView.setImageDrawable(defaultDrawable);
		}
		else{
			String curr_URL;
			// The index wraps with modulo: with 3 items, position 4 reads item 1. Any item that is
			// not a NewsList is cast to AdvList, so the list must hold only these two types. An
			// AdvList also needs at least one picture URL.
			if(news.get(position % news.size()) instanceof NewsList)
				curr_URL= ((NewsList) news.get(position % news.size())).getMpic();
			else{
				curr_URL = ((AdvList) news.get(position % news.size())).getMpic().get(0);
			}
			imageView.setTag(curr_URL);
			ImageService.getInstance().loadBitmap(curr_URL, imageView, true, -1,
					new ImageService.ImageCallback() {
						public void imageLoad(ImageView imageView, Bitmap bitmap,
								int imageType) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}else{
								imageView.setImageDrawable(defaultDrawable);
							}
						}
					});
			imageView.setAdjustViewBounds(true);
			imageView
					.setLayoutParams(new android.widget.Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return imageView;
	}
}
