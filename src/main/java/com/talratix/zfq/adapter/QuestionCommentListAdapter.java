/*
 * Renders replies to a question as rows of user name, entry date and message, reusing the
 * comment_list_item layout. An entry whose info id is -1 is shown with the comment_nothing layout
 * instead.
 */
package com.talratix.zfq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.zfq.R;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.QuestionCommentList;

import java.util.List;

public class QuestionCommentListAdapter extends ListDataAdapter {
	private static int VIEWID = R.layout.comment_list_item;

	public QuestionCommentListAdapter(Context context,
			List<ListData> listDatas, ListView listView) {
		super(context, listDatas, listView);
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		
		ViewHolder holder = null;
		// A fresh row and holder are made on every call, since the newly inflated view never
		// equals convertView.
		View newView = mInflater.inflate(VIEWID, null);
		if ((convertView == null)||(convertView != newView)) {
			convertView = newView;
			holder = new ViewHolder();
			holder.nickNameTextView = (TextView) convertView.findViewById(R.id.nickName);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.date);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.comment_content);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionCommentList comment = (QuestionCommentList) (list.get(position));
		// -1 marks the placeholder entry. Entries must be non-null QuestionCommentList objects.
		if(comment.getInfo_id() == -1){
			convertView = mInflater.inflate(R.layout.comment_nothing, null);
		}
		else{
			// The under-review view of this shared layout is neither looked up nor changed here.
			holder.nickNameTextView.setText(comment.getUsername());
			holder.dateTextView.setText(comment.getEntry_date());
			holder.contentTextView.setText(comment.getLiuyan());
		}
		return convertView;
	}
	class ViewHolder {
		TextView nickNameTextView;
		TextView dateTextView;
		TextView contentTextView;
	}
}
