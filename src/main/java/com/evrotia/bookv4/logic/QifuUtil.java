/*
 * Requests payment parameters for a recharge of a given amount for a ggid. The reply's Content is
 * parsed into QifuParams and posted, or null, with what QIFU_RESULT (10005). That value differs
 * from QifuQueryUtil's constant of the same name.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.QifuParams;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

/**
 * @ClassName: QifuUtil 
 * @Description: 请求360充值参数
 */
public class QifuUtil extends CommonAsyncTask<String, Void, QifuParams> {

	public static final int QIFU_RESULT = 10005;

	private Handler handler;

	public QifuUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected QifuParams doInBackground(String... param) {
		// The ggid is param[0] and the amount is param[1]; for example execute("u1", "10") sends
		// money "10" for ggid "u1".
		String money = param[1];
		String ggid = param[0];
		QifuParams qifuParams = null;
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("money", money);
		params.put("ggid", ggid);
		Result ret = ApiUtil.getResult(ApiUrl.url_360pay_qifuReq, params,
				false, null);
		// Parsing ignores Success; any exception is logged and the task posts null.
		if (null != ret) {
			try {
				Gson gson = new GsonBuilder().create();
				qifuParams = gson.fromJson(ret.Content, QifuParams.class);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("------", "regist-->" + e.toString());
			}
		}
		return qifuParams;
	}

	@Override
	protected void onPostExecute(QifuParams result) {
		super.onPostExecute(result);
		handler.obtainMessage(QIFU_RESULT, result).sendToTarget();
	}

}
