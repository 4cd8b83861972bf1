/*
 * Submits a nickname change in the background for the given ggid. The server Result, including a
 * failed or null one, is posted to the handler as MODIFY_NAME_SUCCESS. The static getUserInfo
 * reads the cached "user_info" JSON into a BookUser on the caller's thread.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

public class UserModifyNameUtil extends CommonAsyncTask<String, Void, Result> {
	private Handler handler;
	public static final int MODIFY_NAME_SUCCESS = 10001;

	public UserModifyNameUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// The message carries the Result even when it is null, so the receiver must check it and
		// its Success flag itself.
		handler.obtainMessage(MODIFY_NAME_SUCCESS, result).sendToTarget();
	}

	@Override
	protected Result doInBackground(String... result) {
		// execute must get exactly ggid then the new nickname. With fewer arguments, an
		// ArrayIndexOutOfBoundsException is thrown.
		return setUserName(result[0].toString(),
				result[1].toString());
	}

	private Result setUserName(String ggid, String NewNickName) {
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("ggid", ggid);
		try {
			// The nickname is URL-encoded as UTF-8 before it goes into the parameters. Java
			// guarantees UTF-8 support, so the catch does not drop the parameter in practice.
			params.put("newNickName",
					URLEncoder.encode(NewNickName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Result result = ApiUtil.getResult2(ApiUrl.updateNickName, params,
				true, null);
		if (result == null) {
			return null;
		}
		return result;
	}

	/**
	 * Returns null when no user_info is cached or the cached JSON cannot be parsed.
	 */
	public static BookUser getUserInfo() {
		CacheUtils cacheutils = CacheUtils.getInstance();
		BookUser info = null;
		String jsonData = cacheutils.getDiskCache("user_info");
		if (!StringUtils.isEmpty(jsonData)) {
			try {
				Type listType = new TypeToken<BookUser>() {
				}.getType();
				info = (BookUser) new Gson().fromJson(jsonData, listType);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return info;
	}

}
