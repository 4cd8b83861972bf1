/*
 * AsyncTask base that snapshots device and version values from AppContext when constructed and, on
 * its worker thread, fills its own params map with the required request parameters through
 * setParam. The pass entry is a hash over mid, pid, imei and m_ver plus a key literal, as in
 * ApiUtil.addRequiredParam. Subclasses extend it and may override setParam.
 */
package com.evrotia.bookv4.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.EncryptUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class NetUtil extends AsyncTask<Void, Void, Object> {
	private Gson gson = new GsonBuilder().create();
	private String url;
	private Context context;
	private Object object;
	private Map<String, Object> params = new HashMap<String, Object>();
	private Handler handler;
	private AppContext appContext;

	private int versionCode;
	private String mid;
	private String imei;
	private String m_ver;
	private int pid;
	private String s_ver;

	private boolean isnetworkconnected;

	/**
	 * All device values are read here on the constructing thread, so setParam later uses the
	 * values from construction time, not from when the task runs.
	 */
	public NetUtil(Context context, String url, Object object) {
		this.context = context;
		this.url = url;
		this.object = object;

		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();
		s_ver = appContext.GetAndroidVersion();

		isnetworkconnected = appContext.isNetworkConnected();
	}

	@Override
	protected Object doInBackground(Void... param) {
		// Fills the params map; the task always returns null.
		setParam(params);
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// instanceof is false for null, so a null result also returns here.
		if (object instanceof Boolean || !(result instanceof Result)) {
			return;
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	protected void setParam(Map<String, Object> params) {
		// Unlike ApiUtil.addRequiredParam, no versionName is added; m_ver is hashed raw but sent
		// URL-encoded.
		String s = mid + pid + imei + m_ver + "YOUR_MD5_KEY";
		EncryptUtils encryptUtils = new EncryptUtils();
		String md5pass = encryptUtils.getMD5Str(s);
		// 必选参数
		params.put(ApiUrl.pass, md5pass);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.imei, imei);
		params.put(ApiUrl.VersionCode, versionCode);
		try {
			params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
			params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
