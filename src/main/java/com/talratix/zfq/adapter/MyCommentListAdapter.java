/*
 * Renders comments as rows of nickname, the title of the item each comment belongs to, time and
 * text, all taken from a CommentList. A null entry is shown with the comment_nothing layout. Rows
 * carrying a ViewHolder tag are reused for later positions.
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

public class MyCommentListAdapter extends ListDataAdapter {
	private static int VIEWID = R.layout.mycommentitem;
	
	public MyCommentListAdapter(Context context, List<ListData> listDatas,
			ListView listView) {
		super(context, listDatas, listView);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		ViewHolder holder = null;
		// Rows are reused, so every field is set again below for each position; the empty-comment
		// layout has no holder, so it is not reused for a comment.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(VIEWID, null);				
			holder = new ViewHolder();
			holder.username = (TextView) convertView.findViewById(R.id.mycomment_username);
			holder.title = (TextView) convertView.findViewById(R.id.mycomment_title);
			holder.time = (TextView) convertView.findViewById(R.id.mycomment_time);
			holder.comment_content = (TextView) convertView.findViewById(R.id.mycomment_commentcontent);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();				
		}
		// The cast requires every entry to be a CommentList or null.
		CommentList comment = (CommentList) (list.get(position));
		if(comment == null){
			// The holder's row is dropped and this placeholder is returned in its place; a
			// recycled row passed in is left unchanged.
			convertView = mInflater.inflate(R.layout.comment_nothing, null);
		}else{
			// Fields are set as given, with no default for a missing nickname.
			holder.username.setText(comment.getNickName());
			holder.time.setText(comment.getPubtime());
			holder.comment_content.setText(comment.getContent());
			holder.title.setText(comment.getParenttitle());
		}
		return convertView;
	}
	class ViewHolder{
		TextView username;
		TextView title;
		TextView time;
		TextView comment_content;
	}
}
