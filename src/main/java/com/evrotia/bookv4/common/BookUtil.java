/*
 * Stores a per-user collection of BookInfo entries as one JSON object, keyed by the decimal BookId
 * string, in a file whose name is the URL-encoded "ggid" disk-cache value, then "_", then the
 * given filename, with "tourist" used when that value is empty. The read-modify-write methods
 * save, saveTop, deleUpdate and RemoveBookId load the map through getCacheMap, change it, and
 * serialize the whole map back with Gson. The list getters copy the map into an ArrayList in
 * insertion order and can sort it with a comparator. LinkedHashMap insertion order is the order
 * kept in the file, which is why save puts an entry last and saveTop puts it first. Other helpers
 * store a raw id string, delete the file, and judge cache staleness by file age or by whether a
 * date string is today.
 */
package com.evrotia.bookv4.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.SortByDateUtil;
import com.evrotia.bookv4.logic.SortByOrderUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**************************************************************************
 * 文 件 名: BookUtil.java
 * 文件描述: 该类提供一些关于文章的收藏操作的静态方法
 *
 **************************************************************************/
public class BookUtil {

	/**
	 * Shared singleton that every method asks for "ggid" on each call, so changing that stored
	 * value changes which user's file later calls read and write.
	 */
	private static CacheUtils cacheutils = CacheUtils.getInstance();

