/*
 * Sends a sign-in for one date and posts the raw Result, which may be null, under USER_ATTEND.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

/**
 * 签到网络请求
 *
 */
public class AttendUtil extends CommonAsyncTask<String, Void, Result> {

    public static final int USER_ATTEND = 1001;

    private Handler handler;

    private CacheUtils cacheutils = CacheUtils.getInstance();

    public AttendUtil(Context context, Handler handler){
        this.handler = handler;
    }

    @Override
    protected Result doInBackground(String... params) {
        Map<String, Object> paramsnew = ApiUtil.addRequiredParam();
        // params[0] is the date; the ggid comes from the disk cache rather than from the caller.
        paramsnew.put("date", params[0]);
        paramsnew.put("ggid", cacheutils.getDiskCache("ggid"));
        Result result = ApiUtil.getResult2(ApiUrl.url_user_attend, paramsnew, false, null);
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // The Result is passed on unchecked, so the handler must read Success and handle null
        // itself.
        handler.obtainMessage(USER_ATTEND, result).sendToTarget();
    }
}
