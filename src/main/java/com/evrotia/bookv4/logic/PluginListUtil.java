/*
 * Loads the plugin list, using a disk-cached copy under "plugin_list" when it is younger than a
 * day and otherwise fetching it from the server. The JSON string is parsed with Gson into an
 * ArrayList of PluginInfo. The list is posted to the handler with what GET_PLUGIN_LIST from
 * doInBackground itself, not from onPostExecute. Server data is cached only after it parses, so a
 * malformed reply never replaces the stored copy.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.PluginInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class PluginListUtil extends CommonAsyncTask<Void, Void, Void> {

	public static final int GET_PLUGIN_LIST = 32;

	private Handler handler;

	private CacheUtils cacheUtils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();

	public PluginListUtil(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(Void... param) {
		String key = "plugin_list";
		String ret = "";
		// Set only when ret comes from the server, so that only fresh data is written back to the
		// cache.
		boolean refresh = false;
		// 24 * 60 = 1440, the one-day limit given in minutes.
		if (!cacheUtils.isCacheDataFailure(key, 24 * 60)) {//过期一天
			ret = cacheUtils.getDiskCache(key);
		}
		if (StringUtils.isEmpty(ret)) {// 若缓存没取到，则从服务器取
			refresh = true;
			Map<String, Object> params = ApiUtil.addRequiredParam();
			Result result = ApiUtil.getResult(ApiUrl.url_plugin_index, params,
					false, key);
			// With no Result the task returns without posting, so the handler gets no message at
			// all.
			if (null == result) {
				return null;
			}
			ret = result.Content;
		}
		if (!StringUtils.isEmpty(ret)) {
			ArrayList<PluginInfo> pluginInfos = null;
			Type type = new TypeToken<ArrayList<PluginInfo>>() {
			}.getType();
			try {
				pluginInfos = gson.fromJson(ret, type);
			} catch (JsonParseException e) {
				e.printStackTrace();
				// On a parse failure nothing is posted and the cache is left untouched.
				return null;
			}
			if (refresh) {
				try {
					cacheUtils.setDiskCache(key, ret);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			handler.obtainMessage(GET_PLUGIN_LIST, pluginInfos)
					.sendToTarget();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Does nothing beyond super; any message was already sent during doInBackground.
		super.onPostExecute(result);
	}

}
