/*
 * Loads the current user's profile for the ggid given as the first execute argument. Unless a
 * refresh was asked for, the cached JSON under user_info is parsed and posted first. The request
 * result is then posted by onPostExecute, and both messages use USER_INFO_SUCCESS. A response that
 * is not null overwrites both the user_info cache and the ggid cache entry. getUserInfo reads that
 * same cache at once, without any request.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class BookUserUtil extends CommonAsyncTask<String, Void, BookUser> {
	private BookUser item;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	private Handler handler;
	private boolean isRefresh;
	String key = "user_info";
	public static final int USER_INFO_SUCCESS = 1001;
	public static final int USER_INFO_FAILED = 1002;

	/**
	 * The context is not kept. The handler is required because every message goes through it.
	 */
	public BookUserUtil(Context context, Handler handler, boolean IsRefresh) {
		super();
		this.handler = handler;
		isRefresh = IsRefresh;
	}

	@Override
	protected void onPostExecute(BookUser result) {
		super.onPostExecute(result);
		handler.obtainMessage(USER_INFO_SUCCESS, result).sendToTarget();
	}

	@Override
	protected BookUser doInBackground(String... params) {
		// load cache first
		if (!isRefresh) {
			try {
				if (!StringUtils.isEmpty(key)) {
					String cacheContent = CacheUtils.getInstance().getDiskCache(key);
					if (!StringUtils.isEmpty(cacheContent)) {
						Type listType = new TypeToken<BookUser>() {
						}.getType();
						item = (BookUser) gson.fromJson(cacheContent, listType);
						// Sent from the background thread, before onPostExecute posts the result
						// of the request.
						handler.obtainMessage(USER_INFO_SUCCESS, item).sendToTarget();

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A second argument equal to cacheRefresh adds delcache=1. With one argument an empty
		// string is passed, so the equals check in getInfo never sees null.
		if (params.length >= 2) {
			return getInfo(params[0].toString(), params[1]);
		}
		return getInfo(params[0].toString(), "");
	}

	private BookUser getInfo(String ggid, String cacheRefresh) {
		Map<String, Object> map = ApiUtil.addRequiredParam();
		map.put("ggid", ggid);
		if (cacheRefresh.equals("cacheRefresh")) {
			map.put("delcache", 1);
		}
		Result result = ApiUtil.getResult(ApiUrl.url_user_info, map, true, key);
		if (result == null) {

		} else {
			try {
				Type listType = new TypeToken<BookUser>() {
				}.getType();
				item = (BookUser) gson.fromJson(result.Content, listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The raw content is cached even when parsing failed. In that case item keeps its
				// earlier value, which may be the cached copy loaded in doInBackground.
				cacheutils.setDiskCache(key, result.Content);
				if (item != null) {
					// Stores the server's ggid_code as the ggid entry, which BookSubscribeUtil and
					// BookUpdateTipsUtil read from the disk cache.
					cacheutils.setDiskCache("ggid", item.ggid_code);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return item;

		}
		// A null result returns null, and onPostExecute still posts USER_INFO_SUCCESS with that
		// null.
		return null;
	}
	
	
	/**
	 * Returns null when nothing is cached or when the cached JSON fails to parse.
	 */
	public static  BookUser getUserInfo(){
		BookUser item = null;
		String cacheContent = CacheUtils.getInstance().getDiskCache("user_info");
		if (!StringUtils.isEmpty(cacheContent)) {
			try {
				Type listType = new TypeToken<BookUser>() {
				}.getType();
				Gson gson = new Gson();
				item = (BookUser) gson.fromJson(cacheContent, listType);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}

}
