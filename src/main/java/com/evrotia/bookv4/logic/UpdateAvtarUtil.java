/*
 * Uploads a new avatar image, together with the user's ggid, by POST on a background thread. The
 * server's Result goes to a Handler as an AVTAR_SUCCESS message.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAvtarUtil extends
		CommonAsyncTask<Void, Void, com.evrotia.bookv4.been.Result> {
	public final static int AVTAR_SUCCESS = 10004;
	private Handler handler;
	private File file;
	private String ggid;

	public UpdateAvtarUtil(Context context, Handler handler, String ggid,
			File file) {
		this.handler = handler;
		this.file = file;
		this.ggid = ggid;
	}

	public Result updateAvtar() {
		Result result = null;
		// When offline, or when building or sending the request throws, the method returns null.
		if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			try {
				Map<String, Object> paramMap = ApiUtil.addRequiredParamByPost();
				paramMap.put(ApiUrl.ggid, ggid);
				Map<String, File> fileMap = new HashMap<String, File>();
				// The image is sent under the form field name uploadImg.
				fileMap.put("uploadImg", file);
				result = ApiUtil.getResultByPost(ApiUrl.updateUserImg, paramMap,
						fileMap, false, "");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = updateAvtar();
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Posted for every outcome, with a null payload on failure, so the handler must check the
		// Result whatever the constant's name says.
		handler.obtainMessage(UpdateAvtarUtil.AVTAR_SUCCESS, result)
				.sendToTarget();
	}
}
