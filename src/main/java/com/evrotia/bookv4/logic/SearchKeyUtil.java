/*
 * Downloads the search keyword list for the current user and saves it to the local database
 * through SearchKeyDaoUtil. The result is true when a successful, non-empty reply was parsed, even
 * if it held no keywords.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.SearchKey;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class SearchKeyUtil extends CommonAsyncTask<Void, Void, Boolean> {

	private Context context;
	private List<SearchKey> searchKeyList;

	public SearchKeyUtil(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... param) {
		Map<String, Object> paramMap = ApiUtil.addRequiredParam();
		try {
			// Any exception while encoding the cached ggid is caught, and the ggid is then left
			// out of the parameters.
			paramMap.put("ggid", URLEncoder.encode(CacheUtils.getInstance().getDiskCache("ggid"),"utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Result result = null;
		try {
			result = ApiClient.http_get(ApiUrl.url_get_search_key_list, paramMap, true,
					false);
		} catch (AppException e) {
			e.printStackTrace();
		}

		if (result == null)
			return false;

		// A reply flagged as failed, or with empty content, is treated like no reply at all.
		if (!result.Success || result.Content == null
				|| result.Content.equals(""))
			return false;

		try {

			Type listType = new TypeToken<List<SearchKey>>() {
			}.getType();
			Gson gson = new Gson();
			searchKeyList = gson.fromJson(result.Content, listType);

			if (!(searchKeyList == null || searchKeyList.isEmpty())) {
				SearchKeyDaoUtil searKeyDaoUtil = new SearchKeyDaoUtil(
						context);
				// The return value of saveKeys is ignored, so a database failure still yields
				// true.
				searKeyDaoUtil.saveKeys(searchKeyList);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
