/*
 * Loads one hot Topic from the disk cache under a fixed key, parsing the cached JSON with Gson,
 * and returns it directly when isCacheDataFailure(key, 120) reports the entry is not stale. On a
 * miss or a stale entry it fetches ApiUrl.getHotTopicAll, parses the reply and overwrites the
 * cache with the raw JSON. onPostExecute hands the result, possibly null, to the Handler from the
 * constructor.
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
import java.util.Map;

public class IndexHotTopicUtil extends CommonAsyncTask<String, Void, Topic> {

    /**
     * Message what code that lets the receiving handler tell this result apart, for example from
     * INDEX_TOPIC_LIST (10012).
     */
    public static final int HOT_TOPIC = 10011;
    private Handler handler;

    public IndexHotTopicUtil(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Topic doInBackground(String... args) {
        Topic topic = null;
        String key = "index_hot_topic";
        CacheUtils cacheutils = CacheUtils.getInstance();
        Gson gson = new GsonBuilder().create();
        //首先读取缓存
        String cacheContent = cacheutils.getDiskCache(key);
        if (!StringUtils.isEmpty(cacheContent)) {
            Type type = new TypeToken<Topic>() {
            }.getType();
            topic = gson.fromJson(cacheContent, type);
            // A stale entry is not returned here, but the parsed topic stays in the variable, so
            // it is still returned below if the network request fails.
            if (topic != null && !cacheutils.isCacheDataFailure(key, 120))
                return topic;
        }

        //如果没读取到缓存或缓存过期则请求网络
        if (StringUtils.isEmpty(cacheContent) || cacheutils.isCacheDataFailure(key, 120)) {
            Result res = null;
            try {
                Map<String, Object> params = ApiUtil.addRequiredParam();
                res = ApiClient.http_get(ApiUrl.getHotTopicAll, params, true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A thrown request or an empty body returns whatever the cache gave: a stale topic, or
            // null if nothing was cached.
            if (res == null || StringUtils.isEmpty(res.Content))
                return topic;

            try {
                Type type = new TypeToken<Topic>() {
                }.getType();
                Gson g = new GsonBuilder().create();
                topic = g.fromJson(res.Content, type);
                // The cache is written only after fromJson succeeds, so a reply that fails to
                // parse leaves the previous entry in place.
                cacheutils.setDiskCache(key, res.Content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return topic;
    }

    @Override
    protected void onPostExecute(Topic result) {
        super.onPostExecute(result);
        // The message object is the Topic as returned, so the handler must accept null.
        handler.obtainMessage(HOT_TOPIC, result).sendToTarget();
    }
}
