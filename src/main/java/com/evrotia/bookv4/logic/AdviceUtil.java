/*
 * Loads the notice-board list and posts it through a Handler under GET_ADVICE_LIST. Only the
 * required parameters are sent.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Advice;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公告栏网络性能
 *
 */
public class AdviceUtil extends CommonAsyncTask<Void, Void, List<Advice>> {

    public static final int  GET_ADVICE_LIST       = 1002;

    private Handler          handler;


    public AdviceUtil(Context context, Handler handler){
        this.handler = handler;
    }

    @Override
    protected List<Advice> doInBackground(Void... params) {
        List<Advice> result_arr = null;
        // The list starts out empty, so a parse exception leaves result_arr empty rather than
        // null, while a missing response gives null. The handler therefore sees three cases: null
        // for no response, an empty list for a parse error, or the parsed list.
        List<Advice> entries = new ArrayList<Advice>();
        Map<String, Object> paramsnew = ApiUtil.addRequiredParam();
        Result result = ApiUtil.getResult(ApiUrl.url_get_advice_list, paramsnew, false, null);
        if (result != null) {
            try {
                Type type = new TypeToken<List<Advice>>(){}.getType();
                entries = new GsonBuilder().create().fromJson(result.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result_arr = entries;
        }
        return result_arr;
    }

    @Override
    protected void onPostExecute(List<Advice> result) {
        super.onPostExecute(result);
        // The list goes out as the message obj and may be null or empty.
        handler.obtainMessage(GET_ADVICE_LIST, result).sendToTarget();
    }

}
