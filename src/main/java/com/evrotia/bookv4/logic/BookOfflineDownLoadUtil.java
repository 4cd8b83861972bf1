/*
 * Downloads a range of chapters of one book for offline reading on its own thread. When orderFlag
 * is "1" it first places an order and stops with message -2 if that fails. It then fetches each
 * chapter through getDown and broadcasts progress, and cancle() or a failed fetch stops the loop
 * between chapters. On full success it refreshes the chapter menu, posts -1, broadcasts completion
 * and clears the pending entry. Unless ordering failed, it then records the book at the head of
 * the offline id list and list and sets the shelf refresh preferences.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 书架离线下载
 */
public class BookOfflineDownLoadUtil extends Thread {
	/**
	 * Root for per-book chapter folders; BookOfflineDeleteUtil deletes from the same place.
	 */
	public final static String path = AppConfig.SDPATH + "bookcon/";

	public static int RESULT_SUCCESS = -1;
	private Gson gson = new GsonBuilder().create();
	private AppContext appContext;
	private String mid;
	private int pid;
	private Handler handler;
	private String[] params;
	private Context context;

	public BookOfflineDownLoadUtil(Context context,Handler handler, String[] params) {
		this.params = params;
		appContext = AppContext.getInstance();
		// mid and pid are fixed at construction and go into the getDown signature.
		mid = appContext.GetAndroidId(0);
		pid = appContext.GetPlatformId();
		this.handler = handler;
		this.context =context;
	}

	@Override
	public void run() {
		super.run();
		// run() does the whole job on this thread, so callers must use start(), not run(), to stay
		// off the UI thread.
		doInBackground(params);
	}

	/**
	 * Set by cancle() or by a failed step, and checked before each chapter.
	 */
	private boolean cancle = false;
	private String orderFlag = "1";

	public void cancle(boolean flag) {
		this.cancle = flag;
	}

	public boolean iscancle() {
		return cancle;
	}

