/*
 * Sets up a book packaged with the app. It reads the book's info from the assets, adds the book to
 * the shelf, records a first reading-history entry and caches the info on disk. execute runs these
 * steps in order, and the last three read the bookInfo field that getBookInfo fills, so
 * getBookInfo must run first. When the asset info is missing, the later steps do nothing beyond a
 * log line.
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

public class SingleBookExecutor {

	private Context context;
	private CacheUtils cacheUtils;
	private String ggid;
	private BookInfo bookInfo;

	public SingleBookExecutor(Context context) {
		this.context = context;
		cacheUtils = CacheUtils.getInstance();
		// Read once at construction; addCollection uses it to pick the shelf owner.
		ggid = (String) cacheUtils.getDiskCache("ggid");
	}

	public void execute() {
		this.getBookInfo();
		this.addCollection();  //加入收藏夹
		this.addHistory();     //添加历史信息
		this.addBookInfo(bookInfo);  //缓存书籍的信息
	}

	/**
	 * 
	 * <p>
	 * Description: 获取制定的书籍信息
	 * <p>
	 */
	private void getBookInfo() {
		BookInfoUtil bookInfoUtil = new BookInfoUtil();
		bookInfo = bookInfoUtil.getAssets(context);
	}

	/**
	 * 
	 * <p>
	 * Description: 把单本打包的图书加入到书架
	 * <p>
	 */
	@SuppressLint("SimpleDateFormat")
	private void addCollection() {
		// An absent or empty ggid files the book under "tourist".
		String user_flag = ggid != null && !ggid.equals("") ? ggid : "tourist";
		if (bookInfo != null) {
			List<BookInfo> bookInfoList = new ArrayList<BookInfo>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			bookInfo.CollectTime = sdf.format(new Date());
			bookInfo.isDelete = false;
			bookInfoList.add(bookInfo);
			BookCollectionAsynUtil bookCollectionAsynUtil = new BookCollectionAsynUtil(
					context, bookInfoList, user_flag);
			bookCollectionAsynUtil.save(bookInfoList);
		} else {
			Log.i("single", "单本打包的书assert文件可能不存在");
		}

	}

	/***
	 * 
	 * <p>
	 * Description:添加历史纪录
	 * <p>
	 */
	private void addHistory() {
		if (bookInfo != null) {
			BookMenu bookMenu = this.getFirstMenu(bookInfo.BookId);
			// A history entry is written only when none exists for the book and a first chapter
			// was found, so an existing entry is never overwritten. The new entry points at that
			// first chapter with zero progress values.
			if (BookHistoryUtil.GetBookId(bookInfo.BookId) == null
					&& bookMenu != null) {
				BookHistoryUtil bookHistoryUtil = new BookHistoryUtil(bookInfo,
						bookMenu.MenuId, bookMenu.MenuName, 0, 0, "0", "");
				bookHistoryUtil.saveHistory();
			}
		}
	}

	/***
	 * 
	 * <p>
	 * Description: 得到第一章节的信息
	 * 
	 * @param bookId
	 * @return
	 *         <p>
	 */
	private BookMenu getFirstMenu(int bookId) {
		BookMenu bookMenu = null;
		// A book id of 0 yields null without reading the assets. Otherwise the first entry of the
		// asset menu list is taken as the first chapter.
		if (bookId != 0) {
			List<?> bookMenuList = BookMenuUtil.getAssetsMenuList(
					context, bookId); // 获取对应目录列表
			bookMenu = (BookMenu) bookMenuList.get(0);
		}
		return bookMenu;
	}

	/**
	 * 
	 * <p>
	 * Description: 添加书籍的信息
	 * <p>
	 * 
	 * @param bookInfo
	 */
	private void addBookInfo(BookInfo bookInfo) {
		try {
			if (bookInfo == null || bookInfo.BookId == 0) {
				return;
			}
			String key = "BookInfo_" + bookInfo.BookId;
			String json = cacheUtils.getDiskCache("BookInfo_"
					+ bookInfo.BookId);
			// An entry already in the cache is kept, so this fills the cache only the first time.
			if (json == null || json.equals("")) {

				Gson gson = new Gson();
				json = gson.toJson(bookInfo);
				cacheUtils.setDiskCache(key, json);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
