/*
 * The text is URL-encoded as UTF-8 and added to the required parameters beside the ggid. The
 * Result of ApiUtil.getResult goes unchanged to onPostExecute.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts param[0] as a message for the ggid given at construction, and hands the reply (null on
 * failure) to the handler as SEND_USERCARD.
 */
public class PrivateMessageUtil extends CommonAsyncTask<String, Void, Result> {

	public static final int SEND_USERCARD = 34;

	private Handler handler;

	private String ggid;
	private Gson gson = new GsonBuilder().create();

	public PrivateMessageUtil(String ggid, Handler handler) {
		this.handler = handler;
		this.ggid = ggid;
	}

	@Override
	protected Result doInBackground(String... param) {

		// With no arguments no request is made, and null is posted.
		if (param != null && param.length > 0) {
			String commentStr = param[0];
			Map<String, Object> params = ApiUtil.addRequiredParam();
			params.put("ggid", ggid);
			try {
				// URLEncoder turns "a b" into "a+b" and encodes non-ASCII text as %XX bytes. UTF-8
				// is a charset every Java platform must support, so the catch should not run; if
				// it did, "content" would be missing from params.
				params.put("content", URLEncoder.encode(commentStr, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return ApiUtil.getResult("", params, false, null, true);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// obj is null when there was no argument or no reply.
		handler.obtainMessage(SEND_USERCARD, result).sendToTarget();
	}

}
