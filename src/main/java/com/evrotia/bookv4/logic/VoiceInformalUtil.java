/*
 * Loads a book's audio list in the background. A cached list is posted at once as
 * VOICE_INFORMAL_RESULT. A network refresh runs when there is no cache or the entry is older than
 * 120 by the cache's staleness check. Parsed network content is written back to the cache.
 * onPostExecute posts the final list under the same code, so the handler can receive two messages
 * for one call.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.VoiceData;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class VoiceInformalUtil extends CommonAsyncTask<String, Void, List<VoiceData>> {

    private Handler handler;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    public static final int VOICE_INFORMAL_RESULT = 1012;

    public VoiceInformalUtil(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected List<VoiceData> doInBackground(String... param) {
        List<VoiceData> list = null;
        // There is one cache entry per book id. Arguments must be book id, page number, then page
        // size, in that order.
        String key = "voice_informal" + param[0];
        Gson gson = new GsonBuilder().create();
        String strValue = cacheutils.getDiskCache(key);
        if (!StringUtils.isEmpty(strValue)) {
            list = gson.fromJson(strValue, new TypeToken<List<VoiceData>>() {
            }.getType());
            if (list != null)
                handler.obtainMessage(VOICE_INFORMAL_RESULT, list).sendToTarget();
        }
        // An empty cache always counts as stale. Otherwise, the age check decides whether to call
        // the server.
        boolean isCache = StringUtils.isEmpty(strValue) ? true : cacheutils.isCacheDataFailure(
                key, 120);
        if (isCache) {
            Map<String, Object> params = ApiUtil.addRequiredParam();
            params.put("bookid", param[0]);
            params.put("pn", param[1]);
            params.put("ps", param[2]);

            Result result = ApiUtil.getResult(ApiUrl.getBookAudioList, params, true, key);
            if (result == null) {
                // A null result ends with null, so the final message carries null even after a
                // cached list was posted above.
                return null;
            }

            if (StringUtils.isEmpty(result.Content))
                return null;
            try {
                Type listType = new TypeToken<List<VoiceData>>() {
                }.getType();
                list = gson.fromJson(result.Content, listType);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure returns list unchanged, which still holds the cached list parsed
                // above, or null if there was none.
                return list;
            }
            try {
                // The raw content is cached only once parsing above succeeded.
                cacheutils.setDiskCache(key, result.Content);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // When the cache was still valid, this is the cached list, posted a second time by
        // onPostExecute.
        return list;

    }

    @Override
    protected void onPostExecute(List<VoiceData> result) {
        super.onPostExecute(result);
        handler.obtainMessage(VOICE_INFORMAL_RESULT, result).sendToTarget();
    }
}
