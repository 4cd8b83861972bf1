/*
 * Requests the domain list in the background, with only the required parameters, and posts the
 * parsed list to the handler as GET_DOMAIN_LIST.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Domain;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 得到域名列表
 * 
 */
public class DomainListUtil extends CommonAsyncTask<Void, Void, List<Domain>> {
	public static final int GET_DOMAIN_LIST = 1001;
	private Handler handler;

	public DomainListUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<Domain> doInBackground(Void... arg0) {
		List<Domain> domains = null;
		// A null result replaces this list with null. A parse exception leaves this empty list in
		// place. The handler can therefore receive null, an empty list or the parsed list.
		domains = new ArrayList<Domain>();
		Map<String, Object> map = ApiUtil.addRequiredParam();
		// No cache key is passed, and the cache is never read as a fallback.
		Result result = ApiUtil.getResult(ApiUrl.url_get_domain_list, map, false, null);
		if (result == null) {
			domains = null;
		} else {
			try {
				Type type = new TypeToken<List<Domain>>() {
				}.getType();
				domains = (List<Domain>) new GsonBuilder().create().fromJson(result.Content, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return domains;
	}

	@Override
	protected void onPostExecute(List<Domain> resultdata) {
		super.onPostExecute(resultdata);
		handler.obtainMessage(GET_DOMAIN_LIST, resultdata).sendToTarget();
	}
}
