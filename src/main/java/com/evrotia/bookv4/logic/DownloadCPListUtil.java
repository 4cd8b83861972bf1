/*
 * Requests the cooperation list in the background with "delcache" set to "1", and posts the parsed
 * list to the handler as GET_DOWNLOAD_LIST. Parsing reuses the Gson instance built in the
 * constructor. A null result and a parse failure both leave the list null, so the handler can
 * receive a null object.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.DownLoadCooperation;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 得到合作列表
 * 
 */
public class DownloadCPListUtil extends CommonAsyncTask<Void, Void, List<DownLoadCooperation>> {
	public static final int GET_DOWNLOAD_LIST = 1001;// 合作列表
	private Handler handler;
	private Gson gson;

	public DownloadCPListUtil(Context context, Handler handler) {
		// The Gson instance is built once per task and used only in doInBackground.
		gson = new GsonBuilder().create();
		this.handler = handler;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<DownLoadCooperation> doInBackground(Void... arg0) {
		List<DownLoadCooperation> cps = null;
		Map<String, Object> map = ApiUtil.addRequiredParam();
		map.put("delcache", "1");
		Result result = ApiUtil.getResult(ApiUrl.url_get_cooperation_list, map, false, null);
		// A null result skips parsing, so cps stays null.
		if (result == null) {

		} else {
			try {
				Type type = new TypeToken<List<DownLoadCooperation>>() {
				}.getType();
				// A Content value that is not a JSON array of cooperation entries throws, and the
				// exception is caught and printed below.
				cps = (List<DownLoadCooperation>) gson.fromJson(result.Content, type);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return cps;
	}

	@Override
	protected void onPostExecute(List<DownLoadCooperation> resultdata) {
		super.onPostExecute(resultdata);
		handler.obtainMessage(GET_DOWNLOAD_LIST, resultdata).sendToTarget();
	}

}
