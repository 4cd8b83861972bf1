/*
 * Asks the server for the status of a recharge order, identified by a ggid and an out_order_id.
 * The reply's Content is parsed with Gson into a QifuQueryResult, which is posted, or null if the
 * request or parse failed, to the handler with what QIFU_RESULT.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.QifuQueryResult;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

/**
 * @ClassName: QifuQueryUtil 
 * @Description: 查询充值结果
 */
public class QifuQueryUtil extends CommonAsyncTask<String, Void, QifuQueryResult> {

	/**
	 * Same value as RankUtil.GET_RANK_LIST (1001), so a handler serving both tasks cannot tell
	 * their messages apart by what alone.
	 */
	public static final int QIFU_RESULT = 1001;

	private Handler handler;
	private Gson gson = new GsonBuilder().create();

	public QifuQueryUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected QifuQueryResult doInBackground(String... param) {
		// Argument order is ggid first, then the order id; at least two are required.
		String ggid = param[0];
		String out_order_id = param[1];
		QifuQueryResult result = null;
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("out_order_id", out_order_id);
		params.put("ggid", ggid);
		
		Result ret = ApiUtil.getResult(ApiUrl.url_360pay_order_status,
				params, false, null);
		// Content is parsed whether or not Success is set; any exception is logged and leaves
		// result null.
		if (null != ret) {
			try {
				result = gson.fromJson(ret.Content, QifuQueryResult.class);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("------", "regist-->"+e.toString());
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(QifuQueryResult result) {
		super.onPostExecute(result);
		handler.obtainMessage(QIFU_RESULT, result).sendToTarget();
	}

}
