/*
 * Loads the cached shelf list from book_native.dat and hands it to a Handler as message 1001. When
 * a refresh is requested, it first posts a copy of the cached list, then asks the server about
 * every cached BookId. A non-empty answer replaces the list and each book is saved back to the
 * file. Every entry then gets its reading-progress text from the reading history, and
 * onPostExecute posts the final list, also as 1001. save() is a separate synchronous path: it
 * updates one book's progress text and moves that book to the top of the same file.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 同步书架处理类
 * 
 * 说明： 获取缓存书架，检查是否有网络书籍需要更新，阅读记录是否更新
 * 
 */
public class BookNativeUtil extends
		CommonAsyncTask<Integer, Void, List<BookInfo>> {
	public final static int Native_SAVE = 0x10 - 7;
	public final static int Native_GET = 0x10 + 0;
	
	private static final String TAG = BookNativeUtil.class.getSimpleName();
	/**
	 * The application context is taken once, so resource strings can be read from the background
	 * thread without an Activity.
	 */
	private Context context = ReaderApplication.getInstance();
	private Handler handler;
	private boolean mustRefresh;
	private BookInfo bookInfo;
	/**
	 * The shelf file shares its directory with BookCollectionUtil, and doInBackground also
	 * searches the collection, subscribe and offline lists in that same directory.
	 */
	public static String filepath=BookCollectionUtil.filepath;// 书籍文件名path
	public static String filename="book_native.dat";// 书籍字典数组

	/**
	 * Use this constructor for the task path: doInBackground and onPostExecute post to handler.
	 * bookInfo stays null, so save() on this instance returns at once.
	 */
	public BookNativeUtil(Handler handler, boolean mustRefresh) {
		this.handler = handler;
		this.mustRefresh = mustRefresh;
	}

	/**
	 * Use this constructor for save(); handler stays null here, so the task path needs the other
	 * constructor.
	 */
	public BookNativeUtil(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
	}

	
	/**
	 * Prefers the stored entry over the passed bookInfo so its saved fields survive, but always
	 * counts unread chapters from the passed bookInfo.MaxMenuId. Example: MaxMenuId 120 and
	 * history.menu_id 100 give "20" plus the unread label; menu_id 120 or more gives the no_unread
	 * label. A null history counts all 120 chapters as unread.
	 */
	public void save(BookHistory history){
		// A BookId of 0 counts as no book, so nothing is written.
		if (bookInfo==null || bookInfo.BookId==0){
			return;
		}
		BookInfo book = BookUtil.getBookInfo(filepath,filename,""+bookInfo.BookId);
		if(book==null){
			book=bookInfo;
		}
		if (book != null) {
			book.isDelete = false;
			if (history != null) {
				book.currentMenu = context.getResources().getString(
						R.string.label)
						+ history.menu_name;
				int remain_Count = bookInfo.MaxMenuId - history.menu_id;
				if (remain_Count <= 0) {
					book.unReadInfo = context.getResources().getString(
							R.string.no_unread);
				} else {
					book.unReadInfo = remain_Count
							+ context.getResources().getString(
									R.string.unread);
				}
			} else {
				book.unReadInfo = bookInfo.MaxMenuId
						+ context.getResources().getString(R.string.unread);
			}
			// saveTop writes the entry back into book_native.dat at the head of the list.
			BookUtil.saveTop(book, filepath, filename);
		}

	}
	@Override
	protected List<BookInfo> doInBackground(Integer... params) {
		List<BookInfo> datas = null;
		boolean hasFail=false;
		datas = BookUtil.getBookListCache(filepath, filename);

		if (datas == null||datas.isEmpty()) {
			return null;
		} else {
			LogUtils.debug(TAG, "mustRefresh:" + mustRefresh);
			// On refresh, the cached list is posted straight away as a new ArrayList so the shelf
			// shows before the network call. The copy keeps the later datas.clear() from emptying
			// what the receiver holds.
			if (mustRefresh || hasFail) {
				BookInfo model=null;
				/**
				 * 向服务端请求缓存列表
				 */
				handler.obtainMessage(1001,new ArrayList<BookInfo>(datas)).sendToTarget();
				
				// 获取需要checkupdate的书籍 添加CheckUpdate parmas
				Map<String, Object> url_params = ApiUtil.addRequiredParam();
				// Page 1 with page size 1000 asks for all shelf books in one request.
				url_params.put("pn", 1); 
				url_params.put("ps", 1000);
				url_params.put(ApiUrl.ggid, CacheUtils.getInstance().getDiskCache("ggid"));

				// Builds a comma-joined string of every cached BookId for the book_ids parameter.
				StringBuffer book_ids = new StringBuffer();
				for (Iterator iterator = datas.iterator(); iterator.hasNext();) {
					model = (BookInfo) iterator.next();
					book_ids.append(model.BookId + ",");
				}
				book_ids.substring(0, book_ids.length() - 1);
				url_params.put("book_ids", book_ids);
				
				/**
				 * 请求更新列表
				 */
				Result r = ApiUtil.getResult(ApiUrl.url_books_by_bookids,
						url_params, false,null);
				// A null result means the request failed; the cached list is then kept and only
				// the progress text below changes.
				if (r != null) {
					try {
						/**
						 * 接口返回需要更新的列表
						 */
						Type type = new TypeToken<List<BookInfo>>() {
						}.getType();
						Gson gson = new GsonBuilder().create();
						List<BookInfo> books = gson.fromJson(r.Content, type);

						// Only a non-empty server list replaces the cached one. Books the server
						// does not return drop out of the returned list.
						if (books != null && !books.isEmpty()) {
							/**
							 * 接口返回需要更新的列表不为空
							 */
							datas.clear();
							datas.addAll(books);

							LogUtils.debug(TAG, "阅读记录有更新");
							for (Iterator iterator = datas.iterator(); iterator
									.hasNext();) {
								model = (BookInfo) iterator.next();
								// Updated books whose MaxMenuTime counts as stale by
								// isCacheMaxMenuDataFailure get isDeleteUpdate cleared. Otherwise
								// the same BookId is looked up in the native, collection,
								// subscribe and offline lists in that order, and the first hit
								// wins.
								if (model.IsNewUpdate == 1) {// 有更新的书籍
									if (BookUtil.isCacheMaxMenuDataFailure(model.MaxMenuTime)) {// 是否过时
										model.isDeleteUpdate = false;
									}else{
									BookInfo tempBookInfo = BookUtil.getBookInfo(filepath, filename, ""+ model.BookId);
									if (tempBookInfo == null) {
										tempBookInfo = BookUtil.getBookInfo(filepath,BookCollectionUtil.filename,""+ model.BookId);
									}
									if (tempBookInfo == null) {
										tempBookInfo = BookUtil.getBookInfo(filepath,BookSubscribeUtil.filename,""+ model.BookId);
									}
									if (tempBookInfo == null) {
										tempBookInfo = BookUtil.getBookInfo(filepath,BookOfflineUtil.filename,""+ model.BookId);
									}

									// 保持状态一致
									if (tempBookInfo != null&& tempBookInfo.isDeleteUpdate) {
										LogUtils.debug(TAG,"tempBookInfo.IsNewUpdate:"+ tempBookInfo.IsNewUpdate);
										model.IsNewUpdate = tempBookInfo.IsNewUpdate;
										model.isDeleteUpdate = tempBookInfo.isDeleteUpdate;
									} else {
										model.isDeleteUpdate = false;
									}
								}
								}
								
								// Every returned book is saved, whether or not it has an update.
								BookUtil.save(model, filepath, filename);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		/**
		 * 填充阅读状态
		 */
		if (datas!=null && !datas.isEmpty()){
			for (Iterator iterator = datas.iterator(); iterator.hasNext();) {
				BookInfo model = (BookInfo) iterator.next();
				model.isDelete = false;
				
				new BookHistoryUtil();
				BookHistory history= BookHistoryUtil.GetBookId(model.BookId);
				if (history != null) {
					model.currentMenu = context.getResources().getString(R.string.label)
							+ history.menu_name;
					int remain_Count = model.MaxMenuId - history.menu_id;
					if (remain_Count <= 0) {
						model.unReadInfo = context.getResources().getString(R.string.no_unread);
					} else {
						model.unReadInfo = remain_Count+ context.getResources().getString(R.string.unread);
					}
				} else {
					model.unReadInfo = model.MaxMenuId
							+ context.getResources().getString(R.string.unread);
				}
			}
		}			
		return datas;
	}
	
	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		// Posts with the same what 1001 as the early cached post, so after a refresh the receiver
		// gets two 1001 messages, and the second replaces the first.
		handler.obtainMessage(1001,result).sendToTarget();
	}
}
