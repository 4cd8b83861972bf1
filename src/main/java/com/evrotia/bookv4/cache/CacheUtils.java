/*
 * Keeps file-based caches on external storage and moves per-user data files between owners. Text
 * values are stored as cache_<key>.data in the cache folder under AppConfig.SDPATH. Age checks
 * report a file as stale when it is missing or older than a given number of minutes. The rename
 * helpers move files from the guest prefix "tourist" to a given id, and move the reading record
 * back the other way. The instance methods run on a lazily created singleton, while the delete and
 * rename helpers are static.
 */
package com.evrotia.bookv4.cache;

import android.util.Log;

import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookv4.logic.BookNativeUtil;
import com.evrotia.bookv4.logic.BookOfflineUtil;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * 缓存工具类
 * <p>
 */
public class CacheUtils {

	/**
	 * Shared instance, set on the first getInstance call and reused by every later call.
	 */
	static CacheUtils cacheUtils;

	private CacheUtils() {

	}

	public static CacheUtils getInstance() {
		if (cacheUtils == null) {
			cacheUtils = new CacheUtils();
		}
		return cacheUtils;
	}

	

	/**
	 * 判断缓存是否已经失效 失效或缓存文件不存在返回true,没有失效返回false
	 * 
	 * @param cachefile
	 * @param cache_time_millis
	 *            单位为分钟
	 * @return
	 */
	public boolean isCacheDataFailure(String cachefile, int cache_time_millis) {

		boolean failure = false;
		// Same name pattern that setDiskCache writes, so key "home" maps to SDPATH +
		// cache/cache_home.data.
		File data = new File(AppConfig.SDPATH + "cache/" + "cache_" + cachefile + ".data");
		// Minutes are turned into milliseconds before comparing: 30 minutes gives 30*60*1000 =
		// 1,800,000 ms, so a file last modified 31 minutes ago yields true.
		if (data.exists() && (System.currentTimeMillis() - data.lastModified()) > cache_time_millis * 60 * 1000) {
			failure = true;
		} else if (!data.exists()) {
			failure = true;
		}
		Log.i("3GBOOK", data.getPath() + "文件是否失效====>" + failure);
		return failure;
	}



	/**
	 * 判断缓存是否已经失效 失效或缓存文件不存在返回true,没有失效返回false
	 * 
	 * @param path
	 * @param cache_time_millis
	 *            单位为分钟
	 * @return
	 */
	public boolean isCacheDataFailurePath(String path, int cache_time_millis) {

		boolean failure = false;
		// Takes a full path rather than a cache key, but applies the same age rule as
		// isCacheDataFailure.
		File data = new File(path);
		if (data.exists() && (System.currentTimeMillis() - data.lastModified()) > cache_time_millis * 60 * 1000) {
			failure = true;
		} else if (!data.exists()) {
			failure = true;
		}
		Log.i("3GBOOK", path + "文件是否失效====>" + failure);
		return failure;
	}

	/**
	 * 删除缓存
	 */
	public static boolean deletPersonalCache(String file) {
		// SDPATH already ends with a slash, so this path holds a double slash, which java.io.File
		// collapses.
		File data = new File(AppConfig.SDPATH + "/user/" + file + ".data");
		boolean delok = false;
		// The result reflects whether the file existed beforehand; the boolean returned by
		// delete() is not consulted.
		if (data.exists()) {
			data.delete();
			delok = true;
		}
		return delok;
	}

	
	/**
	 * Moves each guest-owned item to the given id in a fixed order. Each step checks on its own,
	 * so a missing file or an empty id skips only that step.
	 */
	public static void renameToursit(String ggid){		
		renameToursitCollection(ggid);  //收藏
		renameToursitOffline(ggid);  //离线下载1
		renameToursitRecord(ggid);   //阅读记录
		renameToursitImport(ggid);   //导入书籍
		renameToursitOfflineBookids(ggid);//离线下载2
		renameToursitOfflineBackup(ggid);//离线下载文件夹
	}
	
	//重命名游客的离线下载2 文件夹
	private static boolean renameToursitOfflineBackup(String ggid){
		boolean renameok = false;
		// This folder sits under the plugin root, unlike the other moved items, which sit under
		// SDPATH.
		File data = new File(AppConfig.PLUGIN_SDPATH  + "/bookbackup/tourist");		
		if (data.exists()) {
			// A null or empty id leaves the guest folder in place and returns false; true means
			// renameTo was attempted, since its own result is ignored.
			if (ggid != null && !ggid.equals("")) {
				data.renameTo(new File(AppConfig.PLUGIN_SDPATH + "/bookbackup/" + ggid));
				renameok = true;
			}			
		}
		return renameok;
	}
	
