/*
 * Binds a mobile number to the cached ggid and posts the Result under BIND_RESULT.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 绑定手机网络性能
 *
 */
public class BindPhoneUtil extends CommonAsyncTask<String, Void, Result> {

    public static final int BIND_RESULT = 25;

    private Handler handler;

    public BindPhoneUtil(Handler handler){this.handler = handler;}

    @Override
    protected Result doInBackground(String... params) {
        Result result = null;
        // At least three arguments are needed, in the order mobile, checkCode, mobileCode; with
        // fewer, the request is skipped and null is posted.
        if(params != null && params.length>2){
            Map<String, Object> paramsnew = ApiUtil.addRequiredParam();
            paramsnew.put("mobile", params[0]);
            paramsnew.put("checkCode", params[1]);
            paramsnew.put("mobileCode",params[2]);
            try {
                // Unlike the other fields, ggid is URL-encoded as UTF-8 before it is added; if
                // encoding throws, the ggid key is left out.
                paramsnew.put("ggid", URLEncoder.encode(CacheUtils.getInstance().getDiskCache("ggid"), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            result = ApiUtil.getResult2(ApiUrl.url_bind_phone, paramsnew,false, null);
            // Null and non-null results both pass through unchanged; the handler has to check
            // Success.
            if (result == null) return null;
            return result;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        handler.obtainMessage(BIND_RESULT, result).sendToTarget();
    }
}
