/*
 * Runs one book ordering action chosen by params[0]: fetching charge and price info for a menu,
 * fetching download order info, or paying for an order. doInBackground picks the action, sets the
 * message code it will post with, and returns either a List of BooOrderInfo or a Result as a plain
 * Object. onPostExecute then flags the bookrack for refresh in shared preferences and posts that
 * object to the handler. The receiver must therefore cast the object according to the message
 * code.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BooOrderInfo;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class BooVipOrderUtil extends CommonAsyncTask<String, Void, Object> {
    /**
     * Static and rewritten in doInBackground, so this value is shared by all instances. Each task
     * posts the code it chose itself, kept in messageCode.
     */
    public static int      BOOKVIPORDER_INFO_SUCCESS       = 1003;
    /**
     * This is the per-instance code for the posted message: 1003 for the two info actions and 1004
     * for an order.
     */
    private int            messageCode                     = 1003;
    private Handler        handler;
    private Context        context;
    /**
     * Log tag for JSON parse failures in the two info methods.
     */
    private final String   PARSE_JSON = "parse_json";
    private Gson gson = new GsonBuilder().create();

    public BooVipOrderUtil(Context context, Handler handler, BookInfo bookInfo){
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Both bookrack flags are set on every completion, whatever the result, before the message
        // is posted.
        SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
        SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_order_with_net",
                true);
        handler.obtainMessage(messageCode, result).sendToTarget();
    }

    @Override
    protected Object doInBackground(String... params) {
        Object result = null;
        // params[0] selects the action; an unrecognized value returns null and posts with
        // messageCode unchanged.
        if (params[0].equals("vipinfo")) {
            BOOKVIPORDER_INFO_SUCCESS = messageCode = 1003;
            // vipinfo and down_info take ggid, bookid, menuid and isDown in params[1] through
            // params[4].
            result = getVipInfo(params[1], params[2], params[3], params[4]);
        } else if (params[0].equals("order")) {
            BOOKVIPORDER_INFO_SUCCESS = messageCode = 1004;
            // order also needs params[5], the doudou flag, after ggid, bookid, menu_id and type.
            result = getOrder(params[1], params[2], params[3], params[4], params[5]);
            // A cancelled task throws away the order Result and returns null, even when the
            // payment call succeeded.
            if (isCancelled())
                result = null;
        } else if (params[0].equals("down_info")) {
            BOOKVIPORDER_INFO_SUCCESS = messageCode = 1003;
            result = getDownOrderInfo(params[1], params[2], params[3], params[4]);
        }
        return result;
    }
    /**
     * 获取书籍的信息／是否收费/价格配置
     * @return
     */
    public List<BooOrderInfo> getVipInfo(String ggid, String bookid, String
            menuid, String isDown) {
        // Returns null for no response or bad JSON; otherwise it returns the parsed list.
        List<BooOrderInfo> result_arr = null;
        List<BooOrderInfo> book_vip_order = null;
        Map<String, Object> paramsnew = ApiUtil.addRequiredParam();
        paramsnew.put("ggid", ggid);
        paramsnew.put("book_id", bookid);
        paramsnew.put("menu_id", menuid);
        paramsnew.put("isDown", isDown);
        Result result = ApiUtil.getResult(ApiUrl.url_get_order_menu_info, paramsnew, false, null);
        if (result != null) {
            Log.i("order", result.Content);
            try {
                Type type = new TypeToken<List<BooOrderInfo>>(){}.getType();
                book_vip_order = gson.fromJson(result.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(PARSE_JSON, "获取信息 -->" + e.toString());
            }
            result_arr = book_vip_order;
        }
        return result_arr;
    }

    /**
     * 获取书籍的信息／是否收费/价格配置
     * @return
     */
    public List<BooOrderInfo> getDownOrderInfo(String ggid, String bookid, String
            menuid, String isDown) {
        List<BooOrderInfo> result_arr = null;
        List<BooOrderInfo> book_vip_order = null;
        Map<String, Object> paramsnew = ApiUtil.addRequiredParam();
        paramsnew.put("ggid", ggid);
        paramsnew.put("book_id", bookid);
        paramsnew.put("menu_id", menuid);
        paramsnew.put("isDown", isDown);
        // Same request as getVipInfo; only the endpoint differs.
        Result result = ApiUtil.getResult(ApiUrl.url_get_order_down_info, paramsnew, false, null);
        if (result != null) {
            Log.i("down", result.Content);
            try {
                Type type = new TypeToken<List<BooOrderInfo>>(){}.getType();
                book_vip_order = gson.fromJson(result.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(PARSE_JSON, "获取信息 -->" + e.toString());
            }
            result_arr = book_vip_order;
        }
        return result_arr;
    }

    /**
     * 书籍订购性能
     *
     *  @param menu_id
     * @param isusedoudou true为使用豆豆购买
     * @return
     */
    public Result getOrder(String ggid, String bookid, String menu_id, String type,
                           String isusedoudou) {
        Map<String, Object> paramsnew = ApiUtil.addRequiredParam();
        paramsnew.put("ggid", ggid);
        paramsnew.put("book_id", bookid);
        paramsnew.put("menu_id", menu_id);
        paramsnew.put("type",type);
        paramsnew.put("doudou",isusedoudou);
        Result result = ApiUtil.getResult2(ApiUrl.url_get_order_menu_pay, paramsnew, false, null);
        if(result!=null&&result.Success){
            // bookid is parsed with Integer.valueOf, so after a successful payment it must be a
            // decimal integer string.
            BookMenuNewUtil bookMenuUtil = new BookMenuNewUtil(context, Integer.valueOf(bookid), handler, true);
            // Calling doInBackground directly runs the menu update inline, so getOrder returns
            // only after it finishes.
            bookMenuUtil.doInBackground();
        }
        // The Result is returned whether or not it succeeded; only success triggers the menu
        // update.
        return result;
    }
}
