/*
 * Sends a recommendation for a book. bookid and num come from the two Integer arguments, and the
 * ggid is read from the disk cache. The Result from getResult2 is posted unchanged with what
 * COMMETN_SUCCESS, so the receiver must check for null and for Success.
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

public class RecommendUtil extends CommonAsyncTask<Integer, Void, Result> {

	public static final int COMMETN_SUCCESS = 10001;

	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();

	public RecommendUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Result doInBackground(Integer... param) {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("bookid", param[0]);
		params.put("num", param[1]);
		// "ggid" is the key LoginUtil and RegistUtil write.
		params.put("ggid", cacheutils.getDiskCache("ggid"));
		Result ret = ApiUtil.getResult2(ApiUrl.url_intro_recommend, params,
				false, null);
		return ret;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(COMMETN_SUCCESS, result).sendToTarget();
	}
}
