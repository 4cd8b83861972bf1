/*
 * Sends a request built only from the required parameters and ignores the reply. It then posts an
 * empty message with what GET_NOTICE_LIST, which only tells the handler that the call has ended.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

public class NoticeUtil extends CommonAsyncTask<Void, Void, Void> {
    private static final String TAG = NoticeUtil.class.getSimpleName();
    public static final int GET_NOTICE_LIST = 35;
    
    private Handler handler;
    
    public NoticeUtil(Handler handler) {
        this.handler = handler;
    }
    
    @Override
    protected Void doInBackground(Void... param) {
        Map<String, Object> params = ApiUtil.addRequiredParam();
        // The Result is dropped, so success and failure look the same to the handler.
        ApiUtil.getResult("", params, false, null, true);
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_NOTICE_LIST).sendToTarget();
    }
    
}
