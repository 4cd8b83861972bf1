/*
 * Loads the user's offline book list, refreshes it from the server when needed, and labels each
 * book with its reading progress before handing it to a Handler. doInBackground starts from the
 * list cached in filename. When mustRefresh is set or that cache is empty, it posts the cached
 * copy as message 1001, fetches the ids in filesname, and replaces and re-saves the list from the
 * response. Book files from the per-user backup directory are then appended. Each book gets its
 * current chapter and unread count from BookHistoryUtil, and onPostExecute posts the result as
 * message 20.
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
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BookOfflineUtil extends CommonAsyncTask<Integer, Void, List<BookInfo>> {
	private static final String TAG = BookOfflineUtil.class.getSimpleName();
	public static String filepath = BookCollectionUtil.filepath;
	/** 保存离线阅读的书籍 **/
	public static String filename = "book_offline.dat";
	/**
	 * Holds the comma-free id string read by BookUtil.getBookids and sent unchanged as the
	 * book_ids request parameter.
	 */
	public static String filesname = "book_offline_bookids.dat";

	private Handler handler;
	private Context context;
	private Gson gson;
	/**
	 * When true, the server refresh runs even though a non-empty cached list exists.
	 */
	private boolean mustRefresh;

	public BookOfflineUtil(Handler handler, boolean mustRefresh) {
		gson = new GsonBuilder().create();
		context = ReaderApplication.getInstance();
		this.handler = handler;
		this.mustRefresh = mustRefresh;
	}

	/**
	 * Builds a per-account backup directory under the plugin path, for example
	 * AppConfig.PLUGIN_SDPATH + "bookbackup/tourist/" when the cached ggid is empty; each file in
	 * it is later parsed as one BookInfo.
	 */
	public static String getFilePath() {
		return AppConfig.PLUGIN_SDPATH
				+ "bookbackup/"
				+ (CacheUtils.getInstance().getDiskCache("ggid").equals("") ? "tourist"
						: CacheUtils.getInstance().getDiskCache("ggid")) + "/";
	}

	@Override
	protected List<BookInfo> doInBackground(Integer... arg0) {
		// 从缓存获取离线书籍信息
		List<BookInfo> bookinfoList = BookUtil.getBookListCache(filepath, filename);
		boolean isupdated = false;
		LogUtils.debug(TAG, "mustRefresh:" + mustRefresh);
		// Without a forced refresh, a non-empty cached list skips the network step and goes
		// straight to the backup merge and labelling below.
		if (mustRefresh || bookinfoList == null || bookinfoList.isEmpty() || isupdated) {
			// Posts a copy, not the list itself, because bookinfoList may be cleared and refilled
			// below while the handler still holds the interim list.
			if (bookinfoList != null && bookinfoList.size() > 0) {
				// 更新listview的书籍缓存信息
				handler.obtainMessage(1001, new ArrayList<BookInfo>(bookinfoList)).sendToTarget();
			}
			// 来请求网络，更新书籍列表信息
			String offline_books = BookUtil.getBookids(filepath, filesname);
			// With no saved ids there is nothing to request, so the cached list (possibly null)
			// carries on unchanged.
			if (!StringUtils.isEmpty(offline_books) && offline_books.length() > 0) {
				Map<String, Object> param = ApiUtil.addRequiredParam();
				// Asks for page 1 with a page size of 1000 so all saved ids come back in a single
				// response.
				param.put("pn", 1);
				param.put("ps", 1000);
				param.put(ApiUrl.ggid, CacheUtils.getInstance().getDiskCache("ggid"));
				param.put("book_ids", offline_books);
				Result result = ApiUtil.getResult(ApiUrl.url_books_by_bookids, param, false, null);
				if (result != null) {
					try {
						Type type = new TypeToken<List<BookInfo>>() {
						}.getType();
						List<BookInfo> bookinfos = gson.fromJson(result.Content, type);
						if (bookinfos != null && !bookinfos.isEmpty()) {
							if (bookinfoList == null) {
								bookinfoList = new ArrayList<BookInfo>();
							}
							// The cached list is replaced only after parsing succeeds with a
							// non-empty result; a parse error or empty reply leaves the cached
							// entries in place.
							bookinfoList.clear();
							bookinfoList.addAll(bookinfos);
							for (BookInfo bf : bookinfoList) {
								// 解决有数据更新的提示影响
								// 有更新：=1；表明有更新
								if (bf.IsNewUpdate == 1) {
									// For a book the server flags as updated, the locally saved
									// record is read before this book is saved again, so its
									// previous isDeleteUpdate state can be carried over; if that
									// record has isDeleteUpdate set, its IsNewUpdate and
									// isDeleteUpdate replace the server's values, otherwise
									// isDeleteUpdate is cleared.
									if (!BookUtil.isCacheMaxMenuDataFailure(bf.MaxMenuTime)) {
										BookInfo tempBookInfo = BookUtil.getBookInfo(filepath,
												filename, "" + bf.BookId);
										LogUtils.debug(TAG, "tempBookInfo:" + tempBookInfo);
										// 当前已经阅读到最新章节
										if (tempBookInfo != null && tempBookInfo.isDeleteUpdate) {
											LogUtils.debug(TAG, "tempBookInfo.IsNewUpdate:"
													+ tempBookInfo.IsNewUpdate);
											bf.IsNewUpdate = tempBookInfo.IsNewUpdate;
											bf.isDeleteUpdate = tempBookInfo.isDeleteUpdate;
										} else {
											// 当前没有阅读到最新章节
											bf.isDeleteUpdate = false;
										}
									} else {
										bf.isDeleteUpdate = false;
									}
								}

								// Every server entry is written back to filename, whether or not
								// it was flagged as updated.
								BookUtil.save(bf, filepath, filename);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		File file = new File(getFilePath());
		if (file != null && file.isDirectory()) {
			String[] fileArray = file.list();
			if (fileArray != null && fileArray.length > 0) {
				if (bookinfoList == null) {
					bookinfoList = new ArrayList<BookInfo>();
				}
				// Inside this loop filename is the directory entry name, which shadows the static
				// cache file name.
				for (String filename : fileArray) {
					String bookfilecontent = FileUtils.ReadTxtFile(getFilePath() + filename);
					Type cacheUserFavoriteType = new TypeToken<BookInfo>() {
					}.getType();
					BookInfo bf = gson.fromJson(bookfilecontent, cacheUserFavoriteType);
					if (bf != null) {
						bookinfoList.add(bf);
					}
				}
			}
		}
		if (bookinfoList != null && !bookinfoList.isEmpty()) {
			for (BookInfo bf : bookinfoList) {
				// Every returned book is reset to not deleted before its progress fields are
				// filled in.
				bf.isDelete = false;
				// 给离线阅读补充更新字段信息
				BookHistoryUtil bhu = new BookHistoryUtil();
				BookHistory bh = bhu.GetBookId(bf.BookId);
				if (bh != null) {
					bf.currentMenu = context.getResources().getString(R.string.label)
							+ bh.menu_name;
					// 是否更新，阅读追更
					int remain = bf.MaxMenuId - bh.menu_id;
					if (remain <= 0) {
						bf.unReadInfo = context.getResources().getString(R.string.no_unread);
					} else {
						bf.unReadInfo = remain + context.getResources().getString(R.string.unread);
					}
				} else {
					// A book with no reading history counts all MaxMenuId chapters as unread.
					bf.unReadInfo = bf.MaxMenuId + context.getResources().getString(R.string.unread);
				}
			}
		}
		return bookinfoList;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		// Message 20 carries the final list, which may be null when no cache, server data or
		// backup file produced any book.
		handler.obtainMessage(20, result).sendToTarget();
	}

	/**
	 * Orders File objects newest first: with times 100 and 200 the first file is older, so 1 is
	 * returned and it sorts after; equal times or a zero time on either file return -1.
	 */
	public class SortByModifyDateUtil implements Comparator<Object> {
		@Override
		public int compare(Object arg0, Object arg1) {
			File bookfile1 = (File) arg0;
			File bookfile2 = (File) arg1;
			if (bookfile1.lastModified() != 0 && bookfile2.lastModified() != 0
					&& bookfile1.lastModified() < bookfile2.lastModified())
				return 1;
			else
				return -1;
		}
	}
}
