/*
 * Posts a comment for one book. doInBackground sends the book id, ggid and URL-encoded content to
 * the send-topic endpoint and parses the reply into a Topic. onPostExecute then always passes that
 * Topic, or null when no result came back, to the handler as SEND_TOPIC.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/*
 * 发送图书评论
 */
public class BookTopicUtil extends CommonAsyncTask<Void, Void, Topic> {

	public static final int SEND_TOPIC = 10004;
	private Handler handler;
	private String bookId;
	private String ggid;
	private String content;
	private Gson gson = new Gson();

	public BookTopicUtil(Handler handler, String bookId, String ggid, String content) {
		this.handler = handler;
		this.bookId = bookId;
		this.ggid = ggid;
		this.content = content;
	}

	@Override
	protected Topic doInBackground(Void... params) {
		Topic result = null;
		Map<String, Object> map = ApiUtil.addRequiredParam();
		map.put("bookid", bookId);
		map.put("ggid", ggid);
		try {
			// If encoding fails, the content key is left out of the request entirely.
			map.put("content", URLEncoder.encode(content, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Result api_result = ApiUtil.getResult(ApiUrl.url_send_topic, map, false, null, true);
		if (api_result != null) {
			result = gson.fromJson(api_result.Content, Topic.class);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Topic result) {
		super.onPostExecute(result);
		// Sent even when result is null, so the receiver must handle a null Topic.
		handler.obtainMessage(SEND_TOPIC, result).sendToTarget();
	}

}
