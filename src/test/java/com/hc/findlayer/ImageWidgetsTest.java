/*
 * Exercises image loading and the custom image and paging widgets under Robolectric with native
 * graphics, so drawn pixels can be read back. Fetched pictures go through WebImageUtil, which
 * keeps a memory map and an MD5-named file cache. WebImageView and WebDrawable build on it and
 * show a default drawable when the fetch fails. ZoomImageView and WorkspaceView are driven by
 * synthetic touch events. Asynchronous results are polled with waitFor, and timed animations are
 * moved on by advancing the paused main looper's virtual clock.
 */
package com.hc.findlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.WebDrawable;
import android.widget.WebImageView;
import android.widget.WorkspaceView;
import android.widget.ZoomImageView;

import com.pelritix.util.MD5;
import com.pelritix.util.WebImageUtil;
import com.sun.net.httpserver.HttpServer;
import findlawyer.FindLawyerServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWidgetsTest extends AppTest {

	private static final String PICTURE = "upload/license1a.png";// 服务端替身的执照图：120x80，纯色 LICENCE
	/**
	 * Color.rgb sets alpha to 0xff, so this equals the ARGB int that getPixel returns for an
	 * opaque pixel of that colour.
	 */
	private static final int LICENCE = Color.rgb(0x8a, 0x6f, 0xb5);
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Opens a private field for reading, such as the static drawables cache or ZoomImageView's
	 * translateX; setAccessible is required because those fields are not public.
	 */
	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Advances the paused main looper's virtual clock by ms and runs every task that falls due,
	 * including scroller and delayed steps, without real waiting.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// 取图：存入以 MD5 命名的文件缓存与内存，在主线程回调；再取来自缓存；取不到回调 null
	@Test
	public void vistFetchesAndCaches() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below; owning this instance
		// lets the test stop it later to prove that reads are served from cache.
		HttpServer own = FindLawyerServer.start(0);
		String url = "http://127.0.0.1:" + own.getAddress().getPort() + "/" + PICTURE;
		// Slot 0 holds the delivered drawable and slot 1 the completion flag (the thread, later
		// the URL), because a failed fetch delivers a null drawable.
		final Object[] got = new Object[3];
		WebImageUtil.vist(url, new WebImageUtil.ImageReceiveListener() {
			@Override
			public void receive(String u, Drawable d) {
				got[0] = d;
				got[1] = Thread.currentThread();
			}
		});
		waitFor(() -> got[1] != null);
		assertNotNull(got[0]);
		assertSame(Looper.getMainLooper().getThread(), got[1]);
		// The file cache name is MD5.execute of the full URL with argument 16, placed in
		// FILE_CACHE_DIR.
		assertTrue(new File(WebImageUtil.FILE_CACHE_DIR, MD5.execute(url, 16)).exists());
		own.stop(0);
		// With the server stopped, the synchronous call can only return the memory-cached
		// instance, hence assertSame.
		assertSame(got[0], WebImageUtil.vist(url));
		((Map<?, ?>) field(WebImageUtil.class, "drawables").get(null)).clear();
		// Clearing the private static drawables map above removes the memory copy, so this read
		// must come from the file.
		assertNotNull(WebImageUtil.vist(url));// 服务已停：来自文件缓存
		got[1] = null;
		// Appending "x" names a path the server does not have, so the callback fires with a null
		// drawable.
		WebImageUtil.vist(url + "x", new WebImageUtil.ImageReceiveListener() {
			@Override
			public void receive(String u, Drawable d) {
				got[0] = d;
				got[1] = u;
			}
		});
		waitFor(() -> got[1] != null);
		assertNull(got[0]);
	}

	// WebImageView 显示取到的图片；地址为空或取不到时显示默认图
	@Test
	public void webImageViewShowsPictureElseDefault() throws Exception {
		// PICTURE is appended with no separator, so the property value has to end with the path
		// separator.
		String url = System.getProperty("findlawyer.server") + PICTURE;
		Drawable def = new ColorDrawable(Color.RED);
		WebImageView view = new WebImageView(context);
		view.setDefaultDrawable(def);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		// The first request is still pending when the address changes; the waits below require the
		// view to end up showing the second URL's picture.
		view.setImageUrl(url + "x");// 前一张未取到又换地址
		view.setImageUrl(url);
		waitFor(() -> view.getDrawable() != null);
		// The synchronous vist returns the cached drawable, so sameness shows the view displays
		// that shared instance.
		assertSame(WebImageUtil.vist(url), view.getDrawable());
		assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
		// An empty address switches to the default at once, with no wait.
		view.setImageUrl("");
		assertSame(def, view.getDrawable());
		view.setImageUrl(url + "x");
		// A failing address shows the default only after the failed callback arrives on the main
		// thread, so the test polls for it.
		waitFor(() -> view.getDrawable() == def);
	}

	// WebDrawable 画出取到的图片，取不到时画默认图
	@Test
	public void webDrawableDrawsPictureElseDefault() throws Exception {
		String url = System.getProperty("findlawyer.server") + PICTURE;
		// The first pass expects the picture colour at the centre pixel and the second, which
		// fails to load, the red default.
		for (String u : new String[] { url, url + "x" }) {
			final boolean[] received = new boolean[1];
			WebDrawable drawable = new WebDrawable(u, new ColorDrawable(Color.RED));
			drawable.setImageReceiveListener(new WebImageUtil.ImageReceiveListener() {
				@Override
				public void receive(String s, Drawable d) {
					received[0] = true;
				}
			});
			// The listener fires on success and on failure, so it serves as the done flag for both
			// passes.
			waitFor(() -> received[0]);
			Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, 10, 10);
			drawable.draw(new Canvas(bitmap));
			assertEquals(u.equals(url) ? LICENCE : Color.RED, bitmap.getPixel(5, 5));
		}
		WebDrawable plain = new WebDrawable(url), fit = new WebDrawable(url, Matrix.ScaleToFit.FILL);// 同一图片：一个画在别处，一个缩放画满
		// An intrinsic width of 120 means each drawable holds the loaded 120x80 picture.
		waitFor(() -> plain.getIntrinsicWidth() == 120 && fit.getIntrinsicWidth() == 120);
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		plain.setBounds(20, 20, 40, 40);
		plain.draw(new Canvas(bitmap));
		// FILL stretches the 120x80 picture over the 10x10 square at the origin, so pixel (5,5)
		// must be the picture colour.
		fit.setBounds(0, 0, 10, 10);
		fit.draw(new Canvas(bitmap));
		assertEquals(LICENCE, bitmap.getPixel(5, 5));
	}

	// ZoomImageView：放大后拖动，松开时回到界限内；缩小时位移收回界限，1 倍时归零
	@Test
	public void zoomDragAndBackWithinLimits() throws Exception {
		ZoomImageView view = new ZoomImageView(context);
		// A 100x100 image is placed in a 200x200 view, so the pan limits depend only on the zoom
		// factor.
		view.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 200);
		Field x = field(ZoomImageView.class, "translateX");
		view.setZoom(2);
		view.setDragable(true);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// While the finger is down the 300 px drag is applied in full, unclamped.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 100, 0));
		assertEquals(300f, x.get(view));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 100, 0));
		// The release starts a scroller back toward the limit; one virtual second lets it finish,
		// and computeScroll copies the end position into translateX.
		idle(1000);
		view.computeScroll();
		// The asserted limits 100, 50 and 0 at zoom 2, 1.5 and 1 equal half the view width (200)
		// times zoom minus one.
		assertEquals(100f, x.get(view));
		// Lowering the zoom clamps translateX at once, with no animation to idle through.
		view.setZoom(1.5f);
		assertEquals(50f, x.get(view));
		view.setZoom(1);
		assertEquals(0f, x.get(view));
	}

	// WorkspaceView：子视图并排，scrollToView 滚到该子视图并通知监听器；不接收触摸的子视图上也能左右滑动切换
	@Test
	public void workspaceScrollsToView() throws Exception {
		WorkspaceView workspace = new WorkspaceView(context);
		for (int i = 0; i < 3; i++) {
			workspace.addView(new View(context));
		}
		final View[] changed = new View[1];
		workspace.setOnScreenChangeListener(new WorkspaceView.ScreenChangerListener() {
			@Override
			public void onChanged(ViewGroup parent, View v) {
				changed[0] = v;
			}
		});
		// The default screen is set before the first layout, so that layout scrolls to child 1: 1
		// × 300 = 300.
		workspace.setDefaultScreen(workspace.getChildAt(1));
		workspace.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		workspace.layout(0, 0, 300, 200);
		assertEquals(300, workspace.getScrollX());
		// Children sit side by side, each as wide as the workspace, so child 2 starts at 2 × 300 =
		// 600.
		assertEquals(600, workspace.getChildAt(2).getLeft());
		assertEquals(300, workspace.getChildAt(2).getWidth());
		workspace.scrollToView(workspace.getChildAt(2));
		// The listener is told about the target at the start of the scroll, before any animation
		// time passes.
		assertSame(workspace.getChildAt(2), changed[0]);
		idle(2000);
		workspace.computeScroll();
		assertEquals(600, workspace.getScrollX());
		assertEquals(2, workspace.getCurrentViewIndex());
		// A child requesting layout makes the next layout pass run; the scroll must stay at 600
		// rather than jump back to the default screen at 300.
		workspace.getChildAt(0).requestLayout();// 子视图要求重新布局：不跳回默认屏
		workspace.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		workspace.layout(0, 0, 300, 200);
		assertEquals(600, workspace.getScrollX());
		// Plain View children do not consume touches, so the workspace receives this 200 px drag
		// to the right and scrollX goes from 600 to 400.
		workspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
		workspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 100, 0));
		assertEquals(400, workspace.getScrollX());
		// Releasing at 400 picks child 1, whose left edge is 300, and the scroll settles there
		// after idling.
		workspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 100, 0));
		assertSame(workspace.getChildAt(1), changed[0]);
		idle(2000);
		workspace.computeScroll();
		assertEquals(300, workspace.getScrollX());
	}
}
