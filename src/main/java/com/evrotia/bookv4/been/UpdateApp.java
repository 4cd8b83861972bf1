/*
 * Holds app update info (version code and name, download url and change log) and fetches it from
 * the server. get builds a signed parameter map and calls ApiClient.http_get on url_updateapp. It
 * parses a successful, non-empty Content into a new UpdateApp with Gson; otherwise it returns
 * null.
 */
package com.evrotia.bookv4.been;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 升级app的实体类
 */
public class UpdateApp implements Serializable {
    private static final long serialVersionUID = -1932598399864546800L;
    private int    versionCode;
    private String versionName;
    private String downloadUrl;
    private String updateLog;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }


    public static UpdateApp get(int Bookid, String mid, int Pid, String currentVersionName,
            int currentVersionCode, String readType) {// 向服务器查询应用更新信息
        EncryptUtils encryptUtils = new EncryptUtils();

        // The hash covers Bookid, mid and Pid joined as text, then md5key, before any encoding, so
        // mid is signed in raw form. For example, Bookid 12, mid "a b" and Pid 3 give the string
        // "12a b3", followed by the key.
        String Pass = encryptUtils.getMD5Str(Bookid + mid + Integer.toString(Pid) + ApiUrl.md5key);
        try {
            // Encoding happens after signing. If the first call throws, neither value is encoded
            // and the request still proceeds.
            currentVersionName = URLEncoder.encode(currentVersionName, "UTF-8");
            mid = URLEncoder.encode(mid, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(ApiUrl.bookid, Bookid);
        params.put(ApiUrl.mid, mid);
        params.put(ApiUrl.pid, Pid);
        params.put(ApiUrl.pass, Pass);
        params.put(ApiUrl.VersionName, currentVersionName);
        params.put(ApiUrl.VersionCode, currentVersionCode);
        params.put("readType", readType);
        // Stays null if http_get throws, so get returns null in that case.
        Result appResult = null;
        try {
            appResult = ApiClient.http_get(ApiUrl.url_updateapp, params, false, false);
        } catch (AppException e) {
            e.printStackTrace();
        }

        UpdateApp model = null;
        if (appResult != null) {
            // The null and empty-string checks keep Gson from being handed missing Content.
            if (appResult.Success && (appResult.Content != null) && !appResult.Content.equals("")) {
                Type mType = new TypeToken<UpdateApp>() {
                }.getType();
                Gson gson = new Gson();
                model = gson.fromJson(appResult.Content, mType);
            }

        }
        return model;
    }
}
