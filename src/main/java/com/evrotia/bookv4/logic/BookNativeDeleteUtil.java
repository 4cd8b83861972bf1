/*
 * Removes a batch of books from the locally stored book list on a background thread, then notifies
 * the caller's Handler. Each BookInfo id goes to BookUtil.RemoveBookId together with
 * BookNativeUtil's file path and name. DELETE_NATIVE is sent as the message once the work
 * finishes.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;
import android.os.Message;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.List;

public class BookNativeDeleteUtil extends	CommonAsyncTask<Void, Void, Void> {
	
	public final static int DELETE_NATIVE = 17;
	private List<BookInfo> datas;
	private Handler handler;
	public BookNativeDeleteUtil(List<BookInfo> datas,Handler handler){
		this.datas = datas;
		this.handler = handler;
	}
	@Override
	protected Void doInBackground(Void... params) {
		if(datas!=null && !datas.isEmpty()){
			for(BookInfo bookInfo:datas){
				BookUtil.RemoveBookId(bookInfo.BookId, BookNativeUtil.filepath, BookNativeUtil.filename);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The message is sent even when datas is null or empty, so the handler always gets a
		// reply.
		Message message = handler.obtainMessage(DELETE_NATIVE);
		message.sendToTarget();
	}

	

}
