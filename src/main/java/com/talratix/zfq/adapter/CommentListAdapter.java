/*
 * Renders comments as rows of nickname, date, text and an under-review marker. A null list entry
 * is shown with the comment_nothing layout instead.
 */
package com.talratix.zfq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.zfq.R;
import com.talratix.zfq.entity.CommentList;
import com.talratix.zfq.entity.ListData;

import java.util.List;

public class CommentListAdapter extends ListDataAdapter {

	private static int VIEWID = R.layout.comment_list_item;
	
	public CommentListAdapter(Context context, List<ListData> listDatas,
			ListView listView) {
		super(context, listDatas, listView);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		ViewHolder holder = null;
		// A new row is inflated on every call. As a new object it never equals convertView, so the
		// first branch always runs and a fresh holder is built.
		View newView = mInflater.inflate(VIEWID, null);
		if ((convertView == null)||(convertView!= newView )) {
			convertView = newView;				
			holder = new ViewHolder();
			holder.nickNameTextView = (TextView) convertView.findViewById(R.id.nickName);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.date);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.comment_content);
			holder.auditTextView = (TextView) convertView.findViewById(R.id.comment_checking);
			convertView.setTag(holder);	
		}else{
			holder = (ViewHolder) convertView.getTag();				
		}
		CommentList comment = (CommentList) (list.get(position));
		if(comment == null){
			// The placeholder layout has no holder tag and replaces the row built above.
			convertView = mInflater.inflate(R.layout.comment_nothing, null);
		}else{
			// A null or empty nickname shows a fixed default name.
			if((comment.getNickName()== null) || (comment.getNickName().equals("")))
				holder.nickNameTextView.setText("星河网友");
			else
				holder.nickNameTextView.setText(comment.getNickName());
			holder.dateTextView.setText(comment.getPubtime());
			holder.contentTextView.setText(comment.getContent());
			// Only an audit value of "Y" hides the under-review marker; every other value shows
			// it.
			if(comment.getAudit().equals("Y"))
				holder.auditTextView.setVisibility(View.GONE);
			else
				holder.auditTextView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	class ViewHolder {
		TextView nickNameTextView;
		TextView dateTextView;
		TextView contentTextView;
		TextView auditTextView;
	}
}
