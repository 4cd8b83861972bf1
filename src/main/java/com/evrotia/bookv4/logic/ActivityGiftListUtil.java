/*
 * Fetches the activity gift list for one ggid and reports it through a Handler. doInBackground
 * sends the ggid with the required parameters and parses the reply Content as a JSON list of
 * ActivityGift. onPostExecute then posts that list under GET_ACTIVITY_LIST.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 活动礼包列表网络性能
 *
 */
public class ActivityGiftListUtil extends CommonAsyncTask<String, Void, List<ActivityGift>> {

    public static final int  GET_ACTIVITY_LIST = 1003;

    private Handler          handler;


    public ActivityGiftListUtil(Context context, Handler handler){
        this.handler = handler;
    }

    @Override
    protected List<ActivityGift> doInBackground(String... params) {
        // This stays null when there is no response or when Content fails to parse, so the handler
        // gets a null obj in both cases.
        List<ActivityGift> result_arr = null;
        Map<String, Object> paramsnew = ApiUtil.addRequiredParam();
        // params[0] must be the ggid; an empty argument array throws here.
        paramsnew.put("ggid", params[0]);
        Result result = ApiUtil.getResult(ApiUrl.url_get_activity_list, paramsnew, false, null);
        if (result != null) {
            try {
                Type type = new TypeToken<List<ActivityGift>>(){}.getType();
                result_arr = new GsonBuilder().create().fromJson(result.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result_arr;
    }

    @Override
    protected void onPostExecute(List<ActivityGift> result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_ACTIVITY_LIST, result).sendToTarget();
    }
}
