/*
 * Launches LoginActivity with native graphics and renders its laid-out decor view into a bitmap of
 * the same size; the test has no assertions and only writes the image.
 */
package com.hc.findlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.hc.findlayer.activity.LoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 在宿主 Robolectric 上启动应用：打开 LoginActivity（服务器由 findlawyer.server 指定），
 * 把屏幕存为 target/loginactivity.png。见 README。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRunner {

	@Test
	public void launch() throws Exception {
		// setupActivity runs create, start and resume, so the decor view has a non-zero measured
		// size by the time createBitmap needs it.
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The relative path resolves against the process working directory.
		FileOutputStream out = new FileOutputStream("target/loginactivity.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
