/*
 * Deletes offline-downloaded books on a background thread. Each dependType 2 book loses only its
 * single .dat file; any other book loses its chapter directory, its entry in the offline list and
 * its id in the saved id string. Once the whole list is done, onPostExecute sends DELETE_OFFLINE
 * to the handler.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;
import android.os.Message;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.File;
import java.util.List;

public class BookOfflineDeleteUtil extends CommonAsyncTask<Void, Void, Void> {
	private List<BookInfo> datas;
	private Handler handler;
	public final static int DELETE_OFFLINE = 6;
	public final static String suffix = ".dat";

	public BookOfflineDeleteUtil(List<BookInfo> datas, Handler handler) {
		this.datas = datas;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... params) {

		for (BookInfo model : datas) {
			if (model.dependType == 2) {
				String pathString=model.nativeFilePath;
				// Changes the extension to .dat and flattens the path into a file name. Example:
				// "dir/book.txt" becomes "dir_book.dat" under BookOfflineUtil.getFilePath().
				String pathfilename=(pathString.substring(0,pathString.lastIndexOf("."))+suffix).replace("/","_");
				File filename= new File(BookOfflineUtil.getFilePath()+pathfilename);
				filename.delete();
				// continue skips the list and id cleanup below for dependType 2 books.
				continue;
			}else{
				/** ====== 文件目录=====**/
				File path = new File(BookOfflineDownLoadUtil.path + model.BookId);
				if (path.isDirectory()) {
					deleteFile(path);
				} else {
					path.delete();
				}
			}
			
			/** 删除列表数据 **/
			BookUtil.RemoveBookId(model.BookId,BookOfflineUtil.filepath,BookOfflineUtil.filename);
			String bookIds = BookUtil.getBookids(BookOfflineUtil.filepath,BookOfflineUtil.filesname);
			// Wrapping in commas lets the match hit whole ids only, so removing 7 leaves 17 alone.
			// Example: "3,7,12" becomes ",3,7,12,", then ",3,12,", then "3,12". The loop removes
			// repeated ids too, and an empty string ends as "".
			String wrapped = "," + bookIds + ",";
			String target = "," + model.BookId + ",";
			while (wrapped.contains(target)) {
				wrapped = wrapped.replace(target, ",");
			}
			bookIds = wrapped.length() > 1 ? wrapped.substring(1, wrapped.length() - 1) : "";

			/** 记录剩余 Id **/
			BookUtil.saveBookids(BookOfflineUtil.filepath, BookOfflineUtil.filesname, bookIds);
		}
		return null;
	}

	/**
	 * Recurses into subdirectories that have entries and deletes plain files and empty
	 * subdirectories directly.
	 */
	private void deleteFile(File filePath) {
		File[] files = filePath.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isDirectory() && file.list().length > 0) {
					deleteFile(file);
				} else {
					file.delete();
				}
			}
		} else {
			filePath.delete();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		/** 删除结束 提示 **/
		super.onPostExecute(result);
		// Sent once, after every book in datas has been handled.
		Message msg = handler.obtainMessage(DELETE_OFFLINE);
		msg.sendToTarget();
	}

}
