/*
 * Sends a comment to the server and passes the parsed reply to a Handler. The constructor stores
 * the id, text, ggid and handler. doInBackground builds the request map and parses the result
 * Content into a Comment. onPostExecute then posts that Comment, or null, as a SEND_COMMENT
 * message.
 */
package com.evrotia.bookv4.been;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class CommentUtil extends CommonAsyncTask<String, Void, Comment> {

    private String commentStr;
    private String ggid;
    private String commentId;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();
    public static final int SEND_COMMENT = 10002;

    public CommentUtil(String commentId, String commentStr, String ggid, Handler handler) {
        this.commentStr = commentStr;
        this.commentId = commentId;
        this.handler = handler;
        this.ggid = ggid;
    }

    @Override
    protected Comment doInBackground(String... params) {

        Map<String, Object> maps = ApiUtil.addRequiredParam();
        // The commentId constructor argument is sent under the uid key.
        maps.put("uid", commentId);
        maps.put("ggid", ggid);
        try {
            // If encoding throws, the content key is left unset and the request is still sent.
            maps.put("content", URLEncoder.encode(commentStr, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Result result = ApiUtil.getResult(ApiUrl.url_send_comment, maps, false, null, true);
        // A null result yields null. A non-null result is parsed even when Success is false.
        if(result!=null){
            return gson.fromJson(result.Content, Comment.class);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Comment result) {
        super.onPostExecute(result);

        handler.obtainMessage(SEND_COMMENT,result).sendToTarget();

    }

}
