/*
 * Loads a list of BookInfo records and hands it to a Handler, all from inside the constructor. The
 * constructor copies device identifiers and a connectivity flag from AppContext, then getList
 * replays any disk-cached JSON as a message. Only when online and the cache is judged expired does
 * it send an HTTP GET, parse the reply and rewrite the cache. Whatever getList returns is then
 * posted again under the same what code, so a receiver may get this section twice, and the second
 * payload is null whenever no new list was downloaded.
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
 * 首页--看点页--精品推荐（看点）
 */
public class BoutiqueHeadUtil {

    private Handler handler;
    /**
     * What code for both the cached delivery and the final one; receivers tell this section apart
     * by it.
     */
    public final static int BOUTIQUE_HEAD = 1001;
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
     * Read once here, so getList never sees later connectivity changes.
     */
    private boolean isnetworkconnected;

    /**
     * Runs the whole load, including any network request, on the caller's thread; the Handler then
     * delivers on its own looper. The fields must be filled before getList, which reads them.
     */
    public BoutiqueHeadUtil(Context context, Handler handler) {
        this.handler = handler;
        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
        mid = appContext.GetAndroidId(0);
        imei = appContext.getAndroidIMEI();
        m_ver = appContext.GetMobileVersion();
        pid = appContext.GetPlatformId();
        s_ver = appContext.GetAndroidVersion();
        isnetworkconnected = appContext.isNetworkConnected();
        // getList may already have posted a cached list; this return value is posted as a further
        // message.
        List<BookInfo> infos = getList();
        HandleMessage(infos);
    }

    /**
     * Returns the freshly downloaded list, or null when offline, when the cache is still valid, or
     * when the request, the response or the parse gives nothing usable.
     */
    private List<BookInfo> getList() {
        List<BookInfo> list = null;
        String cache_name = "boutique_head_3.2";
        String cache_content = cacheutils.getDiskCache(cache_name);
        if (!StringUtils.isEmpty(cache_content)) {
            try {
                Type type = new TypeToken<List<BookInfo>>() {
                }.getType();
                // Parsing comes before obtainMessage, so a malformed cache entry throws here and
                // no cached message is sent.
                list = gson.fromJson(cache_content, type);
                // 有缓存的话就返回主线程
                handler.obtainMessage(BOUTIQUE_HEAD, list)
                        .sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only with no cache and no network: this message carries null, and the constructor
            // then posts a null BOUTIQUE_HEAD as well.
            if (!isnetworkconnected) {
                // 没有网的时候
                handler.obtainMessage(10023, list)
                        .sendToTarget();
            }
        }

        // Offline with a cache, the cached list is already on its way and null is returned.
        if (!isnetworkconnected) {
            return null;
        }

        // 根据缓存的有效期
        if (cacheutils.isCacheDataFailure(cache_name, 120)) {
            // Reached only when isCacheDataFailure reports the entry as expired; otherwise the
            // final else returns null. The pass value digests mid, pid, imei and m_ver joined in
            // that order with a fixed suffix, with pid as decimal text: mid "a1", pid 2, imei
            // "99", m_ver "1.0" gives "a12991.0" before the suffix.
            String passMD5 = new EncryptUtils().getMD5Str(mid + pid + imei
                    + m_ver + "3gbook");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(ApiUrl.pass, passMD5);
            params.put(ApiUrl.pid, pid);
            params.put(ApiUrl.mid, mid);
            params.put(ApiUrl.imei, imei);
            params.put(ApiUrl.VersionCode, versionCode);
            try {
                // If encoding throws, the remaining version keys are left out and the request
                // still goes ahead.
                params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
                params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Result rs = null;
            try {
                // An AppException is printed and leaves rs null, which the next check turns into a
                // null return.
                rs = ApiClient.http_get(ApiUrl.url_boutipue_head, params,
                        true, false);

            } catch (AppException e) {
                e.printStackTrace();
            }
            if (rs == null) {
                return null;
            }

            // Needs a success flag and a non-empty body; anything else returns null without
            // touching the cache.
            if (rs.Success && rs.Content != null && !rs.Content.equals("")) {
                try {
                    Type type = new TypeToken<List<BookInfo>>() {
                    }.getType();
                    // If this throws, list still holds the value parsed from the cache, which the
                    // next check then sees.
                    list = gson.fromJson(rs.Content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty list returns before the cache write, so the cache is replaced
                // only after a non-empty result.
                if (list == null || list.isEmpty()) {
                    return null;
                }
                try {
                    // Stores the raw response body; a write failure is only printed, and the list
                    // is still returned.
                    cacheutils.setDiskCache(cache_name, rs.Content);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (!rs.Success)
                    System.out.println("获取用户信息-->" + rs.ErrorMsg);
                return null;
            }
        } else {
            return null;
        }

        return list;

    }

    private void HandleMessage(List<BookInfo> result) {

        // A null result still produces a message.
        handler.obtainMessage(BOUTIQUE_HEAD, result).sendToTarget();
    }
}
