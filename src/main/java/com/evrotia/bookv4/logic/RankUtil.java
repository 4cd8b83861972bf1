/*
 * Loads one page of a ranking as a list of BookInfo, keyed by four Integer arguments. The disk
 * cache is read when the device is offline, or when the cached copy is younger than a day.
 * Otherwise ApiClient.http_get is called, and successful Content is cached under the same key.
 * getCache is the fallback when that fails. The list, or null, is posted with what GET_RANK_LIST.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RankUtil extends CommonAsyncTask<Integer, Void, List<BookInfo>> {

	public static final int GET_RANK_LIST = 1001;

	private Handler handler;

	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();

	public RankUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected List<BookInfo> doInBackground(Integer... param) {
		List<BookInfo> bookList = null;
		// Example: arguments 1, 2, 1, 20 give "rank_1_2_1_20", so each type/sort/page/size mix has
		// its own entry; four arguments are required.
		String key = "rank_" + param[0] + "_" + param[1] + "_" + param[2] + "_" + param[3];
		String ret = null;
		try {
			// Offline, the cache is used at any age; online, only within 24 * 60 minutes.
			if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
				ret = cacheutils.getDiskCache(key);
			} else if (!cacheutils.isCacheDataFailure(key, 24 * 60)) {
				ret = cacheutils.getDiskCache(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A cached string that fails to parse falls through to the network path.
		if (!StringUtils.isEmpty(ret)) {
			try {
				Type type = new TypeToken<List<BookInfo>>() {
				}.getType();
				bookList = gson.fromJson(ret, type);
				return bookList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Offline with no usable cache, getCache re-reads the same key and usually also yields
		// null.
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			return getCache(key);
		}
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("type", param[0]);
		params.put("sort", param[1]);
		params.put("pn", param[2]);
		params.put("ps", param[3]);
		Result result = null;
		try {
			// An AppException leaves result null, which leads to getCache.
			result = ApiClient.http_get(ApiUrl.url_rank_list, params, true,
					false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (result == null) {
			return getCache(key);
		}
		// Content is cached even if parsing failed; in that case null is returned.
		if (result.Success && result.Content != null
				&& !result.Content.equals("")) {
			try {
				Type type = new TypeToken<List<BookInfo>>() {
				}.getType();
				bookList = gson.fromJson(result.Content, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				cacheutils.setDiskCache(key, result.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bookList;
		} else if (!result.Success) {
			System.out.println("排行榜数据错误-->" + result.ErrorMsg);
		}
		return getCache(key);
	}

	/**
	 * Reads the cache only while offline; when connected it returns null. So a failed request
	 * while online posts null even if a cached entry exists.
	 */
	private List<BookInfo> getCache(String key) {
		List<BookInfo> bookList = null;
		// 离线读取缓存
		String ret = "";
		try {
			if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
				ret = cacheutils.getDiskCache(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!StringUtils.isEmpty(ret)) {
			try {
				Type type = new TypeToken<List<BookInfo>>() {
				}.getType();
				bookList = gson.fromJson(ret, type);
				return bookList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_RANK_LIST, result).sendToTarget();
	}

}
