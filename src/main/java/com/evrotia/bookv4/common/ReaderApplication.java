/*
 * Process-wide application object that holds shared state for the reader: a static singleton,
 * static configuration and theme tables, and references to the bookshelf, guess and user-center
 * views. onCreate must run before anything that calls getInstance(), because it assigns the
 * singleton. It also builds the history helper, loads the cover picture size from preferences,
 * records the start time, installs the exception handler and reports the chosen page-turn effect
 * to Baidu statistics. The plugin checks scan installed packages through PackageManager. The
 * native-reader result is cached in the "bookrack" preference "native_plug".
 */
package com.evrotia.bookv4.common;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.baidu.mobstat.StatService;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BigPicSize;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.been.Domain;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookOfflineDownLoadUtil;
import com.evrotia.bookv4.service.AppService;
import com.evrotia.bookv4.widget.FragmentBookself;
import com.evrotia.bookv4.widget.FragmentGuess;
import com.evrotia.bookv4.widget.UserCenterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReaderApplication extends Application {

    /**
     * Assigned only in onCreate, so getInstance() and the static plugin checks return or
     * dereference null before then.
     */
    private static ReaderApplication mReaderApp;

    /**
     * Fallback for bigPicSize.size when the "bigPicSize" preference has no stored value.
     */
    public static final String DEFAULT_BIG_PIC_SIZE = "210_280.jpg";
    public static boolean APK_READ_INSTALL = false;
    public static String APK_READ_INSTALL_URL = "";
    public static String APK_READ_INSTALL_MSG = "";
    public static int APK_READ_INSTALL_CODE = 0;
    public static boolean isFirst = false;
    public static BookHistoryUtil bookHistoryUtil;
    public static long startTime;
    public static int domainIndex = 0;

    public static List<Domain> doMainList;
    public static BigPicSize bigPicSize;
    public static final String APK_READ_TYPE_ALL = "all_book";
    public static final String APK_READ_TYPE_SINGLE = "single_book";
    public static final String APK_READ_TYPE_COLLECTION = "collection_book";
    public static final int DEFAULT_ALL_BOOK_ID = 10000000;
    public BookUser bookUser;
    /**
     * Four background colours against five text colours, so an index shared by both arrays must
     * stay within 0..3.
     */
    public static int[] readColorBg = {
            Color.rgb(250, 247, 239), Color.rgb(240, 222, 200), Color.rgb(206, 235, 206), Color.rgb(200, 214, 226)
    };
    public static int[] readColortext = {
            Color.rgb(71, 71, 71), Color.rgb(61, 52, 43), Color.rgb(23, 35, 22), Color.rgb(37, 45, 63),
            Color.rgb(72, 84, 98),
    };

    /**
     * Returned by reference from gethashMap, so every caller reads and mutates this same map of
     * download helpers keyed by integer.
     */
    private HashMap<Integer, BookOfflineDownLoadUtil> hashMap = new HashMap<Integer, BookOfflineDownLoadUtil>();
    public FragmentBookself fragmentBookself;
    public FragmentGuess fragmentGuess;
    public UserCenterView userCenterView;
    private AppException appException;
    /**
     * Twelve string resource ids where index 0 is month_1, so calendar month m (1 to 12) maps to
     * months[m - 1]; for example, March is months[2].
     */
    public int[] months = new int[]{
            R.string.month_1,
            R.string.month_2,
            R.string.month_3,
            R.string.month_4,
            R.string.month_5,
            R.string.month_6,
            R.string.month_7,
            R.string.month_8,
            R.string.month_9,
            R.string.month_10,
            R.string.month_11,
            R.string.month_12
    };

    /**
     * Each flag starts false, and its setter can only set it to true; nothing in this class clears
     * it again.
     */
    private boolean isPlug_theme, isPlug_font, isPlug_lisener, isPlug_transcoding;

    /**
     * 游客注册用户
     */
    public void touristToUser(String ggid) {
        CacheUtils.renameToursit(ggid);
        // The collection sync starts only while the bookshelf fragment reference is set; otherwise
        // only the cache rename takes effect.
        if (fragmentBookself != null) {
            AppService appService = new AppService();
            appService.asynCollection(getApplicationContext());
        }
    }

    /**
     * 如果用户注销登录后, ggid变为游客状态
     */
    public void userToTourist() {
        // The ggid is read back from the disk cache under the key "ggid" and handed to renameUser.
        String ggid = CacheUtils.getInstance().getDiskCache("ggid");
        CacheUtils.renameUser(ggid);
    }

    public HashMap<Integer, BookOfflineDownLoadUtil> gethashMap() {
        return hashMap;
    }

    public boolean isInstallTransCodingPlugin() {
        boolean isExist = false;
        String name = "com.evrotia.transcodingplugin";
        PackageManager pManager = getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists apps removed with their data kept, so such a package
        // still counts as installed. The loop returns at the first match, and isExist stays false
        // otherwise.
        List<PackageInfo> apkList = pManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo info : apkList) {
            String packageName = info.packageName;
            if (name.equals(packageName)) {
                return true;
            }
        }
        return isExist;
    }

    // 判断是否安装插件apk
    public boolean isInstallPlugin(String pkgname) {
        boolean isExist = false;
        PackageManager pManager = getPackageManager();
        List<PackageInfo> apkList = pManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        // A null or empty package list yields false without looping.
        if (apkList != null && !apkList.isEmpty()) {
            for (PackageInfo info : apkList) {
                String packageName = info.packageName;
                // 如果packageName和传进来的packageName相等，
                // 说明手机已经安装指定的app
                if (pkgname.equals(packageName)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    public void updateCurrentRead() {
        // This is a no-op while no bookshelf fragment is attached.
        if (fragmentBookself != null) {
            fragmentBookself.initHistory();
        }
    }

    public void setIsPlug_theme() {
        isPlug_theme = true;
    }

    public boolean getIsPlug_theme() {
        return isPlug_theme;
    }

    public void setIsPlug_font() {
        isPlug_font = true;
    }

    public boolean getIsPlug_font() {
        return isPlug_font;
    }

    public void setIsPlug_lisener() {
        isPlug_lisener = true;
    }

    public boolean getIsPlug_lisener() {
        return isPlug_lisener;
    }

    public void setIsPlug_transcoding() {
        isPlug_transcoding = true;
    }

    public boolean getIsPlug_transcoding() {
        return isPlug_transcoding;
    }

    /**
     * 应用程序入口
     * 用于加载全局资源
     */
    @Override
    public void onCreate() {
        super.onCreate();
        bookHistoryUtil = new BookHistoryUtil();
        bigPicSize = new BigPicSize();

        // bigPicSize must exist before its size field is filled from preferences.
        bigPicSize.size = SharePreferenceUtils.getString(this, "bigPicSize", DEFAULT_BIG_PIC_SIZE, true);
        // 保存应用单例对象
        mReaderApp = this;
        startTime = System.currentTimeMillis();
        // The handler is created eagerly here, so getAppException normally finds it already set.
        appException = AppException.getAppExceptionHandler(this);

        // The stored value defaults to "0". The values "0", "1" and "2" send the base, down-up and
        // 3D effect labels, and any other value sends no event.
        String read_type = AppConfig.getAppConfig(this).getPref("rdreadspecialeffects", "0");
        if (read_type.equals("0")) {
            StatService.onEvent(this, "read_type", getString(R.string.book_special_effects_base));
        } else if (read_type.equals("1")) {
            StatService.onEvent(this, "read_type", getString(R.string.book_special_effects_downup));
        } else if (read_type.equals("2")) {
            StatService.onEvent(this, "read_type", getString(R.string.book_special_effects_3d));
        }
    }

    /**
     * 获取应用程序实例
     */
    public static ReaderApplication getInstance() {
        return mReaderApp;
    }

    /**
     * 获取APP异常未处理程序
     */
    private AppException getAppException() {
        // Both branches return the same field; it is created only when still null.
        if (appException == null) {
            appException = AppException.getAppExceptionHandler(this);
        } else {
            return appException;
        }
        return appException;
    }

    private AsyncTaskManager asyncTaskManager;

    /**
     * 获取线程管理器
     */
    public AsyncTaskManager getAsyncTaskManager() {
        // Created on the first call and reused by later calls.
        if (asyncTaskManager == null) {
            asyncTaskManager = new AsyncTaskManager();
        }
        return asyncTaskManager;
    }

    /**
     * 判断手机中是否安装了原生阅读插件
     */
    public static boolean hasPlughin() {
        // The cached preference is checked first, and the package scan runs only when it is false.
        // Once the flag is stored as true, later calls skip the scan, and nothing here resets it.
        boolean hasPlug = hasplug();
        if (!hasPlug) {
            List<String> pluginBeans = new ArrayList<String>();

            PackageManager pm = ReaderApplication.getInstance()
                    .getPackageManager();
            // 安装包的列表
            List<PackageInfo> packages = pm
                    .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo packageInfo : packages) {
                String packageName = packageInfo.packageName;
                String mutiAPK = packageInfo.sharedUserId;

                // A package counts as a plugin only when it shares the "com.evrotia" user id and
                // is not the main "com.evrotia.bookv4" package; only the native reader plugin
                // among them sets the flag.
                if ("com.evrotia".equals(mutiAPK)
                        && !("com.evrotia.bookv4".equals(packageName))) {
                    pluginBeans.add(packageName);

                }

            }
            // Only the native reader plugin package writes the flag; other collected plugin names
            // have no effect.
            for (String string : pluginBeans) {
                if ("com.evrotia.nativereaderplugin".equals(string)) {
                    SharePreferenceUtils.putBoolean(getInstance(),
                            "bookrack",
                            "native_plug", true);
                }
            }
            // The flag is re-read so the result reflects any write made just above.
            hasPlug = hasplug();
        }
        return hasPlug;
    }

    /**
     * Reads the cached "native_plug" boolean from the "bookrack" preference group through the
     * singleton context.
     */
    private static boolean hasplug() {
        return SharePreferenceUtils.getBoolean(getInstance(),
                "bookrack",
                "native_plug");
    }
}
