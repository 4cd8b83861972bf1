/*
 * Stores per-book reading positions as one JSON file holding a LinkedHashMap keyed by the book id
 * string. Every read goes through Get, which parses the whole file. Every write replaces the whole
 * file after an update to the map. A save also stamps read_time, pushes the record into the book's
 * local store through BookNativeUtil, and sets SharedPreferences flags for the bookshelf. Lookups
 * are posted to a Handler either through the AsyncTask path, selected by the style constant passed
 * to execute, or through getBookId on a plain thread.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 书籍阅读历史
 */
public class BookHistoryUtil extends CommonAsyncTask<Integer, Void, Object> {
    /**
     * These operation codes are passed as params[0] to execute and are reused as the Handler
     * message "what".
     */
    public static final int HISTORY_GET_LAST = 5;
    public static final int HISTORY_GET_BOOKID = 6;
    public static final int HISTORY_GET_LIST = 7;
    public static final int HISTORY_SAVE = 4;

    /**
     * The history file lives at SDPATH/user/book_history.dat and is shared by all instances
     * through the static members.
     */
    private static String filepath = AppConfig.SDPATH + "/user/";
    private static String filename = "book_history.dat";
    private Handler handler;
    /**
     * Records which operation ran, so onPostExecute knows whether and how to reply. A value of 0
     * means execute has not set it.
     */
    private int style = 0;
    private BookHistory his;
    private BookInfo bookInfo;
    private int book_id;

    public BookHistoryUtil() {

    }

    public BookHistoryUtil(Handler handler) {
        this.handler = handler;
    }

    public BookHistoryUtil(Handler handler, int book_id) {
        this.book_id = book_id;
        this.handler = handler;
    }

