/*
 * Renders news rows with title, read count, relative publish time and source, and greys the titles
 * of items marked read. getInterval turns a publish timestamp into a short relative label. For
 * older or future times it falls back to the date and minute.
 */
package com.talratix.zfq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.zfq.R;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.NewsList;
import com.talratix.zfq.widget.OnlineImageView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsListAdapter extends ListDataAdapter {

	private static int VIEWID = R.layout.news_list_item;
	
	List <OnlineImageView> advViews = new ArrayList<OnlineImageView>();
	
	public NewsListAdapter(Context context,List<ListData> listDatas,ListView listView) {
		super(context, listDatas,listView);
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder = null;
		// Every entry must be a NewsList. The holder is built once per inflated row, and its four
		// text fields are rewritten for each position.
		NewsList news = (NewsList)(list.get(position));
		if (convertView == null) {
			convertView = mInflater.inflate(VIEWID, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.blog_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.blog_time);
			holder.readView = (TextView) convertView.findViewById(R.id.blog_read);
			holder.authorView = (TextView) convertView.findViewById(R.id.blog_author);			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();				
		}
		holder.titleView.setText(news.getTitle());
		holder.readView.setText((news.getClicknum())+"阅读");
		holder.timeView.setText(getInterval(news.getPubtime()));
		holder.authorView.setText(news.getSource());
		// Colour is set in both branches because a recycled row may carry the other state.
		if(news.getRead() == ListData.READ){
			holder.titleView.setTextColor(Color.parseColor("#ff808080"));
		}else{
			holder.titleView.setTextColor(Color.parseColor("#000000"));
		}
		return convertView;
	}

	 /**
	  * Expects createtime as "yyyy-MM-dd HH:mm:ss". Checks run in order, so hours win over
	  * minutes: 90 minutes is 5,400,000 ms, which gives 1 hour. 30 minutes gives 0 hours, then 30
	  * minutes; 45 seconds gives 45 seconds; under 10 seconds gives the just-now label. At 24
	  * hours or more, or with a publish time a second or more ahead, the time is shown as
	  * "yyyy-MM-dd HH:mm".
	  */
	 public String getInterval(String createtime){ 
		String intervalStr=""; 

		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    ParsePosition pos = new ParsePosition(0);  
	    Date createDate = sd.parse(createtime, pos);
		Date now = new Date();
		long interval = now.getTime() - createDate.getTime();

		if (interval/1000<10 &&  interval/1000>=0) intervalStr = "刚刚"; 
		else if (interval/(60*60*1000)<24 && interval/(60*60*1000)>0){ 
		int hour = (int)(interval/(60*60*1000)); 
		intervalStr = hour+"小时前"; 
		} else if(interval/(60*1000)<60 &&interval/(60*1000)>0){ 
		int minute = (int)(interval%(60*60*1000)/(60*1000)); 
		intervalStr = minute+"分钟前"; 
		} else if(interval/(1000)<60 &&interval/(1000)>0){ 
		int second = (int)(interval%(60*1000)/(1000)); 
		intervalStr = second+"秒前"; 
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			ParsePosition pos2 = new ParsePosition(0);  
			intervalStr= sdf.format(sdf.parse(createtime, pos2));
		}

		return intervalStr; 
	}
	 
	class ViewHolder {
		TextView titleView;		
		TextView timeView;
		TextView readView;
		TextView authorView;
	}
}
