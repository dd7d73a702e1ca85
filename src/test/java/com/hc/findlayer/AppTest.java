package com.hc.findlayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import findlawyer.FindLawyerServer;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * 测试基类：每个测试类在本机空闲端口启动服务端替身，并以 findlawyer.server 指向它
 */
public abstract class AppTest {

	protected static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back from the server
		// address.
		server = FindLawyerServer.start(0);
		System.setProperty("findlawyer.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** 服务器不可达时执行的步骤 */
	protected interface Steps {
		void run() throws Exception;
	}

	/** 让 findlawyer.server 指向不可达的端口执行这些步骤，之后恢复 */
	protected static void unreachable(Steps steps) throws Exception {
		String url = System.getProperty("findlawyer.server");
		// Port 1 on the loopback address is used so that requests fail.
		System.setProperty("findlawyer.server", "http://127.0.0.1:1/");
		try {
			steps.run();
		} finally {
			// Restored in finally so a failing step cannot leave later tests pointed at the dead
			// port.
			System.setProperty("findlawyer.server", url);
		}
	}

	/** 运行主线程消息，直到条件成立（等待网络回调） */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline; each pass idles the main looper so callbacks posted from network
		// threads run, then sleeps 10 ms to let those threads progress.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
