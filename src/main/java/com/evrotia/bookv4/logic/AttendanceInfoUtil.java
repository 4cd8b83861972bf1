/*
 * Loads the sign-in calendar for one key and posts an AttendanceInfo under USER_ATTENDANCE.
 * doInBackground first takes the cached string if it is fresh. If that string is empty and the
 * device is online, it falls back to an HTTP request. It then parses the JSON into banner, month
 * and per-day entries, and caches the string only when it came from the network. A failure at any
 * step ends in a null or partly filled result.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.AttendanceCalendar;
import com.evrotia.bookv4.been.AttendanceInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取签到信息列表
 *
 */
public class AttendanceInfoUtil extends CommonAsyncTask<String, Void, AttendanceInfo> {

    public static final int USER_ATTENDANCE = 1000;//获取签到信息

    private Handler handler;

    /**
     * When true, the cache is skipped even if it is still fresh, which forces a network load.
     */
    private boolean mustRefresh;

    private CacheUtils cacheutils = CacheUtils.getInstance();

    public AttendanceInfoUtil(Context context, Handler handler, boolean mustRefresh){
        this.mustRefresh = mustRefresh;
        this.handler = handler;
    }

    @Override
    protected AttendanceInfo doInBackground(String... params) {

        // A missing or empty key returns null before any cache or network access.
        if (params == null || params.length == 0 || params[0].length() == 0) {
            return null;
        }
        // The key is the prefix plus params[0]; for example "abc" gives "attend_info_abc", so each
        // argument gets its own cache entry.
        String cacheKey = "attend_info_";
        cacheKey += params[0];
        String result = "";
        AttendanceInfo info = null;
        boolean fromNet = false;
        try {
            boolean timeout = cacheutils.isCacheDataFailure(cacheKey,10);
            // An empty result here sends control to the network branch below.
            if (timeout  || mustRefresh){
                result = "";
            } else {
                result = cacheutils.getDiskCache(cacheKey);
            }
        } catch (Exception e1) {
            // A cache exception leaves result empty, so it falls through to the network branch
            // just like a miss does.
            e1.printStackTrace();
        }
        // If the device is offline and nothing is cached, result stays empty, parsing is skipped
        // and null is posted.
        if (StringUtils.isEmpty(result) && AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
            Result resultNet = null;
            Map<String, Object> paramsnew = ApiUtil.addRequiredParam();
            paramsnew.put("delcache", "1");
            paramsnew.put("ggid", cacheutils.getDiskCache("ggid"));
            try {
                resultNet = ApiClient.http_get(ApiUrl.url_user_attendance_info, paramsnew, true, false);
            } catch (AppException e) {
                e.printStackTrace();
            }
            // A missing, failed or empty response returns null at once and leaves the cache
            // untouched.
            if (resultNet == null) {
                return null;
            }else if(!resultNet.Success || resultNet.Content==null || resultNet.Content.equals("")){
                return null;
            }else{
                result=resultNet.Content;
                fromNet = true;
            }
        }
        if(result!=null && !result.equals("")) {
            Log.i("attendance", "拿到缓存了");
            try {
                JSONObject jsonOj = new JSONObject(result);
                // info is created before the fields are read, so a JSONException later returns it
                // partly filled, for example with banner set and attendanceCalendars null.
                info = new AttendanceInfo();
                info.banner = jsonOj.get("banner").toString();
                info.month = jsonOj.get("month").toString();
                List<AttendanceCalendar> attendanceCalendars = new ArrayList<AttendanceCalendar>();
                JSONArray jsonArray = new JSONArray(jsonOj.get("calendar").toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    AttendanceCalendar attendCal = new AttendanceCalendar();
                    attendCal.date = jsonArray.getJSONObject(i).getString("date");
                    attendCal.weekday = jsonArray.getJSONObject(i).getString("weekday");
                    // is_sign and is_gift go through get().toString(), so numeric and boolean JSON
                    // values both end up as strings.
                    attendCal.is_sign = jsonArray.getJSONObject(i).get("is_sign").toString();
                    attendCal.is_gift = jsonArray.getJSONObject(i).get("is_gift").toString();
                    attendCal.visiable = true;
                    attendanceCalendars.add(attendCal);
                }
                info.attendanceCalendars = attendanceCalendars;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only network data is written back, and the write happens even if parsing above
            // failed; cached data is never rewritten.
            if (fromNet) {
                try {
                    cacheutils.setDiskCache(cacheKey, result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    @Override
    protected void onPostExecute(AttendanceInfo result) {
        super.onPostExecute(result);
        handler.obtainMessage(USER_ATTENDANCE, result).sendToTarget();
    }

}
