/*
 * Downloads a file in the background from a URL into a "download" folder under AppConfig.SDPATH,
 * and moves a ProgressBar as bytes arrive. execute takes three strings: the URL, the file name and
 * a fallback total length. Bad input or an I/O failure sends DOWNLOAD_ERROR and sets hasError.
 * Otherwise onPostExecute sends DOWNLOAD_FINISH with the caller's which value and the file name.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;
import android.widget.ProgressBar;

import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadApkUtil extends CommonAsyncTask<String, Integer, Void> {
	private static final String TAG = DownLoadApkUtil.class.getSimpleName();
	public static final int DOWNLOAD_ERROR = 22;
	public static final int DOWNLOAD_FINISH = 24;
	private Handler handler;
	/**
	 * A caller-supplied tag that is sent back in DOWNLOAD_FINISH so the handler can tell which
	 * download finished.
	 */
	private int which;
	private ProgressBar download_pb;
	private String downloadPath;
	/**
	 * Set in doInBackground and read in onPostExecute, so no FINISH message follows an error that
	 * was already posted.
	 */
	private boolean hasError;

	public DownLoadApkUtil(Handler handler, int which, ProgressBar download_pb) {
		this.handler = handler;
		this.which = which;
		this.download_pb = download_pb;
		this.hasError = false;
	}

	@Override
	protected Void doInBackground(String... params) {
		// All three strings must be non-empty, even though params[2] is only used when the server
		// gives no length.
		if (params == null || params.length < 3 || StringUtils.isEmpty(params[0])
				|| StringUtils.isEmpty(params[1]) || StringUtils.isEmpty(params[2])) {
			handler.obtainMessage(DOWNLOAD_ERROR).sendToTarget();
			hasError = true;
		} else {
			HttpURLConnection http = null;
			InputStream is = null;
			RandomAccessFile raf = null;
			try {
				// 创建下载目录和文件
				downloadPath = params[1];
				String sdpath = AppConfig.SDPATH + "download" + File.separator;
				File path = new File(sdpath);
				if (!path.exists()) {
					path.mkdirs();
				}
				// The file is created ahead of time, and if it already exists, it is emptied
				// before the new bytes are written from offset 0.
				File file = new File(sdpath + downloadPath);
				if (!file.exists()) {
					file.createNewFile();
				}
				URL url = new URL(params[0]);
				http = (HttpURLConnection) url.openConnection();
				// 连接超时5秒
				http.setConnectTimeout(1000 * 5);
				http.setRequestMethod("GET");
				is = http.getInputStream();
				// getContentLength gives -1 when no length is known, and then params[2] is parsed.
				// "52000" sets the bar maximum to 52000, while "-1" ends with an error.
				int total = http.getContentLength();
				if (total == -1) { // 如果连接中获取不到长度，使用传入的长度
					total = Integer.valueOf(params[2]);
					if (total == -1) {
						handler.obtainMessage(DOWNLOAD_ERROR).sendToTarget();
						hasError = true;
						return null;
					}
				}
				download_pb.setMax(total);
				byte[] buf = new byte[1024];
				int ch = -1;
				// "rwd" mode writes the file content to storage synchronously on each write.
				raf = new RandomAccessFile(file, "rwd");
				raf.setLength(0);
				while ((ch = is.read(buf, 0, buf.length)) != -1) {
					LogUtils.debug(TAG, "~~~offset:" + ch);
					raf.write(buf, 0, ch);
					// Progress is the file's length after each chunk, which is the number of bytes
					// written so far, measured against total.
					download_pb.setProgress((int) raf.length());
				}
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
				handler.obtainMessage(DOWNLOAD_ERROR).sendToTarget();
				hasError = true;
			} catch (IOException ex) {
				ex.printStackTrace();
				handler.obtainMessage(DOWNLOAD_ERROR).sendToTarget();
				hasError = true;
			} finally {
				LogUtils.debug(TAG, "~~~finally");
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				if (http != null) {
					http.disconnect();
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// FINISH carries an Object array of the which value and the file name.
		if (!hasError) {
			Object[] obj = { which, downloadPath };
			handler.obtainMessage(DOWNLOAD_FINISH, obj).sendToTarget();
		}

	}

}
