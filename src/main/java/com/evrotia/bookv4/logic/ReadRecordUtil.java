/*
 * Reports a reading position, a bookid and a menuid, for the ggid held in the disk cache. The
 * ErrorMsg of an unsuccessful or empty reply is logged. After every request, whatever its outcome,
 * onPostExecute sets refresh_bookrack and refresh_record_with_net to true in the "bookrack"
 * preferences. No handler is involved.
 */
package com.evrotia.bookv4.logic;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class ReadRecordUtil extends CommonAsyncTask<String, Void, Void> {
	private static final String TAG = ReadRecordUtil.class.getSimpleName();

	private CacheUtils cacheutils = CacheUtils.getInstance();

	@Override
	protected Void doInBackground(String... param) {
		String bookid = param[0];
		String menuid = param[1];
		// Starts from an empty HashMap rather than ApiUtil.addRequiredParam(), so only these three
		// keys are sent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ggid", cacheutils.getDiskCache("ggid"));
		params.put("bookid", bookid);
		params.put("menuid", menuid);
		Result ret = ApiUtil.getResult(ApiUrl.url_readrecord, params, false,
				null);
		// A null reply is not logged.
		if (ret != null) {
			if (!ret.Success || ret.Content == null
					|| ret.Content.equals("")) {
				LogUtils.debug(TAG, ret.ErrorMsg);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		LogUtils.debug(TAG, "阅读记录");
		// Runs after failed requests too, since onPostExecute gets no outcome.
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),
				"bookrack",
				"refresh_bookrack", true);
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(),
				"bookrack",
				"refresh_record_with_net", true);
	}
}
