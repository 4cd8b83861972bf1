/*
 * Fetches books related to one book id, serving them from the disk cache and refreshing from the
 * server when that cache has aged. A cached list that isCacheDataFailure reports as still valid is
 * returned directly; a stale one is posted at once and then the network is queried. The parsed
 * server list is cached under the same key only when it is non-empty. The handler receives
 * GET_BOOK_RELATED_LIST once or twice, the second carrying the fresh list or null.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookRelatedUtil extends
		CommonAsyncTask<Void, Void, List<BookInfo>> {

	public static final int GET_BOOK_RELATED_LIST = 1001;

	private int bookId;

	private CacheUtils cacheutils;
	private Gson gson;
	private Handler handler;

	public BookRelatedUtil(Context context, Handler handler, int bookid) {
		cacheutils = CacheUtils.getInstance();
		gson = new GsonBuilder().create();
		this.bookId = bookid;
		this.handler = handler;
	}

	@Override
	protected List<BookInfo> doInBackground(Void... arg0) {
		// One cache entry per book, e.g. book id 42 uses "book_related_list_42".
		String cacheKey = "book_related_list_" + bookId;
		String cachecontent = cacheutils.getDiskCache(cacheKey);
		List<BookInfo> listReuslt = new ArrayList<BookInfo>();

		if (!StringUtils.isEmpty(cachecontent)) {
			try {
				Type menudataType = new TypeToken<List<BookInfo>>() {
				}.getType();
				listReuslt = gson.fromJson(cachecontent, menudataType);
				// A stale cache is posted immediately so the caller has data while the request
				// runs; a parse failure skips this and falls through to the network.
				if (cacheutils.isCacheDataFailure(cacheKey, 120)) {
					handler.obtainMessage(GET_BOOK_RELATED_LIST, listReuslt)
							.sendToTarget();
				} else {
					return listReuslt;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Map<String, Object> param = ApiUtil.addRequiredParam();
		param.put("bookid", bookId);
		Result result = ApiUtil.getResult(ApiUrl.url_book_related, param, true,
				cacheKey);

		if (result == null) {
			// A null result reaches onPostExecute as null, even if stale cached data was already
			// posted.
			return null;
		}
		try {
			Type menudataType = new TypeToken<List<BookInfo>>() {
			}.getType();
			listReuslt = gson.fromJson(result.Content, menudataType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// An empty or unparseable reply is not written, so the previous cached list survives.
			if (listReuslt != null && !listReuslt.isEmpty()) {
				cacheutils.setDiskCache(cacheKey, result.Content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listReuslt;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		// Uses the same code as the early stale-cache message, so the handler must accept a second
		// list replacing the first.
		handler.obtainMessage(GET_BOOK_RELATED_LIST, result).sendToTarget();
	}

}
