/*
 * Checks for a newer app build, then downloads and installs it. checkAppUpdate asks UpdateApp.get
 * on a worker thread and compares the answer with the installed versionCode, then either shows the
 * upgrade prompt or records the check time; setApkUrl skips the check and prompts directly.
 * Accepting the prompt opens a progress popup and starts a second worker thread. That thread
 * streams the APK to a .tmp file, renames it to .apk and posts progress, completion or failure to
 * mHandler, which updates the popup and starts the installer on the UI thread. All state lives in
 * one process-wide instance, so checkAppUpdate or checkApp must set mContext and the anchor view
 * before a prompt appears.
 */
package com.evrotia.bookv4.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.UpdateApp;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用程序更新工具包
 * 
 */
public class UpdateManager {

	/**
	 * Message codes posted to mHandler by the download thread.
	 */
	private static final int DOWN_UPDATE = 1;

	private static final int DOWN_OVER = 2;

	private static final int DOWN_NOSDCARD = 0;

	private static final int INSTALL_APK = 3;

	private static final int DOWN_FAIL = 4;

	/**
	 * Selects which text showLatestOrFailDialog shows.
	 */
	private static final int DIALOG_TYPE_LATEST = 0;

	private static final int DIALOG_TYPE_FAIL = 1;

	private static UpdateManager updateManager;
	
	/**
	 * Set by the popup's cancel button and tested after each buffer is written, which ends the
	 * download loop on its next pass.
	 */
	private boolean interceptFlag;//用户取消下载

	/**
	 * Percentage from 0 to 100, written on the download thread and read by mHandler.
	 */
	private int progress;

	private Context mContext;

	private UpdateApp mUpdateApp;

	private ProgressBar mProgress;
	private TextView mProgressText;

	private ReaderDialog mProDialog = null;
	/** 网络更新提示对话框 */
	private ReaderDialog noticeDialog;
	/** 没有更新或者更新失败时的对话框 */
	private ReaderDialog latestOrFailDialog;
	/** 下载对话框 */
	private PopupWindow downloadDialog;

	/** 更新日志信息 */
	private String updateMsg = "";
	/** apk的下载点 */
	private String apkUrl = "";
	/** apk在SD卡的路径 */
	private String savePath = "";
	/** 下载之后本地保存APK的路径 */
	private String apkFilePath = "";
	/** 临时的apk文件路径 */
	private String tmpFilePath = "";

	/** 包的大小 */
	private String apkFileSize;


	/** 包当前的大小 */
	private String tmpFileSize;

	private String curVersionName = "";
	/**
	 * Filled by getCurrentVersion and compared with the server's version code.
	 */
	private int curVersionCode;

	private Thread downLoadThread;

	private View view;
	
	private int bookid;
	private String mid;
	private int pid;

	/**
	 * Version code used in the APK file name; 0 means the download takes it from mUpdateApp.
	 */
	int code = 0;
	
