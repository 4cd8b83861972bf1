/*
 * Keeps the user's label categories as JSON in label_boy.dat or label_girl.dat under the SD
 * "user/" directory. The constructor's attr argument picks the file. Despite its method names,
 * this class is not an AsyncTask: doInBackground runs on the caller's thread, and the operation
 * fixed at construction picks one of three jobs. Fetching the full list merges the locally stored
 * selected flags into the server's list and rewrites the file. Adding a selection flips one flag
 * in the file. Reading selections joins the selected ids from both files. Results reach the
 * handler through onPostExecute, and getUserLabel also posts the local list directly.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.UserLabel;
import com.evrotia.bookv4.been.UserLabelBig;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserLabelUtil {
    public static final int GET_USER_LABEL = 3;
    public static final int GET_USER_LABEL_SUCCESS = 1002;
    public static final int ADD_LABEL_SELECT = 5;
    public static final int GET_LABEL_SELECT = 6;
    public static final int GET_LABEL_SELECT_SUCCESS = 7;
    private Handler handler;
    private CacheUtils cacheutils = CacheUtils.getInstance();
    private Gson gson;
    /**
     * Must be GET_USER_LABEL (3), ADD_LABEL_SELECT (5) or GET_LABEL_SELECT (6). Any other value
     * makes doInBackground do nothing.
     */
    private int operation = 0;// 操作类型：GET_USER_LABEL、ADD_LABEL_SELECT、GET_LABEL_SELECT
    /**
     * Set only by the constructors. It decides which of the two files is read and written by every
     * method except getLocalSelectLabel.
     */
    public String filename;// 标签文件名
    public final static String filepath = AppConfig.SDPATH + "user/";

    /**
     * attr must not be null. "1" selects the boy file, and any other value selects the girl file.
     */
    public UserLabelUtil(Context context, Handler handler, int operation, String attr) {
        super();
        this.handler = handler;
        this.operation = operation;
        // 分为存储boy.dat,girl.dat
        if (attr.equals("1")) {
            filename = "label_boy.dat";
        } else {
            filename = "label_girl.dat";
        }
        gson = new GsonBuilder().create();
    }

    /**
     * The handler stays null here. Only ADD_LABEL_SELECT posts no message, so it is the only
     * operation that can run on an instance built this way.
     */
    public UserLabelUtil(Context context, int operation, String attr) {
        super();
        this.operation = operation;
        if (attr.equals("1")) {
            filename = "label_boy.dat";
        } else {
            filename = "label_girl.dat";
        }
        gson = new GsonBuilder().create();
    }

    /**
     * The expected arguments depend on the operation. ADD_LABEL_SELECT takes a String ftypeId and
     * a UserLabel, GET_USER_LABEL takes the attr String, and GET_LABEL_SELECT takes none. The
     * method always returns null. Results go out only through onPostExecute.
     */
    public Object doInBackground(Object... param) {

        switch (operation) {
            case ADD_LABEL_SELECT:
                addLocalLabelSelect((String) param[0], (UserLabel) param[1]);
                break;
            case GET_USER_LABEL:// 获取用户所有标签
                onPostExecute(getUserLabel((String) param[0]));
                break;
            case GET_LABEL_SELECT:// 获取被选中的标签
                onPostExecute(getLocalSelectLabel());
                break;
            default:
                break;
        }
        return null;
    }

    public void onPostExecute(Object result) {
        switch (operation) {
            // The literals 3 and 6 equal GET_USER_LABEL and GET_LABEL_SELECT. ADD_LABEL_SELECT
            // posts nothing.
            case 3:// 获取用户所有标签
                handler.obtainMessage(GET_USER_LABEL_SUCCESS, result).sendToTarget();
                break;
            case 6:// 加载本地标签
                handler.obtainMessage(GET_LABEL_SELECT_SUCCESS, result).sendToTarget();
                break;
            default:
                break;
        }

    }

    // 获取用户所有标签
    private List<UserLabelBig> getUserLabel(String attr) {

        // A non-empty local list is posted at once, so the handler can receive two
        // GET_USER_LABEL_SUCCESS messages: this one, then whatever doInBackground passes to
        // onPostExecute.
        List<UserLabelBig> userLabelList = getLocalListLabel();
        if (userLabelList != null && !userLabelList.isEmpty()) {
            handler.obtainMessage(GET_USER_LABEL_SUCCESS, userLabelList).sendToTarget();
        }
        // 获取缓存标签分类
        String key = filepath + filename;
        // The staleness check is made on the label file's path with 1440. While the file is still
        // valid, no request is made and null is returned, so the second message carries null.
        boolean isCache = cacheutils.isCacheDataFailurePath(key, 1440);
        if (isCache) {
            Map<String, Object> params = ApiUtil.addRequiredParam();
            params.put("attr", attr);

            Result result = ApiUtil.getResult(ApiUrl.url_get_user_label_list, params, false, null);
            if (result == null) {
                return null;
            }
            try {
                Type listType = new TypeToken<List<UserLabelBig>>() {
                }.getType();
                userLabelList = gson.fromJson(result.Content, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty or unparsable server list falls through to return null and leaves the file
            // untouched.
            if (userLabelList == null || userLabelList.isEmpty()) {

            } else {

                return saveLocalLabel(result.Content);
            }
        }
        return null;
    }

    // 上传用户选择的标签列表
    private boolean asynUserLabel() {
        Map<String, Object> params = ApiUtil.addRequiredParam();

        Result result = ApiUtil.getResult(ApiUrl.url_asyn_user_label_list, params, false, null);
        if (result == null || result == null || !result.Success) {
            return false;
        }
        return true;
    }

    /**
     * Merges the server JSON s with the stored file and saves the merged list. For each stored
     * category, the server category with the same FtypeId is found. Each of its subtypes with a
     * matching StypeId takes the stored selected value. For example, if the stored category A has
     * subtype 7 selected=1 and the server sends A with 7 selected=0 plus a new subtype 9, the file
     * is saved with 7 selected=1 and 9 as sent. Stored categories the server dropped are lost. The
     * method returns the merged list, or null when reading the file or parsing fails.
     */
    public List<UserLabelBig> saveLocalLabel(String s) {

        String strValue = null;
        try {
            strValue = FileUtils.ReadTxtFile(filepath + filename);
        } catch (Exception e) {
            e.printStackTrace();
            // If the existing file cannot be read, nothing is written and null is returned.
            return null;
        }
        try {
            Type type = new TypeToken<List<UserLabelBig>>() {
            }.getType();
            Gson gson = new Gson();
            List<UserLabelBig> book_collect1 = null;
            List<UserLabelBig> book_collect;
            book_collect1 = gson.fromJson(s, type);
            if (!StringUtils.isEmpty(strValue)) {
                book_collect = gson.fromJson(strValue, type);
                if (book_collect != null) {
                    /**
                     * 将本地的已选中的标签与新从服务端的得到的合并
                     */
                    for (int i = 0; i < book_collect.size(); i++) {
                        for (int j = 0; j < book_collect1.size(); j++) {
                            if (book_collect1.get(j).FtypeId
                                    .equals(book_collect.get(i).FtypeId)) {
                                for (int k = 0; k < book_collect.get(i).Stype.size(); k++) {
                                    for (int m = 0; m < book_collect1.get(j).Stype.size(); m++) {
                                        if (book_collect1.get(j).Stype.get(m).StypeId
                                                .equals(book_collect.get(i).Stype.get(k).StypeId)) {
                                            book_collect1.get(j).Stype.get(m).selected = book_collect
                                                    .get(i).Stype.get(k).selected;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The merged server list replaces the file's content. Passing false to
                // WriterTxtFile writes over the file rather than appending.
                String savString = gson.toJson(book_collect1);
                FileUtils.WriterTxtFile(filepath, filename, savString, false);
            } else {
                // With no stored content, there are no selections to keep, so the server text is
                // saved as received.
                FileUtils.WriterTxtFile(filepath, filename, s, false);
            }
            return book_collect1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // 更新本地保存的标签的选中状态
    public boolean addLocalLabelSelect(String ftypeId, UserLabel label) {

        // 从本地文件加载缓存
        String strValue = null;
        try {
            strValue = FileUtils.ReadTxtFile(filepath + filename);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            Type type = new TypeToken<List<UserLabelBig>>() {
            }.getType();
            Gson gson = new Gson();
            List<UserLabelBig> book_collect;
            book_collect = gson.fromJson(strValue, type);
            if (book_collect != null) {
                for (int i = 0; i < book_collect.size(); i++) {

                    if (ftypeId.equals(book_collect.get(i).FtypeId)) {
                        for (int j = 0; j < book_collect.get(i).Stype.size(); j++) {
                            if (label.StypeId.equals(book_collect.get(i).Stype.get(j).StypeId)) {
                                book_collect.get(i).Stype.get(j).selected = label.selected;
                                // Only the first matching subtype in a category is changed. Later
                                // categories with the same FtypeId are still searched.
                                break;
                            }
                        }
                    }

                }

            }
            String content = gson.toJson(book_collect);
            if (!content.equals(""))
                FileUtils.WriterTxtFile(filepath, filename, content, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 获取本地保存的标签
    private List<UserLabelBig> getLocalListLabel() {

        try {
            List<UserLabelBig> book_collect = new ArrayList<UserLabelBig>();
            String strValue = FileUtils.ReadTxtFile(filepath + filename);
            if (!StringUtils.isEmpty(strValue) && !strValue.equals("[]")) {
                Type type = new TypeToken<List<UserLabelBig>>() {
                }.getType();
                Gson gson = new Gson();
                book_collect = gson.fromJson(strValue, type);
            }
            if (book_collect != null && !book_collect.isEmpty())
                return book_collect;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取本地被选中的标签id，以逗号分隔
    private String getLocalSelectLabel() {
        List<UserLabelBig> book_collect = null;
        List<UserLabelBig> book_collect_gril = null;
        String style_id = "";
        try {
            String strValue = FileUtils.ReadTxtFile(filepath + "label_boy.dat");
            String strValue1 = FileUtils.ReadTxtFile(filepath + "label_girl.dat");
            if (!StringUtils.isEmpty(strValue) && !strValue.equals("[]")) {
                Type type = new TypeToken<List<UserLabelBig>>() {
                }.getType();
                Gson gson = new Gson();
                book_collect = gson.fromJson(strValue, type);
            }
            if (!StringUtils.isEmpty(strValue1) && !strValue1.equals("[]")) {
                Type type = new TypeToken<List<UserLabelBig>>() {
                }.getType();
                Gson gson = new Gson();
                book_collect_gril = gson.fromJson(strValue1, type);
            }

            if (book_collect != null && !book_collect.isEmpty()) {
                for (UserLabelBig labelBig : book_collect) {
                    for (UserLabel label : labelBig.Stype) {
                        if (label.selected == 1) {
                            style_id += label.StypeId + ",";
                        }
                    }
                }
            }
            if (book_collect_gril != null && !book_collect_gril.isEmpty()) {
                for (UserLabelBig labelBig : book_collect_gril) {
                    for (UserLabel label : labelBig.Stype) {
                        if (label.selected == 1) {
                            style_id += label.StypeId + ",";
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return style_id;

    }
}
