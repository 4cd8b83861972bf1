/*
 * Keeps the user's book collection as a JSON map from book id to BookInfo in a per-user file, and
 * syncs changes with the server on a background thread. doInBackground reads its first argument as
 * a command. SYN_COLLECTION_LIST merges the list into the file through save and then posts the ids
 * to the add endpoint. DELETE_COLLECTION_LIST removes the books through removeBookById and then
 * calls the delete endpoint for each book. Get is the single reader of the file, and it feeds
 * save, removeBookById and both list getters; results reach the caller as Handler messages and
 * shared-preference flags.
 */
package com.evrotia.bookv4.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.DateUtil;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookCollectionAsynUtil extends CommonAsyncTask<Integer, Void, Boolean> {
	/**
	 * 1005, 1004 and 1003 are the messages sent to the handler after a local add, a local delete
	 * and a sync; 1 and 2 are the only commands doInBackground acts on.
	 */
	public static final int ADD_COLLECTION_LOCAL_SUCCESS = 1005;
	public static final int DELETE_COLLECTION_LOCAL_SUCCESS = 1004;
	public static final int SYN_COLLECTION_LIST = 1;
	public static final int DELETE_COLLECTION_LIST = 2;
	public static final int SYN_COLLECTION_LIST_SUCCESS = 1003;
	private static final String TAG = BookCollectionAsynUtil.class
			.getSimpleName();
	/**
	 * URL-encoded cached "ggid", refreshed by save and deleteDate; it is static, so every instance
	 * sees the last value written, and an empty value makes writes go to the tourist file.
	 */
	private static String ggid;
	private boolean isIntroduce;
	private Context context;
	/**
	 * Prefix of the file Get reads, as filepath + userFlag + "_" + filename; deleteDate overwrites
	 * it with ggid or "tourist".
	 */
	private String userFlag;
	private List<BookInfo> bookCollectList;
	private static String filepath = AppConfig.SDPATH + "/user/";
	private static String filename = BookCollectionUtil.filename;
	private static CacheUtils cacheutils = CacheUtils.getInstance();
	/**
	 * Only the four-argument constructor sets this; deleteDate sends to it without a null check,
	 * so the DELETE command needs that constructor.
	 */
	private Handler handler;

	public BookCollectionAsynUtil(Context context, List<BookInfo> list,
			String userFlag) {
		this.context = context;
		this.bookCollectList = list;
		this.userFlag = userFlag;
	}

	public BookCollectionAsynUtil(Context context, List<BookInfo> list,
			String userFlag, Handler handler) {
		this.context = context;
		this.bookCollectList = list;
		this.userFlag = userFlag;
		this.handler = handler;
	}

	public BookCollectionAsynUtil(Context context, String userFlag) {
		this.context = context;
		this.userFlag = userFlag;
	}

	/**
	 * 是否来自书籍简介页面，是则优先使用缓存中的书籍信息
	 * 
	 * @param isIntroduce
	 */
	public void setIsIntroduce(boolean isIntroduce) {
		this.isIntroduce = isIntroduce;
	}

	/**
	 * 保存书籍
	 * 
	 * @param bookcol
	 */
	public void save(List<BookInfo> bookcol) {
		// If encoding throws, ggid keeps whatever value an earlier call left.
		try {
			ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null result means the file could not be read or parsed, and it is then treated as an
		// empty collection.
		LinkedHashMap<String, BookInfo> temp = Get();
		if (null == temp) {
			temp = new LinkedHashMap<String, BookInfo>();
		}
		// A fresh map, so the books passed in come first in insertion order and older entries
		// follow.
		LinkedHashMap<String, BookInfo> book_collect = new LinkedHashMap<String, BookInfo>();
		Gson gson = new GsonBuilder().create();
		for (int i = 0; i < bookcol.size(); i++) {
			BookInfo bookInfo = null;// 要收藏的书籍信息
			if (isIntroduce) {// 书籍简介页面
				String cacheContent = cacheutils.getDiskCache("BookInfo_"
						+ bookcol.get(i).BookId);
				if (!StringUtils.isEmpty(cacheContent)) {
					try {
						bookInfo = gson.fromJson(cacheContent,
								new TypeToken<BookInfo>() {
								}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 缓存内容无法解析时使用传入的书籍信息
					if (bookInfo == null) {
						bookInfo = bookcol.get(i);
					}
				} else {
					bookInfo = bookcol.get(i);
				}
			} else {
				bookInfo = bookcol.get(i);
			}
			// Order is 1-based by position in bookcol: three books get 1, 2 and 3.
			bookInfo.order = i + 1;
			String keyname = Integer.toString(bookInfo.BookId);
			// The old entry is dropped from temp so the book is not appended again below; its new
			// version replaces it.
			if (temp.containsKey(keyname)) {
				temp.remove(keyname);
			}
			bookInfo.isDelete = false;
			BookHistory bookHistory = new BookHistoryUtil()
					.GetBookId(bookInfo.BookId);
			if (bookHistory != null) {
				bookInfo.currentMenu = context.getResources().getString(
						R.string.label)
						+ bookHistory.menu_name;
				// Unread chapters = MaxMenuId minus the last chapter read, e.g. 120 - 100 gives
				// "20" plus the unread label; zero or less shows the no-unread text.
				int remain_Count = bookInfo.MaxMenuId - bookHistory.menu_id;
				if (remain_Count <= 0) {
					bookInfo.unReadInfo = context.getResources().getString(
							R.string.no_unread);
				} else {
					bookInfo.unReadInfo = remain_Count
							+ context.getResources().getString(R.string.unread);
				}
			} else {
				// With no reading history, every chapter up to MaxMenuId counts as unread.
				bookInfo.unReadInfo = bookInfo.MaxMenuId
						+ context.getResources().getString(R.string.unread);
			}

			bookInfo.addTime = DateUtil.getTime(new Date());
			book_collect.put(keyname, bookInfo);
		}
		// Older books are numbered after the new ones and keep their relative order: with 3 new
		// and 2 old, the old ones get 4 and 5.
		Iterator<?> iter = temp.entrySet().iterator();
		int m = 0;
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			BookInfo info = (BookInfo) temp.get(key);
			int size = bookcol.size();
			m++;
			info.order = size + m;
		}
		// No key overlaps here, since matching keys were removed from temp, so old entries are
		// appended after the new ones.
		book_collect.putAll(temp);
		String strValue = gson.toJson(book_collect,
				new TypeToken<LinkedHashMap<String, BookInfo>>() {
				}.getType());
		// Writes the whole merged map to the ggid-prefixed file, or to the tourist file when ggid
		// is empty.
		if (ggid != null && !ggid.equals("")) {
			FileUtils.WriterTxtFile(filepath, ggid + "_" + filename, strValue,
					false);
		} else {
			FileUtils.WriterTxtFile(filepath, "tourist_" + filename, strValue,
					false);
		}
		if (handler != null) {
			handler.sendEmptyMessage(ADD_COLLECTION_LOCAL_SUCCESS);
		}
		// Both flags are stored as true under the "bookrack" preferences for whichever screen
		// reads them.
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),
				"bookrack", "refresh_bookrack", true);
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),
				"bookrack", "refresh_collect_with_net", true);
	}

	/**
	 * 读取本地收藏数据
	 */
	@SuppressWarnings("unchecked")
	private LinkedHashMap<String, BookInfo> Get() {
		// Returns an empty map when the file content is empty, and null when any exception occurs
		// while reading or parsing.
		LinkedHashMap<String, BookInfo> values = null;
		try {
			values = new LinkedHashMap<String, BookInfo>();
			String strValue = FileUtils.ReadTxtFile(filepath + userFlag + "_"
					+ filename);
			Log.i("collection", strValue);
			if (!StringUtils.isEmpty(strValue)) {
				Type type = new TypeToken<LinkedHashMap<String, BookInfo>>() {
				}.getType();
				Gson gson = new Gson();
				values = gson.fromJson(strValue, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			values = null;
		}
		return values;
	}

	@Override
	protected Boolean doInBackground(Integer... param) {
		// Always returns null; a command other than 1 or 2 does nothing.
		if (param[0] == SYN_COLLECTION_LIST) {
			Log.i("collection", "选择了同步");
			saveData(bookCollectList);
		} else if (param[0] == DELETE_COLLECTION_LIST) {
			Log.i("collection", "选择了删除");
			deleteDate();
		}
		return null;

	}

	/**
	 * 删除数据
	 */
	private boolean deleteDate() {
		try {
			ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Chooses the same prefix that save writes to, so the removal edits the file save
		// produced.
		if (ggid != null && !ggid.equals("")) {
			userFlag = ggid;
		} else {
			userFlag = "tourist";
		}
		Log.i("collection", "用户类别" + userFlag);
		for (int i = 0; i < bookCollectList.size(); i++) {
			removeBookById(userFlag, bookCollectList, true);
		}
		// The local removal is reported before any server request is made.
		handler.sendEmptyMessage(DELETE_COLLECTION_LOCAL_SUCCESS);
		// 同步到服务器
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("delcache", 1);
		params.put("ggid", cacheutils.getDiskCache("ggid"));
		try {
			for (int i = 0; i < bookCollectList.size(); i++) {
				params.put("book_id", bookCollectList.get(i).BookId);
				Result result = ApiClient.http_get(
						ApiUrl.url_delete_collection, params, true, false);
				LogUtils.debug(TAG, "删除收藏到服务器--->" + (result != null ? result.Content : null));
				if (null != result && !result.equals("") && result.Success) {
					List<BookInfo> list = new ArrayList<BookInfo>();
					list.add(bookCollectList.get(i));
					// On server success the book is removed locally again, a no-op once the
					// earlier pass has removed it.
					removeBookById(userFlag, list, true);
				}
			}

		} catch (AppException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除一个/多个收藏对应的图书
	 * 
	 * @param userFlag
	 * @param collectionList
	 * @param delete
	 *            true时直接删除，否则只标记为已删除
	 * @return 是否成功
	 */
	public boolean removeBookById(String userFlag,
			List<BookInfo> collectionList, boolean delete) {
		try {
			// Get reads through the userFlag field, while the parameter only picks the file
			// written; both must name the same user for the edit to land.
			LinkedHashMap<String, BookInfo> book_collect = Get();
			if (null == book_collect)
				return false;

			// 删除选中收藏
			for (int i = 0; i < collectionList.size(); i++) {
				String keyname = Integer.toString(collectionList.get(i).BookId);
				if (book_collect.containsKey(keyname)) {
					Log.i("collection", "包含-->" + keyname);
					if (delete) {
						book_collect.remove(keyname);
					} else {
						// Soft delete keeps the entry in the file and only sets isDelete.
						book_collect.get(keyname).isDelete = true;
						Log.i("collection", "修改状态-->");
					}
				}
			}
			// 保存
			Gson gson = new GsonBuilder().create();
			String strValue = gson.toJson(book_collect,
					new TypeToken<LinkedHashMap<String, BookInfo>>() {
					}.getType());
			// The file is rewritten whole, the tourist's as well: the map holds every book left.
			if (userFlag.equals("tourist")) {

				FileUtils.WriterTxtFile(filepath, userFlag + "_" + filename,
						strValue, false);
			} else {

				FileUtils.WriterTxtFile(filepath, userFlag + "_" + filename,
						strValue, false);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取收藏列表
	 * 
	 * @return 按收藏时间倒序排列的收藏图书
	 */
	public ArrayList<BookInfo> getBookListCache() {
		try {
			// Copies the values in file order, then sorts them newest CollectTime first; returns
			// null when the file cannot be read.
			LinkedHashMap<String, BookInfo> list = Get();
			if (null == list)
				return null;
			ArrayList<BookInfo> listItem = new ArrayList<BookInfo>();
			Iterator<?> iter = list.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				listItem.add((BookInfo) list.get(key));
			}
			Collections.sort(listItem, new CollectSortByDate());
			return listItem;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 收藏时生成的字段排序 得到的是图书的列表
	 */
	public ArrayList<BookInfo> getBookListCacheByOrder() {
		try {
			LinkedHashMap<String, BookInfo> list = Get();
			if (null == list)
				return null;
			ArrayList<BookInfo> listItem = new ArrayList<BookInfo>();
			Iterator<?> iter = list.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				listItem.add((BookInfo) list.get(key));
			}
			// Sorted with SortByOrderUtil over the order values that save assigns.
			Collections.sort(listItem, new SortByOrderUtil());
			return listItem;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Newest CollectTime first. Items with an empty time sort after those with a time, and equal
	 * times compare as equal.
	 */
	public class CollectSortByDate implements Comparator<Object> {
		@SuppressLint("SimpleDateFormat")
		private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@Override
		public int compare(Object arg0, Object arg1) {
			BookInfo s1 = (BookInfo) arg0;
			BookInfo s2 = (BookInfo) arg1;
			if (s1.CollectTime != null && !TextUtils.isEmpty(s1.CollectTime)
					&& s2.CollectTime != null
					&& !TextUtils.isEmpty(s2.CollectTime)) {
				// Compares the parsed times in milliseconds with the sign reversed: if d1 is
				// earlier than d2 the result is 1, so s2 comes first.
				Date d1 = StringUtils.toDate(s1.CollectTime);
				Date d2 = StringUtils.toDate(s2.CollectTime);
				if (d1.getTime() < d2.getTime()) {
					return 1;
				}
				return d1.getTime() > d2.getTime() ? -1 : 0;
			}
			boolean empty1 = TextUtils.isEmpty(s1.CollectTime);
			boolean empty2 = TextUtils.isEmpty(s2.CollectTime);
			// Reached when at least one time is empty: both empty gives 0, and only the first
			// empty gives 1, putting it last.
			return empty1 == empty2 ? 0 : (empty1 ? 1 : -1);
		}

	}

	/**
	 * 多个收藏同步
	 */
	private boolean saveData(List<BookInfo> list) {
		// save writes the file and sends ADD_COLLECTION_LOCAL_SUCCESS, and
		// SYN_COLLECTION_LIST_SUCCESS follows, all before the server call.
		save(list);
		if (handler != null) {
			handler.sendEmptyMessage(SYN_COLLECTION_LIST_SUCCESS);
		}
		// 同步到服务器
		Map<String, Object> params = ApiUtil.addRequiredParam();
		String bookids = "";
		// Builds a comma list of the ids not marked deleted, with a trailing comma: ids 12 and 34
		// give "12,34,".
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).isDelete) {
				bookids = bookids + list.get(i).BookId + ",";
			}
		}
		params.put("book_id", bookids);
		params.put("ggid", cacheutils.getDiskCache("ggid"));
		ApiUtil.getResult(ApiUrl.url_add_collection, params, false, null);
		return false;
	}

}
