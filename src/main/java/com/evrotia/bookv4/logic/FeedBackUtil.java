/*
 * Sends a user's feedback to the feedback endpoint on a background thread and reports the outcome
 * to the caller's Handler as a USER_FEEDBACK message. The suggestion and the optional log are
 * URL-encoded as UTF-8, then added to the common required parameters together with the mobile
 * value and the cached ggid. When a log was sent and the server accepts it, the file at
 * AppException.filepath plus filename is deleted and AppManager's App_Exit is called before the
 * task returns.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.AppManager;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 用户反馈
 */
public class FeedBackUtil extends CommonAsyncTask<String, Void, Boolean> {

    /**
     * The message's obj carries the Boolean from doInBackground: true, false or null.
     */
    public static final int USER_FEEDBACK = 1001;

    private Handler handler;
    private Context mcContext;

    private CacheUtils cacheutils = CacheUtils.getInstance();

    public FeedBackUtil(Context context, Handler handler) {
        this.handler = handler;
        this.mcContext = context;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        // Returns true on server success, false when the server reports failure, and null when
        // getResult gives no result. args[0] (suggestion) and args[1] (mobile) are required, and
        // args[2] (log) is optional.
        Result r = null;
        Map<String, Object> params = ApiUtil.addRequiredParam();
        try {
            params.put("suggest", URLEncoder.encode(args[0], "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        params.put("mobile", args[1]);
        if (args.length > 2) {
            try {
                params.put("log", URLEncoder.encode(args[2], "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        params.put("ggid", cacheutils.getDiskCache("ggid"));
        r = ApiUtil.getResult(ApiUrl.url_user_feed_back, params, false, null);

        if (r != null) {
            if (r.Success) {
                try {
                    // This step runs only when a log was included. Any exception from deleting the
                    // file or exiting is printed, and the method still returns true.
                    if (args.length > 2 && args[2] != null) {
                        File file = new File(AppException.filepath);
                        if (file.exists()) {
                            File file2 = new File(AppException.filepath + AppException.filename);
                            if (file2.exists()) {
                                file2.delete();
                            }
                        }
                        // 关闭所打开的Activity
                        AppManager.getAppManager().App_Exit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else
                return false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        handler.obtainMessage(USER_FEEDBACK, result).sendToTarget();
    }


}
