/*
 * Stores reading bookmarks for all books in one JSON file and answers queries about them. Each
 * operation reads the whole file through Get, changes or searches the map of book id to label
 * list, and writes the whole map back when it changes. As a background task, the full constructor
 * builds a BookLabel for the current reading position, and doInBackground either saves it or
 * checks whether it already exists, depending on the request code. The outcome goes to the Handler
 * as a BOOKLABEL_RESULT message.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookLabel;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 书签
 * 
 */
public class BookLabelUtil extends CommonAsyncTask<Integer, Void, Integer> {
	public static final int BOOKLABEL_FLAG = 12000;// 是否有书签
	public static final int BOOKLABEL_SAVE = 12001;// 保存
	public static final int BOOKLABEL_RESULT = 12002;
	/**
	 * The file holds a JSON object keyed by the book id as a string, e.g. {"7":[label, label]};
	 * every read and write covers the whole object.
	 */
	private static String filepath = AppConfig.SDPATH + "/user/";
	private static String filename = "book_label.dat";
	int book_id;
	/**
	 * Built only by the full constructor; doInBackground passes it to save or isLabelFlag, so the
	 * no-argument constructor suits only the direct read and remove calls.
	 */
	BookLabel his = null;
	Handler handler;

	public BookLabelUtil() {
	}

