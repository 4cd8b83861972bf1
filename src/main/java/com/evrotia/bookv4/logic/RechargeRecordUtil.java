/*
 * Fetches one page of recharge records for the ggid held in the disk cache, using pageNow and
 * pageSize from the constructor. It can post two messages. The first is USER_RECHARGE_LIST_TOTAL,
 * sent during doInBackground with the total parsed from ErrorMsg. The second is USE_RECHARGE_LIST,
 * sent from onPostExecute with the list or null. Content is cached under "recharge_list" whether
 * or not it parsed.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.RechargeRecords;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class RechargeRecordUtil extends CommonAsyncTask<String, Void, List<RechargeRecords>> {

	public static final int USE_RECHARGE_LIST = 2001;
	public static final int USER_RECHARGE_LIST_TOTAL = 2002;

	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	/**
	 * Sent as "pn" and "ps" without any range check.
	 */
	private int pageNow;
	private int pageSize;

	public RechargeRecordUtil(Context context, Handler handler, int pageNow,
			int pageSize) {
		this.handler = handler;
		this.pageNow = pageNow;
		this.pageSize = pageSize;
	}

	/**
	 * @Title: getList
	 * @Description: 获取充值记录
	 */
	private List<RechargeRecords> getList() {
		// The key does not include the page, so each fetched page overwrites the same entry;
		// caching page 2 replaces page 1.
		String key = "recharge_list";
		List<RechargeRecords> list;
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("pn", pageNow);
		params.put("ps", pageSize);
		params.put("ggid", cacheutils.getDiskCache("ggid"));

		Result result = ApiUtil.getResult(ApiUrl.url_user_recharge_record,
				params, false, key);
		if (result == null) {
			list = null;
		} else {
			// ErrorMsg carries the total record count
			if (result.ErrorMsg != null && !result.ErrorMsg.equals("")) {
				// A non-numeric ErrorMsg is skipped, and the total
				// is posted before the list.
				try {
					// Example: ErrorMsg "37" posts Integer 37 as obj, before the list message.
					handler.obtainMessage(USER_RECHARGE_LIST_TOTAL,
							Integer.parseInt(result.ErrorMsg)).sendToTarget();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			list = null;
			try {
				Gson gson = new GsonBuilder().create();
				Type type = new TypeToken<List<RechargeRecords>>() {
				}.getType();
				// A parse failure leaves list null, but Content is still cached below.
				list = gson.fromJson(result.Content, type);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("解析消费记录json错误-->" + e.getMessage());
			}

			try {
				cacheutils.setDiskCache(key, result.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	protected List<RechargeRecords> doInBackground(String... params) {
		// The task arguments are ignored; paging comes from the fields.
		return getList();
	}

	@Override
	protected void onPostExecute(List<RechargeRecords> result) {
		super.onPostExecute(result);
		handler.obtainMessage(USE_RECHARGE_LIST, result).sendToTarget();
	}

}
