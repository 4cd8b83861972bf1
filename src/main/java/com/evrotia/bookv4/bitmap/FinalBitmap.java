package com.evrotia.bookv4.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zentero.framework.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载器: 按地址在后台加载图片(网络、assets 或本地文件), 缓存在内存(LruCache)和磁盘(getDiskCacheDir 下的
 * 3GBOOK/bookpic, 文件名为地址的 MD5 加 ".0"), 再显示到 ImageView 上。
 * 每次 create 得到新的实例(各自的默认配置), 缓存和线程池为所有实例共用。
 */
public class FinalBitmap {

	/** 磁盘缓存子目录 */
	private static final String DISK_CACHE_NAME = "3GBOOK/bookpic";

	/**
	 * Addresses with this prefix are read from assets, with the prefix removed.
	 */
	private static final String ASSET_PREFIX = "file:///android_asset/";

	/** 内存缓存, 按 KB 计, 占最大内存的 1/8 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Integer division, so a bitmap under 1 KB counts as 0 and adds nothing to the limit.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};

	/** 后台加载线程 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			t.setPriority(Thread.NORM_PRIORITY - 1);
			return t;
		}
	});

	/** 每个 ImageView 当前要显示的图片, 列表复用时旧任务的结果不再显示(只在主线程读写) */
	private static final Map<ImageView, String> viewKeys = new WeakHashMap<ImageView, String>();

	private Context context;

	private File diskCacheDir;

	private BitmapDisplayConfig defaultConfig;

	private Displayer displayer;

	private Downloader downloader;

	/** 回到主线程显示 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private FinalBitmap(Context context) {
		// Application context, because the shared tasks and cache outlive any single Activity.
		this.context = context.getApplicationContext();
		diskCacheDir = BitmapCommonUtils.getDiskCacheDir(this.context, DISK_CACHE_NAME);
		defaultConfig = new BitmapDisplayConfig();
		displayer = new SimpleDisplayer();
		downloader = new SimpleDownloader(this.context);
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/**
	 * 设置加载中显示的图片
	 */
	public void configLoadingImage(int resId) {
		defaultConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
	}

	/**
	 * 设置加载失败显示的图片
	 */
	public void configLoadfailImage(int resId) {
		defaultConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
	}

	public void display(ImageView imageView, String uri) {
		doDisplay(imageView, uri, defaultConfig, false);
	}

	public void display(ImageView imageView, String uri, BitmapDisplayConfig config) {
		doDisplay(imageView, uri, config, false);
	}

	/**
	 * 用指定的加载中和加载失败图片显示, 动画同默认配置
	 */
	public void display(ImageView imageView, String uri, Bitmap loadingBitmap, Bitmap loadfailBitmap) {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setAnimation(defaultConfig.getAnimation());
		config.setAnimationType(defaultConfig.getAnimationType());
		config.setLoadingBitmap(loadingBitmap);
		config.setLoadfailBitmap(loadfailBitmap);
		doDisplay(imageView, uri, config, false);
	}

	/**
	 * 显示为圆形图片(头像); round 为 false 时按原样显示
	 */
	public void displayRound(ImageView imageView, String uri, BitmapDisplayConfig config, boolean round) {
		doDisplay(imageView, uri, config, round);
	}

	/**
	 * Must be called on the main thread, since it touches viewKeys and the ImageView.
	 */
	private void doDisplay(ImageView imageView, String uri, BitmapDisplayConfig config, boolean round) {
		// 地址为空直接显示加载失败的图片
		if (TextUtils.isEmpty(uri)) {
			// Dropping the key makes any load still in flight for this view discard its result.
			viewKeys.remove(imageView);
			displayer.loadFailDisplay(imageView, config.getLoadfailBitmap());
			return;
		}
		// Round and plain versions are cached separately in memory, e.g. "a.png" and
		// "a.png#round", but they share one disk file.
		final String key = round ? uri + "#round" : uri;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			// Cleared so an older task still loading for this view cannot replace this bitmap.
			viewKeys.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		// 这张图已在为此 ImageView 加载
		if (key.equals(viewKeys.get(imageView))) {
			return;
		}
		// Registered before the task starts, so the main-thread check in LoadTask sees this key.
		viewKeys.put(imageView, key);
		if (config.getLoadingBitmap() != null) {
			imageView.setImageBitmap(config.getLoadingBitmap());
		} else {
			imageView.setImageDrawable(null);
		}
		// The view may be reused before the task ends. The key check on the main thread decides
		// whether the result is shown.
		executor.execute(new LoadTask(imageView, uri, key, config, round));
	}

	/**
	 * 后台加载一张图片, 完成后回到主线程显示
	 */
	private class LoadTask implements Runnable {
		private ImageView imageView;
		private String uri;
		private String key;
		private BitmapDisplayConfig config;
		private boolean round;

