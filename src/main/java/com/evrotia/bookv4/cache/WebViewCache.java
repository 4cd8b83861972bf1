package com.evrotia.bookv4.cache;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebViewCache {

	private String WebViewCacheFolder = "webviewcache/";

	/**
	 * 获取path
	 * 
	 * @param url
	 * @return
	 */
	public String getCachePath(String url) {
		EncryptUtils en = new EncryptUtils();
		String url_md5 = en.getMD5Str(url);
		// Uses the same hash and folder as setDiskCache, so a page stored for a URL is found under
		// this path.
		return "file://" + AppConfig.SDPATH + WebViewCacheFolder + url_md5 + ".html";
	}

	/**
	 * 判断缓存数据是否存在 没有返回false,存在返回true
	 * 
	 * @param url
	 * @param cache_time_millis
	 *            单位为分钟
	 * @return
	 */
	public boolean isCacheDataExist(String url, int cache_time_millis, boolean isnet) {

		boolean isexist = true;
		EncryptUtils en = new EncryptUtils();
		String url_md5 = en.getMD5Str(url);
		// Converts minutes to milliseconds: 10 becomes 600,000.
		int timeoutMillis = cache_time_millis * 60 * 1000;
		File data = new File(AppConfig.SDPATH + WebViewCacheFolder + url_md5 + ".html");
		if (data.exists()) {
			// Age matters only when isnet is true; otherwise any existing copy counts as present,
			// however old it is.
			if (isnet) {
				if (System.currentTimeMillis() - data.lastModified() >= timeoutMillis) {
					isexist = false;
				}
			}
		} else if (!data.exists()) {
			isexist = false;
		}
		return isexist;
	}

	/**
	 * 硬盘缓存 在后台线程中下载页面并缓存String类型的数据
	 */
	public void setDiskCache(final String url, Map<String, Object> params) {
		EncryptUtils en = new EncryptUtils();
		final String url_md5 = en.getMD5Str(url);
		try {
			// The method returns before the download ends, so an isCacheDataExist call made right
			// away may still find no file.
			new Thread() {
				@Override
				public void run() {

					// This local map hides the params argument, so the request always sends only
					// webview=1.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("webview", 1);
					/* 获取访问服务器的接口:Result */
					Result result = null;
					try {
						result = ApiClient.http_get(url, params, true, false);
					} catch (AppException e) {
						e.printStackTrace();
					}

					// A failed request or empty content leaves any earlier cached file untouched.
					if (result != null) {
						if (!StringUtils.isEmpty(result.Content)) {
							// 本地存储Html代码
							FileUtils.WriterTxtFile(AppConfig.SDPATH + WebViewCacheFolder, url_md5 + ".html", result.Content, false);
						}
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