	/**
	 * @param bookcol
	 * 			需要收藏的文章的数据信息实体
	 * @param filepath
	 * 			文件路径
	 * @param filename
	 * 			文件名称
	 */
	public static void save(BookInfo bookcol,String filepath,String filename) {
		try {
			// The encoded id namespaces the file per user; each method below repeats this same
			// prefix rule so reads and writes agree on the file name.
			String ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid == null || ggid.equals(""))
				ggid = "tourist";
			// getCacheMap returns null only when reading or parsing throws; falling back to an
			// empty map means the write below leaves a file holding just this entry.
			LinkedHashMap<String, BookInfo> book_collect = getCacheMap(filepath,filename);
			if(book_collect == null){
				book_collect = new LinkedHashMap<String, BookInfo>();
			}
			String keyname = Integer.toString(bookcol.BookId);
			// Removing before putting moves an existing entry to the end, because put alone keeps
			// a key's old position; for stored ids 1,2,3, saving book 1 gives 2,3,1.
			if(book_collect.containsKey(keyname))
				book_collect.remove(keyname);
			book_collect.put(keyname, bookcol);
			Gson gson = new GsonBuilder().create();
			String strValue = gson.toJson(book_collect,
					new TypeToken<LinkedHashMap<String, BookInfo>>() {
					}.getType());
			// The full map is serialized on every call, so the file always reflects the complete
			// collection rather than a single change.
			FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, strValue, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存List
	 * @param filepath
	 * 			文件路径
	 * @param filename
	 * 			文件名称
	 */
	public static boolean saveBooks(String filepath,String filename,List<BookInfo> bookInfos){
		// Stays false if any exception occurs, including a null list, so callers only see true
		// when WriterTxtFile reported success.
		boolean isSuccess = false;
		try {
			String ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid == null || ggid.equals(""))
				ggid = "tourist";
			Gson gson = new GsonBuilder().create();
			LinkedHashMap<String, BookInfo> book_collect = new LinkedHashMap<String, BookInfo>();
			// The list order becomes the stored order; if two items share a BookId, the later
			// value wins but keeps the first one's position.
			for (BookInfo bookInfo : bookInfos) {
				book_collect.put(bookInfo.BookId+"", bookInfo);
			}
			String strValue = gson.toJson(book_collect,
					new TypeToken<LinkedHashMap<String, BookInfo>>() {
					}.getType());
			isSuccess = FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, strValue, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	/**
	 * 获取离线时收藏的文章，删除文章更新标记
	 * @param bookid
	 * @param filepath
	 * @param filename
	 */
	public static void deleUpdate(int bookid,String filepath,String filename){
		try {
			String ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid == null || ggid.equals(""))
				ggid = "tourist";
			LinkedHashMap<String, BookInfo> book_collect = getCacheMap(filepath,filename);
			if(book_collect == null){
				book_collect = new LinkedHashMap<String, BookInfo>();
			}
			String keyname = Integer.toString(bookid);
			// An unknown id leaves the file untouched, since the write happens only inside this
			// branch.
			if(book_collect.containsKey(keyname))
			{
				// Both flags change on the object held in the map, so the serialization below
				// picks them up without a put.
				book_collect.get(keyname).IsNewUpdate = 0;
				book_collect.get(keyname).isDeleteUpdate = true;
				Gson gson = new GsonBuilder().create();
				String strValue = gson.toJson(book_collect,
						new TypeToken<LinkedHashMap<String, BookInfo>>() {
				}.getType());
				FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, strValue, false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @param bookcol
	 * 			需要收藏的文章的数据信息实体
	 * @param filepath
	 * 			文件路径
	 * @param filename
	 * 			文件名称
	 */
	public static void saveTop(BookInfo bookcol,String filepath,String filename) {
		try {
			String ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid == null || ggid.equals(""))
				ggid = "tourist";
			// A new map is built with this entry first and the existing entries appended after it,
			// because LinkedHashMap cannot insert at the head directly.
			LinkedHashMap<String, BookInfo> temp = new LinkedHashMap<String, BookInfo>();
			LinkedHashMap<String, BookInfo> book_collect = getCacheMap(filepath,filename);
			if(book_collect == null){
				book_collect = new LinkedHashMap<String, BookInfo>();
			}
			String keyname = Integer.toString(bookcol.BookId);
			// Removal is required: otherwise putAll would replace the new bookcol with the old
			// stored value while keeping it first. For stored ids 1,2,3, saveTop of 3 gives 3,1,2.
			if(book_collect.containsKey(keyname))
				book_collect.remove(keyname);
			temp.put(keyname, bookcol);
			temp.putAll(book_collect);
			book_collect = temp;
			Gson gson = new GsonBuilder().create();
			String strValue = gson.toJson(book_collect,
					new TypeToken<LinkedHashMap<String, BookInfo>>() {
					}.getType());
			FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, strValue, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取LinkedHashMap<String,BookInfo>的数据实体
	 * @param filepath
	 * 			文件路径
	 * @param filename
	 * 			文件名称
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static LinkedHashMap<String,BookInfo> getCacheMap(String filepath,String filename) {

		try {
			String ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid == null || ggid.equals(""))
				ggid = "tourist";

			// An empty or "{}" file yields this empty map rather than null, so null from this
			// method signals a failure, not an empty collection.
			LinkedHashMap<String,BookInfo> map = new LinkedHashMap<String, BookInfo>();
			// The path is built by plain concatenation, so filepath is expected to end with a
			// separator.
			String filePath = filepath+ggid+"_"+filename;
			String strValue = FileUtils.ReadTxtFile(filePath);
			if (!StringUtils.isEmpty(strValue)&&!strValue.equals("{}")) {
				// The TypeToken carries the generic type so Gson builds BookInfo values instead of
				// generic maps.
				Type type = new TypeToken<LinkedHashMap<String,BookInfo>>() {}.getType();
				Gson gson = new Gson();
				map = gson.fromJson(strValue, type);
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除Map对象的中的ggid+filename的数据实体，把map赋值为新的map
	 * @param filepath
	 * @param filename
	 */
	public static boolean deleteCacheMap(String filepath,String filename) {
		try {
			String ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid == null || ggid.equals(""))
				ggid = "tourist";
			LinkedHashMap<String,BookInfo>	book_collect = new LinkedHashMap<String, BookInfo>();
			// Only the file is removed; the result is whatever deleteSDFile reports.
			return FileUtils.deleteSDFile(filepath+ggid+"_"+filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除某个文章，
	 * @param book_id
	 * 			文章ID
	 */
	public static boolean RemoveBookId(int book_id,String filepath,String filename) {
		try {
			String ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid == null || ggid.equals(""))
				ggid = "tourist";
			LinkedHashMap<String, BookInfo> book_collect = getCacheMap(filepath,filename);
			// A null map means reading failed, so nothing is written and false is returned.
			if(book_collect!=null){
				String keyname = Integer.toString(book_id);
				if(book_collect.containsKey(keyname))
				{
					book_collect.remove(keyname);
				}else{
					// An id that is not stored returns false and leaves the file as it was.
					return false;
				}
				Gson gson = new GsonBuilder().create();
				String strValue = gson.toJson(book_collect,
						new TypeToken<LinkedHashMap<String, BookInfo>>() {
				}.getType());
				FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, strValue, false);
				// True means the id was found and the rewritten map was passed to WriterTxtFile.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * @param filepath
	 * 			文件路径
	 * @param filename
	 * 			文件名称
	 * @return
	 * 			返回ArrayList<BookInfo>数据列表，按SortByDateUtil排序
	 */
	public static ArrayList<BookInfo> getBookListCacheBySort(String filepath,String filename) {
		try {
			ArrayList<BookInfo> list = getBookListCache(filepath,filename);
			if (list == null)
				return null;
			// Sorts the freshly built list in place; a null list from a failed read is passed
			// straight back.
			Collections.sort(list, new SortByDateUtil());
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * @param filepath
	 * 			文件路径
	 * @param filename
	 * 			文件名称
	 * @return
	 * 			返回ArrayList<BookInfo>数据列表，按SortByOrderUtil排序
	 */
	public static ArrayList<BookInfo> getBookListCacheBySortWithOrder(String filepath,String filename) {
		try {
			ArrayList<BookInfo> list = getBookListCache(filepath,filename);
			if (list == null)
				return null;
			Collections.sort(list, new SortByOrderUtil());
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	/**
	 * @param filepath
	 * 			文件路径
	 * @param filename
	 * 			文件名称
	 * @return
	 * 			返回ArrayList<BookInfo>数据列表
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<BookInfo> getBookListCache(String filepath,String filename) {
		try {
			LinkedHashMap<String,BookInfo> list = getCacheMap(filepath,filename);
			if (list == null)
				return null;
			ArrayList<BookInfo> result = new ArrayList<BookInfo>();
			// Walks the entries in insertion order, so the result matches the order in the file.
			Iterator<?> iter = list.entrySet().iterator(); // 获得map的Iterator
			String key;
			while (iter.hasNext()) {
				Map.Entry<String,BookInfo> entry = (Map.Entry<String, BookInfo>) iter.next();
				key = entry.getKey();
				result.add(list.get(key));
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据bookid获取其对应的数据信息
	 * @param filepath
	 * 			文件路径
	 * @param filename
	 * 			文件名称
	 * @param bookid
	 * 			文章ID
	 * @return
	 * 				返回BookInfo数据实体
	 */
	public static BookInfo getBookInfo(String filepath,String filename,String bookid) {
		try {
			LinkedHashMap<String,BookInfo> list = getCacheMap(filepath,filename);
			if (list == null)
				return null;
			// The key must be the decimal string form used when saving, for example "42" for
			// BookId 42; an absent key gives null.
			return list.get(bookid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获得收藏的文章BookID
	 * @param filepath
	 * @param filename
	 * @return
	 */
	public static String getBookids(String filepath,String filename) {
		try {
			String ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid == null || ggid.equals(""))
				ggid = "tourist";
			String filePath = filepath+ggid+"_"+filename;
			// Pairs with saveBookids through the same prefix rule; surrounding whitespace is
			// trimmed from the stored text.
			return FileUtils.ReadTxtFileForBookids(filePath).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存收藏的文章BookID
	 * @param filepath
	 * @param filename
	 * @param strValue
	 */
	public static boolean saveBookids(String filepath,String filename,String strValue) {
		try {
			String ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
			if(ggid == null || ggid.equals(""))
				ggid = "tourist";
			return FileUtils.WriterTxtFile(filepath, ggid+"_"+filename, strValue,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	 /**
     * 判断缓存文件是否已存在超过loadTime分钟
     * @param filepath
     * @param filename
     * @param loadTime
     * @return
     */
    public static boolean isCacheDataFailure(String filepath,String filename,int loadTime){
   	 	// If encoding fails, ggid stays "", and like the other methods it then falls back to
   	 	// "tourist".
   	 	String ggid = "";
		try {
			ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(ggid == null || ggid.equals(""))
			ggid = "tourist";
        boolean failure=false;
        File data = new File(filepath+ggid+"_"+filename);
        System.out.println("缓存数据-->"+filepath+ggid+"_"+filename);
        // loadTime is in minutes and converted to milliseconds, so 30 becomes 1,800,000. A file
        // counts as stale only if it exists and is older than that; a missing file counts as not
        // stale.
        if(data.exists()&& (System.currentTimeMillis() - data.lastModified() > loadTime * 60*1000) ){
            failure = true;
        }else if(!data.exists()){
        	failure=false;
        }
        return failure;
    }

	 /**
     * 判断缓存的最高点击数据是否不是今天的数据
     * @param date
     * @return
     */
    public static boolean isCacheMaxMenuDataFailure(String date){
        // The day is the text before the first space, so date must contain a space or substring
        // throws. That text must match DateUtil.getDay's format for today to count as fresh.
        String day = date.substring(0,date.indexOf(" "));
        String date2 = DateUtil.getDay(new Date());
        boolean isFail = true;
        if(day.equals(date2)){
        	isFail = false;
        }
        return isFail;
    }
}
