/*
 * Asks the server whether any bookrack books have updated since the last check. It stores the
 * answer as the books_update_tips preference in the bookrack group. The time of the last check is
 * kept in the disk cache, in Unix seconds, under books_updat_time. It moves forward only after a
 * reply parses, so a failed request is tried again from the same point on the next run. Nothing is
 * returned to the caller.
 */
package com.evrotia.bookv4.logic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

public class BookUpdateTipsUtil extends CommonAsyncTask<Void, Void, Void> {
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private String path = AppContext.user_filepath;
	private String fileName = "books_time.dat";
	private static final String TAG = BookUpdateTipsUtil.class.getSimpleName();

	@Override
	protected Void doInBackground(Void... params) {
		String key = "books_updat_time";
		Map<String, Object> map = ApiUtil.addRequiredParam();
		String ggid = null;
		try {
			ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Without a ggid, no request is made and the stored time stays the same.
		if (!StringUtils.isEmpty(ggid)) {
			map.put("ggid", ggid);

			String lasttime = cacheutils.getDiskCache(key);
			if (StringUtils.isEmpty(lasttime)) {
				// On the first run the current time is sent, so only updates from now on count.
				// Integer division drops the milliseconds, so 3500 ms becomes 3.
				lasttime = String.valueOf(System.currentTimeMillis() / 1000);
			}
			map.put("lasttime", lasttime);
			Result result = ApiUtil.getResult(ApiUrl.url_books_update_tips, map, false, null);
			if (result != null) {
				Type listtype;
				try {
					listtype = new TypeToken<Boolean>() {
					}.getType();
					Gson gson = new GsonBuilder().create();
					// A reply that is not a boolean, including a JSON null that fails unboxing, is
					// caught and logged, and the stored time stays the same.
					boolean flag = (Boolean) gson.fromJson(result.Content, listtype);
					SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "books_update_tips", flag);
					// Written only after the preference is stored, so the next check starts from
					// this moment.
					cacheutils.setDiskCache(key, String.valueOf(System.currentTimeMillis() / 1000));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

	}

}
