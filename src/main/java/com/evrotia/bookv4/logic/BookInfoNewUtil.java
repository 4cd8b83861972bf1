/*
 * Loads a book's details in a background task and reports them to a Handler as GET_BOOK_INFO
 * messages, possibly more than once per run. A parsable cached copy under "BookInfo_<id>" is
 * posted first, from the background thread. When offline, the result comes from a bundled asset,
 * which applies only to single-book builds and only to a matching id. When online, the server is
 * queried if the cache is empty, reported stale by CacheUtils, or a refresh was requested, and the
 * reply is cached. onPostExecute then posts the returned value, which may be null.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BookInfoNewUtil extends CommonAsyncTask<Boolean, Void, BookInfo> {

    private final String PARSE_JSON = "parse_json";
    private CacheUtils cacheutils = CacheUtils.getInstance();
    public static final int GET_BOOK_INFO = 1001;
    /**
     * Set from the first execute parameter. When true, it forces a network request even if the
     * cache is fresh.
     */
    private boolean isRefreh;
    private Gson gson = new GsonBuilder().create();

    private Handler handler;
    private Context context;
    private int versionCode;
    private int bookid = 0;
    private int pid;
    private String mid;
    /**
     * Holds the cached copy parsed in getBookInfo, which is posted to the Handler before the
     * network step.
     */
    private BookInfo model;
    private AppContext appContext;
    private boolean isnetworkconnected;

    public BookInfoNewUtil() {

    }

    public BookInfoNewUtil(Context context, int bookid, Handler handler) {

        this.bookid = bookid;
        this.handler = handler;
        this.context = context;
        appContext = AppContext.getInstance();
        versionCode = appContext.getPackageInfo().versionCode;
        this.mid = appContext.GetAndroidId(0);
        this.pid = appContext.GetPlatformId();
        this.isnetworkconnected = appContext.isNetworkConnected();

    }

    @Override
    protected BookInfo doInBackground(Boolean... params) {
        // Calling execute with no arguments leaves isRefreh false.
        if (params != null && params.length > 0) {
            isRefreh = params[0];
        }

        return getBookInfo();
    }

    @Override
    protected void onPostExecute(BookInfo result) {
        super.onPostExecute(result);
        handler.obtainMessage(GET_BOOK_INFO, result).sendToTarget();

    }

    private BookInfo getBookInfo() {
        BookInfo book = null;
        String key = "BookInfo_" + bookid;
        String cacheContent = cacheutils.getDiskCache(key);
        if (!StringUtils.isEmpty(cacheContent)) {
            try {
                // 先把缓存的书籍信息发出去
                Type listType = new TypeToken<BookInfo>() {
                }.getType();
                model = gson.fromJson(cacheContent, listType);
                if (model!=null) {
                    // This first message reaches the Handler before the one from onPostExecute, so
                    // a receiver may get two GET_BOOK_INFO messages.
                    handler.obtainMessage(GET_BOOK_INFO, model).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isnetworkconnected) {

            BookInfo sdcEntity = getAssets(context, bookid);
            return sdcEntity;

        }
        else {
            // A request is made for an empty cache, for a cache that CacheUtils reports as stale
            // with argument 2 * 60, or when a refresh is forced.
            if (StringUtils.isEmpty(cacheContent) || cacheutils.isCacheDataFailure(key, 2 * 60)
                    || isRefreh) {
                EncryptUtils encryptutils = new EncryptUtils();
                // Unlike the topic requests, this pass is the MD5 of bookid, mid and pid followed
                // by ApiUrl.md5key.
                String md5pass = encryptutils.getMD5Str(bookid + mid + pid
                        + ApiUrl.md5key);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put(ApiUrl.bookid, bookid);
                params.put(ApiUrl.pass, md5pass);
                params.put(ApiUrl.pid, pid);
                params.put(ApiUrl.mid, mid);
                params.put(ApiUrl.VersionCode, versionCode);
                Result r = null;
                try {
                    r = ApiClient.http_get(ApiUrl.url_bookinfo, params, false,
                            false);
                } catch (AppException e) {
                    e.printStackTrace();
                }
                if (r != null) {
                    // parse json and save cache
                    if (r.Success && r.Content != null
                            && !r.Content.equals("")) {
                        try {
                            Type listType = new TypeToken<BookInfo>() {
                            }.getType();
                            book = gson.fromJson(r.Content, listType);
                        } catch (Exception e) {
                            book = null;
                            e.printStackTrace();
                            Log.e(PARSE_JSON, "BookInfo-->" + e.toString());
                        }
                        try {
                            // The raw content is cached whenever the reply succeeds and is
                            // non-empty, even if parsing into book failed above.
                            cacheutils.setDiskCache(key, r.Content);// 存入缓存文件
                            Log.i("bookinfo", r.Content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return book;
    }

    /**
     * Returns the bundled book only when its BookId equals bookid, and null in every other case.
     */
    public BookInfo getAssets(Context context, int bookid) {
        BookInfo entity = getAssets(context);
        if (entity == null)
            return null;
        else {
            if (entity.BookId == bookid) {
                return entity;
            }
            else {
                return null;
            }
        }
    }

    /**
     * The asset "book.t" is read only when the string resource version_type is "single_book". In
     * other builds this returns null without opening any file.
     */
    public BookInfo getAssets(Context context) {
        BookInfo entity = null;
        try {
            if (context.getString(R.string.version_type).equals("single_book")) {
                AssetManager am = context.getAssets();
                InputStream in = am.open("book.t");
                if (in != null) {
                    String strValue = FileUtils.ReadTxtFile(in);
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    entity = gson.fromJson(strValue, BookInfo.class);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return entity;
    }

}
