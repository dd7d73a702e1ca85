/*
 * Loads an image from a URL into a Drawable. It looks first in an in-memory map of soft references
 * keyed by URL and requested size, then in a disk file under FILE_CACHE_DIR named from the URL,
 * and finally over HTTP, saving the download to disk before decoding it. When a width or height is
 * given, the file is decoded in two passes so it is subsampled by a power of two. The listener
 * variants run the same lookup on THREAD_POOL through Download, which posts the result back to the
 * calling thread. cancelAll drops queued loads and clearCache empties both caches.
 */
package com.pelritix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 精简的webimage获取助手
 */
public class WebImageUtil {
	/**
	 * Sentinel for no scaling: the file is decoded at full size only when both width and height
	 * equal it. If just one is -1, its ratio comes out negative, so the other dimension alone sets
	 * the sample size.
	 */
	static final int ORIGINAL_SIZE = -1;
	/**
	 * Soft references let the garbage collector reclaim cached drawables under memory pressure.
	 * When that happens, ref.get() returns null and the image is reloaded. A concurrent map is
	 * used because pool threads call vist at the same time.
	 */
	private static final Map<String, SoftReference<Drawable>> drawables = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	public static int HTTP_CONNECT_TIMEOUT = 20 * 1000;
	public static int HTTP_READ_TIMEOUT = 60 * 1000;
	/**
	 * Resolved once at class load from external storage. The directory itself is only created when
	 * download first writes to it.
	 */
	public static File FILE_CACHE_DIR = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
	/**
	 * Five core threads and at most ten. Extra threads start only when the 32-slot queue is full.
	 * Once both are full, the oldest queued Download is discarded and its listener is never
	 * called.
	 */
	public static ThreadPoolExecutor THREAD_POOL = new ThreadPoolExecutor(5, 10, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(32), new ThreadPoolExecutor.DiscardOldestPolicy());
	/**
	 * 抓取原始图片
	 * 
	 * @param url 图片地址
	 * @return Drawable
	 */
	public static Drawable vist(String url) {
		return vist(url, ORIGINAL_SIZE, ORIGINAL_SIZE);
	}

	/**
	 * 抓取图片并设置显示尺寸
	 * 
	 * @param url 图片地址
	 * @param width 宽
	 * @param height 高
	 * @return Drawable
	 */
	public static Drawable vist(String url, int width, int height) {
		Drawable result = null;
		if(url==null)return result;
		// For example, a full-size request becomes the url followed by "@-1x-1", so the same url
		// at different sizes occupies separate entries.
		String key = url + "@" + width + "x" + height;// 内存缓存按地址与尺寸区分
		SoftReference<Drawable> ref = drawables.get(key);
		if (ref != null) {
			result = ref.get();
		}
		if (result == null) {// 如果缓存器里缺少此图片
			// The disk file name depends on the url alone, so one downloaded file serves every
			// requested size.
			File file = new File(FILE_CACHE_DIR, getFileName(url));
			if (file.exists()) {// 如果本地临时目录有备份
				if (ORIGINAL_SIZE != width || ORIGINAL_SIZE != height) {// 如果指定显示了尺寸
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass reads only the image dimensions without allocating pixels.
					// The second pass decodes with the computed sample size.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getPath(), options);// 获取尺寸
					options.inSampleSize = getSampleSize(options.outWidth / (float) width, options.outHeight / (float) height);// 计算缩放比
					options.inJustDecodeBounds = false;
					Bitmap bm = BitmapFactory.decodeFile(file.getPath(), options);// 缩放并读取图片
					if (null != bm) {
						result = new BitmapDrawable(bm);
						result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
					}
				} else {
					result = Drawable.createFromPath(file.getPath());
					if (null != result) {
						result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
					}
				}
			}
			// Reached when there is no disk copy or it failed to decode. Downloading overwrites
			// that file.
			if (null == result) {
				file = download(url);// 获取临时目录备份
				if (null != file) {
					if (ORIGINAL_SIZE != width || ORIGINAL_SIZE != height) {// 如果指定显示了尺寸
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(file.getPath(), options);// 获取尺寸
						options.inSampleSize = getSampleSize(options.outWidth / (float) width, options.outHeight / (float) height);// 计算缩放比
						options.inJustDecodeBounds = false;
						Bitmap bm = BitmapFactory.decodeFile(file.getPath(), options);// 缩放并读取图片
						if (null != bm) {
							result = new BitmapDrawable(bm);
							result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
						}
					} else {
						result = Drawable.createFromPath(file.getPath());
						if (null != result) {
							result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
						}
					}
				} else {
					// Reached when download returned null, for example when the cache directory
					// can't be created or the copy fails. The image is fetched again and decoded
					// straight from the stream, which ignores width and height and gives full
					// size.
					InputStream is = getInputStream(url);
					if (null != is) {
						result = Drawable.createFromStream(is, null);
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (null != result) {
							result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
						}
					}
				}
				// Only successful results are cached, so a failed load is retried on the next
				// call.
				if (null != result) {
					drawables.put(key, new SoftReference<Drawable>(result));
				}
			} else {
				// The disk copy decoded successfully, so it is stored in memory for later calls
				// with the same key.
				drawables.put(key, new SoftReference<Drawable>(result));
			}
		}
		return result;
	}

