/*
 * Fetches "guess you like" data, a hot book plus a list of liked books, from the guess-like
 * endpoint. The request is signed with an MD5 of device values read in the constructor, and the
 * raw response is cached on disk per user. Any cached entry is posted to the Handler before the
 * request, and posted again when the constructor saw no network connection; the request is still
 * made in that case. A parsed response replaces the cache, and failures fall back to the cached
 * entry. onPostExecute posts the final result as GUESS_LIKE, so one run can post up to three
 * messages.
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
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.GuessInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 猜你喜欢
 */
public class GuessUtil extends CommonAsyncTask<String, Void, GuessInfo> {
    private Handler handler;

    public static final int GUESS_LIKE = 1001;

    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Gson gson = new GsonBuilder().create();

    /**
     * These device values are read once in the constructor from AppContext and then reused by
     * doInBackground.
     */
    private int versionCode; // 应用版本号
    private String mid; // 设备ID
    private String imei; // IMEI
    private int pid; // 平台id
    private String m_ver; // 手机型号
    private String s_ver; // 系统版本

    /**
     * A snapshot taken at construction time, so connectivity changes after that are not seen.
     */
    private boolean isnetworkconnected;
    private AppContext appContext;

    public GuessUtil(Context context, Handler handler) {
        super();
        this.handler = handler;

        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
        mid = appContext.GetAndroidId(0);
        imei = appContext.getAndroidIMEI();
        m_ver = appContext.GetMobileVersion();
        pid = appContext.GetPlatformId();
        s_ver = appContext.GetAndroidVersion();
        isnetworkconnected = appContext.isNetworkConnected();
    }

    @Override
    protected GuessInfo doInBackground(String... args) {
        // 缓存key：前缀 + 用户标识（无则为tourist）
        String key = "boutique_guess_like_";
        // The key is the prefix plus args[0], or "tourist" when args[0] is null or empty. For
        // example, "7" gives "boutique_guess_like_7".
        if (args != null && args.length > 0 && !StringUtils.isEmpty(args[0])) {
            key += args[0];
        } else {
            key += "tourist";
        }

        GuessInfo mInfo = null;

        String cacheContent = cacheutils.getDiskCache(key);
        if (!StringUtils.isEmpty(cacheContent)) {
            GuessInfo cacheInfo = getGuessInfo(cacheContent);
            handler.obtainMessage(GUESS_LIKE, cacheInfo).sendToTarget();
        }
        // When offline with nothing cached, cacheContent is null, getGuessInfo returns null, and
        // the posted obj is null.
        if (!isnetworkconnected) {
            GuessInfo cacheInfo = getGuessInfo(cacheContent);
            handler.obtainMessage(GUESS_LIKE, cacheInfo).sendToTarget();
        }

        // 走网络
        String str = mid + pid + imei + m_ver + "YOUR_MD5_SALT";
        // The hash input is mid, pid, imei and m_ver joined in this order, followed by a fixed
        // suffix. Any change to the order or the values changes md5pass. The hash uses the raw
        // m_ver, while the parameter below is the URL-encoded one.
        String md5pass = new EncryptUtils().getMD5Str(str);

        // The parameter map is built here from this class's own fields rather than from
        // ApiUtil.addRequiredParam.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(ApiUrl.pass, md5pass);
        params.put(ApiUrl.pid, pid);
        params.put(ApiUrl.mid, mid);
        params.put(ApiUrl.imei, imei);
        params.put(ApiUrl.VersionCode, versionCode);
        // All these puts share one try block, so an exception on an earlier one (for example, a
        // missing args[1]) leaves the later entries out.
        try {
            params.put("bookid", args[1]);
            params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
            params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
            params.put("ggid", URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Result res = null;
        try {
            res = ApiClient.http_get(ApiUrl.url_guess_like, params, true, false);
        } catch (AppException e) {
            e.printStackTrace();
        }
        if (res == null) {
            // 返回null，则取本地缓存
            mInfo = getCacheGuess(key);
        } else {

            if (res.Success && res.Content != null && !res.Content.equals("")) {
                try {
                    mInfo = getGuessInfo(res.Content);

                    // Any non-null parse is cached, including an isNew == 1 result whose hot and
                    // like are unset. The else-if branch is reached only when mInfo is null.
                    if (mInfo != null) {
                        // 缓存数据
                        try {
                            cacheutils.setDiskCache(key, res.Content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (mInfo == null || mInfo.hot == null || mInfo.like == null || mInfo.like.isEmpty()) {
                        Log.i("guess", "报错依然执行错误");
                        // 取缓存
                        mInfo = getGuessInfo(cacheutils.getDiskCache(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mInfo = getCacheGuess(key);
            }
        }

        return mInfo;
    }

    private GuessInfo getCacheGuess(String key) {
        String content = cacheutils.getDiskCache(key);
        return getGuessInfo(content);
    }


    /**
     * isNew is read first, and a missing or non-integer isNew makes the whole parse return null.
     * When isNew is 1, the object returns with hot and like unset. Otherwise "hot" and "like" are
     * both required in one try block, so a problem with either returns null rather than a partial
     * object.
     */
    private GuessInfo getGuessInfo(String result) {
        if (result != null && !result.equals("")) {
            try {
                JSONObject json = new JSONObject(result);
                GuessInfo guessInfo = new GuessInfo();
                guessInfo.isNew = json.getInt("isNew");
                if (guessInfo.isNew == 1)
                    return guessInfo;

                Type guessType1 = new TypeToken<BookInfo>() {
                }.getType();
                BookInfo info = gson.fromJson(json.getString("hot").toString(),
                        guessType1);
                guessInfo.hot = info;

                Type guessType2 = new TypeToken<List<BookInfo>>() {
                }.getType();
                guessInfo.like = gson.fromJson(
                        json.getString("like").toString(), guessType2);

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
        // Posts the final result, possibly null, after any cache messages sent from
        // doInBackground.
        handler.obtainMessage(GUESS_LIKE, result).sendToTarget();
    }
}
