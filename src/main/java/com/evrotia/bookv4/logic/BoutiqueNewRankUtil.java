/*
 * Gets a short, fixed-size page of BookInfo records for one section and passes it to a Handler
 * from the constructor. The constructor reads device identifiers and connectivity from AppContext,
 * then getList posts any disk-cached list immediately. When online with an expired cache, getList
 * sends an HTTP GET with extra fixed paging and filter parameters, parses the reply and stores the
 * raw body. The constructor finally posts getList's return value under the same what code. The
 * final payload is null in every case except a completed download.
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
 * 首页精品推荐（最新畅销）
 */
public class BoutiqueNewRankUtil {

    private Handler handler;
    /**
     * What code carried by both the cached message and the constructor's final message.
     */
    public final static int BOUTIQUE_NEWRANK = 1006;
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
     * Snapshot taken in the constructor; getList never re-checks connectivity.
     */
    private boolean isnetworkconnected;

    /**
     * Executes synchronously on the calling thread, network request included. The fields must be
     * set before getList runs because it reads them for the request.
     */
    public BoutiqueNewRankUtil(Context context, Handler handler) {
        this.handler = handler;
        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
        mid = appContext.GetAndroidId(0);
        imei = appContext.getAndroidIMEI();
        m_ver = appContext.GetMobileVersion();
        pid = appContext.GetPlatformId();
        s_ver = appContext.GetAndroidVersion();
        isnetworkconnected = appContext.isNetworkConnected();
        // Sent even though getList may already have posted the cached list.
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
        // This key has no version suffix, unlike keys such as "boutique_head_3.2", so it names a
        // separate cache entry.
        String cache_name = "boutique_new_rank";
        String cache_content = cacheutils.getDiskCache(cache_name);
        if (!StringUtils.isEmpty(cache_content)) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {
                }.getType();
                // A parse exception here means no cached message is posted and list stays null.
                list = gson.fromJson(cache_content, type);
                // 有缓存的话就返回主线程
                handler.obtainMessage(BOUTIQUE_NEWRANK, list)
                        .sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline without a cache: 10023 with null, then a null BOUTIQUE_NEWRANK from the
            // constructor.
            if (!isnetworkconnected) {
                // 没有网的时候
                handler.obtainMessage(10023, list)
                        .sendToTarget();
            }
        }

        // No request offline; a cached list, if any, is already queued.
        if (!isnetworkconnected) {
            return null;
        }

        // 根据缓存的有效期
        if (cacheutils.isCacheDataFailure(cache_name, 120)) {
            // Entered only when isCacheDataFailure says the entry has expired. The pass digest
            // concatenates mid, pid, imei and m_ver in that order with a fixed suffix: mid "n",
            // pid 4, imei "56", m_ver "3.0" gives "n4563.0" before the suffix.
            String passMD5 = new EncryptUtils().getMD5Str(mid + pid + imei
                    + m_ver + "3gbook");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(ApiUrl.pass, passMD5);
            params.put(ApiUrl.pid, pid);
            params.put(ApiUrl.mid, mid);
            params.put(ApiUrl.imei, imei);
            params.put(ApiUrl.VersionCode, versionCode);
            // These four fixed values are sent only with this request and do not come from the
            // device.
            params.put("type", 0);
            params.put("sort", 3);
            params.put("pn", 1);
            params.put("ps", 10);
            try {
                // If encoding throws, the version keys not yet added are missing but the request
                // continues.
                params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
                params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Result rs = null;
            try {
                // AppException is printed and rs stays null for the check below.
                rs = ApiClient.http_get(ApiUrl.url_boutipue_newrank, params,
                        true, false);

            } catch (AppException e) {
                e.printStackTrace();
            }
            if (rs == null) {
                return null;
            }

            // Unsuccessful or empty responses return null and keep the old cache.
            if (rs.Success && rs.Content != null && !rs.Content.equals("")) {

                try {
                    Type type = new TypeToken<List<BookInfo>>() {
                    }.getType();
                    // A throw here keeps list at the value parsed from the cache, or null.
                    list = gson.fromJson(rs.Content, type);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Written without an emptiness check, so any non-empty body replaces the cache
                    // even if it parsed to an empty list.
                    cacheutils.setDiskCache(cache_name, rs.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (!rs.Success)
                    System.out.println("首页畅排行-->" + rs.ErrorMsg);
                return null;
            }
        } else {
            return null;
        }

        return list;
    }

    private void HandleMessage(List<BookInfo> result) {
        // Posts null as well when getList returned null.
        handler.obtainMessage(BOUTIQUE_NEWRANK, result)
                .sendToTarget();
    }

}