	/**
	 * 抓取原始图片
	 * 
	 * @param url 图片地址
	 * @param listener 图片获取监听器
	 */
	public static void vist(String url, ImageReceiveListener listener) {
		vist(url, ORIGINAL_SIZE, ORIGINAL_SIZE, listener);
	}

	/**
	 * 抓取图片并设置显示尺寸
	 * 
	 * @param url 图片地址
	 * @param width 宽
	 * @param height 高
	 * @param listener 图片获取监听器
	 */
	public static void vist(String url, int width, int height, ImageReceiveListener listener) {
		THREAD_POOL.execute(new Download(url, width, height, listener));
	}

	/**
	 * 获取目标图片输入流
	 * 
	 * @param src 地址
	 * @return InputStream
	 */
	private static InputStream getInputStream(String src) {
		// Returns null for a malformed address or a failed connection. Otherwise the caller owns
		// the returned stream and must close it.
		URL url;
		try {
			url = new URL(src);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		InputStream result = null;
		try {
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
			con.setReadTimeout(HTTP_READ_TIMEOUT);
			result = con.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取临时文件名称
	 * 
	 * @param url 图片url地址
	 * @return 文件名
	 */
	private static String getFileName(String url) {
		// getTempFile, download and vist all build the path through this method, so they agree on
		// the file for a given url.
		return MD5.execute(url, 16);
	}

	/**
	 * 本地保存图片文件
	 * 
	 * @param src 图片地址
	 * @return File
	 */
	private static File download(String src) {
		File result = null;
		InputStream is = getInputStream(src);
		if (null != is) {
			// exists() short-circuits, so mkdirs runs only while the directory is missing. If it
			// can't be made, null is returned and the stream is never read.
			if (FILE_CACHE_DIR.exists() || FILE_CACHE_DIR.mkdirs()) {
				result = new File(FILE_CACHE_DIR, getFileName(src));
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(result);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				}
				// read returns -1 at end of stream, which ends the copy loop.
				byte[] bytes = new byte[100];
				int len;
				try {
					while ((len = is.read(bytes)) > 0) {
						fos.write(bytes, 0, len);
					}
					fos.flush();
					fos.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					// On a read or write error null is returned, but the partly written file stays
					// on disk. The next vist call finds it and tries to decode it before
					// downloading again.
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * 计算缩放比例
	 * 
	 * @param x 宽比例
	 * @param y 高比例
	 * @return 最终缩放比例
	 */
	private static int getSampleSize(Float x, Float y) {
		// Worked example: a 1000x800 file requested at 300x200 gives ratios 3.33 and 4, so max is
		// 4, ceil 4, log2 is 2, and the result is 4. A max of 2.5 gives ceil 3, log2 about 1.58
		// rounded up to 2, so the result is also 4. Ratios at or below 1 give 1.
		float max = Math.max(x, y);
		int result;
		if (max <= 1) {
			result = 1;
		} else {
			result = (int) Math.ceil(max);
			result = result == 1 ? 2 : (int) Math.pow(2, Math.ceil((float) (Math.log(result) / Math.log(2))));
		}
		return result;
	}

	public static void cancelAll() {
		// Only tasks still waiting in the queue are removed. A Download already running finishes
		// and still calls its listener.
		for (Runnable r : THREAD_POOL.getQueue()) {
			if (r instanceof Download) {
				THREAD_POOL.remove(r);
			}
		}
	}
	
	public static File getTempFile(String url){
		return new File(FILE_CACHE_DIR, getFileName(url));
	}
	
	public static void clearCache(){
		drawables.clear();
		// Memory entries are dropped first. Then each entry directly inside the cache directory is
		// deleted, leaving the directory itself in place.
		if(FILE_CACHE_DIR.exists() && FILE_CACHE_DIR.isDirectory()){
			for(File file : FILE_CACHE_DIR.listFiles()){
				file.delete();
			}
		}
	}

	/**
	 * 加载监听器
	 */
	public interface ImageReceiveListener {
		public void receive(String url, Drawable drawable);
	}

	/**
	 * Acts as both task and Handler. The no-argument Handler constructor binds it to the Looper of
	 * the thread that called vist with a listener, so that thread must have a Looper, and the
	 * callback runs there.
	 */
	private static class Download extends Handler implements Runnable {
		public static final int CALLBACK = 1;
		private String url;
		private int width;
		private int height;
		private ImageReceiveListener listener;
		private Drawable drawable;

		public Download(String url, int width, int height, ImageReceiveListener listener) {
			this.url = url;
			this.width = width;
			this.height = height;
			this.listener = listener;
		}

		@Override
		public void run() {
			// Runs on a pool thread. The result is kept in a field so handleMessage can read it
			// after the message reaches the handler's thread.
			drawable = vist(url, width, height);
			sendEmptyMessage(CALLBACK);
		}

		@Override
		public void handleMessage(Message msg) {
			if (CALLBACK == msg.what) {
				// drawable is null when every source failed, so listeners must handle null. The
				// listener itself must be non-null, since it is called without a check.
				listener.receive(url, drawable);
			} else {
				super.handleMessage(msg);
			}
		}
	}
}
