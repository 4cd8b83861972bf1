/*
 * Fetches one page of discussion topics for a book on a background task and posts the list to a
 * Handler as a BOOK_TOPIC_LIST message. When the device was offline at construction, the page
 * comes only from the disk cache. Otherwise the code sends a signed GET with device identifiers
 * and merges the local "zan" state into each topic. The raw response is cached only when it parses
 * to a non-empty list, and any failed or empty answer falls back to the cached copy for the same
 * book, page and page size.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取话题列表
 */
public class BookDiscussListUtil extends CommonAsyncTask<String, Void, List<Topic>> {

    /**
     * Device and app identifiers are copied from the AppContext singleton in the constructor. They
     * are used both as request parameters and as input to the MD5 pass.
     */
    private int pid;
    private String mid;
    private String s_ver;
    private String m_ver;
    private String imei;
    private int versionCode;
    private AppContext appContext;
    /**
     * Connectivity is sampled once in the constructor, so doInBackground acts on the state at
     * construction time rather than when the task runs.
     */
    private boolean isnetworkconnected;

    /**
     * The Handler message "what" for the result, whose obj is the topic list and may be null.
     */
    public static final int BOOK_TOPIC_LIST = 10002;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Handler handler;
    /**
     * Page number and page size are sent to the server and are also part of the cache key, so each
     * page is cached separately.
     */
    private int pn, ps;
    private String bookId;
    private Gson gson = new GsonBuilder().create();
    public BookDiscussListUtil(Context context, Handler handler, String bookId, int pn, int ps) {
        this.pn = pn;
        this.ps = ps;
        this.bookId = bookId;
        this.handler = handler;
        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
        this.mid = appContext.GetAndroidId(0);
        this.imei = appContext.getAndroidIMEI();
        this.m_ver = appContext.GetMobileVersion();
        this.pid = appContext.GetPlatformId();
        this.s_ver = appContext.GetAndroidVersion();
        this.isnetworkconnected = appContext.isNetworkConnected();
    }

    @Override
    protected List<Topic> doInBackground(String... param) {
        // Example: bookId "88", pn 1, ps 20 give the key "book_topics_list_88_1_20".
        String key = "book_topics_list_" + bookId + "_" + pn + "_" + ps;
        List<Topic> list = null;
        String cacheContent = cacheutils.getDiskCache(key);

        // Offline path: the cached JSON is parsed, and a missing entry or bad JSON yields null.
        if (!isnetworkconnected) {
            list = getTopicList(cacheContent);
        }
        else {
            EncryptUtils encryptutils = new EncryptUtils();
            // The pass is the MD5 of mid, pid, imei and m_ver concatenated with the literal
            // "3gbook".
            String md5pass = encryptutils.getMD5Str(mid + pid + imei + m_ver + "3gbook");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(ApiUrl.pass, md5pass);
            params.put(ApiUrl.pid, pid);
            params.put(ApiUrl.mid, mid);
            params.put(ApiUrl.imei, imei);
            params.put(ApiUrl.VersionCode, versionCode);
            params.put("bookid", bookId);
            params.put("pn", pn);
            params.put("ps", ps);
            // If any of these three encodes throws, the puts after it are skipped and the request
            // goes out without those parameters.
            try {
                params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
                params.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
                params.put("ggid", URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Result r = null;
            try {
                // An AppException leaves r null, which selects the cache fallback below.
                r = ApiClient.http_get(ApiUrl.url_get_new_topic_list, params, true, true);
            } catch (AppException e) {
                e.printStackTrace();
            }
            if (r == null) {
                list = getCacheIndexTopic(key);
            }
            else {
                if (r.Success && r.Content != null && !r.Content.equals("")) {
                    try {
                        list=getTopicList(r.Content);
                        if (list != null && !list.isEmpty()) {
                        	
                            // Topics already marked locally through TopicZanUtil get isZan set
                            // before the list reaches the UI.
                            for (int i = 0; i < list.size(); i++) {
                                if (TopicZanUtil.isHasZan(list.get(i).topicId)) {
                                    list.get(i).isZan = true;
                                    TopicZanUtil.saveZanTopic(list.get(i).topicId);
                                }
                            }
                            try {
                                // The cache is written only after a non-empty parse, so an empty
                                // or unparsable reply never overwrites a good cached page.
                                cacheutils.setDiskCache(key, r.Content);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else{
                        	if (list == null || list.isEmpty()) {
                                list = getCacheIndexTopic(key);
                            }
                        }
                      
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else {
                    list = getCacheIndexTopic(key);
                }
            }

        }
        return list;
    }

    /**
     * Re-reads the cache entry for key and parses it, returning null when the entry is absent or
     * unparsable.
     */
    private List<Topic> getCacheIndexTopic(String key) {
        String newsJson = cacheutils.getDiskCache(key);
        return getTopicList(newsJson);
    }

    /**
     * Returns null for a null or empty string or on any Gson failure, so callers must treat null
     * as "no data".
     */
    private List<Topic> getTopicList(String json) {
        List<Topic> list = null;
        if (json != null && !json.equals("")) {
            try {
                Type listType = new TypeToken<List<Topic>>() {}.getType();
                list = gson.fromJson(json, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    @Override
    protected void onPostExecute(List<Topic> result) {
        super.onPostExecute(result);
        // Runs on the UI thread and delivers the list, possibly null, to the Handler.
        handler.obtainMessage(BOOK_TOPIC_LIST, result).sendToTarget();

    }

}
