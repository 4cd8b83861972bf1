/*
 * Fetches the book list for one section and hands it to a Handler, with all the work started by
 * the constructor. The constructor gathers device identifiers and the network state from
 * AppContext, then calls getList. getList first posts any disk-cached JSON, and when the device is
 * online and the cache has expired it requests the list over HTTP, parses it and stores the raw
 * body back to disk. The constructor then posts getList's return value under the same what code.
 * Because of this, a receiver can see a cached list followed by a fresh list or by null.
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
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页--看点页--限时读物
 */
public class BoutiqueLimitedUtil {
    private Handler handler;
    /**
     * Shared what code for the cached message and the constructor's final message.
     */
    public final static int BOUTIQUE_LIMITED = 1002;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Gson gson = new GsonBuilder().create();
    private AppContext appContext;
    // VersionCode
    private int versionCode;
    // 手机唯一串号
    private String mid;
    // imei
    private String imei;
    // 移动版本号
    private String m_ver;
    // 平台标识
    private int pid;
    // 系统版本
    private String s_ver;
    /**
     * Captured once at construction; it decides both the offline message and whether a request is
     * attempted.
     */
    private boolean isnetworkconnected;

    /**
     * Everything, including any blocking HTTP call, happens synchronously here on the calling
     * thread. The identifier fields are assigned before getList because it builds request
     * parameters from them.
     */
    public BoutiqueLimitedUtil(Context context, Handler handler) {
        this.handler = handler;
        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
        mid = appContext.GetAndroidId(0);
        imei = appContext.getAndroidIMEI();
        m_ver = appContext.GetMobileVersion();
        pid = appContext.GetPlatformId();
        s_ver = appContext.GetAndroidVersion();
        isnetworkconnected = appContext.isNetworkConnected();
        // A second delivery: getList may already have posted the cached list.
        List<BookInfo> infos = getList();
        HandleMessage(infos);
    }

    /**
     * The result is non-null only when a download succeeds with a non-empty list; a valid cache,
     * offline state or any failure gives null.
     */
    private List<BookInfo> getList() {
        List<BookInfo> list = null;

        String cache_name = "boutique_limited_3.2";
        Log.i("fast", "限时读物开始执行请求");
        String cache_content = cacheutils.getDiskCache(cache_name);
        if (!StringUtils.isEmpty(cache_content)) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {
                }.getType();
                // A parse exception skips the obtainMessage below, so a corrupt cache produces no
                // cached message.
                list = gson.fromJson(cache_content, type);
                // 有缓存的话就返回主线程
                handler.obtainMessage(BOUTIQUE_LIMITED,
                        list).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No cache and offline: a 10023 message with a null payload, and the constructor then
            // posts a null BOUTIQUE_LIMITED after it.
            if (!isnetworkconnected) {
                // 没有网的时候
                handler.obtainMessage(10023, list)
                        .sendToTarget();
            }
        }

        // Any cached list was already posted; offline, no request is made.
        if (!isnetworkconnected) {
            return null;
        }

        // 根据缓存的有效期
        if (cacheutils
                .isCacheDataFailure(cache_name, 120)) {
            // Entered only when isCacheDataFailure reports the entry as expired. The pass digest
            // covers mid, pid, imei and m_ver concatenated in that order with a fixed suffix, with
            // pid as decimal text: mid "x", pid 7, imei "12", m_ver "2.1" gives "x7122.1" before
            // the suffix.
            String passMD5 = new EncryptUtils().getMD5Str(mid + pid + imei
                    + m_ver + "3gbook");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(ApiUrl.pass, passMD5);
            params.put(ApiUrl.pid, pid);
            params.put(ApiUrl.mid, mid);
            params.put(ApiUrl.imei, imei);
            params.put(ApiUrl.VersionCode, versionCode);
            try {
                // On an encoding exception the version keys not yet added are skipped and the
                // request is still sent.
                params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
                params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Result rs = null;
            try {
                // An AppException is printed and rs stays null; the log line below runs whenever
                // http_get returns normally, even with a null result.
                rs = ApiClient.http_get(ApiUrl.url_boutipue_limited, params,
                        true, false);
                Log.i("fast", "限时读物获取到了网络读物");
            } catch (AppException e) {
                e.printStackTrace();
            }
            if (rs == null) {
                return null;
            }

            // Unsuccessful or empty responses return null and leave the existing cache untouched.
            if (rs.Success && rs.Content != null && !rs.Content.equals("")) {
                try {
                    Type type = new TypeToken<List<BookInfo>>() {
                    }.getType();
                    // When this throws, list keeps whatever the cache parse produced earlier, and
                    // the empty check below sees that value.
                    list = gson.fromJson(rs.Content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null or empty lists return here, so the cache write below only follows a
                // non-empty list.
                if (list == null || list.isEmpty()) {
                    return null;
                }
                try {
                    // The raw response text is cached; an IOException is printed and the list is
                    // still returned.
                    cacheutils.setDiskCache(cache_name, rs.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (!rs.Success)
                    System.out.println("首页限时-->" + rs.ErrorMsg);
                return null;
            }
        } else {
            return null;
        }
        return list;
    }

    private void HandleMessage(List<BookInfo> result) {
        // Posts even when result is null.
        handler.obtainMessage(BOUTIQUE_LIMITED, result)
                .sendToTarget();
    }

}
