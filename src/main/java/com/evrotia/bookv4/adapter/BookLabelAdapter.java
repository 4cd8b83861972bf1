/*
 * Lists saved reading labels, each showing its time and text with a delete button. Pressing delete
 * starts a new thread that calls BookLabelUtil.RemoveBookLabelByBookId with the label's book_id
 * and buf_begin. On success, that thread sends a REFRESH message carrying the row position to the
 * Handler given in the constructor. The adapter never changes its own list, so the list and the
 * display change only through whatever handles that message.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookLabel;
import com.evrotia.bookv4.logic.BookLabelUtil;

import java.util.List;

public class BookLabelAdapter extends BaseAdapter {
	/**
	 * Used as the `what` code of the message sent after a successful delete. `arg1` of that
	 * message holds the deleted row's position.
	 */
	public static final int REFRESH = 10102;
	private Context context;
	private List<BookLabel> list;
	Handler handler;

	public BookLabelAdapter(Context context, List<BookLabel> list,Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler=handler;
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
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(
					R.layout.item_book_label, null);
			viewHolder.labelTime = (TextView) conversView
					.findViewById(R.id.tv_label_time);
			viewHolder.labelContent = (TextView) conversView
					.findViewById(R.id.tv_label_content);
			viewHolder.labelDelete=(ImageView)conversView.findViewById(R.id.label_delete_btn);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		viewHolder.labelTime.setText(list.get(position).read_time);
		if(list.get(position).read_content!=null){
			// The content is trimmed, and then every full-width ideographic space is removed,
			// including any in the middle of the text.
			viewHolder.labelContent.setText(list.get(position).read_content.toString()
					.trim().replace("　", ""));
		}
		viewHolder.labelDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The removal runs on a new thread, and the result reaches the UI only as a
				// Handler message. The message is sent only when the removal returns true, and
				// nothing is sent on failure.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						BookLabelUtil blutil=new BookLabelUtil();
						boolean deleteFlag=blutil.RemoveBookLabelByBookId(list.get(position).book_id, list.get(position).buf_begin);
						if(deleteFlag){
							Message msg=new Message();
							msg.what=REFRESH;
							msg.arg1=position;
							handler.sendMessage(msg);
						}
					}
				}).start();
				
			}
		});
		return conversView;
	}

	private class ViewHolder {
		TextView labelTime;
		TextView labelContent;
		ImageView labelDelete;
	}
	
	private void removeLabel(int position){
		
	}

}
