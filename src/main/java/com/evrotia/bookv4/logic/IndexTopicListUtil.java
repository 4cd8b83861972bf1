/*
 * Loads one page of a Topic list from the disk cache, keyed by page number and page size, and
 * returns it while isCacheDataFailure(key, 120) says it is still fresh. Otherwise it calls
 * ApiUrl.getUserTopicList with the ggid, pn and ps arguments, parses the JSON array and caches the
 * raw reply. The list, or null, is then posted to the Handler as INDEX_TOPIC_LIST.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class IndexTopicListUtil extends CommonAsyncTask<Object, Void, List<Topic>> {

    public static final int INDEX_TOPIC_LIST = 10012;
    private Handler handler;
    /**
     * Overwritten from args at the start of every doInBackground run.
     */
    private int pn;
    private int ps;

    public IndexTopicListUtil(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected List<Topic> doInBackground(Object... args) {
        List<Topic> topicList = null;
        // Expects args as {ggid, pn, ps}, with pn and ps as Integer; other types throw
        // ClassCastException here.
        pn = (Integer) args[1];
        ps = (Integer) args[2];
        // For pn=2, ps=20 the key is "index_topics_list_2_20"; ggid is not part of it, so calls
        // that differ only in ggid share one cache entry.
        String key = "index_topics_list_" + pn + "_" + ps;
        CacheUtils cacheutils = CacheUtils.getInstance();
        Gson gson = new GsonBuilder().create();
        //首先读取缓存
        String cacheContent = cacheutils.getDiskCache(key);
        if (!StringUtils.isEmpty(cacheContent)) {
            Type type = new TypeToken<List<Topic>>() {
            }.getType();
            topicList = gson.fromJson(cacheContent, type);
            // A stale list is kept in topicList as a fallback if the request below fails.
            if (topicList != null && !cacheutils.isCacheDataFailure(key, 120))
                return topicList;
        }

        //如果没读取到缓存或缓存过期则请求网络
        if (StringUtils.isEmpty(cacheContent) || cacheutils.isCacheDataFailure(key, 120)) {
            Result res = null;
            try {
                Map<String, Object> params = ApiUtil.addRequiredParam();
                params.put("ggid", args[0]);
                params.put("pn", args[1]);
                params.put("ps", args[2]);
                // Prints in the order ggid, ps, pn, not the argument order.
                System.out.println(args[0] + "---" + args[2] + "---" + args[1] + "---");
                res = ApiClient.http_get(ApiUrl.getUserTopicList, params, true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On a failed request or empty body the cached list, or null, is returned.
            if (res == null || StringUtils.isEmpty(res.Content))
                return topicList;

            try {
                Type type = new TypeToken<List<Topic>>() {
                }.getType();
                Gson g = new GsonBuilder().create();
                topicList = g.fromJson(res.Content, type);
                // The raw reply is cached only after it parses, leaving the old entry on failure.
                cacheutils.setDiskCache(key, res.Content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return topicList;
    }

    @Override
    protected void onPostExecute(List<Topic> result) {
        super.onPostExecute(result);
        handler.obtainMessage(INDEX_TOPIC_LIST, result).sendToTarget();
    }
}
