/*
 * Loads the home-page ad recommendations from the constructor, on the caller's thread. The cached
 * list under boutique_adrecom_3.3 is posted first as BOUTIQUE_ADRECOM. When there is no cache and
 * no network, message 10023 is posted instead. If the network is up and CacheUtils reports the
 * cache expired, a signed GET replaces the cache with the server's content. The constructor then
 * posts getList's result as BOUTIQUE_ADRECOM again; it is null when the network is down, when the
 * cache is still fresh or when the request fails.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Advice;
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
 * 首页广告推荐
 */

public class BoutiqueAdRecomUtil {

	public static final int BOUTIQUE_ADRECOM = 1007;

	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	private AppContext appContext;
	private int versionCode, pid;
	private String mid, imei, m_ver, s_ver;
	private boolean isnetworkconnected;

	public BoutiqueAdRecomUtil(Context context, Handler handler) {
		this.handler = handler;
		appContext = AppContext.getInstance();
		// Device and version values are read once here and used both for the request parameters
		// and for the signature.
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		s_ver = appContext.GetAndroidVersion();
		isnetworkconnected = appContext.isNetworkConnected();

		HandleMessage(getList());
	}

	private List<Advice> getList() {
		List<Advice> result = null;
		String key = "boutique_adrecom_3.3";
		// load cache first
		String cacheContent = cacheutils.getDiskCache(key);
		if (!StringUtils.isEmpty(cacheContent)) {
			try {
				Type listtype = new TypeToken<List<Advice>>() {
				}.getType();
				result = gson.fromJson(cacheContent, listtype);
				handler.obtainMessage(BOUTIQUE_ADRECOM, result).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(!isnetworkconnected) {
				// Sent only when there is neither cache nor network; result is still null at this
				// point.
				handler.obtainMessage(10023, result).sendToTarget();
			}
		}

		// is cache invalid?
		if (!isnetworkconnected) {
			// With no network the second message carries null, even if a cached list was posted
			// above.
			result = null;
		} else if (cacheutils.isCacheDataFailure(key, 120)) {
			// The pass value is the MD5 of mid, pid, imei and m_ver joined as strings and then the
			// fixed suffix 3gbook, so changing any of these values or their order changes the
			// signature.
			String pass = new EncryptUtils().getMD5Str(mid + pid + imei + m_ver
					+ "3gbook");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ApiUrl.pass, pass);
			map.put(ApiUrl.pid, pid);
			map.put(ApiUrl.mid, mid);
			map.put(ApiUrl.imei, imei);
			map.put(ApiUrl.VersionCode, versionCode);
			try {
				// m_ver and s_ver are URL-encoded for sending, while the signature above uses the
				// raw m_ver.
				map.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
				map.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Result result_info = null;
			try {
				result_info = ApiClient.http_get(ApiUrl.url_boutipue_adRecom,
						map, true, false);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (result_info == null) {
				result = null;
			} else if (result_info.Success && result_info.Content != null
					&& !result_info.Content.equals("")) {
				try {
					Type listtype = new TypeToken<List<Advice>>() {
					}.getType();
					result = gson.fromJson(result_info.Content, listtype);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The raw content is cached even if it failed to parse. In that case result
					// still holds the list parsed from the cache at the start.
					cacheutils.setDiskCache(key, result_info.Content);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// An unsuccessful or empty response leaves the old cache in place and sends null.
				result = null;
			}
		} else {
			result = null;
		}
		return result;
	}

	private void HandleMessage(List<Advice> result) {
		handler.obtainMessage(BOUTIQUE_ADRECOM, result).sendToTarget();
	}

}
