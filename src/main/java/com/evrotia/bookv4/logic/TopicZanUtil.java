/*
 * Keeps a map of liked topic ids in a JSON file under AppConfig.SDPATH and lets callers check and
 * record likes. Both methods read the whole file on each call, and saveZanTopic rewrites it in
 * full, so the file holds all the state.
 */
package com.evrotia.bookv4.logic;

import com.google.gson.Gson;
import com.evrotia.bookv4.been.TopicZanHistory;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class TopicZanUtil {
	public static final String cachePath = AppConfig.SDPATH
			+ "user/";

	public static final String filename = "user_zan_top.data";
	private static Gson gson = new Gson();
	
	public static boolean isHasZan(String topicID){
		String historyStr = FileUtils.ReadTxtFile(cachePath
				+ filename);
		if(historyStr != null && !historyStr.equals("")){
			TopicZanHistory topicZanHistory = gson.fromJson(historyStr, TopicZanHistory.class);
			if(topicZanHistory != null && topicZanHistory.zanHistory != null && !topicZanHistory.zanHistory.isEmpty()){
				// A topic counts as liked only when its entry is present and true.
				if(topicZanHistory.zanHistory.get(topicID) != null && topicZanHistory.zanHistory.get(topicID)){
					return true;
				}
			}
		}
		return false;
	}
	
	
	public static boolean saveZanTopic(String topicID){
		boolean flag = false;
		
		String historyStr = FileUtils.ReadTxtFile(cachePath
				+ filename);
		if(historyStr != null && !historyStr.equals("")){
			TopicZanHistory topicZanHistory = gson.fromJson(historyStr, TopicZanHistory.class);
			if(topicZanHistory != null && topicZanHistory.zanHistory != null && !topicZanHistory.zanHistory.isEmpty()){
				// The topic is added only when the file holds a non-empty map. A file whose map is
				// empty is left unchanged, and false is returned.
				if((topicZanHistory.zanHistory.get(topicID) == null || !topicZanHistory.zanHistory.get(topicID))){
					topicZanHistory.zanHistory.put(topicID, true);
					FileUtils.WriterTxtFile(cachePath
							, filename, gson.toJson(topicZanHistory), false);
					flag = true;
				}
			}
		}else{
			// With no file or empty content, a new map holding just this topic is written. flag
			// stays false, though, so the first like ever recorded returns false.
			TopicZanHistory topicZanHistory = new TopicZanHistory();
			Map<String,Boolean> tempMap = new HashMap<String, Boolean>();
			tempMap.put(topicID, true);
			topicZanHistory.zanHistory = tempMap;
			FileUtils.WriterTxtFile(cachePath
					, filename, gson.toJson(topicZanHistory), false);
		}
		return flag;
	}
}
