/*
 * Fetches one page of the user's consumption records in the background and posts the parsed list
 * to the handler as USE_CONSUMER_LIST. When the response carries a total, a separate
 * USER_CONSUMER_LIST_TOTAL message is sent from inside doInBackground, ahead of the list message.
 * The raw Content is cached under the fixed key "consumer_list", so each page fetched replaces the
 * previously stored one.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.ConsumerRecords;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 获取用户消费的书籍列表
 * 
 */
public class ConsumerRecordsUtil extends CommonAsyncTask<String, Void, List<ConsumerRecords>> {
	public static final int USE_CONSUMER_LIST = 1001;
	public static final int USER_CONSUMER_LIST_TOTAL = 1002;
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private int pageNow;
	private int pageSize;

	/**
	 * The Context argument is not stored.
	 */
	public ConsumerRecordsUtil(Context context, Handler handler, int pageNow, int pageSize) {
		this.handler = handler;
		this.pageNow = pageNow;
		this.pageSize = pageSize;
	}

	/**
	 * 得到消费列表
	 */
	private List<ConsumerRecords> getList() {
		List<ConsumerRecords> resultdata = null;
		String key = "consumer_list";
		Map<String, Object> map = ApiUtil.addRequiredParam();
		map.put("pn", pageNow);
		map.put("ps", pageSize);
		map.put("ggid", cacheutils.getDiskCache("ggid"));
		// Unlike the comment loader, a null result just returns null, and nothing is read from the
		// cache.
		Result result = ApiUtil.getResult(ApiUrl.url_user_consumer_record, map, false, key);
		if (result == null) {

		} else {
			// The total count comes back in ErrorMsg. A non-numeric value is ignored
			// and no total is sent.
			if (result.ErrorMsg != null && !result.ErrorMsg.equals("")) {
				try {
					// For example, an ErrorMsg of "37" sends an Integer 37 as the message object.
					handler.obtainMessage(USER_CONSUMER_LIST_TOTAL, Integer.parseInt(result.ErrorMsg))
							.sendToTarget();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			try {
				// A parse failure leaves resultdata null, but the Content is still cached below.
				resultdata = new GsonBuilder().create().fromJson(result.Content,
						new TypeToken<List<ConsumerRecords>>() {
						}.getType());
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("解析消费记录json错误-->" + ex.getMessage());
			}
			try {
				cacheutils.setDiskCache(key, result.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resultdata;
	}

	@Override
	protected List<ConsumerRecords> doInBackground(String... params) {
		return getList();
	}

	@Override
	protected void onPostExecute(List<ConsumerRecords> resultdata) {
		super.onPostExecute(resultdata);
		handler.obtainMessage(USE_CONSUMER_LIST, resultdata).sendToTarget();
	}
}
