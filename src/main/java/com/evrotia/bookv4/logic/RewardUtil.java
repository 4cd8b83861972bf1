/*
 * Submits a reward of guli units to a book and reports the outcome to a Handler. The constructor
 * gathers the device id, platform id and app version from AppContext. doInBackground passes these,
 * with the book and amount, to insReward, which signs and sends the request. A success is posted
 * as USER_REWARD with true, a "no_money" refusal as USER_REWARD_NO_MONEY, and any other refusal as
 * USER_REWARD with false.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

public class RewardUtil extends CommonAsyncTask<Void, Void, Boolean> {
	private AppContext appContext;
	public static final int USER_REWARD = 1003;//奖励用户
	public static final int USER_REWARD_NO_MONEY = 1004;//奖励用户，书币不足
	private Handler handler;
	private int bookid = 0; // 书id
	private int guli = 0; // 打赏奖励量
	private String ggid = ""; // 用户id
	private String mid = ""; // 设备id
	private int pid = 0; // 平台号
	private int versionCode = 0; // 当前版本号

	public RewardUtil(Context context, Handler handler, int bookid, int guli,
			String ggid) {
		this.handler = handler;
		appContext = AppContext.getInstance();
		this.versionCode = appContext.getPackageInfo().versionCode;
		this.mid = appContext.GetAndroidId(0);
		this.pid = appContext.GetPlatformId();
		this.bookid = bookid;
		this.guli = guli;
		this.ggid = ggid;
	}

	/**
	 * 
	 * <p>
	 * Description:打赏
	 * 
	 * <p>
	 * 
	 * @param versionCode
	 * @param bookid
	 * @param mid
	 * @param pid
	 * @param ggid
	 * @param guli
	 * @return
	 */
	public Result insReward(int versionCode, int bookid, String mid, int pid,
			String ggid, int guli) {
		Result result = null;
		String listRawUrl = ApiUrl.url_reward;
		EncryptUtils encUtils = new EncryptUtils();
		// The pass parameter is the MD5 of the values joined as text, in the order book, device,
		// platform, amount, then ApiUrl.md5key. For book 12, device "abc", platform 3 and amount
		// 100, the input starts "12abc3100".
		String md5key = encUtils.getMD5Str(bookid + mid
				+ Integer.toString(pid) + guli + ApiUrl.md5key);
		// When offline, or when http_get throws AppException, the method returns null.
		if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put(ApiUrl.bookid, bookid);
			param.put(ApiUrl.mid, mid);
			param.put(ApiUrl.pid, pid);
			param.put("guli", guli);// 打赏奖励量。必填；
			param.put(ApiUrl.pass, md5key);
			param.put(ApiUrl.ggid, ggid);// 选填：登陆用户请提交ggid，游客可不传参数
			param.put(ApiUrl.VersionCode, versionCode);
			try {
				result = ApiClient.http_get(listRawUrl, param, false, false);

			} catch (AppException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Result result = insReward(versionCode, bookid, mid, pid, ggid, guli);
		// Each outcome gives at most one message. Refusals are posted here and successes in
		// onPostExecute. A null result, from being offline or a request error, posts nothing.
		if (result != null && result.Success) {
			return true;
		} else if (result != null && !result.Success) {// 打赏错误
			if(result.Content != null && result.Content.equals("no_money")){//书币不足
				handler.obtainMessage(USER_REWARD_NO_MONEY).sendToTarget();
				return false;
			}else{
				handler.obtainMessage(USER_REWARD, false).sendToTarget();
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Only true is posted here: every false path has either posted its own message already or
		// has nothing to report.
		if (result) {
			handler.obtainMessage(USER_REWARD, result).sendToTarget();
		}
	}

}
