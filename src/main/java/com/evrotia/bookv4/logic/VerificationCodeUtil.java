/*
 * Requests a verification code for a mobile number in the background, using the type given to the
 * constructor. The Result is posted to the handler as GET_VERIFICATION_CODE, and it may be null.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.Map;

public class VerificationCodeUtil extends CommonAsyncTask<String, Void, Result> {
    private Handler handler;
    private String type;
    public static final int GET_VERIFICATION_CODE = 21;

    public VerificationCodeUtil(Handler handler, String type) {
        this.handler = handler;
        this.type = type;
    }

    @Override
    protected Result doInBackground(String... param) {
        // With no argument, an empty mobile number is still sent.
        String mobileString = "";
        if (param != null && param.length > 0) {
            mobileString = param[0];
        }
        Map<String, Object> params = ApiUtil.addRequiredParam();
        params.put("mobile", mobileString);
        params.put("type", type);
        Result result = ApiUtil.getResult2(ApiUrl.url_get_verification_vode, params, false, null);
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_VERIFICATION_CODE, result).sendToTarget();
    }
}