	/**
	 * When true, declining the prompt or cancelling the download exits the app through AppManager.
	 */
	boolean exit = false;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * first creates the singleton; that thread must be the UI thread for the popup updates to
	 * work.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				mProgressText.setText(tmpFileSize + "/" + apkFileSize);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_NOSDCARD:
				downloadDialog.dismiss();
				Toast.makeText(mContext, mContext.getString(R.string.downapp_02_str), 3000).show();
				// falls through
			case INSTALL_APK:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				showLatestOrFailDialog(DIALOG_TYPE_FAIL);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resets interceptFlag on every call so a cancel from an earlier download does not stop the
	 * next one.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		updateManager.interceptFlag = false;
		return updateManager;
	}

	/** 检测软件更新 */
	public void checkAppUpdate(Context context, final boolean isShowMsg, int bid,String m,int p,View v) {
		// Clears exit and code left by an earlier setApkUrl, so on this path declining never exits
		// the app and the file name uses the server's version code.
		exit = false;
		code = 0;
		mContext = context;
		this.bookid = bid;
		mid = m;
		pid = p;
		view = v;
		if (!AppContext.getInstance().isNetworkConnected()) {
			Toast.makeText(context, context.getString(R.string.error_07_str), 0).show();
		} else {
			getCurrentVersion();
			if (isShowMsg) {
				// A new check is ignored while the progress dialog or the result dialog is still
				// showing.
				if (null == mProDialog) {
					mProDialog = new ReaderDialog(mContext, R.style.readerDialog,
							1, mContext.getResources().getString(
									R.string.downapp_03_str));
				} else if (mProDialog.isShowing()
						|| (latestOrFailDialog != null && latestOrFailDialog.isShowing())) {
					return;
				}

				mProDialog.show();
			}
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// If the user dismissed the progress dialog before the answer arrived, the
					// result is dropped.
					if (mProDialog == null || mProDialog.isShowing()) {
						if (isShowMsg && mProDialog != null) {
							mProDialog.dismiss();
							mProDialog = null;
						}

						// what stays 0 when the worker thread threw, so a failed query shows the
						// fail dialog only when isShowMsg is set.
						if (msg.what == 1) {
							mUpdateApp = (UpdateApp) msg.obj;
							if (mUpdateApp != null) {
								// Only a strictly higher versionCode offers the update; for
								// example, installed 34 against server 34 counts as latest.
								if (curVersionCode < mUpdateApp.getVersionCode()) {
									apkUrl = mUpdateApp.getDownloadUrl();
									updateMsg = mUpdateApp.getUpdateLog();
									showNoticeDialog();
								} else {
									if (isShowMsg) {
										showLatestOrFailDialog(DIALOG_TYPE_LATEST);
									} else {
										setNoNotice();
									}
								}
							} else {
								// A null result shows the up-to-date dialog even when isShowMsg is
								// false.
								showLatestOrFailDialog(DIALOG_TYPE_LATEST);
							}
						} else if (isShowMsg) {
							showLatestOrFailDialog(DIALOG_TYPE_FAIL);
						}
					}
				}
			};
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						// Sleeps one second, then passes the rdreadspecialeffects preference
						// (default "0") to UpdateApp.get together with the version data.
						Thread.sleep(1000);
						String readType = AppConfig.getAppConfig(mContext).getPref(
								"rdreadspecialeffects", "0");
						UpdateApp update = UpdateApp.get(bookid,mid,pid,curVersionName,curVersionCode,readType);
						msg.what = 1;
						msg.obj = update;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent even after an exception, so the handler above gets an answer.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	/**
	 * Sets only the context and the anchor view, which setApkUrl needs because its download popup
	 * is shown over view.
	 */
	public void checkApp(Context context, View v) {
		mContext = context;
		view = v;
	}
	/**
	 * Prompts with the fixed new-version text rather than an update log; c becomes the version
	 * code in the file name and ex decides whether declining exits the app.
	 */
	public void setApkUrl(String url,String msg,int c,int bid,boolean ex) {
		apkUrl = url;
		updateMsg = msg;
		exit = ex;
		code = c;
		bookid = bid;
		showNoticeDialogExit();
	}
	/** 显示用户获取更新状态的对话框 */
	private void showLatestOrFailDialog(int dialogType) {
		if (latestOrFailDialog != null) {
			// 关闭并释放之前的对话框
			latestOrFailDialog.dismiss();
			latestOrFailDialog = null;
		}
		String content = "";
		if (dialogType == DIALOG_TYPE_LATEST) {
			content = mContext.getString(R.string.downapp_05_str);
		} else if (dialogType == DIALOG_TYPE_FAIL) {
			content = mContext.getString(R.string.downapp_06_str);
		}
		latestOrFailDialog = new ReaderDialog(mContext, R.style.readerDialog,
				2, mContext.getString(R.string.downapp_04_str), content);
		latestOrFailDialog.show();

	}

	/** 获取当前客户端版本信息 */
	private void getCurrentVersion() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					0);
			curVersionName = info.versionName;
			curVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}

	/** 显示软件更新对话框 */
	private void showNoticeDialog() {
		// The log uses § as a line separator, which is turned into newlines here.
		noticeDialog = new ReaderDialog(mContext, R.style.readerDialog, 4,
				mContext.getString(R.string.downapp_07_str), updateMsg.replace("§", "\n"),
				mContext.getString(R.string.downapp_09_str),
				mContext.getString(R.string.downapp_10_str), downListener);
		noticeDialog.show();
	}
	
	private void showNoticeDialogExit() {
		noticeDialog = new ReaderDialog(mContext, R.style.readerDialog, 4,
				mContext.getString(R.string.downapp_07_str), mContext.getString(R.string.new_version_tip),
				mContext.getString(R.string.downapp_09_str),
				mContext.getString(R.string.dialog_title), downListener);
		noticeDialog.show();
	}
	/** 确认下载对话框的按钮监听事件 */
	ReaderDialog.OnDialogClickListener downListener = new ReaderDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int which) {
			// A value of 10001 starts the download; any other value declines and records the time
			// through setNoNotice.
			if (10001 == which) {
				noticeDialog.dismiss();
				showDownloadDialog();
			} else {
				noticeDialog.dismiss();
				setNoNotice();
				if(exit){
					AppManager.getAppManager().App_Exit();
				}
			}

		}

	};

	/** 显示正在在载的对话框 */
	private void showDownloadDialog() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_down_app_progress,
				null);
		downloadDialog = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		downloadDialog.setContentView(contentView);
		downloadDialog.setFocusable(true);
		// The popup is centred over the window that holds view.
		downloadDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
		downloadDialog.setOutsideTouchable(false);
		mProgress = (ProgressBar) contentView.findViewById(R.id.update_progress);
		mProgressText = (TextView) contentView.findViewById(R.id.update_progress_text);
		TextView tvDialogLoadTitle = (TextView) contentView
				.findViewById(R.id.tv_dialog_load_title);
		tvDialogLoadTitle.setText(mContext.getString(R.string.downapp_11_str));
		Button bt_dialog_down_cancle = (Button) contentView
				.findViewById(R.id.bt_dialog_down_cancle);
		bt_dialog_down_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadDialog.dismiss();
				interceptFlag = true;
				if(exit){
					AppManager.getAppManager().App_Exit();
				}
			}
		});
		// The download starts on its own thread as soon as the popup is built.
		downloadApk();
	}

	/** 下载对话框取消按钮的监听事件 */
	ReaderDialog.OnDialogClickListener downcancleListener = new ReaderDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int which) {
			downloadDialog.dismiss();
			interceptFlag = true;
			if(exit){
				AppManager.getAppManager().App_Exit();
			}
		}
	};

	/** 下载apk */
	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/** 下载文件线程 */
	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				if(code == 0){
					code = mUpdateApp.getVersionCode();
				}
				// For example, bookid 12 and code 34 give BookAPP_12v34.apk, which is first
				// written as BookAPP_12v34.tmp.
				String apkName = "BookAPP_" + bookid + "v" + code + ".apk";
				String tmpApk = "BookAPP_" + bookid + "v" + code + ".tmp";
				String storageState = Environment.getExternalStorageState();
				// Without mounted external storage the paths are not set here, and an empty
				// apkFilePath then leads to DOWN_NOSDCARD.
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					savePath = AppConfig.SDPATH + "Update/";
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					apkFilePath = savePath + apkName;
					tmpFilePath = savePath + tmpApk;
				}

				if (apkFilePath != null && apkFilePath != "") {
					File ApkFile = new File(apkFilePath);
					// An APK already present under that name is installed without downloading it
					// again.
					if (!ApkFile.exists()) {
						File tmpFile = new File(tmpFilePath);
						// Writing under the .tmp name means an interrupted transfer never leaves a
						// file that the exists check above would take as complete.
						FileOutputStream fos = new FileOutputStream(tmpFile);
						URL url = new URL(apkUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						int length = conn.getContentLength();
						InputStream is = conn.getInputStream();
						DecimalFormat df = new DecimalFormat("0.00");
						// Sizes show in MB with two decimals; for example, a length of 2097152
						// gives 2.00MB.
						apkFileSize = df.format((float) length / 1024 / 1024) + "MB";
						int count = 0;
						byte buf[] = new byte[1024];
						do {
							int numread = is.read(buf);
							count += numread;
							tmpFileSize = df.format((float) count / 1024 / 1024) + "MB";
							// For example, 524288 of 2097152 bytes gives 25.
							progress = (int) (((float) count / length) * 100);
							mHandler.sendEmptyMessage(DOWN_UPDATE);
							// A read of -1 ends the stream, and only a successful rename to the
							// .apk name reports DOWN_OVER.
							if (numread <= 0) {
								if (tmpFile.renameTo(ApkFile)) {
									mHandler.sendEmptyMessage(DOWN_OVER);
								}
								break;
							}
							fos.write(buf, 0, numread);
						} while (!interceptFlag);
						fos.close();
						is.close();
					} else {
						mHandler.sendEmptyMessage(INSTALL_APK);
					}
				} else {
					mHandler.sendEmptyMessage(DOWN_NOSDCARD);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Network and file errors close the popup and show the fail dialog.
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}

	};

	/** 安装apk */
	private void installApk() {
		File apkfile = new File(apkFilePath);
		// Returns without action if the APK is absent, which is how the DOWN_NOSDCARD branch ends
		// when no file was saved.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/** 记录当前时间 */
	private void setNoNotice() {
		// Saves the current time as text under the UpdateManager preference when an update is
		// declined or a silent check finds none.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		AppConfig.getAppConfig(mContext).setPref("UpdateManager", sdf.format(new Date()));
	}
}
