/*
 * Loads one page of comments for a topic in the background and posts the list to the handler as
 * GET_COMMENT_LIST. doInBackground builds the request from the cached "ggid", the page number, the
 * page size and topicId, then parses the response Content as a JSON comment array. A successful
 * parse is written to the disk cache under a key per topic and page. A failed or empty response
 * falls back to that cached copy. The posted list is null when neither source gives parseable
 * data.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Comment;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 获取评论列表的
 * 
 */
public class CommentListUtil extends CommonAsyncTask<String, Void, List<Comment>> {
	public static final int GET_COMMENT_LIST = 1001;// 评论列表
	private Handler handler;
	private String topicId;
	private int pageNow;
	private int pageSize;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private AppContext appContext = null;
	private Gson gson = new GsonBuilder().create();

	/**
	 * The Context argument is not stored; the AppContext singleton is used instead.
	 */
	public CommentListUtil(Context appContext, Handler handler, String topicId, int pageNow,
			int pageSize) {
		this.handler = handler;
		this.topicId = topicId;
		this.pageNow = pageNow;
		this.pageSize = pageSize;
		this.appContext = AppContext.getInstance();
	}

	/**
	 * 解析评论列表数据
	 * 
	 * @param json
	 * @return 评论的列表
	 */
	private List<Comment> getCommentList(String json) {
		List<Comment> comments = null;
		// Null or empty json returns null, and a parse error is printed and also returns null.
		if (json != null && !json.equals("")) {
			try {
				Type type = new TypeToken<List<Comment>>() {
				}.getType();
				comments = gson.fromJson(json, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return comments;
	}

	/**
	 * 获取缓存的评论列表数据
	 */
	private List<Comment> getCacheGuess(String key) {
		return getCommentList(cacheutils.getDiskCache(key));
	}

	@Override
	protected List<Comment> doInBackground(String... params) {
		List<Comment> comments = null;
		// The key is unique per topic and page. For example, topicId "88" and page 2 give
		// "88_comment_list_2".
		String key = topicId + "_comment_list_" + pageNow;
		Map<String, Object> map = ApiUtil.addRequiredParam();
		map.put("ggid", cacheutils.getDiskCache("ggid"));
		map.put("pn", pageNow);
		map.put("ps", pageSize);
		map.put("uid", topicId);
		Result result = ApiUtil.getResult(ApiUrl.url_get_comment_list, map, true, key, true);
		// A null result, an unsuccessful one and one with empty Content are all treated the same
		// way: the cached page is read instead.
		if (result == null) {// 载入缓存
			comments = getCacheGuess(key);
		} else if (!result.Success || result.Content == null || result.Content.equals("")) {
			comments = getCacheGuess(key);
		} else {
			try {
				comments = getCommentList(result.Content);
				// Only Content that parsed is cached, so bad JSON never replaces a stored page.
				if (comments != null) {
					try {
						cacheutils.setDiskCache(key, result.Content);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Content that fails to parse also falls back to the cached page.
					if (comments == null) {
						comments = getCommentList(cacheutils.getDiskCache(key));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return comments;
	}

	@Override
	protected void onPostExecute(List<Comment> result) {
		super.onPostExecute(result);
		// The list, possibly null, is sent as the message object.
		handler.obtainMessage(GET_COMMENT_LIST, result).sendToTarget();
	}

}