	/**
	 * params layout: [0] first chapter id, [1] last chapter id (inclusive), [2] ggid, [3] book id,
	 * [4] order type, [5] object returned in handler messages, [6] orderFlag. Parsing throws on
	 * non-numeric ids.
	 */
	protected void doInBackground(String... params) {
		String bookIds = BookUtil.getBookids(BookOfflineUtil.filepath,BookOfflineUtil.filesname);// 缓存的书籍数组
		int menuId = Integer.parseInt(params[0]);
		int maxMenuId = Integer.parseInt(params[1]);
		String ggid = params[2];
		int bookid = Integer.parseInt(params[3]);
		String type = params[4];
		orderFlag = params[6];
		if (orderFlag.equals("1")) {
			Result result = orderPay(params[2], bookid, menuId, type);
			boolean success = result != null && result.Success;
			System.out.println(success+"-------------------ssssss");
			// An order failure returns before any download or bookkeeping, and only -2 is posted.
			if (!success) {
				cancle = true;
				
				Message msg = new Message();
				msg.obj=params[5];
				msg.what = -2;
				handler.sendMessage(msg);
				return;
			}
		}

		// The range is inclusive: menuId 11 and maxMenuId 13 fetch chapters 11, 12 and 13, with a
		// "download"+bookid broadcast after each. Only a null result stops the loop; an
		// unsuccessful non-null result still counts as progress.
		for (int i = menuId; i <= maxMenuId && !cancle; i++) {
			Result downResult = getDown(ggid, bookid, i);
			if (downResult == null) {
				cancle = true;
				Message msg = new Message();
				msg.obj=params[5];
				msg.what = -2;
				handler.sendMessage(msg);
				break;
			}
			Intent intent = new Intent("download" + bookid);
			intent.putExtra("index", i);
			intent.putExtra("bookid", bookid);
			intent.putExtra("downFinish", false);
			ReaderApplication.getInstance().sendBroadcast(intent);
		}

		// A cancel or a failed fetch skips this block, but the id bookkeeping and refresh flags
		// below still run.
		if (!cancle) {
			BookMenuNewUtil bookMenuUtil=new BookMenuNewUtil(context,bookid,handler,true);
			// The menu refresh runs synchronously on this download thread before the success
			// message goes out.
			bookMenuUtil.doInBackground();
			
			Message msg = new Message();
			msg.obj=params[5];
			msg.what = -1;
			handler.sendMessage(msg);
			
			Intent intent = new Intent("download" + bookid);
			intent.putExtra("bookid", bookid);
			intent.putExtra("downFinish", true);
			ReaderApplication.getInstance().sendBroadcast(intent);
			
			// Removes the pending entry for this book from the application map and its preference,
			// both keyed by params[3].
			ReaderApplication.getInstance().gethashMap().remove(params[3]);
			AppConfig.getAppConfig(context).removePref(""+params[3]);
		}
		/**刷新书架提示*/
			if (!SharePreferenceUtils.getBoolean(ReaderApplication.getInstance(), "bookrack", "first_3_2")) {
				SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "first_3_2", true);
				SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips", true);
			}
		/** 记录缓存的书籍ID号 **/
		if (bookIds == null|| !("," + bookIds + ",").contains("," + bookid + ",")) {
			boolean HasDelete = false;
			if (StringUtils.isEmpty(bookIds)) {
				bookIds = "";
				HasDelete = true;
			}
			bookIds = bookid + "," + bookIds;
			if (HasDelete) {
				int index = bookIds.lastIndexOf(",");
				bookIds = bookIds.substring(0, index);
			}
			CacheUtils cacheutils = CacheUtils.getInstance();
			// The book joins the offline list only when a parseable BookInfo is in the disk cache
			// under "BookInfo_"+bookid; the id is recorded either way.
			String cacheContent = cacheutils.getDiskCache("BookInfo_"+ bookid);
			BookInfo bookInfo = null;
			if (!StringUtils.isEmpty(cacheContent)) {
				try {
					bookInfo = gson.fromJson(cacheContent,new TypeToken<BookInfo>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bookInfo != null) {
				BookUtil.saveTop(bookInfo,BookOfflineUtil.filepath,BookOfflineUtil.filename);
			}
			BookUtil.saveBookids(BookOfflineUtil.filepath,BookOfflineUtil.filesname,bookIds);
		}
		/**刷新书架*/
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_offline_with_net", true);
	}

	/**
	 * The signature is the getMD5Str digest of bookid, menuid, mid, pid and a fixed suffix joined
	 * without separators, e.g. bookid 5 and menuid 12 start it with "512". Returns null only when
	 * the request throws or yields null. On success, non-empty content is written to
	 * path/bookid/menuid.t.
	 */
	public Result getDown(String ggid, int bookid, int menuid) {
		// 构造sign
		String base = "" + bookid + menuid + mid + pid + "3gbook";
		EncryptUtils e = new EncryptUtils();
		String md5pass = e.getMD5Str(base);
		// 添加必要字段
		Map<String, Object> url_params = ApiUtil.addRequiredParam();
		url_params.put("ggid", ggid);
		url_params.put("bookid", bookid);
		url_params.put("menuid", menuid);
		url_params.put(ApiUrl.pass, md5pass);
		Result r = null;
		try {
			r = ApiClient.http_get(ApiUrl.url_get_menu_down, url_params,true,false);
		} catch (AppException e1) {
			e1.printStackTrace();
		}
		if (r == null) {
			return null;
		} else if (r.Success) {
			if (!StringUtils.isEmpty(r.Content)) {
				String strMenuPath = path + bookid + "/";
				FileUtils.WriterTxtFile(strMenuPath, menuid + ".t", r.Content,false);
			}
		}
		return r;
	}

	/**
	 * Places the order for the download, with ggid URL-encoded here but sent raw by getDown.
	 * Returns null when the request throws.
	 */
	public Result orderPay(String ggid, int bookid, int menuid, String type) {
		Map<String, Object> url_params = ApiUtil.addRequiredParam();
		try {
			url_params.put("ggid", URLEncoder.encode(ggid, "utf-8"));
			url_params.put("book_id", bookid);
			url_params.put("menu_id", menuid);
			url_params.put("type", type);
			url_params.put("isDown", 1);
			url_params.put("doudou", 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Result r = null;
		try {
			r = ApiClient.http_get(ApiUrl.url_book_orderpay, url_params,true,false);
		} catch (AppException e1) {
			e1.printStackTrace();
		}
		if (r == null) {
			return null;
		}
		return r;
	}

	/**
	 * Sends an order of type "all" for the book and discards the response.
	 */
	private void buyall(String ggid, int bookid, int menuid) {
		Map<String, Object> url_params = ApiUtil.addRequiredParam();
		try {
			url_params.put("ggid", URLEncoder.encode(ggid, "utf-8"));
			url_params.put("book_id", bookid);
			url_params.put("menu_id", menuid);
			url_params.put("type", "all");
			url_params.put("doudou", "1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Result r = null;
		try {
			r = ApiClient.http_get(ApiUrl.url_get_order_menu_pay, url_params,true,false);
		} catch (AppException e1) {
			e1.printStackTrace();
		}
	}
}