		LoadTask(ImageView imageView, String uri, String key, BitmapDisplayConfig config, boolean round) {
			this.imageView = imageView;
			this.uri = uri;
			this.key = key;
			this.config = config;
			this.round = round;
		}

		@Override
		public void run() {
			// Runs on a pool thread, so only the caches are touched here, never the view.
			Bitmap bitmap = loadBitmap(uri);
			if (bitmap != null && round) {
				bitmap = toRound(bitmap);
			}
			if (bitmap != null) {
				// Cached even if the view has moved on, so the next display of this address is a
				// memory hit.
				memoryCache.put(key, bitmap);
			}
			final Bitmap result = bitmap;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// ImageView 已换成别的图片
					if (!key.equals(viewKeys.get(imageView))) {
						return;
					}
					viewKeys.remove(imageView);
					if (result != null) {
						displayer.loadCompletedisplay(imageView, result, config);
					} else {
						displayer.loadFailDisplay(imageView, config.getLoadfailBitmap());
					}
				}
			});
		}
	}

	/**
	 * 先查磁盘缓存, 没有则下载到磁盘缓存再解码; 失败返回 null
	 */
	private Bitmap loadBitmap(String uri) {
		// The file name is MD5 of the address plus ".0". The round flag is not part of it.
		File file = new File(diskCacheDir, MD5.getMD5(uri) + ".0");
		if (!file.exists()) {
			diskCacheDir.mkdirs();
			// 先写临时文件, 完整下载后再改名, 同一地址同时加载时不会读到半个文件
			File tmp = new File(diskCacheDir, file.getName() + "." + Thread.currentThread().getId());
			boolean ok = false;
			OutputStream out = null;
			try {
				out = new FileOutputStream(tmp);
				ok = downloader.downloadToLocalStreamByUrl(uri, out);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// A failed close counts as a failed download, since the file may be
						// incomplete.
						ok = false;
					}
				}
			}
			// On any failure the temp file is removed and nothing is left in the cache.
			if (!ok || !tmp.renameTo(file)) {
				tmp.delete();
				return null;
			}
		}
		Bitmap bitmap = decodeFile(file.getPath());
		// 不是图片的缓存文件删掉, 下次重新下载
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	/**
	 * 按屏幕大小缩小采样解码
	 */
	private Bitmap decodeFile(String path) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size. No pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// 缩小一半后宽高仍都大于屏幕时才缩小
		while (options.outWidth / (sampleSize * 2) > dm.widthPixels
				&& options.outHeight / (sampleSize * 2) > dm.heightPixels) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 裁成圆形: 以短边为直径, 居中
	 */
	private static Bitmap toRound(Bitmap source) {
		// For example, a 200x300 source gives a 200 px circle, and the source is drawn 50 px up so
		// its middle is kept.
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first as a mask. SRC_IN then keeps the source only where the circle
		// is.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
		return output;
	}

	/**
	 * 默认的显示方式: 淡入或配置的动画; 失败时显示失败图片
	 */
	private static class SimpleDisplayer implements Displayer {

		@Override
		public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
			Resources res = imageView.getResources();
			switch (config.getAnimationType()) {
			case BitmapDisplayConfig.ANIMATION_FADE_IN:
				// Fades from transparent to the bitmap over 300 ms.
				TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT),
						new BitmapDrawable(res, bitmap) });
				imageView.setImageDrawable(td);
				td.startTransition(300);
				break;
			case BitmapDisplayConfig.ANIMATION_USER_DEFINED:
			default:
				imageView.setImageBitmap(bitmap);
				if (config.getAnimation() != null) {
					imageView.startAnimation(config.getAnimation());
				}
				break;
			}
		}

		@Override
		public void loadFailDisplay(ImageView imageView, Bitmap bitmap) {
			// With no fail bitmap, the loading image stays shown.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 默认的下载: http(s) 地址用 HttpURLConnection, file:///android_asset/ 读 assets, 其余当作本地文件路径
	 */
	private static class SimpleDownloader implements Downloader {
		private Context context;

		SimpleDownloader(Context context) {
			this.context = context;
		}

		@Override
		public boolean downloadToLocalStreamByUrl(String url, OutputStream outputStream) {
			HttpURLConnection conn = null;
			InputStream in = null;
			try {
				// Checked first, because an asset address would otherwise fall through to the
				// local-file branch.
				if (url.startsWith(ASSET_PREFIX)) {
					in = context.getAssets().open(url.substring(ASSET_PREFIX.length()));
				} else if (url.startsWith("http://") || url.startsWith("https://")) {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(20 * 1000);
					// A non-200 reply writes nothing and returns false, so nothing is cached.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return false;
					}
					in = conn.getInputStream();
				} else {
					in = new FileInputStream(url);
				}
				byte[] buffer = new byte[8 * 1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
				// The output stream is left open. The caller closes it.
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
