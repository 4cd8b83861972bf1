/*
 * Keeps a per-ggid file of claimed activity gifts, stored as a JSON list. Reading parses the file.
 * Saving reads it, drops any stored gift with the same id, appends the new gift and writes the
 * whole list back.
 */
package com.evrotia.bookv4.logic;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动礼包管理
 *
 */
public class ActivityGiftUtil {

    private static Gson gson = new GsonBuilder().create();
    /**
     * Paths combine as filepath + ggid + filename; for ggid "42" the file is
     * SDPATH/user/42_activity_had_gift_list.dat.
     */
    private static String filepath = AppConfig.SDPATH + "/user/";
    private static String filename = "_activity_had_gift_list.dat";


    /**
     * 获取已领取活动礼包列表
     * @return
     */
    public static List<ActivityGift> getHaveOntainActivityList(String ggid) {
        String result = FileUtils.ReadTxtFile(filepath + ggid + filename);
        List<ActivityGift> entries = null;
        if (result != null && !TextUtils.isEmpty(result)) {
            try {
                entries = gson.fromJson(result, new TypeToken<List<ActivityGift>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty file, a parse failure and an empty list all return null, so callers need to
        // test only for null.
        if (entries == null || entries.isEmpty()) {

            return null;
        }
        return entries;
    }

    /**
     *  存储已领取的礼包
     * @param gift
     * @return
     */
    public static boolean saveOntainActivityList(ActivityGift gift, String ggid){
        List<ActivityGift> entries = getHaveOntainActivityList(ggid);
        if (entries == null || entries.isEmpty()) {
            entries = new ArrayList<ActivityGift>();
        }else{
            for (int i=0;i<entries.size();i++) {
                // Matching is by id, so re-saving a gift removes its old entry and places the new
                // one at the end of the list.
                if (entries.get(i).id.equals(gift.id)) {
                    entries.remove(i);
                }
            }
        }
        entries.add(gift);
        try {
            String content = gson.toJson(entries, new TypeToken<List<ActivityGift>>(){}.getType());
            FileUtils.WriterTxtFile(filepath, ggid + filename, content, false);
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception while serializing or writing gives false; the read step never
            // reports failure.
            return false;
        }
        return true;
    }


}
