/*
 * A single test used as a launcher. NATIVE graphics mode makes draw() produce real pixels, so the
 * saved image shows the rendered screen.
 */
package com.mivorio.dev24266.app264194;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host: mvn -B test -Dtest=Launch [-Dactivity=Gallery59333]
 * starts the launcher (or the named activity), lets the main looper settle, draws the window to
 * target/screen.png and prints the activity's class and title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		// Defaults to MainActivity; the property takes a simple name in the app package.
		String name = System.getProperty("activity", "MainActivity");
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.mivorio.dev24266.app264194." + name);
		// setup() drives the activity through create, start, resume and visible, so the window is
		// laid out before drawing.
		Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// 20 rounds of 100 ms looper time with 50 ms real sleeps give background loads about one
		// second of real time.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		// The size comes from the simulated display; a width or height of 0 makes createBitmap
		// throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream creates no directories, so target must already exist;
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + ": " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
	}
}
