/*
 * Runs one paged book search on the server and posts the parsed BookSearch list to a Handler as
 * GET_SEARCH_LIST. The constructor gathers device and platform values, and doInBackground signs
 * the request with an MD5 pass built from the page values and those device values. The search key
 * is URL-encoded as UTF-8 before sending. The raw reply is stored under a single fixed cache key,
 * so each search overwrites the one before. A null result, or a parse failure, reaches the handler
 * as null or as an empty list.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookSearch;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookSearchUtil extends
		CommonAsyncTask<Void, Void, List<BookSearch>> {

	public static final int GET_SEARCH_LIST = 1002;

	private AppContext appContext;
	private int versionCode;
	private String mid;
	private int pid;
	private String imei;
	private int pagenow;
	private int pagesize;
	private String searchkey;
	private CacheUtils cacheutils;
	private Handler handler;
	private String trancoding;
	private int transcodingCount;

	public BookSearchUtil(Context context, Handler handler, int pagenow,
			int pagesize, String searchkey, String trancoding, int transcodingCount) {
		cacheutils = CacheUtils.getInstance();
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		pid = appContext.GetPlatformId();
		imei = appContext.getAndroidIMEI();
		this.pagenow = pagenow;
		this.pagesize = pagesize;
		this.searchkey = searchkey;
		this.handler = handler;
		this.trancoding = trancoding;
		this.transcodingCount = transcodingCount;
	}

	@Override
	protected List<BookSearch> doInBackground(Void... arg0) {

		// The key does not include the search text or page, so only the latest reply is ever kept.
		String cacheKey = "search_list_searchkey";
		List<BookSearch> listReuslt = new ArrayList<BookSearch>();
		Gson gson = new GsonBuilder().create();
		EncryptUtils encupils = new EncryptUtils();
		String rankType = "0";
		// Concatenates the values as strings, e.g. pagenow 2 and pagesize 20 give "0" + "2" + "20"
		// + mid + pid + md5key before hashing.
		String md5pass = encupils.getMD5Str(rankType + pagenow
				+ Integer.toString(pagesize) + mid + Integer.toString(pid)
				+ ApiUrl.md5key);

		Map<String, Object> params = new HashMap<String, Object>();
		String strKey = "";
		try {
			// If encoding throws, including for a null searchkey, strKey stays empty and the
			// request goes out with an empty key.
			strKey = URLEncoder.encode(searchkey, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		params.put("key", strKey);
		params.put("type", 0);
		params.put("tCount", transcodingCount);
		params.put(ApiUrl.pagenow, pagenow);
		params.put(ApiUrl.pagesize, pagesize);
		params.put(ApiUrl.pass, md5pass);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.imei, imei);
		params.put("trancoding", trancoding);
		params.put(ApiUrl.VersionCode, versionCode);
		Result result = ApiUtil.getResult(ApiUrl.url_get_search, params, true, cacheKey);

		// 没有得到搜索结果直接返回
		if (result == null) {
			// No result means no list; the handler receives null through onPostExecute.
			return null;
		}
		try {
			Type searlistType = new TypeToken<List<BookSearch>>() {
			}.getType();
			// On a parse error listReuslt keeps its initial empty list rather than null.
			listReuslt = gson.fromJson(result.Content, searlistType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Runs even when parsing failed, so the cache may hold a reply that could not be read
			// as a list.
			cacheutils.setDiskCache(cacheKey, result.Content);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return listReuslt;
	}

	@Override
	protected void onPostExecute(List<BookSearch> result) {
		super.onPostExecute(result);
		// Sent for every outcome, so the handler must handle null and empty lists as well as
		// results.
		handler.obtainMessage(GET_SEARCH_LIST, result).sendToTarget();
	}

}
