/*
 * Requests the large picture size using only the required parameters. It posts the raw Result,
 * which may be null, under GET_BIG_PIC_SIZE.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

/**
 * 获取大图尺寸网络请求
 *
 */
public class BigPicSizeUtil extends CommonAsyncTask<Void, Void, Result> {

    public static final int GET_BIG_PIC_SIZE = 1006;

    private Handler handler;
    private Context context;

    public BigPicSizeUtil(Context context, Handler handler){
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Result doInBackground(Void[] params) {
        Map<String, Object> paramsnew = ApiUtil.addRequiredParam();
        // Nothing is parsed here; the handler reads the size from the Result itself.
        Result result = ApiUtil.getResult(ApiUrl.url_get_big_pic_size, paramsnew, false, null);
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_BIG_PIC_SIZE, result).sendToTarget();
    }
}
