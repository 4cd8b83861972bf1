/*
 * Builds an HttpLoadThread wired to a Handler that turns each result message into a callback call
 * with a parsed JSON object. The caller must start the returned thread. The Handler is created on
 * the calling thread, so that thread needs a Looper, and the callback runs there.
 */
package com.zentero.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCreater {
	private static String TAG = "HttpCreater";
	
	public HttpLoadThread create(Context context, HttpRequestMode mode, String url, Map<String, String> params, Map<String, String> headers, HttpLoaderCallback callback) {
		return new HttpLoadThread(context, new MyHandler(callback, this), mode, url, params, headers);
	}

	private static class MyHandler extends Handler {
		WeakReference<HttpCreater> outerClass;
		HttpLoaderCallback callback;

		MyHandler(HttpLoaderCallback callback, HttpCreater creater) {
			outerClass = new WeakReference<HttpCreater>(creater);
			this.callback = callback;
		}
		
		@Override
		public void handleMessage(Message msg) {
			HttpCreater theClass = outerClass.get();
			if(theClass == null){
				LogUtil.d(TAG, "the class is done");
			}
			Bundle data = msg.getData();
			int state = data.getInt("state");
			String json = data.getString("json");
			if(json == null){
				callback.callback(state, null);
			}else{
				JSONObject jsonObject = null;
				try
				{
					// JSON that cannot be parsed is logged, and the callback still gets the state
					// with a null object.
					jsonObject = new JSONObject(json);
				} catch (JSONException e)
				{
					LogUtil.e(TAG, "JSONException", e);
				}
				callback.callback(state, jsonObject);
			}
		}
	}
}
