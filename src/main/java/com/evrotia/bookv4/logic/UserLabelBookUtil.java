/*
 * Fetches the "guess you like" book list for a label style in the background, with the last good
 * response kept in a disk cache under one fixed key. When the cache is empty or a refresh is
 * requested, any cached list is posted first as BOUTIQUE_GUESS_LABEL so it can show while the
 * network call runs. Content is stored only when the network response parses to a non-empty list.
 * Whatever list results, possibly null, is posted as BOUTIQUE_GUESS_LABEL_SUCCESS in
 * onPostExecute.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLabelBookUtil extends CommonAsyncTask<String, Void, List<BookInfo>> {

    private boolean refresh;
    private Handler handler;
    public static final int BOUTIQUE_GUESS_LABEL = 1002;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Gson gson;
    public static final int BOUTIQUE_GUESS_LABEL_SUCCESS = 19;

    public UserLabelBookUtil(Context context, Handler handler, boolean refresh) {
        this.handler = handler;
        this.refresh = refresh;
        gson = new GsonBuilder().create();
    }

    @Override
    protected List<BookInfo> doInBackground(String... param) {
        List<BookInfo> list = null;
        // The key does not include any user or style id, so one cached response is shared by every
        // style requested.
        String key = "boutique_label_like_3.2";
        String strValue = cacheutils.getDiskCache(key);
        if (StringUtils.isEmpty(strValue) || refresh) {
            if (!StringUtils.isEmpty(strValue)) {
                // This early message is sent from the background thread. The handler can get it
                // before the final SUCCESS message.
                handler.obtainMessage(BOUTIQUE_GUESS_LABEL, getGuessInfo(strValue)).sendToTarget();
            }
            // With no network, list stays null and the final message carries null.
            if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
                Result result = null;

                Map<String, Object> params = new HashMap<String, Object>();
                // Only the first argument is guarded, but the next two lines read indexes 1 and 2.
                // Callers must pass style id, page size and page number, for example execute("12",
                // "20", "1").
                if (param != null && param.length > 0)
                    params.put("stype_id", param[0]);
                params.put("ps", param[1]);
                params.put("pn", param[2]);
                try {
                    result = ApiClient
                            .http_get(ApiUrl.url_guess_label_style, params, true, false);
                } catch (AppException e) {
                    // An AppException is printed and leaves result null, which skips parsing.
                    e.printStackTrace();
                }
                if (result != null && result.Success && result.Content != null
                        && !result.Content.equals("")) {
                    try {
                        List<BookInfo> labelBookList = getGuessInfo(result.Content);
                        // A response that parses to null or an empty list does not replace the
                        // cache. The previous cached list is re-read and returned instead.
                        if (labelBookList != null && !labelBookList.isEmpty()) {
                            cacheutils.setDiskCache(key, result.Content);
                            list = labelBookList;
                        } else {
                            list = getGuessInfo(cacheutils.getDiskCache(key));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // A cached value exists and no refresh was asked for, so no request is made.
            list = getGuessInfo(cacheutils.getDiskCache(key));
        }
        return list;

    }

    /**
     * Parses a JSON array of BookInfo with the shared Gson instance. It returns null when the
     * input is null or not valid JSON, and prints the exception in the second case.
     */
    private List<BookInfo> getGuessInfo(String strValue) {
        List<BookInfo> labelBookList = null;
        try {
            Type listType = new TypeToken<List<BookInfo>>() {
            }.getType();
            labelBookList = gson.fromJson(strValue, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return labelBookList;
    }

    @Override
    protected void onPostExecute(List<BookInfo> result) {
        super.onPostExecute(result);
        // Sent on every completion, including the null cases above.
        handler.obtainMessage(BOUTIQUE_GUESS_LABEL_SUCCESS, result).sendToTarget();
    }
}
