/*
 * Runs HTTP requests off the main thread and reports each result back on it. The three public
 * entry points build a body (a URL-encoded form, a query string, or multipart with one file) and
 * pass it to send. send runs on a shared thread pool, adds the current login tag header, requires
 * status 200, reads the reply as UTF-8 text and posts onSuccess or onFail through a main-looper
 * Handler. The caller's code string comes back unchanged, so one callback can tell its requests
 * apart.
 */
package com.hc.findlayer.impl;

import android.os.Handler;
import android.os.Looper;

import com.hc.findlayer.server.UserCallBack;
import com.hc.findlayer.util.Constance;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/*
 * 网络请求实现类：后台线程发送请求，在主线程回调 onSuccess(返回内容, 请求标识) 或 onFail()
 */
public class NetworkRequstImpl {

	/**
	 * Static, so all instances share one pool; a cached pool starts a new thread whenever none is
	 * idle.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final String BOUNDARY = "----findlawyer";
	/**
	 * Bound to the main looper whatever thread builds this object, so callbacks can update views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/*
	 * POST 表单请求
	 */
	public void Request(List<NameValuePair> list, String url,
			UserCallBack callBack, String code) {
		send("POST", url, "application/x-www-form-urlencoded; charset=UTF-8",
				encode(list), callBack, code);
	}

	/*
	 * GET 请求，参数拼在地址后
	 */
	public void RequestByGet(List<NameValuePair> list, String url,
			UserCallBack callBack, String code) {
		// The encoded bytes form the query string; with an empty list the address ends in a bare
		// ?.
		send("GET", url + "?" + new String(encode(list)), null, null, callBack,
				code);
	}

	/*
	 * 上传文件：multipart 表单，参数与 path 处的文件
	 */
	public void FileRequest(List<NameValuePair> list, String url,
			UserCallBack callBack, String code, String path) {
		try {
			send("POST", url, "multipart/form-data; boundary=" + BOUNDARY,
					multipart(list, path), callBack, code);
		} catch (Exception e) {
			e.printStackTrace();
			// The multipart body, including the file read, is built on the calling thread, so a
			// failure here calls onFail directly and not through the Handler.
			callBack.onFail();
		}
	}

	private void send(final String method, final String url,
			final String type, final byte[] body, final UserCallBack callBack,
			final String code) {
		// The tag is read now on the calling thread, not when the task runs, so a request queued
		// just before Constance.TAG changes still sends the old value.
		final String tag = Constance.TAG;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(
							server(url)).openConnection();
					conn.setRequestMethod(method);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setRequestProperty("loginTag", tag);// 登录标识，异地登录时服务端返回99
					// A null content type marks a request with no body, as in GET.
					if (type != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", type);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					// Any status other than 200, such as 201 or 404, is thrown and ends in onFail.
					if (conn.getResponseCode() != 200) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					final String response = new String(read(conn.getInputStream()), "UTF-8");
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(response, code);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					if (conn != null) {
						conn.disconnect();// 失败时释放连接
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFail();
						}
					});
				}
			}
		});
	}

	/*
	 * 设置 findlawyer.server 时，以它替换地址的协议和主机
	 */
	public static String server(String url) {
		String server = System.getProperty("findlawyer.server");
		if (server == null || "".equals(server)) {
			return url;
		}
		return url.replaceFirst("^[a-z]+://[^/]+/", server.endsWith("/") ? server : server + "/");
	}

	private static byte[] encode(List<NameValuePair> list) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : list) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Names and values are URL-encoded as UTF-8, so a space becomes +; a null value
				// leaves nothing after =, so [a=1, b=null] encodes to a=1&b=.
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null) {
					sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			return sb.toString().getBytes("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] multipart(List<NameValuePair> list, String path) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair pair : list) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ pair.getName() + "\"\r\n\r\n"
					+ (pair.getValue() == null ? "" : pair.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		// Without any /, lastIndexOf gives -1 and the whole path becomes the file name.
		String name = path.substring(path.lastIndexOf('/') + 1);
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		// The whole file is read into memory before sending.
		out.write(read(new FileInputStream(path)));
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int n;
		try {
			while ((n = in.read(buff)) > 0) {
				out.write(buff, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
