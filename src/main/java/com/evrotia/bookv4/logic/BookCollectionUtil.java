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
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the bookrack from the cache and, when needed, from the server, merges the two, saves the
 * merged list and posts it to the handler as message 20.
 */
public class BookCollectionUtil extends
		CommonAsyncTask<Integer, Void, List<BookInfo>> {

	private static final String TAG = BookCollectionUtil.class.getSimpleName();

	public static String filepath = AppConfig.SDPATH + "user/";
	public static String filename = "book_collect_3_2.dat";
	private Handler handler;
	private String ggid;
	private static CacheUtils cacheutils = CacheUtils.getInstance();
	private Context context;
	private boolean mustRefresh;

	/**
	 * 需要的参数，context, handler, mustRefresh
	 * 
	 * @param context
	 * @param handler
	 * @param mustRefresh
	 *            如果本地有缓存数据 mustRefresh=true时本地缓存和服务器数据都取，否则只使用缓存数据
	 */
	public BookCollectionUtil(Context context, Handler handler,
			boolean mustRefresh) {
		this.context = context;
		this.handler = handler;
		this.mustRefresh = mustRefresh;
	}

	@Override
	protected List<BookInfo> doInBackground(Integer... integer) {
		// 获取本地缓存数据
		List<BookInfo> list = BookUtil.getBookListCacheBySortWithOrder(
				filepath, filename);
		// Never set to true, so it does not change the refresh condition.
		boolean hasFail = false;

		if (list != null && !list.isEmpty()) {
			List<BookInfo> list_temp = new ArrayList<BookInfo>();
			list_temp.addAll(list);
			list.clear();
			// Books marked deleted are dropped, so only visible books are shown or merged.
			for (BookInfo bookInfo : list_temp) {
				if (!bookInfo.isDelete) {
					list.add(bookInfo);
				}
			}
		}
		LogUtils.debug(TAG, "缓存" + list + ";hasFail:" + hasFail
				+ ";mustRefresh:" + mustRefresh);
		// 有缓存数据且不要求刷新时，不再加载服务器数据
		if (mustRefresh || list == null || list.isEmpty() || hasFail) {
			// 如果缓存存在，则先返回缓存数据，再加载服务器数据，将两次数据整合成最终需要的数据
			if (list != null && list.size() > 0) {
				LogUtils.debug(TAG, "缓存size:" + list.size());
				// Message 1001 shows the cached list while the server request runs.
				handler.obtainMessage(1001, new ArrayList<BookInfo>(list)).sendToTarget();
			}
			// 请求服务器数据
			Map<String, Object> params = ApiUtil.addRequiredParam();
			params.put("pn", 1);
			// One page of up to 1000 books is requested; any collection beyond that is not
			// fetched.
			params.put("ps", 1000);
			params.put("delcache", "1");
			params.put(ApiUrl.ggid, CacheUtils.getInstance().getDiskCache("ggid"));
			Result result = ApiUtil.getResult(ApiUrl.url_collect_bookrack, params,
					false, null);
			if (result != null) {
				try {
					Type listType = new TypeToken<List<BookInfo>>() {
					}.getType();
					Gson gson = new GsonBuilder().create();
					List<BookInfo> temp_list = gson.fromJson(result.Content,
							listType);
					List<BookInfo> fList = new ArrayList<BookInfo>();
					if (temp_list != null && !temp_list.isEmpty()) {
						LogUtils.debug(TAG, "联网size:" + temp_list.size());
						for (BookInfo bookInfo : temp_list) {
							BookInfo tempBookInfo = BookUtil.getBookInfo(filepath,
									filename, bookInfo.BookId + "");
							if (tempBookInfo != null) {
								// 在缓存中存在的情况
								// 判断缓存服务器的新更新结果是否需要保存，如果缓存时间过久则取消
								if (bookInfo.IsNewUpdate == 1) {
									if (!BookUtil.isCacheMaxMenuDataFailure(bookInfo.MaxMenuTime)) {
										if (tempBookInfo.isDeleteUpdate) {
											LogUtils.debug(TAG, "tempBookInfo.IsNewUpdate:"
													+ tempBookInfo.IsNewUpdate);
											// 标记更新书籍
											bookInfo.IsNewUpdate = tempBookInfo.IsNewUpdate;
											bookInfo.isDeleteUpdate = tempBookInfo.isDeleteUpdate;
										} else {
											bookInfo.isDeleteUpdate = false;
										}
									} else {
										bookInfo.isDeleteUpdate = false;
									}
								}
								// A server book that is marked deleted in the cache is left out,
								// so a local delete not yet on the server stays hidden.
								if (!tempBookInfo.isDelete) {
									fList.add(bookInfo);
									// 从缓存列表中去掉已在联网数据中的书
									for (BookInfo bookinfo1 : list) {
										if (tempBookInfo.BookId == bookinfo1.BookId) {
											list.remove(bookinfo1);
											break;
										}
									}
								}
							} else {
								bookInfo.isDelete = false;
								fList.add(bookInfo);
							}
						}
					}
					String ver_type = context.getString(R.string.version_type);
					int i = 1;
					// On first launch of the single_book or collection_book builds, cached books
					// are kept and numbered first; otherwise a non-empty server list replaces the
					// cache, and an empty one keeps it.
					if (ReaderApplication.getInstance().isFirst
							&& ((!StringUtils.isEmpty(ver_type) && ver_type
									.equals("single_book")) || (!StringUtils
									.isEmpty(ver_type) && ver_type
									.equals("collection_book")))) {// 单书版或合集版首次进入时保留缓存书籍并排在前面
						List<BookInfo> list_temp = new ArrayList<BookInfo>();
						list_temp.addAll(list);
						list.clear();
						for (BookInfo bookInfo : list_temp) {
							bookInfo.order = i++;
							list.add(bookInfo);
						}
					} else if (fList != null && !fList.isEmpty()) {
						list.clear();
					}
					for (BookInfo bookInfo : fList) {
						bookInfo.order = i++;
						list.add(bookInfo);
					}
					BookUtil.saveBooks(filepath, filename, list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 本地整理
		if (list != null && !list.isEmpty()) {
			int sum = 0;
			for (BookInfo bookInfo : list) {
				bookInfo.isDelete = false;
				BookHistory bookHistory = new BookHistoryUtil()
						.GetBookId(bookInfo.BookId);
				if (bookHistory != null) {
					bookInfo.currentMenu = context.getResources().getString(
							R.string.label)
							+ bookHistory.menu_name;
					int remain_Count = bookInfo.MaxMenuId - bookHistory.menu_id;
					if (remain_Count <= 0) {
						bookInfo.unReadInfo = context.getResources().getString(
								R.string.no_unread);
					} else {
						bookInfo.unReadInfo = remain_Count
								+ context.getResources().getString(
										R.string.unread);
					}
				} else {
					bookInfo.unReadInfo = bookInfo.MaxMenuId
							+ context.getResources()
									.getString(R.string.unread);
				}

				if (bookInfo.IsNewUpdate == 1) {
					sum++;
				}
			}
			// Number of books with IsNewUpdate == 1, saved for the bookrack; 0 when the list is
			// null or empty.
			SharePreferenceUtils.putInt(ReaderApplication.getInstance(),
					"bookrack", "update_books_count", sum);
		} else {
			SharePreferenceUtils.putInt(ReaderApplication.getInstance(),
					"bookrack", "update_books_count", 0);
		}
		return list;
	}

	/**
	 * Checks only whether the id is a key in the file; books marked deleted still count as
	 * collected.
	 */
	public static boolean isExistCollection(int bookid) {
		try {
			LinkedHashMap<String, BookInfo> book_collect = BookUtil
					.getCacheMap(filepath, filename);
			if (null != book_collect) {
				String keyname = Integer.toString(bookid);
				if (book_collect.containsKey(keyname))
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		LogUtils.debug(TAG, "onPostExecute result:" + result);
		handler.obtainMessage(20, result).sendToTarget();
	}
}
