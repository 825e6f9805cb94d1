// Stand-in for the afinal library's FinalBitmap (not served by any registry): loads an image URL into
// an ImageView on a pool of background threads (HttpURLConnection), with a memory cache (LruCache)
// and a disk cache (files in <configured path>/images, trimmed to the configured size). The loading
// image shows meanwhile and the failure image on error; the result is set on the main thread only
// if the ImageView still wants that URL.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {
	private static FinalBitmap instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The URL of each ImageView's latest display call, compared by reference (main thread only). */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private ExecutorService pool;
	public FinalBitmapConfig mConfig;

	public static class FinalBitmapConfig {
		int threadSize = 3;
		File cacheDir;
		long diskCacheSize = 10 * 1024 * 1024;
		int loadingImage;
		int loadfailImage;
		public BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	}

	public static class BitmapDisplayConfig {
		int animationType;

		/** 0 shows a loaded image at once; any other type fades it in. */
		public void setAnimationType(int animationType) {
			this.animationType = animationType;
		}
	}

	private FinalBitmap(Context context) {
		this.context = context;
		mConfig = new FinalBitmapConfig();
		mConfig.cacheDir = new File(context.getCacheDir(), "images");
	}

	public static synchronized FinalBitmap create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app)
			instance = new FinalBitmap(app);
		return instance;
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		mConfig.threadSize = size;
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		mConfig.cacheDir = new File(path, "images");
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		mConfig.diskCacheSize = size;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		mConfig.loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		mConfig.loadfailImage = resId;
		return this;
	}

	public void display(final ImageView view, final String url) {
		wanted.put(view, url);
		Bitmap cached = url == null ? null : memory.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (mConfig.loadingImage != 0)
			view.setImageResource(mConfig.loadingImage);
		pool().execute(new Runnable() {
			public void run() {
				final Bitmap bm = load(url);
				handler.post(new Runnable() {
					public void run() {
						if (wanted.get(view) != url)
							return;
						if (bm != null) {
							view.setImageBitmap(bm);
							if (mConfig.defaultDisplayConfig.animationType != 0) {
								AlphaAnimation fade = new AlphaAnimation(0f, 1f);
								fade.setDuration(300);
								view.startAnimation(fade);
							}
						} else if (mConfig.loadfailImage != 0) {
							view.setImageResource(mConfig.loadfailImage);
						}
					}
				});
			}
		});
	}

	/** Empties the memory cache and deletes the cached files. */
	public void clearCache() {
		memory.evictAll();
		File[] files = mConfig.cacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	private synchronized ExecutorService pool() {
		if (pool == null)
			pool = Executors.newFixedThreadPool(mConfig.threadSize, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FinalBitmap");
					t.setDaemon(true);
					return t;
				}
			});
		return pool;
	}

	/** From the disk cache, else from the network into the disk cache; null on any failure. */
	private Bitmap load(String url) {
		if (url == null)
			return null;
		try {
			File dir = mConfig.cacheDir;
			File file = new File(dir, md5(url));
			byte[] data;
			if (file.exists()) {
				data = readAll(new FileInputStream(file));
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						return null;
					data = readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				dir.mkdirs();
				File tmp = new File(dir, file.getName() + ".tmp");
				FileOutputStream out = new FileOutputStream(tmp);
				out.write(data);
				out.close();
				tmp.renameTo(file);
				trimDisk(dir);
			}
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bm != null)
				memory.put(url, bm);
			else
				file.delete();
			return bm;
		} catch (Exception e) {
			return null;
		}
	}

	/** Deletes the oldest cached files while the folder is over the configured size. */
	private synchronized void trimDisk(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		long total = 0;
		for (File f : files)
			total += f.length();
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > mConfig.diskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
