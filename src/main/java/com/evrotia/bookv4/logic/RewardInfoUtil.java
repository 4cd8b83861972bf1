/*
 * Loads the reward info for one book on a background thread and hands it to a Handler as a
 * GET_INTRO_REWARD_INFO message. The book id comes in as the first execute argument and also keys
 * a disk-cache entry, such as "intro_reward_info57" for book 57. If the device was offline at
 * construction, the cached JSON is tried first. Otherwise, or when the cache yields nothing, the
 * info is requested from the server and the raw reply is written back to the same cache entry.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.RewardInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 
 * <p>
 * Description:获取打赏鼓励信息
 * 
 */
public class RewardInfoUtil extends CommonAsyncTask<Integer, Void, RewardInfo> {
	public final static int GET_INTRO_REWARD_INFO = 1002;

	private CacheUtils cacheutils = CacheUtils.getInstance();

	private Handler handler;
	/**
	 * Captured once in the constructor, so doInBackground does not see a change in connectivity
	 * after construction.
	 */
	private boolean isnetworkconnected;

	public RewardInfoUtil(Context context, Handler handler) {
		this.handler = handler;
		AppContext appContext = AppContext.getInstance();
		isnetworkconnected = appContext.isNetworkConnected();
	}

	@Override
	protected RewardInfo doInBackground(Integer... param) {
		RewardInfo rewardInfo = null;
		// 图书简介的缓存
		String key = "intro_reward_info" + param[0];

		if (!isnetworkconnected) {
			Gson gson = new GsonBuilder().create();
			String tmpStr = cacheutils.getDiskCache(key);
			if (!StringUtils.isEmpty(tmpStr)) {
				try {
					rewardInfo = gson.fromJson(tmpStr,
							new TypeToken<RewardInfo>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A cache miss, an empty string or unparsable JSON leaves rewardInfo null and
				// falls through to the network request, even when offline.
				if (rewardInfo != null)
					return rewardInfo;
			}
		}

		Map<String, Object> param1 = ApiUtil.addRequiredParam();
		param1.put("bookid", param[0]);
		// No check is made on ggid, so the request goes ahead whatever the cache holds.
		param1.put("ggid", (String) cacheutils.getDiskCache("ggid"));

		Result result = ApiUtil.getResult(ApiUrl.url_bookinfo_reward, param1,
				true, key);
		if (result != null && !StringUtils.isEmpty(result.Content)) {

			Type listType = new TypeToken<RewardInfo>() {
			}.getType();

			try {
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();

				rewardInfo = gson.fromJson(result.Content, listType);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The raw reply is cached even if parsing above failed, so a later offline read sees
			// the same content.
			try {
				cacheutils.setDiskCache(key, result.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rewardInfo;
	}

	@Override
	protected void onPostExecute(RewardInfo result) {
		super.onPostExecute(result);
		// The payload is null when both the cache and the request gave nothing, so the handler has
		// to check for null.
		handler.obtainMessage(GET_INTRO_REWARD_INFO, result).sendToTarget();
	}
}
