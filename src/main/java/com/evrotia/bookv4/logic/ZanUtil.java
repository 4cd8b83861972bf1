/*
 * Sends a like request for a topic in the background and reports the outcome to the caller's
 * handler as one of three message codes. The request carries the required base parameters plus
 * ggid and topicId, and the Result object always travels as the message object, even when it is
 * null.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

/**
 * 赞
 */
public class ZanUtil extends CommonAsyncTask<Void, Void, Result> {
	private String topicId, ggid;
	private Handler handler;
	/**
	 * The callers' handler tells outcomes apart by these what codes.
	 */
	public static final int ZAN_SUCCESS = 1003;
	public static final int ZAN_HIT = 1004;
	public static final int ZAN_FAILED = 1005;

	@SuppressWarnings("static-access")
	public ZanUtil(Context context, Handler handler, String topicId, String ggid) {
		this.handler = handler;
		this.topicId = topicId;
		this.ggid = ggid;
	}

	@Override
	protected Result doInBackground(Void... arg0) {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("ggid", this.ggid);
		// The topic id is sent under the "uid" key.
		params.put("uid", this.topicId);
		Result result = ApiUtil.getResult2(ApiUrl.url_zan, params, true, null);
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// A null result means no usable response, so it is reported as a failure with a null
		// message object.
		if (result == null) {
			handler.obtainMessage(ZAN_FAILED, result).sendToTarget();
			return;
		} else if (result.Success) {
			handler.obtainMessage(ZAN_SUCCESS, result).sendToTarget();
		} else if (!result.Success) {
			// A failed result whose ErrorMsg is exactly "is_hit" gets its own code instead of the
			// generic failure.
			if ("is_hit".equals(result.ErrorMsg)) {
				handler.obtainMessage(ZAN_HIT, result).sendToTarget();
			} else {
				handler.obtainMessage(ZAN_FAILED, result).sendToTarget();
			}
		}
	}
}