	public BookLabelUtil(int book_id, String book_name, String image_url,
			String author_name, int menu_id, String menu_name, int beg, int bed,
			String percent, String content, Handler handler) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		his = new BookLabel();
		his.author_name = author_name;
		his.book_id = book_id;
		his.book_name = book_name;
		his.image_url = image_url;
		his.menu_id = menu_id;
		his.menu_name = menu_name;
		// The label is stamped with the time of construction, not the time the task runs.
		his.read_time = format.format(new Date());
		his.buf_begin = beg;
		his.buf_end = bed;
		his.percent = percent;
		his.read_content = content;
		this.book_id = book_id;
		this.handler = handler;
	}

	/**
	 * 保存书签
	 * 
	 * @param bookid
	 * @param label
	 *            1:保存成功; -1:已保存过
	 */
	private int save(int bookid, BookLabel label) {
		int result = 1;
		// Get returns an empty map when the file is empty, so the fallback below only creates a
		// fresh map in that case.
		LinkedHashMap<String, List<BookLabel>> bookhis = Get();
		if (bookhis == null || bookhis.size() <= 0) {
			bookhis = new LinkedHashMap<String, List<BookLabel>>();
		}
		String keyname = Integer.toString(bookid);
		List<BookLabel> mlist = bookhis.get(keyname);
		if (mlist != null) {
			boolean add = true;
			// A label is a duplicate when both chapter (menu_id) and start offset (buf_begin)
			// match; the loop checks the whole list and never stops early.
			for (BookLabel bookHistory : mlist) {
				// 该章节该段落已保存过书签
				if (bookHistory.menu_id == label.menu_id
						&& bookHistory.buf_begin == label.buf_begin) {
					result = -1;
					add = false;
				}
			}
			// A duplicate leaves the list unchanged and save returns -1.
			if (add) {
				result = 1;
				mlist.add(label);
				bookhis.put(keyname, mlist);
			}
		} else {
			result = 1;
			mlist = new ArrayList<BookLabel>();
			mlist.add(label);
			bookhis.put(keyname, mlist);
		}
		// The complete map is serialised and handed to WriterTxtFile on every call, including when
		// nothing was added.
		Gson gson = new GsonBuilder().create();
		String strValue = gson.toJson(bookhis,
				new TypeToken<LinkedHashMap<String, List<BookLabel>>>() {
				}.getType());
		FileUtils.WriterTxtFile(filepath, filename, strValue, false);
		return result;
	}

	/**
	 * 是否有书签
	 * @return 2:是书签且已保存; -2:非书签;
	 */
	public int isLabelFlag(int bookid, BookLabel label) {
		// Uses the same menu_id plus buf_begin match as save, but only reads the file; it returns
		// 2 when a match exists and -2 otherwise.
		int result = -2;
		LinkedHashMap<String, List<BookLabel>> bookhis = Get();
		if (bookhis == null || bookhis.size() <= 0) {
			bookhis = new LinkedHashMap<String, List<BookLabel>>();
		}
		String keyname = Integer.toString(bookid);
		List<BookLabel> mlist = bookhis.get(keyname);
		if (mlist != null) {
			for (BookLabel bookHistory : mlist) {
				// 该章节该段落已保存过书签
				if (bookHistory.menu_id == label.menu_id
						&& bookHistory.buf_begin == label.buf_begin) {
					result = 2;
				}
			}
		}
		return result;
	}

	/**
	 * 读取书签列表
	 */
	public static LinkedHashMap<String, List<BookLabel>> Get() {
		// An empty or missing file yields an empty map rather than null.
		LinkedHashMap<String, List<BookLabel>> book_history = new LinkedHashMap<String, List<BookLabel>>();
		String strValue = FileUtils.ReadTxtFile(filepath + filename);
		if (!StringUtils.isEmpty(strValue)) {
			Type type = new TypeToken<LinkedHashMap<String, List<BookLabel>>>() {
			}.getType();
			Gson gson = new Gson();
			book_history = gson.fromJson(strValue, type);
		}
		return book_history;
	}

	/**
	 * 根据bookid获取书签列表
	 * 
	 * @param bookId
	 */
	public List<BookLabel> GetBookId(int bookId) {
		List<BookLabel> mlist = null;
		LinkedHashMap<String, List<BookLabel>> bookhis = Get();
		// Returns null both when the book has no entry and when the file holds no labels at all.
		if (bookhis != null) {
			if (bookhis.size() > 0) {
				String keyname = Integer.toString(bookId);
				if (bookhis.containsKey(keyname)) {
					mlist = bookhis.get(keyname);
				}
			}
		}
		return mlist;
	}

	/**
	 * 根据BookId及书签起始位置删除书签
	 * 
	 * @param bookId
	 * @param begin
	 */
	public boolean RemoveBookLabelByBookId(int bookId, int begin) {
		boolean result = false;
		LinkedHashMap<String, List<BookLabel>> bookhis = Get();
		if (bookhis != null) {
			if (bookhis.size() > 0) {
				String keyname = Integer.toString(bookId);
				if (bookhis.containsKey(keyname)) {
					List<BookLabel> mlist = bookhis.get(keyname);
					// Removes only the first label whose buf_begin matches, whatever its chapter;
					// the break stops the for-each from continuing after the list has changed,
					// which would throw ConcurrentModificationException.
					for (BookLabel bookLabel : mlist) {
						if (bookLabel.buf_begin == begin) {
							mlist.remove(bookLabel);
							break;
						}
					}
					bookhis.put(keyname, mlist);

					Gson gson = new GsonBuilder().create();
					String strValue = gson.toJson(bookhis,
							new TypeToken<LinkedHashMap<String, List<BookLabel>>>() {
							}.getType());
					FileUtils.WriterTxtFile(filepath, filename, strValue, false);

					// True means the book had an entry and the file was rewritten, even if no
					// label matched begin.
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Orders entries by read_time, newest first, as parsed by StringUtils.toDate.
	 */
	public class HistorySortByDate implements Comparator {
		private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public int compare(Object a, Object b) {
			Date s1;
			Date s2;
			BookHistory o1 = (BookHistory) a;
			BookHistory o2 = (BookHistory) b;
			s1 = StringUtils.toDate(o1.read_time);
			s2 = StringUtils.toDate(o2.read_time);
			long m1 = s1.getTime();
			long m2 = s2.getTime();
			// A later time sorts first, e.g. a read at 10:05 comes before one at 09:30; equal
			// times also return -1.
			return m1 >= m2 ? -1 : 1;
		}
	}

	/**
	 * 获得list
	 */
	public ArrayList<BookLabel> GetList() {
		BookLabelUtil del = new BookLabelUtil();
		ArrayList<BookLabel> list = null;
		// Labels from all books are merged into one list, book by book in map order, before
		// sorting.
		LinkedHashMap<String, List<BookLabel>> listTemp = del.Get();
		if (listTemp != null && listTemp.size() > 0) {
			list = new ArrayList<BookLabel>();
			Iterator<Map.Entry<String, List<BookLabel>>> iter = listTemp
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, List<BookLabel>> entry = iter.next();
				String key = entry.getKey();
				list.addAll(listTemp.get(key));
			}
			// After this sort, index 0 holds the label with the latest read_time.
			Collections.sort(list, new HistorySortByDate());
		}
		return list;
	}

	/**
	 * 获取最后一条
	 */
	public BookLabel GetLastBookHistory() {
		ArrayList<BookLabel> booklist = GetList();
		if (booklist != null && booklist.size() > 0) {
			// Returns the most recently stamped label across all books, or null when none are
			// stored.
			return booklist.get(0);
		} else {
			return null;
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		Integer result = null;
		// The first parameter picks the action; any code other than BOOKLABEL_SAVE or
		// BOOKLABEL_FLAG returns null.
		if (BOOKLABEL_SAVE == params[0]) {
			result = save(this.book_id, his);
		} else if (BOOKLABEL_FLAG == params[0]) {
			result = isLabelFlag(this.book_id, his);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The message object is the save result (1 or -1), the flag result (2 or -2), or null.
		handler.obtainMessage(BOOKLABEL_RESULT, result).sendToTarget();
		super.onPostExecute(result);
	}
}
