/*
 * Wraps the ApiClient calls with an offline fallback to the disk cache and builds the parameters
 * each request carries. Each getResult variant first checks connectivity: offline, it returns null
 * unless cache use is allowed and a key is given, in which case cached text comes back wrapped in
 * a new Result. Online, it calls ApiClient, logs any AppException, and returns the response only
 * if it passes that variant's check. The two addRequiredParam methods read device and version
 * values from AppContext into a fresh map, including a hash built from them.
 */
package com.evrotia.bookv4.api;

import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口接口类
 */
public class ApiUtil {
	@SuppressWarnings("unused")
	private static final String TAG = ApiUtil.class.getSimpleName();

	/**
	 * Returns null whenever no usable content is obtained, so callers must handle null; online
	 * responses count only when Success is true and Content is non-empty.
	 */
	public static Result getResult(String url, Map<String, Object> params, boolean hasCacheInsteadof, String key) {
		Result result = null;
		Result tempResult = null;
		// 如果网络不可用，直接读缓存
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			// Without permission to use the cache, or without a key to look it up by, an offline
			// call ends here with null.
			if (!hasCacheInsteadof || StringUtils.isEmpty(key)) {
				return result;
			}
			String diskCache = CacheUtils.getInstance().getDiskCache(key);
			if (!StringUtils.isEmpty(diskCache)) {
				tempResult = new Result();
				// Only Content is filled in; no other field of this Result is set here.
				tempResult.Content = diskCache;
				return tempResult;
			}
		}

		// 如果网络可用，直接上网拉取新数据
		if (AppContext.isNetworkConnected(ReaderApplication.getInstance())){
			try {
				tempResult = ApiClient.http_get(url, params, true, false);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (tempResult != null && tempResult.Success && tempResult.Content != null
							&& !tempResult.Content.equals(""))
				result = tempResult;
		}

		return result;

	}
	/**
	 * Same flow as getResult, but passes a further true flag and keepChangLine through to
	 * ApiClient.http_get.
	 */
	public static Result getResult(String url, Map<String, Object> params, boolean hasCacheInsteadof, String key, boolean keepChangLine) {
		Result result = null;
		Result tempResult = null;
		// 如果网络不可用，直接读缓存
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			if (!hasCacheInsteadof || StringUtils.isEmpty(key)) {
				return result;
			}
			String diskCache = CacheUtils.getInstance().getDiskCache(key);
			if (!StringUtils.isEmpty(diskCache)) {
				tempResult = new Result();
				tempResult.Content = diskCache;
				return tempResult;
			}
		}

		// 如果网络可用，直接上网拉取新数据
		if (AppContext.isNetworkConnected(ReaderApplication.getInstance())){
			try {
				tempResult = ApiClient.http_get(url, params, true, true, keepChangLine);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (tempResult != null && tempResult.Success && tempResult.Content != null
							&& !tempResult.Content.equals(""))
				result = tempResult;
		}

		return result;

	}

	public static Result getResult2(String url, Map<String, Object> params, boolean hasCacheInsteadof, String key) {
		Result result = null;
		Result tempResult = null;
		// 如果网络不可用，直接读缓存
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			if (!hasCacheInsteadof || StringUtils.isEmpty(key)) {
				return result;
			}
			String diskCache = CacheUtils.getInstance().getDiskCache(key);
			if (!StringUtils.isEmpty(diskCache)) {
				tempResult = new Result();
				tempResult.Content = diskCache;
				return tempResult;
			}
		}
			
		// 如果网络可用，直接上网拉取新数据
		if (AppContext.isNetworkConnected(ReaderApplication.getInstance())){
			try {
				tempResult = ApiClient.http_get(url, params, true, false);
			} catch (AppException e) {
				e.printStackTrace();
			}
			// Unlike getResult, any non-null response is returned here, even one with Success
			// false or empty Content.
			if (tempResult != null)
				result = tempResult;
		}

		return result;

	}

	/**
	 * Posts params and files through ApiClient._post with the same offline cache path and success
	 * check as getResult.
	 */
	public static Result getResultByPost(String url, Map<String, Object> params,
					Map<String, File> files, boolean hasCacheInsteadof, String key) {
		Result result = null;
		Result tempResult = null;
		// 如果网络不可用，直接读缓存
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			if (!hasCacheInsteadof || StringUtils.isEmpty(key)) {
				return result;
			}
			String diskCache = CacheUtils.getInstance().getDiskCache(key);
			if (!StringUtils.isEmpty(diskCache)) {
				tempResult = new Result();
				tempResult.Content = diskCache;
				return tempResult;
			}
		}
	
		// 如果网络可用，直接上网拉取新数据
		if (AppContext.isNetworkConnected(ReaderApplication.getInstance())){
			try {
				tempResult = ApiClient._post(url, params, files,false);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (tempResult != null && tempResult.Success && tempResult.Content != null
							&& !tempResult.Content.equals(""))
				result = tempResult;
		}
		return result;

	}

	/**
	 * 添加必选参数
	 * 
	 * @return
	 */
	public static Map<String, Object> addRequiredParam() {
		Map<String, Object> params = new HashMap<String, Object>();
		// 必选参数
		AppContext appContext = AppContext.getInstance();
		int versionCode = appContext.getPackageInfo().versionCode;
		String mid = appContext.GetAndroidId(0);
		String imei = appContext.getAndroidIMEI();
		String m_ver = appContext.GetMobileVersion();
		int pid = appContext.GetPlatformId();
		String s_ver = appContext.GetAndroidVersion();
		String versionName = appContext.getPackageInfo().versionName;
		try {
			// Joins the values with no separator; for example mid "a", pid 3, imei "b" and m_ver
			// "c" give "a3bc" followed by ApiUrl.md5key, and that string is hashed as is.
			String s = mid + pid + imei + m_ver + ApiUrl.md5key;
			String md5pass = new EncryptUtils().getMD5Str(s);

			params.put(ApiUrl.pass, md5pass);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.imei, imei);
			params.put(ApiUrl.VersionCode, versionCode);
			params.put(ApiUrl.VersionName, versionName);
			// m_ver is hashed raw above but sent URL-encoded, so a model name with spaces or
			// reserved characters differs between hash input and parameter.
			params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
			params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));

		} catch (UnsupportedEncodingException e) {
			// If encoding failed, the map would be returned without m_ver and s_ver.
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 添加必选参数
	 * 
	 * @return
	 */
	public static Map<String, Object> addRequiredParamByPost() {
		Map<String, Object> params = new HashMap<String, Object>();
		// 必选参数
		AppContext appContext = AppContext.getInstance();
		int versionCode = appContext.getPackageInfo().versionCode;
		String mid = appContext.GetAndroidId(0);
		String imei = appContext.getAndroidIMEI();
		String m_ver = appContext.GetMobileVersion();
		int pid = appContext.GetPlatformId();
		String s_ver = appContext.GetAndroidVersion();
		String versionName = appContext.getPackageInfo().versionName;
		String md5key = "YOUR_MD5_KEY";
		String s = mid + pid + imei + m_ver + md5key;

		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.imei, imei);
		params.put(ApiUrl.VersionCode, versionCode);
		params.put(ApiUrl.VersionName, versionName);
		try {
			// The joined string is URL-encoded before hashing, so for inputs with reserved
			// characters the pass differs from addRequiredParam's; pass, m_ver and s_ver are added
			// only if this succeeds.
			s = URLEncoder.encode(s, "utf-8");
			String md5pass = new EncryptUtils().getMD5Str(s);
			params.put(ApiUrl.pass, md5pass);
			params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
			params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return params;
	}

}
