/*
 * Requests launch splash data from the splash endpoint in the background and reports it to a
 * Handler. On success it sends the raw response body as a GET_SPLUSH_URL_SUCESS message; otherwise
 * it sends an empty GET_SPLUSH_URL_fAILED message. The request inputs are passed to the
 * constructor, and doInBackground forwards them to get, which is public and can also be called
 * directly.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;
import android.text.TextUtils;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchSplushUtil extends CommonAsyncTask<Void, Void, String> {

    private boolean isnetworkconnected;
    private int versionCode; // 应用版本号
    private String mid; // 设备ID
    private int pid; // 平台id

    public static final int GET_SPLUSH_URL_SUCESS = 3000;
    public static final int GET_SPLUSH_URL_fAILED = 4000;

    private Handler handler;

    public LaunchSplushUtil(int vercode, boolean isnetwork, String id, int infopid, Handler h) {
        versionCode = vercode;
        isnetworkconnected = isnetwork;
        mid = id;
        pid = infopid;
        handler = h;

    }

    @Override
    protected String doInBackground(Void... params) {
        return get(versionCode, isnetworkconnected, mid, pid);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null)
            handler.obtainMessage(GET_SPLUSH_URL_SUCESS, result).sendToTarget();
        else
            handler.sendEmptyMessage(GET_SPLUSH_URL_fAILED);
    }

    /**
     * Returns null when offline, when the request fails, or when the response lacks data[0].hvalue
     * with non-empty pid and imgurl. On success it returns the whole response text, not just
     * hvalue, so callers parse it again. The signature is the MD5 of lid, mid, pid and
     * ApiUrl.md5key joined in that order.
     */
    public String get(int versionCode, boolean isnetworkconnected, String mid, int pid) {
        String jsonStr = null;
        if (isnetworkconnected) {
            String lid = "0-3-1896-1898-1900";
            String md5pass = new EncryptUtils().getMD5Str(lid + mid + pid + ApiUrl.md5key);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put(ApiUrl.pass, md5pass);
            params.put(ApiUrl.pid, pid);
            params.put(ApiUrl.mid, mid);
            params.put(ApiUrl.lid, lid);

            Result res = null;
            try {
                res = ApiClient.http_get(ApiUrl.url_luanch_splush, params, true, false);

            } catch (AppException e) {
                e.printStackTrace();
            }
            if (res != null) {
                if (res.Success && res.Content != null && !res.Content.equals("")) {
                    try {
                        JSONObject json = new JSONObject(res.Content);
                        // data is turned into text and parsed again, which accepts either a JSON
                        // array or a string holding array text.
                        JSONArray valueArray = new JSONArray(json.get("data").toString());

                        // Only the first element is checked, and an empty array throws
                        // JSONException, which leaves the result null.
                        JSONObject hvalue = valueArray.getJSONObject(0).getJSONObject("hvalue");
                        String image_pid = hvalue.getString("pid");
                        String imgurl = hvalue.getString("imgurl");
                        if (TextUtils.isEmpty(imgurl) || TextUtils.isEmpty(image_pid)) {
                            jsonStr = null;
                        } else {
                            jsonStr = res.Content;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return jsonStr;
    }
}
