/*
 * Loads a book's chapter list and reports it to a Handler, marking the chapters that already have
 * content files on storage. getList posts any disk-cached list at once, then returns the bundled
 * asset list when offline, or asks the server when a refresh is forced or the cache has expired,
 * caching the server's reply. doInBackground passes the returned list to onPostExecute, which
 * posts it as GET_BOOK_MENU_OK or reports GET_BOOK_MENU_FAILED. The refresh flag ties the two
 * steps together: once a cached list has been posted, a null result no longer counts as a failure.
 * Despite the task-like names, both methods are plain calls that run on the caller's thread.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取图书目录列表数据
 */
public class BookMenuNewUtil {
	private int bookid;
	private Handler handler;
	private Context mContext;
	public final static int GET_BOOK_MENU_OK = 10002;
	public final static int GET_BOOK_MENU_FAILED = 10004;
	/**
	 * Set when a cached list has been posted, so onPostExecute does not follow it with a failure
	 * message.
	 */
	private boolean refresh = false;
	/**
	 * When true, the server is asked even if the cache is still valid, and the request carries
	 * delcache=1.
	 */
	private boolean qrefresh = false;
	private AppContext appContext;
	private int versionCode;
	private String mid;
	private int pid;
	private boolean isnetworkconnected;

	public BookMenuNewUtil(Context context, int bookid, Handler handler,
			boolean qrefresh) {
		this.bookid = bookid;
		this.handler = handler;
		mContext = context;
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		pid = appContext.GetPlatformId();
		isnetworkconnected = appContext.isNetworkConnected();
		this.qrefresh = qrefresh;
	}

	private List<BookMenu> getList() {
		refresh = false;
		@SuppressWarnings("unchecked")
		List<BookMenu> list = null;
		// 加入缓存
		Gson gson = new GsonBuilder().create();
		String key = "bookmenu_" + bookid;

		CacheUtils cacheutils = CacheUtils.getInstance();
		// The cached list is shown regardless of its age; the age is checked only later, to decide
		// whether to go to the server.
		String cache = cacheutils.getDiskCache(key);
		if (!StringUtils.isEmpty(cache)) {// 有缓存
			try {
				Type type = new TypeToken<List<BookMenu>>() {
				}.getType();
				list = (List<BookMenu>) gson.fromJson(cache, type);
				if (list != null) {
					List<String> cacheList = getCacheList(bookid);
					// Each cached file name is a 1-based chapter number, e.g. "12" marks
					// list.get(11); numbers beyond the list size are ignored.
					for (int i = 0; i < cacheList.size(); i++) {
						if (Integer.valueOf(cacheList.get(i)).intValue() - 1 < list
								.size()) {
							list.get(Integer.valueOf(cacheList.get(i))
									.intValue() - 1).isCache = true;
						}
					}
					refresh = true;
					// The cached list is delivered immediately, so the listener can receive a
					// second GET_BOOK_MENU_OK when the server reply arrives.
					handler.obtainMessage(GET_BOOK_MENU_OK, list)
							.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Offline, the bundled asset list is returned even if a cached list was just posted.
		if (!isnetworkconnected) {
			return GetAssetsList(mContext, bookid);
		}
		// With a still-valid cache and no forced refresh, null is returned; refresh then
		// suppresses the failure message because the cached list was already sent.
		if (!qrefresh && !cacheutils.isCacheDataFailure(key, 120)) {
			return null;
		}
		EncryptUtils enc = new EncryptUtils();
		// Same signature scheme as the book info request: MD5 of bookid, mid and pid concatenated
		// as text, followed by ApiUrl.md5key.
		String md5str = enc.getMD5Str(bookid + mid + Integer.toString(pid)
				+ ApiUrl.md5key);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ApiUrl.bookid, bookid);
		params.put(ApiUrl.pagenow, 1);
		params.put(ApiUrl.pagesize, 0);
		params.put(ApiUrl.pass, md5str);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.VersionCode, versionCode);
		if (qrefresh) {
			params.put("delcache", 1);
		}
		Result result = null;
		try {
			// The ggid is read from the disk cache and URL-encoded; any exception here or in the
			// request leaves result null.
			params.put(ApiUrl.ggid, URLEncoder.encode(
					CacheUtils.getInstance().getDiskCache("ggid"), "UTF-8"));
			result = ApiClient.http_get(ApiUrl.url_getmenulist, params, false,
					false);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {// 预防出异常退出
			e.printStackTrace();
		}
		if (result == null) {
			return null;
		}
		if (result.Success) {
			if (result.Content == null || result.Content.equals("")) {
				return null;
			}
			try {
				Type type = new TypeToken<List<BookMenu>>() {
				}.getType();
				list = (List<BookMenu>) gson.fromJson(result.Content, type);
				// The reply is cached only after it parses, because a parse exception skips this
				// line.
				cacheutils.setDiskCache(key, result.Content);
			} catch (Exception e) {// 预防出异常退出
				e.printStackTrace();
			}
			if (list != null) {
				List<String> cacheList = getCacheList(bookid);
				for (int i = 0; i < cacheList.size(); i++) {
					if (Integer.valueOf(cacheList.get(i)).intValue() - 1 < list
							.size()) {
						list.get(Integer.valueOf(cacheList.get(i)).intValue() - 1).isCache = true;//是否缓存
					}
				}
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Runs getList and onPostExecute on the calling thread, which must be allowed to do disk and
	 * network I/O.
	 */
	public void doInBackground(Object... params) {
		List<BookMenu> list = getList();
		onPostExecute(list);
	}

	/**
	 * A null result sends GET_BOOK_MENU_FAILED only if no cached list was posted earlier in this
	 * run.
	 */
	private void onPostExecute(Object result) {
		if (result != null) {
			handler.obtainMessage(GET_BOOK_MENU_OK, result).sendToTarget();
		} else {
			if (!refresh) {
				handler.obtainMessage(GET_BOOK_MENU_FAILED, result)
						.sendToTarget();
			}
		}
	}

	/**
	 * 从asset里面读取章节列表
	 * 
	 * @param context
	 * @param bookid
	 */
	private List<BookMenu> GetAssetsList(Context context, int bookid) {
		List<BookMenu> list = null;
		String book_type = context.getString(R.string.version_type);
		InputStream in = null;
		try {
			// Only single-book builds carry a chapter list, at "<bookid>/menu.t" in the assets.
			if ("single_book".equals(book_type)) {// 单本书App
				in = context.getAssets().open(bookid + "/menu.t");
				if (in != null) {
					String result = FileUtils.ReadTxtFile(in);
					Type type = new TypeToken<List<BookMenu>>() {
					}.getType();
					Gson gson = new Gson();
					list = (List<BookMenu>) gson.fromJson(result, type);
					if (list != null) {
						List<String> cacheList = getCacheList(bookid);
						for (int i = 0; i < cacheList.size(); i++) {
							list.get(Integer.valueOf(cacheList.get(i)).intValue() - 1).isCache = true;
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Lists the files in the book's "bookcon/<bookid>/" folder and strips the last two characters
	 * from each name, e.g. "12.t" becomes "12"; a missing folder gives an empty list.
	 */
	public static List<String> getCacheList(int bookid) {
		List<String> list = new ArrayList<String>();
		String path = AppConfig.SDPATH + "bookcon/" + bookid + "/";
		File f = new File(path);
		if (f.exists() && f.isDirectory()) {
			File[] files = f.listFiles();
			for (File file : files) {
				list.add(file.getName().substring(0,
						file.getName().length() - 2));
			}
		}
		return list;
	}

}
