/*
 * Loads the single hot topic for a book in a background task and posts it to a Handler as a
 * HOT_TOPIC message. The request is signed like the other topic calls, with an MD5 of device
 * identifiers. A successful reply that parses to a Topic is cached under a per-book key. A null
 * result, a failed or empty reply, or a parse failure falls back to the cached topic, and the
 * fallback itself may be null.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取热门话题
 */
public class BookHotDiscussUtil extends CommonAsyncTask<String, Void, Topic> {

	private int pid;
	private String mid;
	private String s_ver;
	private String m_ver;
	private String imei;
	private int versionCode;
	private AppContext appContext;
	/**
	 * This value is sampled once in the constructor, not when the task runs.
	 */
	private boolean isnetworkconnected;

	public static final int HOT_TOPIC = 10001;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Handler handler;
	private String bookId;
	private Gson gson = new GsonBuilder().create();

	public BookHotDiscussUtil(Context context, Handler handler, String bookId) {

		this.bookId = bookId;
		this.handler = handler;

		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		this.mid = appContext.GetAndroidId(0);
		this.imei = appContext.getAndroidIMEI();
		this.m_ver = appContext.GetMobileVersion();
		this.pid = appContext.GetPlatformId();
		this.s_ver = appContext.GetAndroidVersion();
		this.isnetworkconnected = appContext.isNetworkConnected();
	}

	@Override
	protected Topic doInBackground(String... param) {
		// Example: bookId "88" gives the key "book_hot_topic_88".
		String key = "book_hot_topic_" + bookId;// 以书的id号为基准，缓存该书的热门话题
		Topic hotTopic = null;

		String cacheContent = cacheutils.getDiskCache(key);

		// When offline, the cached topic, possibly null, is posted to the Handler directly from
		// the background thread.
		if (!isnetworkconnected) {
			// 不存在网络连接
			handler.obtainMessage(HOT_TOPIC, getHotTopic(cacheContent)).sendToTarget();
		}

		EncryptUtils encryptutils = new EncryptUtils();
		// The pass is the MD5 of mid, pid, imei and m_ver followed by "3gbook", the same scheme as
		// the topic list request.
		String md5pass = encryptutils.getMD5Str(mid + pid + imei + m_ver + "3gbook");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ApiUrl.pass, md5pass);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.imei, imei);
		params.put(ApiUrl.VersionCode, versionCode);
		params.put("bookid", bookId);
		try {
			params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
			params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
			params.put("ggid", URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Result r = null;
		try {
			r = ApiClient.http_get(ApiUrl.url_get_hot_topic, params, true, true);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (r == null) {
			hotTopic = getCacheIndexTopic(key);
		} else {
			// The reply is cached only when it parses to a Topic, so a bad reply keeps the
			// previous cached copy.
			if (r.Success && r.Content != null && !r.Content.equals("")) {
				try {
					hotTopic = getHotTopic(r.Content);
					if (hotTopic == null) {
						hotTopic = getCacheIndexTopic(key);
					} else {
						try {
							cacheutils.setDiskCache(key, r.Content);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				hotTopic = getCacheIndexTopic(key);
			}
		}
		return hotTopic;
	}

	private Topic getCacheIndexTopic(String key) {
		String newsJson = cacheutils.getDiskCache(key);
		return getHotTopic(newsJson);
	}

	/**
	 * Parses a single Topic object, not a list. It returns null for null or empty input or on a
	 * Gson error.
	 */
	private Topic getHotTopic(String json) {
		Topic hotTopic = null;
		if (json != null && !json.equals("")) {
			try {
				hotTopic = gson.fromJson(json, Topic.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return hotTopic;
	}

	@Override
	protected void onPostExecute(Topic result) {
		super.onPostExecute(result);
		// The same HOT_TOPIC code is used here as for the offline post above.
		handler.obtainMessage(HOT_TOPIC, result).sendToTarget();

	}

}
