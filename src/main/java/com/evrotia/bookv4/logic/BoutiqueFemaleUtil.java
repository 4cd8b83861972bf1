/*
 * Loads the home-page female-section book list from the constructor, on the caller's thread, and
 * posts getList's result as BOUTIQUE_FEMALE. The cache under boutique_female_3.2 is posted first,
 * or 10023 when there is neither cache nor network. A signed request refreshes the cache when the
 * network is up and CacheUtils reports it expired. A failed or unsuccessful response falls back to
 * getCache instead of null. Device values and the network state are captured once and shared by
 * getList and getCache.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精品女生馆
 */

public class BoutiqueFemaleUtil {
	public static final int BOUTIQUE_FEMALE = 1004;

	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	private AppContext appContext;
	private int versionCode, pid;
	private String mid, imei, m_ver, s_ver;
	private boolean isnetworkconnected;

	public BoutiqueFemaleUtil(Context context, Handler handler) {
		this.handler = handler;
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		s_ver = appContext.GetAndroidVersion();
		// The network state is read once here, and both getList and getCache rely on this
		// snapshot.
		isnetworkconnected = appContext.isNetworkConnected();

		HandleMessage(getList());
	}

	private List<BookInfo> getList() {
		List<BookInfo> result = null;
		String key = "boutique_female_3.2";
		// load cache first
		String cacheContent = cacheutils.getDiskCache(key);
		if (!StringUtils.isEmpty(cacheContent)) {
			try {
				Type listtype = new TypeToken<List<BookInfo>>() {
				}.getType();
				result = gson.fromJson(cacheContent, listtype);
				// This first message is posted inside the constructor, before the getList result.
				handler.obtainMessage(BOUTIQUE_FEMALE, result).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(!isnetworkconnected) {
				// Posted only when there is neither cache nor network.
				handler.obtainMessage(10023, result).sendToTarget();
			}
		}

		// is cache invalid?
		if (!isnetworkconnected) {
			// With no network the final message carries null, even after a cached list was posted.
			result = null;
		} else if (cacheutils.isCacheDataFailure(key, 120)) {
			// The signature input is mid, pid, imei and m_ver joined as strings, followed by
			// 3gbook. For example, mid a1, pid 5, imei x and m_ver y give a15xy3gbook before
			// hashing.
			String pass = new EncryptUtils().getMD5Str(mid + pid + imei + m_ver
					+ "3gbook");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ApiUrl.pass, pass);
			map.put(ApiUrl.pid, pid);
			map.put(ApiUrl.mid, mid);
			map.put(ApiUrl.imei, imei);
			map.put(ApiUrl.VersionCode, versionCode);
			try {
				map.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
				map.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Result result_info = null;
			try {
				result_info = ApiClient.http_get(ApiUrl.url_boutipue_female,
						map, true, false);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (result_info == null) {
				// The request threw or returned nothing, so the result comes from getCache.
				result = getCache(key);
			} else if (result_info.Success && result_info.Content != null
					&& !result_info.Content.equals("")) {
				try {
					Type listtype = new TypeToken<List<BookInfo>>() {
					}.getType();
					// If parsing fails, result keeps the list parsed from the cache at the start,
					// and the raw content is still cached below.
					result = gson.fromJson(result_info.Content, listtype);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					cacheutils.setDiskCache(key, result_info.Content);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				if (!result_info.Success) {
					// Only the server's error message is printed; a successful reply with empty
					// Content goes straight to the fallback.
					System.out.println("首页女生-->" + result_info.ErrorMsg);
				}
				result = getCache(key);
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Reads the disk cache only while isnetworkconnected is false. It returns null for an empty
	 * entry or JSON that cannot be parsed.
	 */
	private List<BookInfo> getCache(String key) {
		List<BookInfo> result = null;
		// Starts empty, so the isEmpty check below also covers the case where the read is skipped.
		String cacheContent = "";
		try {
			if (!isnetworkconnected) {
				cacheContent = cacheutils.getDiskCache(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!StringUtils.isEmpty(cacheContent)) {
			try {
				Type listtype = new TypeToken<List<BookInfo>>() {
				}.getType();
				result = gson.fromJson(cacheContent, listtype);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void HandleMessage(List<BookInfo> result) {
		// Sent even when result is null, so receivers must handle a null list.
		handler.obtainMessage(BOUTIQUE_FEMALE, result).sendToTarget();
	}
}
