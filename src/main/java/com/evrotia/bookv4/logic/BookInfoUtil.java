/*
 * Loads one book's details on a background task and delivers them to a Handler as a GET_BOOK_INFO
 * message. getBookInfo tries the disk cache first, then, if offline, the bundled "book.t" asset,
 * and otherwise requests the book from the server, caching the raw JSON reply. Device id, platform
 * id, version code and network state are read once in the three-argument constructor and reused by
 * every step. The public asset readers parse the same "book.t" asset as a single book or as a
 * collection, depending on the version_type string resource, and share the parsed collection
 * through a field.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.CollectionBookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取图书信息内容
 */
public class BookInfoUtil extends CommonAsyncTask<Boolean, Void, BookInfo> {
	/**
	 * When true, getBookInfo consults the disk cache before anything else; doInBackground
	 * overwrites it with its first argument, so passing false skips the cache and goes straight to
	 * the assets (offline) or the server.
	 */
	public boolean NO_CACHE = true;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private BookInfo model;
	private Handler handler;
	private Context context;
	private AppContext appContext;
	private int versionCode;
	private String mid;
	private int pid;
	/**
	 * Sampled only in the constructor, so a task built while offline keeps taking the asset path
	 * even if the connection returns before it runs.
	 */
	private boolean isnetworkconnected;
	/**
	 * Used as the message code in onPostExecute; the message object is the BookInfo, which may be
	 * null.
	 */
	public final static int GET_BOOK_INFO = 1001;
	private int bookid;
	private Gson gson = new GsonBuilder().create();
	private final String PARSE_JSON = "parse_json";
	/**
	 * Set by getAssetsBookList or getCollectionBookInfo; getCollectionBookInfo parses the asset
	 * again only while this is still null.
	 */
	private CollectionBookInfo collectionBookInfo;

    /**
     * Leaves the context, handler and network fields unset, so an instance built this way suits
     * the asset readers, which take their own Context, but not the background task.
     */
    public BookInfoUtil(){

    }

	public BookInfoUtil(Context context, int id, Handler h) {
		this.bookid = id;
		this.handler = h;
		this.context = context;
		appContext = AppContext.getInstance();
		versionCode = appContext.getPackageInfo().versionCode;
		mid = appContext.GetAndroidId(0);
		pid = appContext.GetPlatformId();
		isnetworkconnected = appContext.isNetworkConnected();
	}

	@Override
	protected BookInfo doInBackground(Boolean... params) {
		if (params != null && params.length > 0) {
			NO_CACHE = params[0];
		}
		return getBookInfo();
	}

