/*
 * Produces a BookInfo list for one section and posts it to a Handler as part of construction. The
 * constructor pulls device fields and a network flag from AppContext and calls getList. getList
 * first posts the disk-cached list if one parses. When online with an expired cache, it downloads
 * a fresh body, parses it and saves the raw text. The constructor then posts getList's return
 * value, so the section can arrive twice, with null second whenever nothing new was downloaded.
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
 * 首页--精品推荐--畅销书
 */
public class BoutiqueSellwellUtil {

    private Handler handler;
    /**
     * What code shared by the cached message and the final one.
     */
    public final static int BOUTIQUE_SELLWELL = 1005;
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
     * Stored once; getList branches on this value rather than querying connectivity again.
     */
    private boolean isnetworkconnected;

    /**
     * Does all loading, including a possible blocking HTTP request, before returning on the
     * caller's thread. Assignments precede getList because it reads these fields.
     */
    public BoutiqueSellwellUtil(Context context, Handler handler) {
        this.handler = handler;
        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
        mid = appContext.GetAndroidId(0);
        imei = appContext.getAndroidIMEI();
        m_ver = appContext.GetMobileVersion();
        pid = appContext.GetPlatformId();
        s_ver = appContext.GetAndroidVersion();
        isnetworkconnected = appContext.isNetworkConnected();
        // Posted in addition to any cached message getList already sent.
        List<BookInfo> infos = getList();
        HandleMessage(infos);
    }

    /**
     * Returns the downloaded list, or null when offline, when the cache is still valid, or on
     * request or response failure; a response that fails to parse leaves the cache-parsed value in
     * list.
     */
    private List<BookInfo> getList() {
        List<BookInfo> list = null;
        String cache_name = "boutique_sellwell_3.2";
        String cache_content = cacheutils.getDiskCache(cache_name);
        if (!StringUtils.isEmpty(cache_content)) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {
                }.getType();
                // A bad cache entry throws before obtainMessage, so nothing is posted from the
                // cache and list stays null.
                list = gson.fromJson(cache_content, type);
                // 有缓存的话就返回主线程
                handler.obtainMessage(BOUTIQUE_SELLWELL, list)
                        .sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No cache and offline: 10023 carries null, then the constructor posts a null
            // BOUTIQUE_SELLWELL.
            if (!isnetworkconnected) {
                // 没有网的时候
                handler.obtainMessage(10023, list)
                        .sendToTarget();
            }
        }

        // Offline, the method stops before any request; a cached list may already be queued.
        if (!isnetworkconnected) {
            return null;
        }

        // 根据缓存的有效期
        if (cacheutils.isCacheDataFailure(cache_name, 120)) {
            // Only an expired entry reaches this block; a valid one returns null from the last
            // else. The pass digest is taken over mid, pid, imei and m_ver in that order plus a
            // fixed suffix: mid "s", pid 5, imei "78", m_ver "4.0" gives "s5784.0" before the
            // suffix.
            String passMD5 = new EncryptUtils().getMD5Str(mid + pid + imei
                    + m_ver + "3gbook");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(ApiUrl.pass, passMD5);
            params.put(ApiUrl.pid, pid);
            params.put(ApiUrl.mid, mid);
            params.put(ApiUrl.imei, imei);
            params.put(ApiUrl.VersionCode, versionCode);
            try {
                // On an encoding exception the rest of the version keys are skipped and the
                // request still runs.
                params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
                params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Result rs = null;
            try {
                // AppException is printed and rs stays null, checked next.
                rs = ApiClient.http_get(ApiUrl.url_boutipue_sellwell, params,
                        true, false);
            } catch (AppException e) {
                e.printStackTrace();
            }
            if (rs == null) {
                return null;
            }

            // A failed or empty response returns null and leaves the existing cache in place.
            if (rs.Success && rs.Content != null && !rs.Content.equals("")) {
                try {
                    Type type = new TypeToken<List<BookInfo>>() {
                    }.getType();
                    // If parsing throws, list keeps the earlier cache-parsed value or null; the
                    // exception is only printed.
                    list = gson.fromJson(rs.Content, type);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                try {
                    // No emptiness check comes before this write, so any non-empty body is cached
                    // even when it parsed to nothing.
                    cacheutils.setDiskCache(cache_name, rs.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (!rs.Success)
                    System.out.println("首页畅销书-->" + rs.ErrorMsg);
                return null;
            }
        } else {
            return null;
        }

        return list;
    }

    private void HandleMessage(List<BookInfo> result) {
        // A null result still produces a message.
        handler.obtainMessage(BOUTIQUE_SELLWELL,
                result).sendToTarget();
    }

}
