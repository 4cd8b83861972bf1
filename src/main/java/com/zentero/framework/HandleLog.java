/*
 * Writes error logs and, when conditions allow, uploads and then removes the stored log files on a
 * worker thread. HandleLog keeps the context and the key-value map that goes with each dump.
 * handleThread dumps either a message or a Throwable under LOCK_DUMP, decides whether to send, and
 * then sends under LOCK_SEND. Both locks are static, so dumps and sends are each serialized across
 * every HandleLog in the process, while one thread can dump while another sends.
 */
package com.zentero.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.HashMap;

public class HandleLog {
    
    private static Object LOCK_DUMP = new Object();
    private static Object LOCK_SEND = new Object();
    
    Context mContext;
    private HashMap<String, String> mMap;
    public HandleLog(Context context, HashMap<String, String> map) {
        mContext = context;
        mMap = map;
    }
    public handleThread getThread(String log) {
        return new handleThread(mContext, log);
    }
    public handleThread getThread(Throwable tr) {
        return new handleThread(mContext, tr);
    }
    // 仅写日志
    public void justDump(Throwable ex){
    	// Takes the same lock as handleThread.process, so a direct dump never interleaves with a
    	// thread's dump or its send check; this method never sends.
    	synchronized (LOCK_DUMP) {
    		ErrorLogUtil elog = new ErrorLogUtil(mContext);
            elog.dumpLog(ex, mMap);
		}
    }
    public class handleThread extends Thread {
        ErrorLogUtil elog = null;
        String mEx = null;
        Throwable mTr = null;
        /**
         * Number of send attempts left; with 1, sendFiles is tried once.
         */
        private int mCount = 1;
        Context mContext;
        public final String mDirtyFlag = "DIRTY_FLAG";
        public final String TAG = "handleThread";

        /**
         * Compared in checkTime with elog.getDuration(); a duration above 300 makes a send due
         * even without Wi-Fi.
         */
        public final int mThreshhold = 300;

        // 是否允许写日志
        private boolean canDump = true;
        // 是否允许检查发送需求
        private boolean canCheck = true;
        // 是否允许发送日志
        private boolean canSend = true;
        private boolean canDelete = true;

        public handleThread(Context context, String ex){
            mContext = context;
            mEx = ex;
            elog = new ErrorLogUtil(mContext);
        }
        
        public handleThread(Context context, Throwable tr) {
             mContext = context;
             mTr = tr;
             elog = new ErrorLogUtil(mContext);
        }
        
        private void process() {
            boolean needSend = false;
            boolean ifsent = false;
            // The dump, the send check and the change of ErrorLogUtil.NAME run under one lock, so
            // no other dump can run between them.
            synchronized (LOCK_DUMP) {
                if (elog == null) {
                    LogUtil.w(TAG, "process, elog == null");
                    return;
                }

                // 写日志
                if ((mEx != null) && !mEx.isEmpty() && canDump)
                    elog.dumpLog(mEx, mMap);
                // 写日志
                if (((mTr != null) && canDump))
                    elog.dumpLog(mTr, mMap);

                if (canCheck)
                    needSend = needSendFile();

                if (needSend) {
                    elog.initFilesManager();
                    long dateTaken = System.currentTimeMillis();
                    // NAME is static and shared by all ErrorLogUtil users; it becomes BASE_NAME
                    // plus the current milliseconds, so it changes each time a send is decided.
                    ErrorLogUtil.NAME = ErrorLogUtil.BASE_NAME + dateTaken;
                }
            }

            // 发日志
            synchronized (LOCK_SEND) {
                if (needSend && canSend) {
                    // Retries until sendFiles reports success or mCount reaches zero.
                    while (mCount > 0) {
                        ifsent = elog.sendFiles(mMap);
                        if (ifsent)
                            break;
                        mCount--;
                    }
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor editor = sp.edit();
                    // The send time is stored in seconds, as a string, whether or not the upload
                    // succeeded.
                    long seconds = System.currentTimeMillis() / 1000;
                    String create_seconds = Long.toString(seconds);
                    editor.putString("SEND_TIME", create_seconds);
                    editor.commit();

                    // 删日志
                    if (ifsent && canDelete) {
                        if (elog.deleteFiles()) {
                        }
                    } else {
                        LogUtil.w(TAG, "process, can not delete.");
                    }
                } else {
                    LogUtil.w(TAG, "process, not needSend.");
                }
            }
        }

        /**
         * A send needs at least one file under ErrorLogUtil.PATH and then either connected Wi-Fi
         * or a duration past the threshold; Wi-Fi is checked first.
         */
        private boolean needSendFile() {
            boolean needSend = false;
            if (checkHasFiles(ErrorLogUtil.PATH)) {
                if (checkWifiStatus(mContext)) {
                    LogUtil.w(TAG, "needSendFile, wifi need.");
                    return true;
                } else if (checkTime()) {
                    LogUtil.w(TAG, "needSendFile, timeout need.");
                    return true;
                }
            }

            return needSend;
        }

        private boolean checkHasFiles(String path) {
            LogUtil.w(TAG, "checkHasFiles, path is : " + path);
            File dir = new File(path);
            if (!dir.exists()) {
                LogUtil.w(TAG, "checkHasFiles, dir not exist.");
                return false;
            }

            // listFiles returns null when the path is not a directory or cannot be read.
            File[] files = dir.listFiles();
            if (files == null) {
                LogUtil.w(TAG, "checkHasFiles, path is not dir.");
                return false;
            }

            if (files.length == 0) {
                LogUtil.w(TAG, "checkHasFiles, dir has not file.");
                return false;
            }

            for (int i = 0; i < files.length; i++) {
                LogUtil.w(TAG, "checkHasFiles, file" + i + " ' name is : "
                        + files[i].getName());
            }
            LogUtil.w(TAG, "checkHasFiles, dir has files.");

            return true;
        }

        private boolean checkWifiStatus(Context context) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns false when the device reports no Wi-Fi network; only the CONNECTED state
            // counts, not CONNECTING.
            android.net.NetworkInfo wifi = connManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI);
            if (wifi == null)
                return false;
            android.net.NetworkInfo.State wifiinfo = wifi.getState();
            return (wifiinfo == android.net.NetworkInfo.State.CONNECTED);
        }

        private boolean checkTime() {
            int duration = 0;
            // With no elog the duration stays 0, which never exceeds the threshold.
            if (elog != null)
                duration = elog.getDuration();
            return (duration > mThreshhold);
        }

        /**
         * A Looper is prepared so code running in process can create Handlers on this thread;
         * it is told to quit once process is done, so loop() returns and the thread ends.
         */
        public void run() {
            Looper.prepare();
            process();
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
}
