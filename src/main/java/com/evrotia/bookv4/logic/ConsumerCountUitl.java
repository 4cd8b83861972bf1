/*
 * Fetches the logged-in user's consumption summary in the background and posts the raw Content
 * string to the handler as USE_CONSUMER_COUNT. Any non-null result has its Content stored in the
 * disk cache under "consumer_count" before it is returned.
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
 * 获取用户消费信息的gson
 * 
 */
public class ConsumerCountUitl extends CommonAsyncTask<Void, Void, String> {
	public static final int USE_CONSUMER_COUNT = 1000;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private Handler handler;

	/**
	 * The Context argument is not stored.
	 */
	public ConsumerCountUitl(Context context, Handler handler) {
		this.handler = handler;
	}

	/**
	 * 得到消费数据
	 */
	private String getCount() {
		String content = null;
		String key = "consumer_count";
		Map<String, Object> map = ApiUtil.addRequiredParam();
		map.put("ggid", cacheutils.getDiskCache("ggid"));
		Result result = ApiUtil.getResult(ApiUrl.url_user_3_month_consumer, map, true, key);
		// A null result leaves content null, so the handler receives a null object.
		if (result == null) {

		} else {
			try {
				// A failed cache write is only printed; the Content is still returned.
				cacheutils.setDiskCache(key, result.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
			content = result.Content;
		}
		return content;
	}

	@Override
	protected String doInBackground(Void... params) {
		return getCount();
	}

	@Override
	protected void onPostExecute(String resultdata) {
		super.onPostExecute(resultdata);
		handler.obtainMessage(USE_CONSUMER_COUNT, resultdata).sendToTarget();
	}

}
