/*
 * Logs a user in with the name and password given as the first two task arguments, and posts the
 * Result, or null, to the handler with what USER_LOGIN. When the reply is successful and its
 * Content is non-empty, that Content is written to the disk cache under "ggid". Other tasks such
 * as RecommendUtil, ReadRecordUtil and the recharge tasks read that key back.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.util.Map;

public class LoginUtil extends CommonAsyncTask<String, Void, Result>{

	public static final int USER_LOGIN = 1000;
	
	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	
	/**
	 * The context argument is not kept; only the handler is stored.
	 */
	public LoginUtil(Context context, Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * 登录
	 * @param username
	 * @param password
	 * @return 登录结果，成功时内容缓存为ggid
	 */
	private Result login(String username, String password) {
		String key = "ggid";
		Result ret;
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("login_name", username);
		params.put("login_pwd", password);
		ret = ApiUtil.getResult2(ApiUrl.url_new_user_login, params, false, key);
		if(ret == null) {
			ret = null;
		}else if (ret.Success && !StringUtils.isEmpty(ret.Content)) {
			// A failed cache write is only printed; the successful Result is still returned, so
			// the caller sees a login even when "ggid" was not stored.
			try {
				cacheutils.setDiskCache(key, ret.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return ret;
		}
		return ret;
	}
	

	@Override
	protected 
	Result doInBackground(String... param) {
		// Needs at least two arguments, name then password; fewer throw
		// ArrayIndexOutOfBoundsException, and a null argument throws NullPointerException on
		// toString.
		return login(param[0].toString(), param[1].toString());
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// msg.obj is null when no reply came back, so receivers must check it before reading
		// Success.
		handler.obtainMessage(USER_LOGIN, result).sendToTarget();
	}
	

}
