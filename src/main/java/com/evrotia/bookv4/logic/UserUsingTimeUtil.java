/*
 * Reports the user's usage time to the server with the cached ggid, then ends the app's process
 * from inside doInBackground. The report call finishes or fails first. Because killProcess and
 * System.exit stop the process before doInBackground returns, onPostExecute and its
 * SUBMIT_USER_USING_TIME message do not get to run.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

public class UserUsingTimeUtil extends CommonAsyncTask<Void, Void, Boolean> {
    /**
     * Sent as is under the "time" parameter.
     */
    private String min;
    private Handler handler;
    public static final int SUBMIT_USER_USING_TIME = 1001;

    public UserUsingTimeUtil(String min, Handler handler) {
        this.min = min;
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Void... param) {

        System.out.println("<<<<<<<<<<<<exit doInBackground");
        boolean flag = getResponse();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        return flag;

    }

    // 上报用户使用时长
    private boolean getResponse() {
        Map<String, Object> params = ApiUtil.addRequiredParam();
        params.put("time", min);
        params.put("ggid", CacheUtils.getInstance().getDiskCache("ggid"));
        Result result = ApiUtil.getResult(ApiUrl.url_user_using_time, params, false, null);
        // True only when a result came back and its Success flag is set.
        return !(result == null || !result.Success);

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        handler.sendEmptyMessage(SUBMIT_USER_USING_TIME);
    }

}
