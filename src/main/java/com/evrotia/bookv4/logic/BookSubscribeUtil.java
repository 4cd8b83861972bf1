/*
 * Keeps the subscribed-books file book_subscribe.dat in step with the server and adds reading
 * progress to each entry. In SAVE mode save() writes one book to the file. In GET mode getList()
 * reads the cached list and posts it early through the handler. It then refetches from the
 * bookrack endpoint when a refresh is forced, when the cache is empty or when BookUtil reports it
 * expired, and writes each fetched entry back to the file. Both paths build currentMenu and
 * unReadInfo from BookHistoryUtil by the same rule, and onPostExecute posts the final list under
 * the same code 1001.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.DateUtil;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Background task with two modes, chosen by the first execute argument: SAVE stores the
 * constructor's book, GET loads the subscribed list. Each constructor fits one mode only; GET
 * needs the handler, and SAVE leaves it null, so onPostExecute sends nothing for it.
 */
public class BookSubscribeUtil extends CommonAsyncTask<Integer, Void, List<BookInfo>> {
	/**
	 * The application context is used only to read the string resources for the progress labels.
	 */
	private Context context = ReaderApplication.getInstance();
	private BookInfo bookInfo;
	private static final String TAG = BookSubscribeUtil.class.getSimpleName();

	public static final int SAVE = 7;
	private Handler handler;
	private boolean mustRefresh;
	/**
	 * Uses the same directory as BookCollectionUtil, so both files sit in one folder.
	 */
	private static String filepath = BookCollectionUtil.filepath;
	public static String filename = "book_subscribe.dat";
	public static final int GET = 8;

	public BookSubscribeUtil(Handler h, boolean mustRefresh) {
		handler = h;
		this.mustRefresh = mustRefresh;
	}

	public BookSubscribeUtil(BookInfo bookinfo) {
		this.bookInfo = bookinfo;
	}

	@Override
	protected List<BookInfo> doInBackground(Integer... params) {
		// params[0] is unboxed, so running with no argument or a null argument throws. Any value
		// other than SAVE or GET does nothing and returns null.
		if (params[0] == SAVE) {
			save();
		} else if (params[0] == GET) {
			return getList();
		}
		return null;
	}

	public void save() {
		// A BookId of 0 counts as no book, so nothing is written.
		if (bookInfo != null && bookInfo.BookId != 0) {
			// An entry already stored in the file is reused in place of the passed object.
			// Otherwise the passed book is stored as given.
			BookInfo bookinfo = BookUtil.getBookInfo(filepath, filename, bookInfo.BookId + "");
			if (bookinfo != null) {

			} else {
				bookinfo = bookInfo;
			}
			if (bookinfo != null) {
				bookinfo.addTime = DateUtil.getTime(new Date());
				bookinfo.isDelete = false;
				BookHistoryUtil book_history_util = new BookHistoryUtil();
				BookHistory bookhistory = book_history_util.GetBookId(bookInfo.BookId);
				if (bookhistory != null) {
					bookInfo.currentMenu = context.getResources().getString(R.string.label) + bookhistory.menu_name;
					// The remaining count is MaxMenuId minus the last-read menu_id. For example,
					// 120 and 115 give 5 followed by the unread label, while 115 and 120 give -5,
					// which shows the no-unread label.
					int remain_Count = bookInfo.MaxMenuId - bookhistory.menu_id;
					if (remain_Count <= 0) {
						bookInfo.unReadInfo = context.getResources().getString(R.string.no_unread);
					} else {
						bookInfo.unReadInfo = remain_Count + context.getResources().getString(R.string.unread);
					}
				} else {
					// With no reading history, every chapter up to MaxMenuId counts as unread.
					bookInfo.unReadInfo = bookInfo.MaxMenuId + context.getResources().getString(R.string.unread);
				}
				BookUtil.saveTop(bookinfo, filepath, filename);
			}

		}
	}

