/*
 * Loads the list of hot search keywords, taking each keyword from the BookName field inside the
 * hvalue object of every element of the data array. doInBackground first posts whatever the disk
 * cache holds, regardless of age, as GET_HOT_KEY_SUCESS. It then calls get, which reuses the cache
 * when offline or when it is not yet stale, and otherwise requests the keyword list from the
 * server and caches the raw reply. onPostExecute posts GET_HOT_KEY_fAILED for a null or empty
 * result and GET_HOT_KEY_SUCESS otherwise, so the handler may receive success twice.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSearchHotKeyUtil extends CommonAsyncTask<Void, Void, List<String>> {

	public static final int GET_HOT_KEY_SUCESS = 1000;
	public static final int GET_HOT_KEY_fAILED = 2000;
	private AppContext appContext;
	private int versionCode;
	private String mid;
	private int pid;
	private boolean isnetworkconnected;
	private Handler handler;

	public BookSearchHotKeyUtil(Context context, Handler handler) {
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		pid = appContext.GetPlatformId();
		// Captured once at construction; get also rechecks the live network state before making a
		// request.
		isnetworkconnected = appContext.isNetworkConnected();
		this.handler = handler;
	}

	@Override
	protected List<String> doInBackground(Void... arg0) {

		// 热门关键字先读取本地缓存，并发送结果集
		List<String> listResult = new ArrayList<String>();
		String cacheFile = "BookSearchHotKey";
		String resultResultStr = null;
		CacheUtils cacheutils = CacheUtils.getInstance();
		try {
			resultResultStr = cacheutils.getDiskCache(cacheFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 如果有缓存，则直接读取
		if (!StringUtils.isEmpty(resultResultStr)) {
			// 解析缓存数据
			try {
				// Expects a shape like {"data":[{"hvalue":{"BookName":"A"}}]}, which yields ["A"];
				// the data value is turned into a string and reparsed as an array.
				JSONObject json = new JSONObject(resultResultStr);
				JSONArray ja_data = new JSONArray(json.get("data").toString());
				for (int i = 0; i < ja_data.length(); i++) {
					JSONObject json_search = ja_data.getJSONObject(i);
					String hotkey = json_search.getJSONObject("hvalue").getString("BookName");
					listResult.add(hotkey);
				}
				if (listResult != null) {
					// This post happens before the network step, so the UI can show cached
					// keywords while get runs.
					handler.obtainMessage(GET_HOT_KEY_SUCESS, listResult).sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// 网络访问
		listResult = get(versionCode, isnetworkconnected, mid, pid);
		return listResult;
	}

	@Override
	protected void onPostExecute(List<String> result) {
		super.onPostExecute(result);
		if (result == null || result.isEmpty()) {
			handler.sendEmptyMessage(GET_HOT_KEY_fAILED);
		} else {
			handler.obtainMessage(GET_HOT_KEY_SUCESS, result).sendToTarget();
		}
	}

	@Override
	protected void onPreExecute(Void... values) {
		super.onPreExecute(values);
	}

	/**
	 * 
	 * 访问网络,并负责解析数据
	 */
	public List<String> get(int versionCode, boolean isnetworkconnected, String mid, int pid) {
		// Result stays null when http_get throws, which is then treated as no data.
		Result result = null;

		// 热门关键字访问先读取本地缓存
		List<String> listResult = new ArrayList<String>();
		String cacheFile = "BookSearchHotKey";
		String resultResultStr = null;
		CacheUtils cacheutils = CacheUtils.getInstance();
		try {
			// 如果网络没有开启，则直接读取缓存
			if (!isnetworkconnected) {
				resultResultStr = cacheutils.getDiskCache(cacheFile);
			} else {
				// 如果有缓存，并且缓存没有过期，则读取缓存，否则的话，请求网络
				if (!cacheutils.isCacheDataFailure(cacheFile, 2 * 60)) {
					resultResultStr = cacheutils.getDiskCache(cacheFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 如果有缓存，则直接解析并返回
		if (!StringUtils.isEmpty(resultResultStr)) {
			try {
				JSONObject json = new JSONObject(resultResultStr);
				JSONArray ja_data = new JSONArray(json.get("data").toString());
				for (int i = 0; i < ja_data.length(); i++) {
					JSONObject json_search = ja_data.getJSONObject(i);
					String hotkey = json_search.getJSONObject("hvalue").getString("BookName");
					listResult.add(hotkey);
				}
				if (listResult != null) {
					// A successfully parsed cache returns here without any request, even if it
					// held no keywords.
					return listResult;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// 如果没有网络，则直接返回
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			listResult = null;
		} else {
			String rankType = "0-3-1439-1880-1884";
			EncryptUtils encupils = new EncryptUtils();
			// The pass parameter is the MD5 of rankType, mid, pid and ApiUrl.md5key joined in that
			// order.
			String md5pass = encupils.getMD5Str(rankType + mid + pid + ApiUrl.md5key);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ApiUrl.pass, md5pass);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.lid, rankType);
			try {
				result = ApiClient.http_get(ApiUrl.url_hot_key_search, params, true, false);
			} catch (AppException e) {
				e.printStackTrace();
			}

			// 没有得到热门关键字信息直接返回
			if (result == null) {
				listResult = null;
			} else if (result.Success && result.Content != null && !result.Content.equals("")) {
				// 解析数据结果集
				try {
					// Only a successful, non-empty reply is parsed; a JSON error leaves whatever
					// keywords were added before it.
					JSONObject json = new JSONObject(result.Content);
					JSONArray ja_data = new JSONArray(json.get("data").toString());
					for (int i = 0; i < ja_data.length(); i++) {
						JSONObject json_search = ja_data.getJSONObject(i);
						String hotkey = json_search.getJSONObject("hvalue").getString("BookName");
						listResult.add(hotkey);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// The raw reply is cached even if parsing failed, and it becomes the source
					// for the next cached read.
					cacheutils.setDiskCache(cacheFile, result.Content);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 没有数据则返回
			else {
				// An unsuccessful or empty reply gives null, which onPostExecute reports as
				// failure.
				listResult = null;
			}

		}
		return listResult;
	}
}