	@Override
	protected void onPostExecute(BookInfo result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_BOOK_INFO, result).sendToTarget();
	}

	/**
	 * 先取cache，<br/>
	 * 无cache，则取网络，<br/>
	 * 以及无网络的时候取assets里的
	 */
	private BookInfo getBookInfo() {
		// The same key is used for reading and writing, e.g. book 42 is cached under
		// "BookInfo_42".
		String key = "BookInfo_" + bookid;
		String cache = null;
		if (NO_CACHE) {
			try {
				// Offline, the cache is used whatever its age; online, it is used only while
				// isCacheDataFailure(key, 120) returns false.
				if (!isnetworkconnected) {
					cache = cacheutils.getDiskCache(key);
				} else if (!cacheutils.isCacheDataFailure(key, 120)) {
					cache = cacheutils.getDiskCache(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A cached entry that fails to parse, or parses to null, falls through to the asset or
		// server paths below.
		if (!StringUtils.isEmpty(cache)) {// 缓存数据
			try {
				Type type = new TypeToken<BookInfo>() {
				}.getType();
				model = (BookInfo) gson.fromJson(cache, type);
				if (model != null) {
					return model;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(PARSE_JSON, "BookInfo-->" + e.toString());
			}

		}
		// Only a single-book build whose bundled book has this exact id gives a result here;
		// otherwise the listener receives null.
		if (!isnetworkconnected) {// 无网络用assets
			return getAssets(context, bookid);
		}
		EncryptUtils enc = new EncryptUtils();
		// The pass value is the MD5 of a plain string concatenation, e.g. bookid 5, mid "abc", pid
		// 2 hashes "5abc2" followed by ApiUrl.md5key.
		String md5str = enc.getMD5Str(bookid + mid + pid + ApiUrl.md5key);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ApiUrl.bookid, bookid);
		params.put(ApiUrl.pass, md5str);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.VersionCode, versionCode);
		Result result = null;
		try {
			// An AppException leaves result null, which ends in a null BookInfo below.
			result = ApiClient.http_get(ApiUrl.url_bookinfo, params, false, false);
		} catch (AppException e) {
			e.printStackTrace();
		}

		if (result != null && result.Success) {
			// An empty successful reply returns null before anything is written to the cache.
			if (result.Content == null || result.Content.equals("")) {
				return null;
			}
			BookInfo book = null;
			try {
				Type type = new TypeToken<BookInfo>() {
				}.getType();
				book = (BookInfo) gson.fromJson(result.Content, type);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(PARSE_JSON, "BookInfo-->" + e.toString());
			}
			try {
				// The raw reply is cached after the parse attempt, whether or not that attempt
				// produced a BookInfo.
				cacheutils.setDiskCache(key, result.Content);
				Log.i("bookinfo", result.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return book;
		} else {
			return null;
		}
	}

	/**
	 * 从asset里面读取图书信息(默认每个版本分为单本和多本,有type可以区分)
	 */
	public BookInfo getAssets(Context context) {
		// Returns null unless version_type is "single_book"; the asset holds one BookInfo as JSON.
		String book_type = context.getString(R.string.version_type);
		InputStream in = null;
		BookInfo bookinfo = null;
		try {
			if ("single_book".equals(book_type)) {// 单本书App
				in = context.getAssets().open("book.t");
				if (in != null) {
					String result = FileUtils.ReadTxtFile(in);
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.create();
					bookinfo = gson.fromJson(result, BookInfo.class);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bookinfo;
	}

	/**
	 * 获取分版版本本地多本书列表
	 */
	public List<BookInfo> getAssetsBookList(Context context){
		String book_type = context.getString(R.string.version_type);
		InputStream in = null;
		List<BookInfo> booklist=new ArrayList<BookInfo>();
		try {
			// Any other version_type returns the empty list created above, while an IOException
			// returns null.
			if ("collection_book".equals(book_type)) {// 多本书App
				in = context.getAssets().open("book.t");
				if (in != null) {
					String result = FileUtils.ReadTxtFile(in);
					GsonBuilder gsonb = new GsonBuilder();
					Gson gson = gsonb.create();
					collectionBookInfo = gson.fromJson(result,
							CollectionBookInfo.class);
					booklist=collectionBookInfo.booklist;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return booklist;
	}

	/**
	 * 获取分版版本代码里所有书籍信息
	 */
	public CollectionBookInfo getCollectionBookInfo(Context context) {
		// Lazy load: once a collection has been parsed here or in getAssetsBookList, later calls
		// return that same object without reading the asset.
		if (collectionBookInfo==null){
			String book_type = context.getString(R.string.version_type);
			InputStream in = null;
			try {
				if ("collection_book".equals(book_type)) {// 多本书App
					in = context.getAssets().open("book.t");
					if (in != null) {
						String result = FileUtils.ReadTxtFile(in);
						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();
						collectionBookInfo = gson.fromJson(result,
								CollectionBookInfo.class);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return collectionBookInfo;
	}

	/**
	 * 读取asset里面的图书信息--由book_id
	 */
	public BookInfo getAssets(Context context, int book_id) {
		BookInfo temp = getAssets(context);
		if (temp != null) {
			// A bundled book with a different id counts as not found.
			if (temp.BookId == book_id)
				return temp;
		}
		return null;
	}
}