	private List<BookInfo> getList() {
		LogUtils.debug(TAG, "getList");
		List<BookInfo> list = BookUtil.getBookListCacheBySort(filepath, filename);
		boolean success = false;
		// Expiry check with the threshold 120. When it reports failure, the network refresh below
		// runs even if the cache is not empty.
		if (BookUtil.isCacheDataFailure(filepath, filename, 120)) {
			success = true;
		}
		LogUtils.debug(TAG, "缓存list:" + list);
		if (mustRefresh || list == null || list.isEmpty() || success) {
			if (list != null && list.size() > 0) {
				LogUtils.debug(TAG, "缓存size:" + list.size());
				// Posts a copy of the cached list so the receiver has data while the request runs.
				// The copy keeps the later clear and addAll on list from changing what the
				// receiver holds, but the BookInfo items themselves are shared.
				handler.obtainMessage(1001, new ArrayList<BookInfo>(list)).sendToTarget();
			}

			Map<String, Object> map = ApiUtil.addRequiredParam();
			// Asks for page 1 with a page size of 1000, which fetches the whole bookrack in one
			// call.
			map.put("pn", 1);
			map.put("ps", 1000);
			map.put(ApiUrl.ggid, CacheUtils.getInstance().getDiskCache("ggid"));
			Result result = ApiUtil.getResult(ApiUrl.url_order_bookrack, map, false, null);
			if (result != null) {
				// 将返回信息转换成对象
				try {
					Type listtype = new TypeToken<List<BookInfo>>() {
					}.getType();
					Gson gson = new GsonBuilder().create();
					List<BookInfo> book_list = gson.fromJson(result.Content, listtype);
					// A null or empty server list leaves the cached list as it is, so it does not
					// clear the local entries.
					if (book_list != null && !book_list.isEmpty()) {
						if (list == null) {
							list = new ArrayList<BookInfo>();
						}
						// The server list fully replaces the cached one, and each item is then
						// merged with its stored entry before being saved.
						list.clear();
						list.addAll(book_list);
						// This applies only to books the server flags with IsNewUpdate 1. If the
						// stored entry has isDeleteUpdate true and BookUtil says MaxMenuTime is
						// not expired, the stored IsNewUpdate and isDeleteUpdate are kept. In
						// every other flagged case isDeleteUpdate is reset to false.
						for (BookInfo bookinfo : list) {
							// 有更新的图书
							if (bookinfo.IsNewUpdate == 1) {
								// 是否过期
								if (!BookUtil.isCacheMaxMenuDataFailure(bookinfo.MaxMenuTime)) {
									BookInfo tempinfo = BookUtil.getBookInfo(filepath, filename, bookinfo.BookId + "");
									LogUtils.debug(TAG, "tempBookInfo:" + tempinfo);
									if (tempinfo != null && tempinfo.isDeleteUpdate == true) {
										LogUtils.debug(TAG, "tempBookInfo.IsNewUpdate:" + tempinfo.IsNewUpdate);
										bookinfo.IsNewUpdate = tempinfo.IsNewUpdate;
										bookinfo.isDeleteUpdate = tempinfo.isDeleteUpdate;
									} else {
										bookinfo.isDeleteUpdate = false;
									}
								} else {
									bookinfo.isDeleteUpdate = false;
								}
							}
							// Each server item goes to BookUtil.save one at a time, with its
							// merged flags.
							BookUtil.save(bookinfo, filepath, filename);
						}
					}
				} catch (Exception e) {
					// A parse or save failure is only logged. The list keeps whatever state it had
					// reached, which may be the cached list or a partly replaced one.
					e.printStackTrace();
				}

			}
		}

		// Progress labels are worked out again for every returned entry, whether it came from the
		// cache or the server.
		if (list != null && !list.isEmpty()) {
			for (BookInfo bookinfo : list) {
				bookinfo.isDelete = false;
				BookHistoryUtil book_history_util = new BookHistoryUtil();
				BookHistory bookhistory = book_history_util.GetBookId(bookinfo.BookId);
				if (bookhistory != null) {
					bookinfo.currentMenu = context.getResources().getString(R.string.label) + bookhistory.menu_name;
					int remain_Count = bookinfo.MaxMenuId - bookhistory.menu_id;
					if (remain_Count <= 0) {
						bookinfo.unReadInfo = context.getResources().getString(R.string.no_unread);
					} else {
						bookinfo.unReadInfo = remain_Count + context.getResources().getString(R.string.unread);
					}
				} else {
					bookinfo.unReadInfo = bookinfo.MaxMenuId + context.getResources().getString(R.string.unread);
				}
			}
		}
		return list;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		if (handler != null) {
			// For GET, this sends the final list under code 1001, the same code as the early
			// cached copy, so the receiver can get two messages. The result is null when no list
			// was found.
			handler.obtainMessage(1001, result).sendToTarget();
		}
	}

}