    /**
     * Builds a record for the current reading position from bookInfo plus the chapter and buffer
     * offsets. The time is stamped again in save.
     */
    public BookHistoryUtil(BookInfo bookInfo, int menu_id, String menu_name,
            int beg, int end, String percent, String beginContent) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);

        his = new BookHistory();
        this.bookInfo = bookInfo;
        his.author_name = bookInfo.Author;
        his.book_id = bookInfo.BookId;
        his.book_name = bookInfo.BookName;
        his.image_url = bookInfo.Webface;
        his.menu_id = menu_id;
        his.menu_name = menu_name;
        his.read_time = sdf.format(new Date());
        his.buf_begin = beg;
        his.buf_end = end;
        his.percent = percent;
        his.read_content = beginContent;
        his.nativeFilePath=bookInfo.nativeFilePath;
        his.dependType = bookInfo.dependType;
    }

    /**
     * When bh is null, a minimal record holding only the id, name, native path and dependType is
     * created, so that saving still registers the book.
     */
    public BookHistoryUtil(BookInfo bookInfo, BookHistory bh) {
        this.bookInfo = bookInfo;
        if (null == bh) {
            bh = new BookHistory();
            bh.book_id = bookInfo.BookId;
            bh.book_name = bookInfo.BookName;
            	bh.nativeFilePath=bookInfo.nativeFilePath;
        		bh.dependType = bookInfo.dependType;
        }
        his = bh;
    }

    public void saveHistory() {
        save(bookInfo, his);
    }

    /**
     * The read-modify-write of the whole file is not synchronized, so concurrent saves can
     * overwrite each other.
     */
    private static void save(BookInfo bookInfo, BookHistory his) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);
        his.read_time = sdf.format(new Date());
        
        // 获取历史记录list
        LinkedHashMap<String, BookHistory> list = Get();
        
        if (null == list || list.size() <= 0) {
            list = new LinkedHashMap<String, BookHistory>();
        }
        // Removing the key before put moves it to the end of the insertion order. For example,
        // keys "12","34" become "34","12" after saving book 12.
        String keyname = Integer.toString(his.book_id);// 书籍筛选
        if (list.containsKey(keyname))
            list.remove(keyname);
        
        list.put(keyname, his);
        Gson gson = new GsonBuilder().create();
        String strValue = gson.toJson(list,
                new TypeToken<LinkedHashMap<String, BookHistory>>() {
                }.getType());
        
        FileUtils.WriterTxtFile(filepath, filename, strValue, false);// 写入缓存文件
        
        if (null != bookInfo) {
            CacheUtils cacheutils = CacheUtils.getInstance();
            BookInfo book = null;
            // The cached book info is read from the same "BookInfo_<id>" key that BookInfoNewUtil
            // writes. The passed bookInfo is used only when no cached copy parses.
            String BInfo = cacheutils.getDiskCache("BookInfo_"+bookInfo.BookId);
            if (!StringUtils.isEmpty(BInfo)) {
                try {
                    Type listType = new TypeToken<BookInfo>() {
                    }.getType();
                    book =gson.fromJson(BInfo,listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            if (book==null) {
                book = bookInfo;
            }
            
            BookNativeUtil nativeutil = new BookNativeUtil(book);
            
            // 保存本地书籍的阅读记录
            nativeutil.save(his);
        }

        // The tip flag is set only on the first save ever, guarded by first_current_3_2. The two
        // flags after it are set on every save.
        if (!SharePreferenceUtils.getBoolean(ReaderApplication.getInstance(), "bookrack", "first_current_3_2")) {
            SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "first_current_3_2", true);
            SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_current_tips", true);// 提示
        }
        SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "CURRENT_READ", "CURRENT_READ", true);// 当前在读取变化
        SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);// 刷新书架
    }

    /**
     * 阅读历史
     * @return
     */
    public static LinkedHashMap<String, BookHistory> Get() {
        // Starts empty, so a missing or blank file returns an empty map rather than null.
        LinkedHashMap<String, BookHistory> list = new LinkedHashMap<String, BookHistory>();
        String strValue = FileUtils.ReadTxtFile(filepath + filename);
        try{
			if (!StringUtils.isEmpty(strValue)) {
        	Type token = new TypeToken<LinkedHashMap<String, BookHistory>>() {
			}.getType();
	        Gson gson = new Gson();
	        list = gson.fromJson(strValue, token);
			}
        }catch (Exception e) {
			File file = new File(filepath + filename);
			if(file.exists()){
				file.delete();
			}
			e.printStackTrace();
		}
        return list;
    }

    /**
     * 按书籍id获取阅读历史
     * @param book_id
     * @return
     */
    public static BookHistory GetBookId(int book_id) {
        BookHistory bh = null;
        LinkedHashMap<String, BookHistory> list = Get();
        if (null != list && list.size() > 0) {
            String keyname = Integer.toString(book_id);
            if (list.containsKey(keyname)) {
                bh = list.get(keyname);
            }
        }
        return bh;
    }

    /**
     * Runs the lookup on a new thread and needs the Handler and book_id constructor. The reply is
     * HISTORY_GET_BOOKID, whose obj may be null.
     */
    public void getBookId() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage(HISTORY_GET_BOOKID,
                        GetBookId(book_id));
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 移除指定书籍的阅读历史
     * @param book_id
     * @return
     */
    public boolean RemoveBookId(int book_id) {
        boolean result = false;
        LinkedHashMap<String, BookHistory> list = Get();
        if (null != list && list.size() > 0) {
            String keyname = Integer.toString(book_id);

            if (list.containsKey(keyname)) {
                list.remove(keyname);
                Gson gson = new GsonBuilder().create();
                String strValue = gson
                        .toJson(list,
                                new TypeToken<LinkedHashMap<String, BookHistory>>() {
                                }.getType());
                FileUtils.WriterTxtFile(filepath, filename, strValue, false);// 写入缓存文件
                result = true;
            }
        }
        return result;
    }

    /**
     * Newest read_time first; equal times compare as equal.
     */
    public class HistorySortByDate implements Comparator {

        /**
         * The millisecond values are compared instead of subtracted, which avoids int overflow.
         * Both read_time strings must parse through StringUtils.toDate.
         */
        public int compare(Object a, Object b) {
            BookHistory o1 = (BookHistory) a;
            BookHistory o2 = (BookHistory) b;
            Date d1 = StringUtils.toDate(o1.read_time);
            Date d2 = StringUtils.toDate(o2.read_time);

            return d1.getTime() > d2.getTime() ? -1 : (d1.getTime() < d2.getTime() ? 1 : 0);
        }
    }

    /**
     * 获取阅读记录列表
     * @return
     */
    public ArrayList<BookHistory> GetList() {
        ArrayList<BookHistory> listItem = null;
        LinkedHashMap<String, BookHistory> list = Get();
        if (null != list && list.size() > 0) {
            listItem = new ArrayList<BookHistory>();
            Iterator<Map.Entry<String, BookHistory>> iter = list.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                Map.Entry<String, BookHistory> entry = iter.next();
                String key = entry.getKey();
                listItem.add(list.get(key));
            }
            Collections.sort(listItem, new HistorySortByDate());
        }
        return listItem;
    }

    /**
     * Returns the entry with the latest read_time, or null when there is no history.
     */
    public BookHistory GetLastBookHistory() {
        ArrayList<BookHistory> booklist = GetList();
        if (null != booklist && booklist.size() > 0) {
            return booklist.get(0);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Integer... params) {
        // HISTORY_GET_BOOKID expects a second parameter carrying the book id, for example
        // execute(HISTORY_GET_BOOKID, 42).
        style = params[0];
        Object bh = null;
        if (style == HISTORY_GET_LAST)
            return GetLastBookHistory();
        else if (style == HISTORY_SAVE) {
            save(bookInfo, his);
        }else if (style == HISTORY_GET_BOOKID) {
			return GetBookId(params[1]);
		}else if (style == HISTORY_GET_LIST) {
			return GetList();
		}
        return bh;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A save sends no message, and neither does style 0.
        if (style == HISTORY_SAVE || style == 0)
            return;

        Message msg = null;// msg包含what和obj值。

        if (style == HISTORY_GET_LAST) {
            msg = handler.obtainMessage(HISTORY_GET_LAST, result);
        }
		if (style == HISTORY_GET_BOOKID) {
			msg = handler.obtainMessage(HISTORY_GET_BOOKID, result);
		}
		if (style == HISTORY_GET_LIST) {
			msg = handler.obtainMessage(HISTORY_GET_LIST, result);
		}
        msg.sendToTarget();
    }
}
