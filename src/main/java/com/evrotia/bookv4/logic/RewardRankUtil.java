/*
 * Fetches the reward ranking for one book and passes it to a Handler as GET_REWARD_RANK messages.
 * Any non-empty list cached under "intro_reward_rank_<bookid>" is posted at once from
 * doInBackground, before any refresh. A server request is made only when
 * CacheUtils.isCacheDataFailure reports the entry for the argument 10, and only a non-empty reply
 * replaces the cache. The handler may therefore get the message twice: first with the cached list,
 * then from onPostExecute.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.RewardRank;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Description:打赏榜单
 * 
 */
public class RewardRankUtil extends CommonAsyncTask<Void, Void, List<RewardRank>> {
	public final static int GET_REWARD_RANK = 1002;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private int bookid = 0;

	private Handler handler;

	public RewardRankUtil(Context context, Handler handler, int bookid) {
		this.bookid = bookid;
		this.handler = handler;
	}

	@Override
	protected List<RewardRank> doInBackground(Void... arg0) {
		System.out.println("请求榜单进来了");
		String cacheKey = "intro_reward_rank_" + bookid;
		List<RewardRank> rewardRankList = null;
		cacheutils.getDiskCache(cacheKey);

		try {
			String tmpStr = cacheutils.getDiskCache(cacheKey);
			if (tmpStr != null && !tmpStr.equals("")) {
				Type listType = new TypeToken<List<RewardRank>>() {
				}.getType();
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();

				rewardRankList = gson.fromJson(tmpStr, listType);
				// Posting the cached list right away lets the handler show it before the network
				// reply. An empty or unparsable cache posts nothing here.
				if (!(rewardRankList == null || rewardRankList.isEmpty()))
					handler.obtainMessage(GET_REWARD_RANK, rewardRankList)
							.sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cacheutils.isCacheDataFailure(cacheKey, 10)) {
			Map<String, Object> param = ApiUtil.addRequiredParam();
			param.put("book_id", bookid);
			param.put("ggid", (String) cacheutils.getDiskCache("ggid"));
			Result result = null;
			try {
				result = ApiClient.http_get(ApiUrl.url_get_reward_fans, param, true, false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// A failed or empty request returns null, and onPostExecute posts that null even after
			// a cached list was already sent.
			if (result == null)
				return null;

			if (StringUtils.isEmpty(result.Content))
				return null;

			try {
				Type listType = new TypeToken<List<RewardRank>>() {
				}.getType();
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();
				rewardRankList = gson.fromJson(result.Content, listType);

				// Only a non-empty list overwrites the cache, so an empty reply keeps the previous
				// ranking on disk.
				if (!(rewardRankList == null || rewardRankList.isEmpty()))
					cacheutils.setDiskCache(cacheKey, result.Content);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else
			this.cancel(true);

		// When no request was made, this is the cached list, or null if there was none.
		return rewardRankList;
	}

	@Override
	protected void onPostExecute(List<RewardRank> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_REWARD_RANK, result).sendToTarget();
	}
}
