/*
 * Runs in the background to clear the update marker for one book, whose id is given to the
 * constructor, from four list files in the user directory. It then sets the bookrack refresh flag
 * in shared preferences. When the first execute argument is 1, it also lowers the stored count of
 * updated books by one.
 */
package com.evrotia.bookv4.logic;

import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;

public class UpdateBookUpdateState extends
		CommonAsyncTask<Integer, Void, Void> {
	private int boodId;
	private String filename;
	private static String filepath = AppConfig.SDPATH + "/user/";

	public UpdateBookUpdateState(int boodId) {
		super();
		this.boodId = boodId;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		// The same filename field is reused for each call, so the four updates run one after
		// another against the collection, subscribe, offline and native list files.
		filename = BookCollectionUtil.filename;
		BookUtil.deleUpdate(boodId, filepath, filename);
		filename = BookSubscribeUtil.filename;
		BookUtil.deleUpdate(boodId, filepath, filename);

		filename = BookOfflineUtil.filename;
		BookUtil.deleUpdate(boodId, filepath, filename);
		filename = BookNativeUtil.filename;
		BookUtil.deleUpdate(boodId, filepath, filename);
		SharePreferenceUtils.putBoolean(
				ReaderApplication.getInstance(),
				"bookrack",
				"refresh_bookrack", true);
		// At least one argument must be passed to execute. The count is read with a default of 0
		// and written back one lower with no floor, so a stored 0 becomes -1.
		if(params[0]==1){
			int count =SharePreferenceUtils.getInt(ReaderApplication.getInstance(),
					"bookrack", "update_books_count", 0);
			SharePreferenceUtils.putInt(ReaderApplication.getInstance(),
					"bookrack", "update_books_count", count-1);
		}
		return null;
	}

}
