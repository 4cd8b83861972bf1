/*
 * Registers an account from four string arguments: login name, password, mobile code and check
 * code, with isMobile fixed to "1". On Success, Content is parsed into RegistResult, and a
 * non-empty ggid_code is cached under "ggid". That is the key LoginUtil writes and later tasks
 * read. The Result, or null, is posted with what USER_REGIST.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.RegistResult;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

public class RegistUtil extends CommonAsyncTask<String, Void, Result> {

	public static final int USER_REGIST = 22;

	private final String PARSE_JSON = "parse_json";

	private Handler handler;
	private CacheUtils cacheutils = CacheUtils.getInstance();

	public RegistUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Result doInBackground(String... params) {
		// Needs four arguments in this order; fewer throw ArrayIndexOutOfBoundsException.
		return regist(params[0], params[1], params[2], params[3]);
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		handler.obtainMessage(USER_REGIST, result).sendToTarget();
	}

	/**
	 注册
	 */
	private Result regist(String username, String password, String mobileCode,
			String checkCode) {
		String key = "ggid";
		Result ret;
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("login_name", username);
		params.put("login_pwd", password);
		params.put("mobileCode", mobileCode);
		params.put("isMobile", "1");
		params.put("checkCode", checkCode);
		ret = ApiUtil.getResult2(ApiUrl.url_new_user_regist, params, false, key);
		if(ret == null) {
			ret = null;
		}else if (ret.Success) {
			RegistResult result = null;
			// Parse and cache-write failures are logged under PARSE_JSON and leave ret unchanged,
			// so the caller can see success with no ggid stored.
			try {
				Gson gson = new GsonBuilder().create();
				result = gson.fromJson(ret.Content, RegistResult.class);
				if(result != null) {
					// An empty ggid_code leaves any earlier cached "ggid" in place.
					if(!TextUtils.isEmpty(result.ggid_code)) {
						cacheutils.setDiskCache(key, result.ggid_code);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(PARSE_JSON, "regist-->"+e.toString());
			}
		}
		return ret;
	}

}
