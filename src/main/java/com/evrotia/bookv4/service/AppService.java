/*
 * Background service that refreshes app-wide data shortly after it is created and downloads
 * partner APKs on request. onCreate schedules three staggered jobs: the domain list and the
 * collection sync at 3 s, the big-picture size at 6 s, and the crash-log upload at 10 s. The async
 * helpers report back through one shared handler, keyed by message what codes, which writes into
 * ReaderApplication, SharePreferenceUtils or the disk cache. Splash-image handling is a chain:
 * code 3000 stores the new JSON in launchSplush, and code 1000 later writes that field to the
 * cache and stops the service. onStartCommand turns a download intent into a DownloadManager
 * request and records the request id in a static map.
 */
package com.evrotia.bookv4.service;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.DownLoadCooperation;
import com.evrotia.bookv4.been.QifuParams;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ImageDownLoadUtil;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BigPicSizeUtil;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.DomainListUtil;
import com.evrotia.bookv4.logic.LaunchSplushUtil;
import com.evrotia.bookv4.logic.QifuUtil;
import com.qihoo360pp.demo.download.DemoApkDownload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppService extends Service {
	private static final String TAG = AppService.class.getSimpleName();
	/**
	 * Holds the splash JSON from the last 3000 message, so 1000 caches whatever 3000 stored most
	 * recently.
	 */
	private String launchSplush;
	private AppContext appContext;
	private int versionCode;
	private String mid;
	private int pid;
	private CacheUtils cacheutils;
	public static final String KEY = "launchImage";
	/**
	 * A Handler built without a Looper binds to the thread that creates the service, so these
	 * cases and the delayed Runnables run there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:// 缓存启动图信息
					try {
						cacheutils.setDiskCache(KEY, launchSplush);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					stopSelf();
					break;
				case 1006:
					if (msg.obj != null) {
						Result dresult = (Result) msg.obj;
						// Only a successful, non-empty Content replaces the size, both in memory
						// and under the "bigPicSize" preference.
						if (dresult.Success && dresult.Content != null && !dresult.Content.equals("")) {
							ReaderApplication.getInstance().bigPicSize.size = dresult.Content;
							SharePreferenceUtils.putString(AppService.this, "bigPicSize", dresult.Content);
						}
					}
					break;
				case 3000:
					launchSplush = (String) msg.obj;
					System.out.println("后台得到了json--->" + launchSplush);
					JSONObject objectNew;
					try {
						// Expected shape is {"data":[{"hvalue":{"pid":...,"imgurl":...}}]}, and
						// only the first data entry is compared.
						String cacheContent = cacheutils.getDiskCache(KEY);
						objectNew = new JSONObject(launchSplush);
						JSONArray jsonArrayNew = new JSONArray(objectNew.get("data").toString());
						String imageIdNew = jsonArrayNew.getJSONObject(0).getJSONObject("hvalue").getString("pid");
						String imageUrl = jsonArrayNew.getJSONObject(0).getJSONObject("hvalue").getString("imgurl");
						// With nothing cached, the image is downloaded unconditionally.
						if (TextUtils.isEmpty(cacheContent)) {
							download(imageUrl);
						} else {
							JSONObject object = new JSONObject(cacheContent);
							JSONArray jsonArray = new JSONArray(object.get("data").toString());
							String imageId = jsonArray.getJSONObject(0).getJSONObject("hvalue").getString("pid");
							// If the pids match, the cached image is current, so the service stops
							// without downloading. For example, a cached pid "7" and a new pid "7"
							// stop here, while a new pid "8" triggers a download.
							if (imageIdNew.equals(imageId)) {
								stopSelf();
							} else {
								download(imageUrl);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 4000:
					File f = new File(ImageDownLoadUtil.WELCOME_SPLUSH);
					if (f.exists())
						f.deleteOnExit();
					break;
				case 10005:
					QifuParams qifu = (QifuParams) msg.obj;
					if (qifu != null) {

						DemoApkDownload dad = new DemoApkDownload(AppService.this, handler);
						dad.checkUpdate(qifu != null ? qifu.mer_code : "");
					}
					break;
				case 1001:
					// An empty or null list leaves the previous domain list in place.
					if (msg.obj != null && !((List) msg.obj).isEmpty()) {
						ReaderApplication.doMainList = (List) msg.obj;
						for (int i = 0; i < ReaderApplication.doMainList.size(); i++) {
							Log.i("domain", ReaderApplication.doMainList.get(i).domain_name);
						}
					}

					break;
				case 1003:
					// Clears the cached collection, then asks the bookshelf fragment to reload, if
					// one exists.
					CacheUtils.deletPersonalCache("tours_book_collect");
					if (ReaderApplication.getInstance().fragmentBookself != null) {
						ReaderApplication.getInstance().fragmentBookself.getListAfterSYN(false);
					}
					break;

			}
			// Returning false lets Handler.handleMessage run as well after this callback.
			return false;
		}
	});

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.appContext = AppContext.getInstance();
		this.versionCode = this.appContext.getPackageInfo().versionCode;
		cacheutils = CacheUtils.getInstance();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getDomainList();
				asynCollection(AppService.this);

			}
		}, 3000);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getBigPicSize();
			}
		}, 6000);
		// The upload calls ApiUtil.getResultByPost and waits for its Result, so it runs on its own
		// thread instead of the handler's.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				submitLog();
			}
		}).start();
	}

	private void getBigPicSize() {
		new BigPicSizeUtil(this, handler).execute();
	}

	private void submitLog() {
		SharedPreferences preferences = this.getSharedPreferences("com.evrotia.bookv4", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The "appexception" flag gates the upload. It is cleared when no log file exists or when
		// the upload succeeds. An empty log returns early and leaves the flag set, and a failed
		// upload keeps both the flag and the file for the next start.
		if (preferences.getBoolean("appexception", false)) {
			File file = null;
			boolean isHasLog = false;
			try {
				file = new File(AppException.filepath);
				// The directory is checked before the file inside it.
				if (file.exists()) {
					file = new File(AppException.filepath + AppException.filename);
					if (file.exists())
						isHasLog = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isHasLog) {
				String log = FileUtils.ReadTxtFile(AppException.filepath + AppException.filename);
				if (StringUtils.isEmpty(log)) {
					return;
				}
				String phonestr = "";
				TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				// The line number is used only when the platform reports a non-empty one.
				// Otherwise "mobile" is sent as an empty string.
				if (tm.getLine1Number() != null && !tm.getLine1Number().equals("")) {
					phonestr = tm.getLine1Number();
				}
				Map<String, Object> params = ApiUtil.addRequiredParamByPost();
				params.put("suggest", "GlobalError");
				params.put("mobile", phonestr);
				params.put("ggid", cacheutils.getDiskCache("ggid"));
				params.put("log", log.trim());
				Result resultresult = ApiUtil.getResultByPost(ApiUrl.url_user_feed_back, params, null, false, null);
				if (resultresult != null && resultresult.Success) {
					LogUtils.debug(TAG, "submitLog Success");
					editor.putBoolean("appexception", false).commit();
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else
				editor.putBoolean("appexception", false).commit();
		}
	}

	/**
	 * Returns "com.qihoopay.pay" when the package "com.qihoo360pp.qihoopay" is installed, and null
	 * otherwise.
	 */
	private String getPayAction() {
		List<PackageInfo> pkgList = getPackageManager().getInstalledPackages(0);
		String s = null;
		for (PackageInfo info : pkgList) {
			if (info.packageName.equalsIgnoreCase("com.qihoo360pp.qihoopay")) {
				s = "com.qihoopay.pay";
				break;
			}
		}
		return s;
	}

	/**
	 * 加载获得启动图的URL
	 */
	private void loadLauncherImageUrl() {
		new LaunchSplushUtil(this.versionCode, this.appContext.isNetworkConnected(), this.mid, this.pid, handler).execute();
	}

	/**
	 * 获得快付参数
	 */
	private void getQifuParams(String ggid, int money) {
		QifuUtil qifuUtil = new QifuUtil(this, handler);
		// The amount is passed to the task as a String.
		qifuUtil.execute(ggid, money + "");
	}

	/**
	 * 根据URL下载启动欢迎页
	 * 
	 * @param imageUrl
	 */
	private void download(String imageUrl) {
		new ImageDownLoadUtil(imageUrl, handler).execute();
	}

	/**
	 * 启动CDN 地址分发
	 */
	private void getDomainList() {
		new DomainListUtil(this, handler).execute();
	}

	/**
	 * 收藏数据同步
	 * 
	 * @param context
	 */
	public void asynCollection(Context context) {
		BookCollectionAsynUtil touristUtil = new BookCollectionAsynUtil(context, "tourist");
		List<BookInfo> touristBookInfos = touristUtil.getBookListCacheByOrder();
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		BookCollectionAsynUtil userUtil = new BookCollectionAsynUtil(context, ggid);
		List<BookInfo> userBookInfos = userUtil.getBookListCacheByOrder();
		// With no user collection nothing is synced, even if tourist books exist.
		if (userBookInfos == null || userBookInfos.isEmpty()) {
			return;
		}
		if (touristBookInfos != null && !touristBookInfos.isEmpty()) {
			userBookInfos.addAll(touristBookInfos);
		}
		// Iterating over a copy lets entries be removed from userBookInfos without breaking the
		// loop. Each flagged entry removes the first entry with the same BookId. For example,
		// merging user [A(1), B(2)] with tourist [C(2, deleted)] removes B and leaves [A, C].
		List<BookInfo> temp = new ArrayList<BookInfo>();
		temp.addAll(userBookInfos);
		for (BookInfo bookInfo : temp) {
			if (bookInfo.isDelete) {
				for (BookInfo bookInfo1 : userBookInfos) {
					if (bookInfo1.BookId == bookInfo.BookId) {
						userBookInfos.remove(bookInfo1);
						break;
					}
				}
			}
		}
		Log.i("asyn_collection", "进来就要同步数据收藏数据");
		BookCollectionAsynUtil allSynUtil = new BookCollectionAsynUtil(context, userBookInfos, ggid, this.handler);
		allSynUtil.execute(1);
	}

	public static final int DOWNLOAD_COOPERATION_SOFT = 1001;
	public static final int GET_DOMAIN_LIST = 1002;
	/**
	 * Shared statically so other code can read the last DownloadManager and map finished download
	 * ids back to soft ids.
	 */
	public static DownloadManager downloadManager;
	/**
	 * 下载任务ID与软件ID的对应关系
	 */
	public static Map<Long, String> downloadIdList = new HashMap<Long, String>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.hasExtra("type")) {
				// Only intents whose "type" extra equals DOWNLOAD_COOPERATION_SOFT start a
				// download, and only when the soft has a non-empty url.
				if (intent.getIntExtra("type", 0) == DOWNLOAD_COOPERATION_SOFT) {
					DownLoadCooperation soft = (DownLoadCooperation) intent.getSerializableExtra("soft");
					if (soft.url != null && !soft.url.equals("")) {
						Log.i("download", "id--" + soft.id + ",url--" + soft.url + ",name--" + soft.name);
						downLoadAPK(soft);
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 下载合作软件APK
	 * 
	 * @param soft
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void downLoadAPK(DownLoadCooperation soft) {
		String fileName = soft.name + ".apk";
		// Rejects names that resolve outside the download directory. For example, soft.name "../x"
		// gives "3GBOOK/download/../x.apk", which canonicalizes to 3GBOOK/x.apk and fails the
		// prefix check.
		if (!isInsideDir("3GBOOK/download", fileName)) {
			Log.i("download", "invalid file name--" + soft.name);
			return;
		}
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(soft.url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDestinationInExternalPublicDir("3GBOOK/download", fileName);

		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			// This second call replaces the first, so VISIBLE_NOTIFY_COMPLETED is the setting that
			// takes effect.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}

		request.setTitle(soft.name);
		request.setMimeType("application/vnd.android.package-archive");
		// On API 9 and lower the destination stays the local download file and the older
		// notification setters are used.
		if (Integer.parseInt(Build.VERSION.SDK) <= 9) {
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
		}
		long queueId = downloadManager.enqueue(request);
		// The enqueue id becomes the map key, so a finished download can be matched to its soft
		// id.
		downloadIdList.put(queueId, soft.id);
	}

	private static boolean isInsideDir(String dir, String fileName) {
		try {
			String basePath = new File(dir).getCanonicalPath();
			String targetPath = new File(dir, fileName).getCanonicalPath();
			// Appending the separator keeps a sibling such as "3GBOOK/downloadX" from passing as
			// inside. Any IOException during canonicalization counts as outside.
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
