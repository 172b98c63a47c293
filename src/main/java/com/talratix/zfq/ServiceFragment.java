/*
 * Shows a service menu grid that switches between a personal list and a company list, above an
 * image gallery fed by NewsDataManager. The two buttons act as a toggle: each sets
 * GridAdapter.showIndex and invalidates the grid so every cell rebinds from the other list. Each
 * cell's text view gets its own click listener in getView, which reads showIndex at click time and
 * starts an activity with extras taken from parallel arrays or a per-position switch. The inflated
 * rootView is kept in the fragment and reused whenever the view is recreated.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.talratix.zfq.dataManager.NewsDataManager;
import com.talratix.zfq.widget.AdvGalleryView;

import java.util.HashMap;
import java.util.Map;

/**
 * 民生服务
 */
public class ServiceFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	
	private View rootView;
	Context mContext;
	Button person_btn,company_btn;
	
	private GridView gridView;
	GridAdapter gridAdapter;
	
	private AdvGalleryView galleryView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // rootView outlives the fragment's view, so on recreation it is first detached from its
	    // old parent; adding a view that still has a parent throws IllegalStateException.
	    if (rootView != null) {
	    	  ViewGroup parent = (ViewGroup) rootView.getParent();
	          if (parent != null) {
	               parent.removeView(rootView);
	          }
	     }else
	    		 rootView = inflater.inflate(R.layout.service, null);
	    mContext = getActivity();
	    
	    person_btn = (Button) rootView.findViewById(R.id.service_btn_person);
	    person_btn.setSelected(true);
	    // company_btn and gridAdapter are assigned below; this listener reads them only when
	    // clicked, after onCreateView has set both.
	    person_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				person_btn.setSelected(true);
				company_btn.setSelected(false);
				gridAdapter.showIndex = 1;
				// Makes the grid query getCount again, which changes with showIndex: 8 personal
				// items, 7 company items.
				gridAdapter.notifyDataSetInvalidated();
			}
		});
	    company_btn = (Button) rootView.findViewById(R.id.service_btn_company);
	    company_btn.setSelected(false);
	    company_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				person_btn.setSelected(false);
				company_btn.setSelected(true);
				gridAdapter.showIndex = 2;
				gridAdapter.notifyDataSetInvalidated();
			}
		});
	    
	    gridView = (GridView)rootView.findViewById(R.id.service_gridview);
	    gridAdapter = new GridAdapter(mContext);
	    gridView.setAdapter(gridAdapter);
	    gridView.setOnItemClickListener(this);
	    
	    galleryView = (AdvGalleryView) rootView.findViewById(R.id.service_gallery);
	    galleryView.setListDataManager(new NewsDataManager(mContext));
	    Map<String, String> galleryMap = new HashMap<String, String>();
	    // Query parameters handed to the gallery: channel "9", an atype from resources and a page
	    // size of "3".
	    galleryMap.put("channelid", "9");
	    galleryMap.put("atype", mContext.getString(R.string.atype3));
        galleryMap.put("pageSize", "3");
        galleryView.callImagesService(galleryMap);
		return rootView;
	}
	
	/**
	 * Grid clicks are handled by the listener set on each cell's text view in getView, not here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	
	class GridAdapter extends BaseAdapter {
		LayoutInflater inflater;
		/**
		 * Any value other than 1 selects the company list in getCount, getView and the click
		 * handler.
		 */
		int showIndex = 1;//1：个人菜单  2：企业菜单
		
        private String[] personStrings = {"医疗卫生", "金融保险", "外贸投资", "知识产权", "公安司法", "城市建设", "绿化环保", "婚姻登记"};
        /**
         * Parallel to personStrings: index i gives the channelid sent with title i, e.g. position
         * 2 sends "17".
         */
        public String[] personbsStrings = { "15","16", "17","18","19", "20", "21", "22"};

        private String[] companyStrings = {"公交路线","客运查询","航班查询", "列车时刻", "常用电话", "船运查询", "旅游景点"};
        private String[] companybsStrings = {};
        
        public GridAdapter(Context context) {
    		this.inflater = LayoutInflater.from(context);
    	}

    	public int getCount() {
    		return showIndex == 1 ? personStrings.length: companyStrings.length;
    	}

    	@Override
    	public Object getItem(int position) {
    		// The position stands in as the item, so callers get an Integer rather than a label.
    		return position;
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		final int pos = position;
    		ViewHolder viewHolder;
    		// Holder reuse: a recycled cell keeps its TextView in the tag, so findViewById runs
    		// only on first inflation.
    		if (convertView == null) {
    			viewHolder = new ViewHolder();
    			convertView = inflater.inflate(R.layout.grid_item_service, null);
    			viewHolder.tv = (TextView) convertView.findViewById(R.id.griditem_tv_service);
    			convertView.setTag(viewHolder);
    		} else {
    			viewHolder = (ViewHolder) convertView.getTag();
    		}
    		
    		if(showIndex == 1){
    			viewHolder.tv.setText(personStrings[position]);
    		}else{
    			viewHolder.tv.setText(companyStrings[position]);
    		}
    		// A new listener is set on each bind, so a recycled view always carries the position
    		// it currently shows.
    		viewHolder.tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					// showIndex is read at click time, not bind time; the grid is rebound on every
					// toggle, so the two match.
					if(showIndex == 1){
						intent.setClass(mContext, ServerListActivity.class);
						intent.putExtra("title",personStrings[pos]);
						intent.putExtra("channelid",personbsStrings[pos]);
					}else{
						// Company positions map onto companyStrings: 0 opens a web view with a
						// fixed address, 1 to 5 open ChannelDetailActivity with a channel id and
						// title from resources (the title extra's key is itself a resource
						// string), and 6 opens ServerListActivity with channelid "23".
						switch(pos){
						case 0:
							intent.setClass(mContext, ServiceWebviewActivity.class);
							intent.putExtra("title",companyStrings[pos]);
							intent.putExtra("url","http://m.portal.example/");
							break;
						case 1:
							intent.setClass(mContext, ChannelDetailActivity.class);
							intent.putExtra("id",getResources().getString(R.string.transportchannel));
							intent.putExtra(getString(R.string.topTitle), getString(R.string.transport));
							break;
						case 2:
							intent.setClass(mContext, ChannelDetailActivity.class);
							intent.putExtra("id", getResources().getString(R.string.airplanechannel));
							intent.putExtra(getString(R.string.topTitle), getString(R.string.airplane));
							break;
						case 3:
							intent.setClass(mContext, ChannelDetailActivity.class);
							intent.putExtra("id", getResources().getString(R.string.trainchannel));
							intent.putExtra(getString(R.string.topTitle), getString(R.string.train));
							break;
						case 4:
							intent.setClass(mContext, ChannelDetailActivity.class);
							intent.putExtra("id",getResources().getString(R.string.telnumberchannel));
							intent.putExtra(getString(R.string.topTitle), getString(R.string.telnumber));
							break;
						case 5:
							intent.setClass(mContext, ChannelDetailActivity.class);
							intent.putExtra("id", getResources().getString(R.string.shipchannel));
							intent.putExtra(getString(R.string.topTitle), getString(R.string.ship));
							break;
						case 6:
							intent.setClass(mContext, ServerListActivity.class);
							intent.putExtra("title",companyStrings[pos]);
							intent.putExtra("channelid","23");
							break;
						}
					}
					startActivity(intent);
				}
			});

    		return convertView;
    	}

    }
    
    /**
     * Holds the one TextView of a cell, stored as the convertView tag in getView.
     */
    class ViewHolder{
    	TextView tv;
    }

}
