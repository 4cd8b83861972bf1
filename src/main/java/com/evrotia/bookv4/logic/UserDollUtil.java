/*
 * Loads the current user's Doll list in the background. The cache key is built from the cached
 * ggid. A cached JSON string is used while it is still valid and no refresh was forced. Otherwise
 * the list is requested from the server with that ggid. The parsed list, or null when the request
 * or parsing fails, is sent to the handler as a GET_DOLL message once the task finishes.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Doll;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class UserDollUtil extends CommonAsyncTask<String, Void, List<Doll>> {
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Handler handler;
	private boolean mustRefresh;
	public static final int GET_DOLL = 10001;

	public UserDollUtil( Context context,Handler handler, boolean mustRefresh) {
		this.handler = handler;
		this.mustRefresh = mustRefresh;
	}

	@Override
	protected List<Doll> doInBackground(String... attr) {
		List<Doll> userLabelList = null;
		// 读取缓存（24小时有效）
		String key = "doll_info_" + cacheutils.getDiskCache("ggid");
		String strValue = "";
		try {
			// A true result from isCacheDataFailure means the entry is stale. The 1440 matches the
			// 24-hour lifetime noted above if it counts minutes.
			boolean isCache = cacheutils.isCacheDataFailure(key,
					1440);
			boolean needrereshed = isCache || mustRefresh;
			// When the entry is stale or a refresh is forced, strValue stays empty, and that sends
			// control to the server request below.
			if (!needrereshed) {
				strValue = cacheutils.getDiskCache(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no cached string the list is requested from the server; otherwise the cached
		// string is parsed.
		if (StringUtils.isEmpty(strValue)) {
			Map<String, Object> params = ApiUtil.addRequiredParam();
			params.put("ggid", cacheutils.getDiskCache("ggid"));

			Result result = ApiUtil.getResult(ApiUrl.url_user_attend_doll,
					params, false, null);
			if (result == null) {
				// A missing server result yields null, which onPostExecute still forwards to the
				// handler.
				return null;
			}
			Gson gson = new GsonBuilder().create();
			try {
				Type listType = new TypeToken<List<Doll>>() {
				}.getType();
				// If parsing fails, the exception is printed and userLabelList stays null.
				userLabelList = gson.fromJson(result.Content, listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Type listType = new TypeToken<List<Doll>>() {
				}.getType();
				userLabelList = new GsonBuilder().create().fromJson(strValue, listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userLabelList;
	}

	@Override
	protected void onPostExecute(List<Doll> result) {
		super.onPostExecute(result);
		// The message carries the list, or null.
		handler.obtainMessage(GET_DOLL, result).sendToTarget();
	}
}
