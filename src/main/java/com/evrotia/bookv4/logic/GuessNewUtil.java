/*
 * Loads "guess you like" data for a user and a book: a history list and a collect list. It uses a
 * per-user disk cache and the guess-you-like API. Without a forced refresh, a non-empty cached
 * entry is parsed and returned with no network call. With a forced refresh, or when nothing is
 * cached, any cached entry is first posted to the Handler so it can be shown, and then the network
 * is queried. Only a response holding at least one non-empty list replaces the cache; otherwise
 * the cache is parsed again. onPostExecute posts the result, possibly null, as GUESS_LIKE, so a
 * refreshing run can deliver two messages.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.GuessInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 猜你喜欢
 */
public class GuessNewUtil extends CommonAsyncTask<String, Void, GuessInfo> {
    private Handler handler;

    public static final int GUESS_LIKE = 18;
    /**
     * When true, a cached entry is only posted early and never returned without a network attempt.
     */
    private boolean isMustRefresh = false;

    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Gson gson = new GsonBuilder().create();
    private static final String TAG = GuessNewUtil.class.getSimpleName();

    public GuessNewUtil(Context context, Handler handler, boolean isMustRefresh) {
        super();
        this.isMustRefresh = isMustRefresh;
        this.handler = handler;
    }

    @Override
    protected GuessInfo doInBackground(String... args) {

        // The key is the prefix plus args[0]. For example, "42" gives
        // "boutique_guess_like_3_2_42", while a null or empty value gives
        // "boutique_guess_like_3_2_tourist". args[1] is sent as bookid.
        LogUtils.debug(TAG, "doInBackground");

        // 缓存key：前缀 + 用户标识（无则为tourist）
        String key = "boutique_guess_like_3_2_";
        // Stays false and is passed as the last argument of http_get.
        boolean isOrg = false;
        if (args != null && args.length > 0 && !StringUtils.isEmpty(args[0])) {
            key += args[0];
        } else {
            key += "tourist";
        }

        GuessInfo mInfo = null;

        String cacheContent = cacheutils.getDiskCache(key);
        if (!StringUtils.isEmpty(cacheContent) && !isMustRefresh) {
            // 本地存在数据,直接从本地解析
            mInfo = getGuessInfo(cacheContent);

        } else {

            // Posts the cached data before the network call, so the Handler gets this message
            // before the one from onPostExecute.
            if (!StringUtils.isEmpty(cacheContent)) {
                GuessInfo cacheInfo = getGuessInfo(cacheContent);
                handler.obtainMessage(GUESS_LIKE, cacheInfo).sendToTarget();
            }

            // 走网络
            Result res = null;
            Map<String, Object> params = ApiUtil.addRequiredParam();
            // bookid and ggid share one try block, so an exception on the first put (for example,
            // args shorter than two) also leaves ggid out.
            try {
                params.put("bookid", args[1]);
                params.put("ggid", URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                res = ApiClient.http_get(ApiUrl.url_guess_you_like, params, true, isOrg);
            } catch (AppException e) {
                e.printStackTrace();
            }
            // res is null when http_get throws AppException or returns null. In that case the
            // cached entry, if any, is used.
            if (res == null) {
                // 返回null，则取本地缓存
                mInfo = getCacheGuess(key);
            } else {

                if (res.Success && res.Content != null && !res.Content.equals("")) {
                    try {
                        mInfo = getGuessInfo(res.Content);

                        // && binds tighter than ||, so this holds when at least one of record_like
                        // and collect_like is non-null and non-empty. Caching only then keeps an
                        // empty response from overwriting a useful entry.
                        if (mInfo != null && (mInfo.record_like != null && !mInfo.record_like.isEmpty() || mInfo.collect_like != null && !mInfo.collect_like.isEmpty())) {
                            // 缓存数据
                            if (mInfo != null) {
                                try {
                                    cacheutils.setDiskCache(key, res.Content);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Log.i("guess", "报错依然执行错误");
                            // 取缓存
                            mInfo = getGuessInfo(cacheutils.getDiskCache(key));
                        }
                    } catch (Exception e) {
                        // A failure here leaves mInfo as it was set before the exception.
                        e.printStackTrace();
                    }
                } else {
                    mInfo = getCacheGuess(key);
                }
            }
        }
        return mInfo;
    }

    private GuessInfo getCacheGuess(String key) {
        String content = cacheutils.getDiskCache(key);
        return getGuessInfo(content);
    }


    /**
     * Returns null for null, empty or invalid JSON text. Each key is parsed in its own try block,
     * so a bad "history" value does not stop "collect". A missing key or the string "no_data"
     * leaves that list null. For example, {"history":"no_data","collect":[...]} gives a null
     * record_like and a filled collect_like.
     */
    private GuessInfo getGuessInfo(String result) {
        if (result != null && !result.equals("")) {
            try {
                JSONObject json = new JSONObject(result);
                GuessInfo guessInfo = new GuessInfo();

                // 我的足迹相关数据
                Type guessType2 = new TypeToken<List<BookInfo>>() {
                }.getType();
                if (json.has("history")) {
                    try {
                        String records = json.getString("history").toString();
                        if (!"no_data".equals(records)) {
                            guessInfo.record_like = gson.fromJson(records,
                                    guessType2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 我的收藏
                Type guessType3 = new TypeToken<List<BookInfo>>() {
                }.getType();
                if (json.has("collect")) {
                    try {
                        String collects = json.getString("collect").toString();
                        if (!"no_data".equals(collects)) {
                            guessInfo.collect_like = gson.fromJson(collects,
                                    guessType3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return guessInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(GuessInfo result) {
        super.onPostExecute(result);
        // Posts the final result even when it is null, after any early cache message from
        // doInBackground.
        handler.obtainMessage(GUESS_LIKE, result).sendToTarget();
    }
}
