/*
 * Fetches the recharge count for the ggid held in the disk cache. The reply's Content is stored
 * under "recharge_count" and posted, or null when there was no reply, with what
 * USE_RECHARGE_COUNT.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.IOException;
import java.util.Map;

/**
 * @ClassName: RechargeCountUtil 
 * @Description: 获取充值列表总数
 */
public class RechargeCountUtil extends CommonAsyncTask<Void, Void, String> {

	public static final int USE_RECHARGE_COUNT = 2000;

	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();

	public RechargeCountUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	/**
	 * @Title: getCount 
	 * @Description: 充值记录列表总数
	 */
	private String getCount() {
		String key = "recharge_count";
		String ret;
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("ggid", cacheutils.getDiskCache("ggid"));
		
		// The third argument is true here, where the other tasks pass false.
		Result result = ApiUtil.getResult(ApiUrl.url_user_3_month_recharge, params, true, key);
		if(result == null) {
			ret = null;
		}else {
			try {
				// Content is cached and returned whether or not Success is set.
				cacheutils.setDiskCache(key, result.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ret = result.Content;
		}
		return ret;
	}
	
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		handler.obtainMessage(USE_RECHARGE_COUNT, result).sendToTarget();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// The argument is ignored; getCount reads its input from the cache.
		return getCount();
	}

}
