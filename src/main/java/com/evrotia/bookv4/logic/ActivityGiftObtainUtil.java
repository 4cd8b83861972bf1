/*
 * Claims one activity gift for a ggid and reports the outcome through a Handler. For some server
 * errors doInBackground also posts a separate failure message. It then returns a Boolean, which
 * onPostExecute posts under OBTAIN_ACTIVITY_GIFT_SUCCESS whether it is true or false.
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
 * 领取活动礼包网络性能
 *
 */
public class ActivityGiftObtainUtil extends CommonAsyncTask<Void, Void, Boolean> {

    public static final int  OBTAIN_ACTIVITY_GIFT_SUCCESS = 1004;
    public static final int  OBTAIN_ACTIVITY_GIFT_FAILED = 1005;

    private Handler          handler;
    private String         ggid;
    private String         activityId;

    public ActivityGiftObtainUtil(Context context, Handler handler,
                            String ggid,String activityId){
        this.handler=handler;
        this.ggid=ggid;
        this.activityId=activityId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result=false;
        Map<String, Object> paramsnew = ApiUtil.addRequiredParam();
        paramsnew.put("id", activityId);
        paramsnew.put("ggid", ggid);
        Result r = ApiUtil.getResult2(ApiUrl.url_get_activity_gift, paramsnew, false, null);
        // No response at all yields false and sends no failure message.
        if(r==null){
            return false;
        }else if(!r.Success || r.Content==null || r.Content.equals("")){
            // A failed call whose ErrorMsg is "0" or "1" posts OBTAIN_ACTIVITY_GIFT_FAILED with
            // that digit as arg1. That message goes out before doInBackground returns, so it
            // arrives ahead of the SUCCESS-coded false from onPostExecute; any other ErrorMsg
            // produces only the latter.
            if(!r.Success){
                if(r.ErrorMsg.equals("0")){
                    handler.obtainMessage(OBTAIN_ACTIVITY_GIFT_FAILED, 0,0,false).sendToTarget();
                }else if(r.ErrorMsg.equals("1")){
                    handler.obtainMessage(OBTAIN_ACTIVITY_GIFT_FAILED, 1,0,false).sendToTarget();
                }
            }
            return false;
        }else{
            // True requires both Success and non-empty Content.
            if (r.Success) {return true;}
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        handler.obtainMessage(OBTAIN_ACTIVITY_GIFT_SUCCESS, result).sendToTarget();
    }
}
