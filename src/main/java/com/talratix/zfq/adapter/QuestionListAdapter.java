/*
 * Renders questions as rows with title, id, date, reply status and department. Secret questions
 * have their details hidden behind a lock icon and prompt text. Colours depend on three flags:
 * secret, read and replied.
 */
package com.talratix.zfq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.zfq.R;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.QuestionList;

import java.util.List;

public class QuestionListAdapter extends ListDataAdapter {
	
	private static int VIEWID = R.layout.question_list_item;
	/**
	 * Indexed by the parsed reply value, so getReply must give "0" (not replied) or "1" (replied);
	 * for example, "1" picks the second label.
	 */
	private static String[] REPLYCONTENT = {"未回复","已回复"};
	
	public QuestionListAdapter(Context context, List<ListData> listDatas,
			ListView listView) {
		super(context, listDatas, listView);
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(VIEWID, null);

			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.question_title);
			viewHolder.idTextView = (TextView) convertView.findViewById(R.id.question_id);
			viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.question_date);
			viewHolder.replyTextView = (TextView) convertView.findViewById(R.id.question_reply);
			viewHolder.deptCodeTextView = (TextView) convertView.findViewById(R.id.question_deptCode);
			viewHolder.lockImageView = (ImageView) convertView.findViewById(R.id.question_lock);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QuestionList question = (QuestionList) (list.get(position));
		viewHolder.titleTextView.setText(question.getTitle());
		viewHolder.idTextView.setText("编号:["+question.getId()+"]");
		viewHolder.dateTextView.setText(question.getDate());
		viewHolder.replyTextView.setText(REPLYCONTENT[Integer.parseInt(question.getReply())]);
		viewHolder.deptCodeTextView.setText(question.getdepartment());
		// A secret question replaces its title with the password prompt and greys both the title
		// and the reply status, whatever its read or reply state.
		if(question.getSecret() == 1){
			viewHolder.titleTextView.setTextColor(Color.GRAY);
			viewHolder.replyTextView.setTextColor(Color.GRAY);
			viewHolder.lockImageView.setVisibility(View.VISIBLE);
			viewHolder.titleTextView.setText("请通过密码查看处理情况");
		}else{
			// INVISIBLE keeps the icon's space in the row.
			viewHolder.lockImageView.setVisibility(View.INVISIBLE);
			// Read state only changes the title colour: grey if read, black if not. In both cases
			// the reply status is grey when not replied and red when replied. Each colour is set
			// on every path because rows are recycled.
			if(question.getRead() == ListData.READ){
				viewHolder.titleTextView.setTextColor(Color.GRAY);
				if(Integer.parseInt(question.getReply()) == 0)
					viewHolder.replyTextView.setTextColor(Color.GRAY);
				else
					viewHolder.replyTextView.setTextColor(Color.RED);
			}else{
				viewHolder.titleTextView.setTextColor(Color.BLACK);
				if(Integer.parseInt(question.getReply()) == 0)
					viewHolder.replyTextView.setTextColor(Color.GRAY);
				else
					viewHolder.replyTextView.setTextColor(Color.RED);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView titleTextView;
		TextView idTextView;
		TextView dateTextView;
		TextView replyTextView;
		TextView deptCodeTextView;
		ImageView lockImageView;
	}
}
