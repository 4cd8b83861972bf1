/*
 * Prefetches book chapters so later reads find them on local storage, and also loads a single
 * chapter on demand for the reader screen. load collects device and app identifiers from
 * AppContext and passes them to queueJob, which works on a background thread through a window of
 * chapter ids starting at the given id. Each id goes to the private initLoadFile, which first
 * tries to copy the chapter from bundled assets and otherwise asks BookMenuUtil.getNetMenuCon for
 * it. A success is recorded in the shared static menuLoadCache, so later windows skip that
 * chapter. The public initLoadFile does the foreground load and turns the server result into a
 * BookMenuEnum.
 */
package com.evrotia.bookv4.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.enums.BookMenuEnum;
import com.evrotia.bookv4.ui.UserLoginActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookMenuNextLoad {
	/**
	 * A single worker thread shared by every instance, so prefetch jobs run one after another in
	 * the order they were submitted.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(1);
	private Context mContext;
	/**
	 * Keys look like "bookid_menuid", for example "12_7", and the value is the book id. A key is
	 * present once that chapter was copied from assets or fetched successfully. The map is static,
	 * so it lasts for the process and is shared by all instances.
	 */
	public static HashMap<String, Integer> menuLoadCache = new HashMap<String, Integer>();
	public static final int DEFAULT_LOAD_CHAPTER_COUNT = 5;
	
	public BookMenuNextLoad(Context context) {
		mContext = context;
		
	}
	
	/**
	 * Reads the identifiers on the calling thread and then queues the prefetch. It returns before
	 * any chapter is loaded.
	 */
	public void load(int bookid, int menuid, boolean isnetcon){
		AppContext Appcontext = AppContext.getInstance();
		int versionCode = Appcontext.getPackageInfo().versionCode;
		String mid = Appcontext.GetAndroidId(0);
		String imei = Appcontext.getAndroidIMEI();
		String m_ver =Appcontext.GetMobileVersion();
		int pid = Appcontext.GetPlatformId();
		
		queueJob(bookid, menuid, versionCode, isnetcon, mid, pid, imei, m_ver);
		
	}
	
	public void queueJob(final int bookid, final int menuid, final int versionCode, final boolean isnetcon, final String mid, final int pid, final String imei, final String m_ver){
		pool.submit(new Runnable() {
			public void run() {
				// A stored ADVACNED_READ value replaces the default window size. A value of 0 or
				// below turns prefetching off.
				String advanced = SharePreferenceUtils.getString(mContext, "USER_CONFIG", "ADVACNED_READ");
				int chapters = DEFAULT_LOAD_CHAPTER_COUNT;
				if(advanced==null || advanced.equals("")){
					chapters = DEFAULT_LOAD_CHAPTER_COUNT;
				}else{
					chapters = Integer.parseInt(advanced);
				}
				Log.i("loadNextMenueCount", "chapters:"+chapters);
				if(chapters>0){
					// For example, menuid 10 with 5 chapters visits ids 10, 11, 12, 13 and 14.
					for(int i=menuid;i<menuid+chapters;i++){
						// Ids that are already recorded are skipped, so repeated calls for the
						// same position do not fetch again.
						if(!menuLoadCache.containsKey(bookid+"_"+i)){
							Log.i("3GBook", bookid+"_"+i);
							initLoadFile(bookid, i, versionCode, isnetcon,
									mid, pid, imei, m_ver);
						}
					}
				}
			}
		});
		
	}
	
	private void initLoadFile(int bookid, int menuid,int versionCode, boolean isnetcon,
			String mid, int pid, String imei, String m_ver){
		boolean bfilecopy;
		// Copy returns true when the chapter file already exists on storage or could be copied
		// from bundled assets. In either case no network call is needed.
		bfilecopy = new BookMenuUtil().Copy(mContext, bookid,
				menuid);
		if (bfilecopy) {
			menuLoadCache.put(bookid+"_"+menuid, bookid);
		}else{
		
			String ggid = "";
			// ggid stays empty when reading or encoding the cached value throws.
			try {
				ggid = URLEncoder.encode(CacheUtils.getInstance().getDiskCache("ggid"), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			String is_auto_buy = (String) SharePreferenceUtils.getString(mContext,
					"USER_CONFIG", "IS_AUTO_BUY"+bookid);
			
			
			// Auto-buy defaults to "2" when the per-book setting IS_AUTO_BUY<bookid> is absent or
			// empty.
			if(StringUtils.isEmpty(is_auto_buy)){
				is_auto_buy = "2";
			}
			Log.i("buy", "is_auto_buy--->"+is_auto_buy);

			String is_use_doudou = "1";
	
			// With refresh false, getNetMenuCon succeeds at once if the file exists and only calls
			// the server otherwise. When isnetcon is false it fails with "nonet" instead.
			Result result = new BookMenuUtil().getNetMenuCon(false, 
					imei, versionCode, bookid, menuid,
					isnetcon, mid, pid, ggid,is_auto_buy,is_use_doudou);
			// Null and failed results leave the chapter unrecorded, so a later window tries it
			// again.
			if (result == null) {
				return;
			} else if (result != null && result.Success) {
				menuLoadCache.put(bookid+"_"+menuid, bookid);
				// Marks this chapter as bought in the book's cached chapter list.
				new BookMenuUtil().upd_menu_buyflag(mContext, bookid, menuid);
			}
		}
	}
	
	
	/**
	 * With refresh false, an existing or bundled chapter file returns SUCESS without using the
	 * network. Otherwise the server result is mapped: null gives Error, success gives SUCESS after
	 * the buy flag is updated, and ErrorMsg "nonet", "noorder" or "no_money" gives NO_Net,
	 * NO_ORDER or NO_MONEY. Anything else gives Error. REQUEST_LOGIN is the request code passed to
	 * startActivityForResult.
	 */
	public BookMenuEnum initLoadFile(Activity context,
			BookInfo bookInfo, boolean refresh, int tmenuid, String ggid,int REQUEST_LOGIN) {
	
		BookMenuEnum bme = BookMenuEnum.Error;
		AppContext Appcontext = AppContext.getInstance();
		int versionCode = Appcontext.getPackageInfo().versionCode;
		String mid = Appcontext.GetAndroidId(0);
		String imei = Appcontext.getAndroidIMEI();
		int pid = Appcontext.GetPlatformId();
		if(!refresh){
		boolean bfilecopy = new BookMenuUtil().Copy(context, bookInfo.BookId, tmenuid);
		if (bfilecopy) {
			return BookMenuEnum.SUCESS;
		}
		}
		String is_auto_buy = (String) SharePreferenceUtils.getString(context,
				"USER_CONFIG", "IS_AUTO_BUY"+bookInfo.BookId);
		if(StringUtils.isEmpty(is_auto_buy)){
			is_auto_buy = "2";
		}

		String is_use_doudou = "1";
		Result result = new BookMenuUtil().getNetMenuCon(refresh,
				imei, versionCode, bookInfo.BookId, tmenuid,
				Appcontext.isNetworkConnected(), mid, pid, ggid,is_auto_buy,is_use_doudou);
		
		if (result == null) {
			bme = BookMenuEnum.Error;
		} else {
			// A no_login answer opens the login screen with the book and the "read" origin. The
			// returned value still comes from the ErrorMsg mapping below.
			if (result.Success == false && result.Content.equals("no_login")) {
				Intent intent = new Intent(context,
						UserLoginActivity.class);
				intent.putExtra("bookInfo", bookInfo);
				intent.putExtra("frompage", "read");
				context.startActivityForResult(intent,
						REQUEST_LOGIN);
				context.overridePendingTransition(
						R.anim.push_left_in,
						R.anim.alpha_out);
			}

			if (result.Success == true) {
				// 更新来的内容写入到文件内
				new BookMenuUtil().upd_menu_buyflag(context, bookInfo.BookId, tmenuid);
				bme = BookMenuEnum.SUCESS;
			} else {

				Log.i("order", "订阅失败信息--->" + result.ErrorMsg);
				if (result.ErrorMsg.equals("nonet")) {
					bme = BookMenuEnum.NO_Net;
				} else if (result.ErrorMsg.equals("noorder")) {
					bme = BookMenuEnum.NO_ORDER;
				} else if (result.ErrorMsg.equals("no_money")) {
					bme = BookMenuEnum.NO_MONEY;
				} else {
					bme = BookMenuEnum.Error;
				}
			}
		}
		return bme;
	}
}
