/*
 * Sends a purchase request in the background for the month value given as the first execute
 * argument, together with the cached "ggid". The raw Result is posted to the handler as BUY_DOLL;
 * nothing is parsed or cached here.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

/**
 * 按月购买
 */
public class DollBuyUtil extends CommonAsyncTask<String, Void, Result> {
	public static final int BUY_DOLL = 10011;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Handler handler;

	public DollBuyUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Result doInBackground(String... param) {
		
		Map<String, Object> map = ApiUtil.addRequiredParam();
		// execute must be given at least one argument, or param[0] throws.
		map.put("month", param[0]);
		map.put("ggid", cacheutils.getDiskCache("ggid"));

		Result result = ApiUtil.getResult2(ApiUrl.url_user_bug_doll, map, false, null);
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(BUY_DOLL, result).sendToTarget();
	}
}
