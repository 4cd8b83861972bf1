/*
 * Reads book chapter lists and chapter contents from three places: a JSON disk cache in
 * CacheUtils, chapter files under AppConfig.SDPATH/bookcon/<bookid>/, and files bundled in the app
 * assets. getList returns a book's chapter list from cache key "bookmenu_<bookid>" or the server,
 * or offline from the bundled menu.t; upd_menu_buyflag rewrites that cached list after a purchase.
 * getNetMenuCon fetches a chapter when no local file is used, decrypts it when flagged, and writes
 * it as <menuid>.t so that later calls and Copy find it locally. Copy and GetAssets read bundled
 * chapters only when the version_type string resource is single_book.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.DesContent;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookMenuUtil {

	/***
	 * 取SD卡内的章节列表
	 * 
	 * @param mContext
	 * @param bookid
	 * 
	 * @return
	 */
	public List<BookMenu> getSDList(Context mContext, int bookid) {
		// Passing offline makes getList use a cached list of any age, and otherwise fall back to
		// the bundled menu.t.
		return getList(mContext, bookid, false, "", false);
	}

	/***
	 * 取网络上的章节列表
	 * 
	 * @param mContext
	 * @param bookid
	 * @param isRefresh
	 * @param ggid
	 * @param isnetworkconnected
	 * 
	 * @return
	 */
	public List<BookMenu> getList(Context mContext, int bookid, boolean isRefresh, String ggid, boolean isnetworkconnected) {
		AppContext context = AppContext.getInstance();
		int versionCode = context.getPackageInfo().versionCode;
		String mid = context.GetAndroidId(0);
		int pid = context.GetPlatformId();
		List<BookMenu> listResult = new ArrayList<BookMenu>();
		Result result = null;
		Gson gson = new GsonBuilder().create();
		String key = "bookmenu_" + bookid;
		String cacheContent = null;
		CacheUtils cacheutils = CacheUtils.getInstance();
		// Online without refresh, the cache is used only while isCacheDataFailure(key, 120) is
		// false, and a refresh skips the cache entirely. Offline, cached content of any age is
		// used.
		if (isnetworkconnected) {
			try {
				if (!isRefresh) {
					if (!cacheutils.isCacheDataFailure(key, 120)) {
						cacheContent = cacheutils.getDiskCache(key);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				cacheContent = cacheutils.getDiskCache(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A cached list that parses to non-null is returned at once, with no network or asset
		// access.
		if (!StringUtils.isEmpty(cacheContent)) {
			listResult = gson.fromJson(cacheContent,
					new TypeToken<List<BookMenu>>() {
					}.getType());
			if (listResult != null) {
				return listResult;
			}
		}

		if (!isnetworkconnected) {
			// 从assets里边取数据
			listResult = GetAssetsList(mContext, bookid);
		} else {
			// The signature is an MD5 of bookid, mid, pid and ApiUrl.md5key joined in that order.
			// Any change to the order or the fields changes the hash.
			String md5pass = new EncryptUtils().getMD5Str(bookid + mid
					+ Integer.toString(pid) + ApiUrl.md5key);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ApiUrl.bookid, bookid);
			params.put(ApiUrl.pagenow, 1);
			params.put(ApiUrl.pagesize, 0);
			params.put(ApiUrl.pass, md5pass);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.VersionCode, versionCode);
			try {
				params.put(ApiUrl.ggid,
						URLEncoder.encode(CacheUtils.getInstance().getDiskCache(
								"ggid"), "UTF-8"));
				result = ApiClient.http_get(ApiUrl.url_getmenulist, params,
						false, false);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ee) {
				ee.printStackTrace();
			}

			// Null is returned for a failed request, an unsuccessful result or empty content.
			if (result == null) {
				return null;
			} else if (result != null) {
				if (result.Success) {
					if (result.Content == null || result.Content.equals("")) {
						return null;
					} else {
						try {
							Type listType = new TypeToken<List<BookMenu>>() {
							}.getType();
							listResult = gson.fromJson(result.Content, listType);
							// The cache is written only after the parse succeeds, so a response
							// that fails to parse is not stored.
							cacheutils.setDiskCache(key, result.Content);
						} catch (Exception el) {
							el.printStackTrace();

						}
					}
				} else {
					return null;
				}
			}
		}

		return listResult;
	}

	/***
	 * 更新订购标志
	 * 
	 * @param mContext
	 * @param bookid
	 * @param menuid
	 */
	public void upd_menu_buyflag(Context mContext, int bookid, int menuid) {
		// Uses the offline flag, so it takes the cached list of any age or the bundled list and
		// never calls the server.
		List<BookMenu> listMenu = getList(mContext, bookid, false, "", false);

		if (listMenu != null && listMenu.size() > 0) {
			boolean bflag = false;
			// Every entry with a matching MenuId is flagged. The cache is rewritten only if at
			// least one entry matched; a list taken from assets becomes the cache entry at that
			// point.
			for (int i = 0; i < listMenu.size(); i++) {
				if (listMenu.get(i).MenuId == menuid) {
					listMenu.get(i).HasOrder = true;
					bflag = true;
				}
			}

			if (bflag) {
				String key = "bookmenu_" + bookid;

				try {
					Type listType = new TypeToken<List<BookMenu>>() {
					}.getType();
					Gson gson = new GsonBuilder().create();
					String strValue = gson.toJson(listMenu, listType);
					CacheUtils cacheutils = CacheUtils.getInstance();
					cacheutils.setDiskCache(key, strValue);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/***
	 * 把文件从assets取出对应目录下
	 * 
	 * @param context
	 * @param bookid
	 * @param menuid
	 */
	public Boolean Copy(Context context, int bookid, int menuid) {
		// For example, book 12, chapter 7 maps to SDPATH + "bookcon/12/7.t". If that file already
		// exists, the method returns true without looking at its contents.
		String strMenuPath = AppConfig.SDPATH + "bookcon/" + bookid + "/"
				+ menuid + ".t";
		File file = new File(strMenuPath);
		if (file.exists()) {
			return true;
		} else {
			String strassets = "";
			// Outside single_book builds strassets stays empty and Copy returns false, so callers
			// go to the network.
			if (context.getString(R.string.version_type).equals("single_book")) {
				// The bundled chapter is read in full here only to check that it exists and is not
				// empty. The copy below opens the asset again.
				strassets = GetAssets(context, bookid, menuid);
			}
			if (strassets == null || strassets == "") {
				return false;
			} else {
				// Creates the book directory and an empty target file before the bytes are copied.
				File file1 = new File(AppConfig.SDPATH + "bookcon/" + bookid);
				if (!file1.exists()) {
					file1.mkdirs();
				}
				File file2 = new File(strMenuPath);
				if (!file2.exists()) {
					try {
						file2.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					InputStream myInput = context.getAssets().open(
							bookid + "/" + menuid + ".t");
					OutputStream myOutput = new FileOutputStream(strMenuPath);
					if (myOutput != null) {
						// Copies in 1 KB chunks until read returns 0 or less. It returns true only
						// after both streams are closed; an IOException returns false.
						byte[] buffer = new byte[1024];
						int length;
						while ((length = myInput.read(buffer)) > 0) {
							myOutput.write(buffer, 0, length);
						}
						myOutput.flush();
						myOutput.close();
						myInput.close();
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		}
	}

	/**
	 * Returns "" when the build is not single_book or when the asset cannot be read. Copy treats
	 * "" as no bundled chapter.
	 */
	public String GetAssets(Context context, int bookid, int menuid) {
		String strcon = "";
		try {
			if ("single_book".equals(context.getString(R.string.version_type))) {
				InputStream myInput = context.getAssets().open(
						bookid + "/" + menuid + ".t");
				if (myInput != null) {
					strcon = FileUtils.ReadTxtFile(myInput);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strcon;
	}

	/***
	 * 读章节内容
	 * 
	 * @param refresh
	 *            true为强制到网络上刷新
	 * @param bookid
	 * @param menuid
	 * @param imei
	 * @return
	 */
	public boolean getSDExistMenuCon(boolean refresh, int bookid, int menuid,
			String imei) {
		boolean result = false;
		// is_net is false, so the server is never contacted. The result is true only when refresh
		// is false and the chapter file already exists.
		Result r = getNetMenuCon(refresh, imei, 0, bookid, menuid, false, "", 0,
				"", "2", "0");
		if (r != null && r.Success) {
			result = true;
		}
		return result;
	}

	/***
	 * 读章节内容
	 * 
	 * @param refresh
	 *            true为强制到网络上刷新
	 * @param imei
	 * @param version_code
	 * @param bookid
	 * @param menuid
	 * @param is_net
	 * @return 读得的章节内容
	 */
	public Result getNetMenuCon(boolean refresh, String imei,
			int version_code, int bookid, int menuid, boolean is_net,
			String mid, int pid, String ggid, String isautobuy,
			String isusedoudou) {
		Result result = null;
		CacheUtils cacheutil = CacheUtils.getInstance();
		String strMenuPath = AppConfig.SDPATH + "bookcon/" + bookid + "/";
		// Checks run in this order: an existing local file when not refreshing gives a success
		// with no Content, no network gives a failure with "nonet", and otherwise the server is
		// asked. Content is filled only by the server branch.
		if (!refresh && FileUtils.checkFileExists(strMenuPath + menuid + ".t")) {
			result = new Result();
			result.Success = true;
		} else if (!is_net) {
			result = new Result();
			result.Success = false;
			result.ErrorMsg = "nonet";
		} else {
			// The signature is an MD5 of bookid, menuid, mid, pid and ApiUrl.md5key joined in that
			// order.
			String md5pass = new EncryptUtils().getMD5Str(bookid
					+ Integer.toString(menuid) + mid + Integer.toString(pid)
					+ ApiUrl.md5key);
			Map<String, Object> params = new HashMap<String, Object>();

			params.put(ApiUrl.bookid, bookid);
			params.put(ApiUrl.menuid, menuid);
			params.put(ApiUrl.mid, mid);
			params.put(ApiUrl.pid, pid);
			params.put(ApiUrl.pass, md5pass);
			params.put("isautobuy", isautobuy);
			params.put("isusedoudou", isusedoudou);

			params.put(ApiUrl.imei, imei);
			try {
				params.put(ApiUrl.ggid, cacheutil.getDiskCache("ggid"));
				result = ApiClient.http_get(ApiUrl.url_getmenucon, params,
						false, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A request that throws or returns nothing yields null rather than a failed Result, so
			// callers must check for null separately.
			if (result == null) {
				return null;
			} else {
				// ErrorMsg "pass" marks encrypted content, which is decrypted with ApiUrl.conkey;
				// a failed decrypt returns null. ErrorMsg is dereferenced here, so the response
				// must always carry it.
				if (result.ErrorMsg.equals("pass")) {
					try {
						result.Content = DesContent.decrypt(result.Content,
								ApiUrl.conkey);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				if (result.Success) {
					// Only successful responses whose ErrorMsg is empty or "pass" are written to
					// storage as <menuid>.t.
					if (StringUtils.isEmpty(result.ErrorMsg)
							|| result.ErrorMsg.equals("pass")) {
						FileUtils.WriterTxtFile(strMenuPath, menuid + ".t",
								result.Content, false);
					}
				}
			}
		}

		return result;
	}

	/***
	 * 把所有的章节列表从assets里边取出来
	 * 
	 * @param context
	 * @param bookid
	 * @return
	 */
	private List<BookMenu> GetAssetsList(Context context, int bookid) {
		// Parses bundled <bookid>/menu.t, but only in single_book builds. Returns null otherwise,
		// or when reading or parsing fails.
		List<BookMenu> menuInfoList = null;
		String s = "";
		InputStream myInput;
		try {
			if ("single_book".equals(context.getString(R.string.version_type))) {
				myInput = context.getAssets().open(bookid + "/" + "menu.t");
				if (myInput != null) {
					s = FileUtils.ReadTxtFile(myInput);
					Type type = new TypeToken<List<BookMenu>>() {
					}.getType();
					Gson gson = new Gson();
					menuInfoList = gson.fromJson(s, type);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menuInfoList;
	}
	/*** 
	 * 从assets里边取书籍菜单 
	 * @param bookid
	 * @return
	 */
	public static List<BookMenu> getAssetsMenuList(Context context, int bookid){
		// Works like GetAssetsList without the single_book check, so it reads the bundled menu in
		// any build. Returns null when the asset is missing or fails to parse.
		List<BookMenu> menuInfoList = null;
		String s = "";
		InputStream myInput;
		try {
			myInput = context.getAssets().open(bookid+"/"+"menu.t");
			if (myInput!=null) {
				s = FileUtils.ReadTxtFile(myInput);
				Type type = new TypeToken<List<BookMenu>>(){}.getType();
			    Gson gson = new Gson();
			    menuInfoList = gson.fromJson(s, type);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return menuInfoList;
	}
	/*** 
	 * 从assets里边取合集内书籍菜单 
	 * @param bookid
	 * @return
	 */
	public static List<BookMenu> getAssetsMenuList(Context context, String collection_id, int bookid){
		List<BookMenu> menuInfoList = null;
		String s = "";
		InputStream myInput;
		try {
			// Looks inside a collection folder, at <collection_id>/<bookid>/menu.t.
			myInput = context.getAssets().open(collection_id+"/"+bookid+"/"+"menu.t");
			if (myInput!=null) {
				s = FileUtils.ReadTxtFile(myInput);
				Type type = new TypeToken<List<BookMenu>>(){}.getType();
			    Gson gson = new Gson();
			    menuInfoList = gson.fromJson(s, type);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return menuInfoList;
	}
	/**
	 * 获得某本书已经下载到本地的pages
	 * */
	public static List<String> getCacheList(int bookid){
		// Each file in the book's chapter directory is listed with its last two characters
		// removed, so "7.t" becomes "7". Returns an empty list when the directory is absent.
		List<String> list = new ArrayList<String>();
		String filePath = AppConfig.SDPATH+"bookcon/"+bookid+"/";
		File file = new File(filePath);
		if(file.exists()&&file.isDirectory()){
			File[] files = file.listFiles();
			for(File fi:files){
				list.add(fi.getName().substring(0, fi.getName().length()-2));
			}
		}
		return list;
	}

}