	//重命名游客的离线下载2 文件
	private static boolean renameToursitOfflineBookids(String ggid){
		boolean renameok = false;
		// Uses BookOfflineUtil.filesname, a different field from the filename used by
		// renameToursitOffline.
		File data = new File(AppConfig.SDPATH + "/user/tourist_" + BookOfflineUtil.filesname);		
		if (data.exists()) {
			if (ggid != null && !ggid.equals("")) {
				data.renameTo(new File(AppConfig.SDPATH + "/user/" + ggid + "_" + BookOfflineUtil.filesname));
				renameok = true;
			}			
		}
		return renameok;
	}
	
	//重命名游客的收藏
	private static boolean renameToursitCollection(String ggid){
		boolean renameok = false;
		// Per-user files follow SDPATH/user/<owner>_<name>; for id 1234, tourist_<name> becomes
		// 1234_<name>.
		File data = new File(AppConfig.SDPATH + "/user/tourist_" + BookCollectionUtil.filename);		
		if (data.exists()) {
			if (ggid != null && !ggid.equals("")) {
				data.renameTo(new File(AppConfig.SDPATH + "/user/" + ggid + "_" + BookCollectionUtil.filename));
				renameok = true;
			}			
		}
		return renameok;
	}
	
	//重命名游客的离线下载
	private static boolean renameToursitOffline(String ggid){
		boolean renameok = false;
		File data = new File(AppConfig.SDPATH + "/user/tourist_" + BookOfflineUtil.filename);		
		if (data.exists()) {
			if (ggid != null && !ggid.equals("")) {
				data.renameTo(new File(AppConfig.SDPATH + "/user/" + ggid + "_" + BookOfflineUtil.filename));
				renameok = true;
			}			
		}
		return renameok;
	}
	
	//重命名游客的阅读记录
	private static boolean renameToursitRecord(String ggid){
		boolean renameok = false;
		File data = new File(AppConfig.SDPATH + "/user/tourist_" + BookNativeUtil.filename);		
		if (data.exists()) {
			if (ggid != null && !ggid.equals("")) {
				data.renameTo(new File(AppConfig.SDPATH + "/user/" + ggid + "_" + BookNativeUtil.filename));
				renameok = true;
			}			
		}
		return renameok;
	}
	
	//重命名游客导入文件夹
	private static boolean renameToursitImport(String ggid){
		boolean renameok = false;
		// No slash is added after SDPATH here, so the path relies on SDPATH ending with one.
		File data = new File(AppConfig.SDPATH + "bookbackup/" + "tourist/");
		if(data.exists()){
			if (ggid != null && !ggid.equals("")) {
				data.renameTo(new File(AppConfig.SDPATH +  "bookbackup/" + ggid + "/"));
				renameok = true;
			}	
		}
		return renameok;
		
	}
	
	/**
	 * 将登录用户的阅读记录重命名为游客的阅读记录
	 */
	public static void renameUser(String ggid){
		renameUserRecord(ggid);  //阅读记录
	}
	
	//重命名登录的阅读记录
	private static boolean renameUserRecord(String ggid){
		boolean renameok = false;
		File data = new File(AppConfig.SDPATH + "/user/" + ggid + "_" + BookNativeUtil.filename);		
		if (data.exists()) {
			if (ggid != null && !ggid.equals("")) {
				data.renameTo(new File(AppConfig.SDPATH + "/user/" + "tourist_" + BookNativeUtil.filename));
				renameok = true;
			}			
		}
		return renameok;
	}

	/**
	 * 硬盘缓存 缓存String类型的数据
	 * 
	 * @throws IOException
	 */
	public void setDiskCache(String key, String value) throws IOException {
		// Passing false replaces the whole file on each call, and the name matches what
		// getDiskCache reads and isCacheDataFailure checks.
		FileUtils.WriterTxtFile(AppConfig.SDPATH + "cache/", "cache_" + key + ".data", value, false);
	}

	/**
	 * 硬盘缓存 获取指定的String类型的缓存数据
	 */
	public String getDiskCache(String key) {
		String content = null;
		try {
			// A read error is logged and null is returned, so a missing entry and a failed read
			// look the same to callers.
			content = FileUtils.ReadTxtFile(AppConfig.SDPATH + "cache/cache_" + key + ".data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 移除指定磁盘缓存
	 * 
	 * @param key
	 */
	public String removeDiskCache(String key) {
		String content = null;
		try {
			// Returns whatever FileUtils.RemoveTxtFile returns, or null if it throws.
			content = FileUtils.RemoveTxtFile(AppConfig.SDPATH + "cache/cache_" + key + ".data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

}
