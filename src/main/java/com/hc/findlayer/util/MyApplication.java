/*
 * Sets up process-wide state when the app starts. It creates one network-request object, handed
 * out by a getter, and an in-memory exit flag that screens can read and set. It builds a local
 * SQLite database once from a bundled SQL script. It then configures the global image loader,
 * whose downloader passes each image URI through NetworkRequstImpl.server before fetching. The
 * database is built before the image loader is configured, and a script that cannot be read leaves
 * no database file behind.
 */
package com.hc.findlayer.util;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.hc.findlayer.impl.NetworkRequstImpl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用：网络请求、退出标记、本地数据库与图片加载的初始化
 */
public class MyApplication extends Application {

	private NetworkRequstImpl networkRequstImpl;
	/**
	 * Held only in memory, so a new process starts with false until setExit(true) is called.
	 */
	private boolean exit = false;// 异地登录后标记退出

	@Override
	public void onCreate() {
		super.onCreate();
		networkRequstImpl = new NetworkRequstImpl();
		// Runs synchronously inside onCreate, so an unreadable script ends onCreate with a
		// RuntimeException and the image loader is never configured.
		initDatabase();
		// 图片下载与网络请求使用同一服务器地址
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(this).imageDownloader(
						new BaseImageDownloader(this) {
							@Override
							protected InputStream getStreamFromNetwork(
									String imageUri, Object extra)
									throws IOException {
								// Every network image URI is rewritten by NetworkRequstImpl.server
								// before the default stream is opened.
								return super.getStreamFromNetwork(
										NetworkRequstImpl.server(imageUri), extra);
							}
						}).build());
	}

	/**
	 * 首次启动时由 assets/information.sql 建立城市与专业数据库
	 */
	private void initDatabase() {
		File file = new File(getFilesDir().getParent() + "/databases/information.db");
		// Existence of the file is the only check, so an existing database is never refilled from
		// the script.
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
		boolean filled = false;
		try {
			InputStream in = getAssets().open("information.sql");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int n;
			while ((n = in.read(buff)) > 0) {
				out.write(buff, 0, n);
			}
			in.close();
			// All statements run in one transaction, so a failing statement leaves none of them
			// applied.
			database.beginTransaction();
			// Splits on a semicolon followed by optional spaces and a newline: "CREATE TABLE
			// a(x);\nINSERT INTO a VALUES(1);\n" gives two statements and a trailing empty piece,
			// which the trim check skips.
			for (String sql : out.toString("UTF-8").split(";\\s*\n")) {
				if (!"".equals(sql.trim())) {
					database.execSQL(sql);
				}
			}
			database.setTransactionSuccessful();
			// Set only after every statement succeeded, so an IOException or an SQL error leaves
			// it false.
			filled = true;
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// A failure before beginTransaction, such as a missing asset, means there is no
			// transaction to end; ending one without the success mark rolls it back.
			if (database.inTransaction()) {
				database.endTransaction();
			}
			database.close();
			if (!filled) {// 未建成时删去空库，下次启动重新建立
				// The exception still propagates after this block, but the next launch finds no
				// file and builds the database again.
				SQLiteDatabase.deleteDatabase(file);
			}
		}
	}

	public NetworkRequstImpl getNetworkRequstImpl() {
		return networkRequstImpl;
	}

	public boolean isExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}
}
