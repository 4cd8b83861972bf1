/*
 * Retrieves a BookInfo list for one section and delivers it through a Handler during construction.
 * The constructor reads device details and the connectivity flag from AppContext and calls
 * getList. getList posts any disk-cached list first; if online and the cache is expired, it issues
 * an HTTP GET, parses the body and writes it to the disk cache. The constructor then posts
 * getList's result under the same what code. A receiver may therefore get two messages, the later
 * one null unless a download replaced the list.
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
 * 首页--看点页--男生专享
 */
public class BoutiqueMaleUtil {

    private Handler handler;
    /**
     * What code used for the cached message and again for the final result.
     */
    public final static int BOUTIQUE_MALE = 1003;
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
     * Fixed at construction time; getList uses it to choose the offline path.
     */
    private boolean isnetworkconnected;

    /**
     * Performs the cache read and any network request synchronously on the caller's thread before
     * returning. Fields are set first because getList reads them when building parameters.
     */
    public BoutiqueMaleUtil(Context context, Handler handler) {
        this.handler = handler;
        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
        mid = appContext.GetAndroidId(0);
        imei = appContext.getAndroidIMEI();
        m_ver = appContext.GetMobileVersion();
        pid = appContext.GetPlatformId();
        s_ver = appContext.GetAndroidVersion();
        isnetworkconnected = appContext.isNetworkConnected();
        // Posted again in HandleMessage even if a cached list was already sent from inside
        // getList.
        List<BookInfo> infos = getList();
        HandleMessage(infos);
    }

    /**
     * Returns the downloaded list, or null when offline, when the cache is still valid, or when
     * the request or response fails; a failed parse of the response can still yield the cached
     * list or null.
     */
    private List<BookInfo> getList() {
        List<BookInfo> list = null;

        String cache_name = "boutique_male_3.2";
        String cache_content = cacheutils.getDiskCache(cache_name);
        if (!StringUtils.isEmpty(cache_content)) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {
                }.getType();
                // If the cached JSON fails to parse, the exception skips the message below and
                // list stays null.
                list = gson.fromJson(cache_content, type);
                // 有缓存的话就返回主线程
                handler.obtainMessage(BOUTIQUE_MALE, list)
                        .sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No cache and no network: 10023 is posted with null, followed by a null BOUTIQUE_MALE
            // from the constructor.
            if (!isnetworkconnected) {
                // 没有网的时候
                handler.obtainMessage(10023, list)
                        .sendToTarget();
            }
        }

        // Offline, no request is attempted; any cached list has already been posted.
        if (!isnetworkconnected) {
            return null;
        }

        // 根据缓存的有效期
        if (cacheutils.isCacheDataFailure(cache_name, 120)) {
            // Only an expired cache entry leads here; a valid one falls to the final else and
            // returns null. The pass digest is built from mid, pid, imei and m_ver joined in that
            // order with a fixed suffix: mid "m", pid 3, imei "45", m_ver "1.2" gives "m3451.2"
            // before the suffix.
            String passMD5 = new EncryptUtils().getMD5Str(mid + pid + imei
                    + m_ver + "3gbook");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(ApiUrl.pass, passMD5);
            params.put(ApiUrl.pid, pid);
            params.put(ApiUrl.mid, mid);
            params.put(ApiUrl.imei, imei);
            params.put(ApiUrl.VersionCode, versionCode);
            try {
                // An encoding exception leaves the remaining version keys out while the request
                // still proceeds.
                params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
                params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Result rs = null;
            try {
                // AppException is printed and rs remains null, handled just below.
                rs = ApiClient.http_get(ApiUrl.url_boutipue_male, params, true,
                        false);

            } catch (AppException e) {
                e.printStackTrace();
            }
            if (rs == null) {
                return null;
            }

            // Unsuccessful or empty bodies return null without writing the cache.
            if (rs.Success && rs.Content != null && !rs.Content.equals("")) {

                try {
                    Type type = new TypeToken<List<BookInfo>>() {
                    }.getType();
                    // On a parse exception, list keeps the cache-parsed value, or null if there
                    // was none.
                    list = gson.fromJson(rs.Content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The body is cached whatever the parse produced, including an empty list,
                    // because no emptiness check precedes this write.
                    cacheutils.setDiskCache(cache_name, rs.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (!rs.Success)
                    System.out.println("首页男生-->" + rs.ErrorMsg);
                return null;
            }
        } else {
            return null;
        }
        return list;
    }

    private void HandleMessage(List<BookInfo> result) {
        // A null result is still posted.
        handler.obtainMessage(BOUTIQUE_MALE, result).sendToTarget();
    }

}
