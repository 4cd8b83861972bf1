/*
 * Seeds local storage with the books bundled in the app's assets. execute first loads the bundled
 * list into bookInfoList. It then saves each book as a collection entry, adds a history entry for
 * the last book pointing at its first chapter, and caches each book's details as JSON. The three
 * later steps all read bookInfoList, so they depend on getBookInfoList running first. The owner
 * flag comes from the "ggid" disk cache value, which is read once when the object is built.
 */
package com.evrotia.bookv4.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.cache.CacheUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 打包本地书籍的处理类
 */
public class CollectionBookExecutor {
	/**
	 * Used for reading assets and passed on to the collection and menu helpers.
	 */
	private  Context context;
	/**
	 * 当前的书籍信息列表
	 */
	private  List<BookInfo> bookInfoList;
	private  CacheUtils cacheUtils;
	/**
	 * 用户标识，为空表示未登录
	 */
	private  String ggid;
	/**
	 * 书籍信息工具类
	 */
	private  BookInfoUtil bookInfoUtil;
	/**
	 * "ggid" is read here only once, so a login after construction does not change who the
	 * collection is saved for.
	 */
	public CollectionBookExecutor(Context contexta){
		context = contexta;
		cacheUtils = CacheUtils.getInstance();
		ggid = cacheUtils.getDiskCache("ggid");
		bookInfoUtil = new BookInfoUtil();
	}
	/**
	 * getBookInfoList must run first; addCollection calls size() on bookInfoList, which is null
	 * until this step fills it.
	 */
	public void execute() {
		// 1.集合列表， 打包的数据从assets中取出
		getBookInfoList();
		// 2.存储集合：未登录用户使用默认标识
		addCollection();
		// 3.存储历史：如果历史中不存在这本书
		addHistory(bookInfoList);
		// 4.存储书籍详细资料
		addBookInfo(bookInfoList);
	}
	///////////////////////////////////////////
	// 一，集合列表
	/////////////////////////////////////////
	private  void getBookInfoList(){
		//1.从assets目录中读取集合列表
		bookInfoList = bookInfoUtil.getAssetsBookList(context);
	}
	
	//////////////////////////////////////////////
	// 二，加入集合，
	//////////////////////////////////////////////

	/**
	 * 加入集合
	 * 
	 * @return 成功或者不成功
	 */
	@SuppressLint("SimpleDateFormat")
	private  boolean addCollection() {
		// A null or empty ggid makes every collection owner "tourist". For example, ggid "" gives
		// "tourist" and ggid "u42" gives "u42".
		String userFlag = "";
		if (ggid == null || ggid.equals("")) {// 用户未登陆的方式
			userFlag = "tourist";
		} else {// 用户登陆的方式
			userFlag = ggid;
		}
		// 4.添加
		for (int i = 0; i < bookInfoList.size(); i++) {
			// Null entries in the asset list are logged and skipped instead of saved.
			if(bookInfoList == null || bookInfoList.get(i) == null){
				Log.i("collection_type", "集合打包的书assert文件可能不存在");
				continue;
			}
			BookInfo bookInfo = bookInfoList.get(i);
			// Each book is wrapped in its own one-element list and saved by a new helper, so there
			// is one save per book.
			List<BookInfo> appendBookInfoList = new ArrayList<BookInfo>();
			SimpleDateFormat simpledate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The book object inside bookInfoList is changed in place, so addBookInfo later caches
			// these CollectTime and isDelete values too.
			bookInfo.CollectTime = simpledate.format(new Date());
			bookInfo.isDelete = false;//打包集合书籍的isDelete属性
			appendBookInfoList.add(bookInfo);
			BookCollectionAsynUtil bookCollectionAsynUtil = new BookCollectionAsynUtil(context, appendBookInfoList, userFlag);
			bookCollectionAsynUtil.save(appendBookInfoList);
		}

		// The result is always true, and execute ignores it.
		return true;
	}

	//////////////////////////////////////////
	////三。存储历史
	//////////////////////////////////////////
	/**
	 * 添加历史
	 * 
	 * @param bookInfoList
	 */
	private  void addHistory(List<BookInfo> bookInfoList) {
		if (bookInfoList == null || bookInfoList.isEmpty()) {
			return;
		}
		// Only the last book in the list is considered for history.
		BookInfo bookInfo = bookInfoList.get(bookInfoList.size() - 1);// 获得集合列表的最后一条数据
		if(bookInfo != null) {
			BookMenu menu = getFirstMenu(bookInfo.BookId);//获得最后一条数据的，目录信息
			
			// 1.如果历史中已有这本书，就不加：
			if (BookHistoryUtil.GetBookId(bookInfo.BookId) == null) {
				// History is written only when the book has no history yet and its first chapter
				// was found; otherwise existing history is left as it is.
				if (menu != null) {
					//打包自带历史的部分  
					BookHistoryUtil bookHistoryUtil = new BookHistoryUtil(bookInfo, menu.MenuId, menu.MenuName, 0, 0, "0", "");
					// The entry stores the first chapter's id and name; the other constructor
					// arguments are fixed zero or empty values.
					bookHistoryUtil.saveHistory();
				}
			}
		}

	}
	

	/**
	 * 得到默认的第一章数据
	 * 
	 * @param bookid
	 */
	private  BookMenu getFirstMenu(int bookid) {
		BookMenu first = null;
		// A book id of 0 returns null without reading any assets.
		if (bookid != 0) {
			// The menu list is found by the bundled collection's collection_book_id plus the book
			// id, and its first entry is taken as chapter one.
			String typeId = bookInfoUtil.getCollectionBookInfo(context).collection_book_id;
			List<BookMenu> tempList = BookMenuUtil.getAssetsMenuList(context, typeId, bookid);
			if (tempList != null && !tempList.isEmpty()) {
				first = tempList.get(0);
			}
		}
		return first;

	}
	
	//////////////////////////////////
	// 四。存储书籍详细资料
	//////////////////////////////////
	private  void addBookInfo(List<BookInfo> bookInfoList) {
		if (bookInfoList == null || bookInfoList.isEmpty()) {
			return;
		}
		for (int i = 0; i < bookInfoList.size(); i++) {
			BookInfo bookInfo = bookInfoList.get(i);
			if (bookInfo == null) {
				continue;
			}
			try {
				// Books with id 0 are not cached.
				if (bookInfo.BookId != 0) {
					String bookinfo_key = "BookInfo_" + bookInfo.BookId;
					String bookinfo_json = cacheUtils.getDiskCache("BookInfo_"
							+ bookInfo.BookId);
					// Details already in the cache are never overwritten. For example, BookId 15
					// is stored under "BookInfo_15" only if that key is empty.
					if (bookinfo_json == null || bookinfo_json.equals("")) {
						Gson gson = new Gson();
						String json = gson.toJson(bookInfo);
						cacheUtils.setDiskCache(bookinfo_key, json);
					}
				}
			} catch (IOException ex) {
				// A failed write for one book is printed, and the loop moves on to the next book.
				ex.printStackTrace();
			}
		}
	}
}
