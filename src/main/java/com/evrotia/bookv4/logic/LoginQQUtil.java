/*
 * Logs in with an open_id through the login endpoint in the background and stores the returned
 * content in the disk cache under "ggid". It then posts the outcome to a Handler. FeedBackUtil,
 * GuessUtil and GuessNewUtil read that "ggid" entry when building their requests.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.IOException;
import java.util.Map;

/**
 * QQ OpenID登陆
 */
public class LoginQQUtil extends CommonAsyncTask<String, Void, Boolean> {

    public static final int USER_LOGIN_QQ_SUCCESS = 1001;
    public static final int USER_LOGIN_QQ_FAILED = 1002;

    private Handler handler;

    private CacheUtils cacheutils = CacheUtils.getInstance();

    public LoginQQUtil(Context context, Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(String... args) {

        // args[0] must be present and non-null, because it is dereferenced directly.
        return login(args[0].toString());
    }

    private boolean login(String open_id) {

        String key = "ggid";

        Map<String, Object> params = ApiUtil.addRequiredParam();
        params.put("open_id", open_id);

        Result r = ApiUtil.getResult(ApiUrl.url_QQ_user_login, params, false, key);

        // Any non-null result counts as a login and its Content is stored as ggid, whatever
        // r.Success is. A failed cache write is printed, but the method still returns true.
        if (r != null) {
            try {
                String ggid = r.Content;
                cacheutils.setDiskCache(key, ggid);
                Log.i("qqlogin", "ggid-->" + ggid);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // USER_LOGIN_QQ_SUCCESS is the what code for both outcomes, so receivers tell them apart
        // by the Boolean in obj.
        handler.obtainMessage(USER_LOGIN_QQ_SUCCESS, result).sendToTarget();
    }
}
