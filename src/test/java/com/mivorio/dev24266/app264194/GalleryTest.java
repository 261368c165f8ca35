/*
 * Runs every gallery in turn. Each must show a Glide-decoded photo on its first page, start with
 * the caption hidden, start nothing on Share, and clear currentPhotoView when the page changes.
 * After recreation the caption must still be hidden. The helpers start an activity by simple name,
 * look up per-gallery arrays by name, and poll the looper until a given page has its photo.
 */
package com.mivorio.dev24266.app264194;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * Simple class names of the galleries; each needs <name>_photo_files and <name>_photo_titles
	 * arrays.
	 */
	static final String[] GALLERIES = {"Gallery59333", "Gallery59334", "Gallery59335", "Gallery59336", "Gallery59337",
			"Gallery59338", "Gallery59339", "Gallery59340", "Gallery59341", "Gallery59342", "Gallery59343", "Gallery59344",
			"Gallery95731", "Gallery95734", "Gallery95735"};

	@Test
	public void eachGalleryShowsItsPhotosSwipesAndKeepsCaptionStateOnRecreate() throws Exception {
		for (String name : GALLERIES) {
			ActivityController<AppCompatActivity> controller = start(name);
			AppCompatActivity gallery = controller.get();
			String[] files = array(gallery, name + "_photo_files");
			String[] titles = array(gallery, name + "_photo_titles");
			PhotoViewPager pager = (PhotoViewPager) gallery.findViewById(R.id.pager);
			// One pager page per photo file.
			assertEquals(name, files.length, pager.getAdapter().getCount());

			View first = settle(pager, titles[0]);
			assertPhoto(name, first);
			assertEquals(name, View.GONE, first.findViewById(R.id.caption).getVisibility());

			// Share is off in every gallery, so its chooser is null and nothing is started.
			gallery.onOptionsItemSelected(new RoboMenuItem(R.id.share));
			assertNull(name + " share", shadowOf(gallery).getNextStartedActivity());

			// A non-null marker, so the next assert proves that selecting a page clears the field.
			pager.currentPhotoView = first;
			// false switches pages at once, without a smooth scroll.
			pager.setCurrentItem(1, false);
			assertNull(name + " onPageSelected", pager.currentPhotoView);
			assertPhoto(name, settle(pager, titles[1]));

			// Recreation rebuilds the pages from their saved arguments; the caption of the second
			// page must still be hidden.
			controller.recreate();
			PhotoViewPager recreated = (PhotoViewPager) controller.get().findViewById(R.id.pager);
			assertEquals(name, View.GONE, settle(recreated, titles[1]).findViewById(R.id.caption).getVisibility());
			controller.pause().stop().destroy();
		}
	}

	static ActivityController<AppCompatActivity> start(String name) throws Exception {
		// The name is resolved in the test's package, which is the app's.
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), GalleryTest.class.getPackage().getName() + "." + name);
		Class<? extends AppCompatActivity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class);
		return (ActivityController<AppCompatActivity>) (ActivityController<?>) Robolectric.buildActivity(type, intent).setup();
	}

	static String[] array(AppCompatActivity activity, String name) {
		// getIdentifier looks the name up at run time; a missing array gives id 0, and
		// getStringArray then throws Resources.NotFoundException.
		return activity.getResources().getStringArray(activity.getResources().getIdentifier(name, "array", activity.getPackageName()));
	}

	/** Lets Glide load in the background and deliver on the main looper; returns the page with the title. */
	static View settle(PhotoViewPager pager, String title) throws InterruptedException {
		View page = null;
		// Up to 40 rounds of 100 ms looper time and 20 ms real sleep, about 0.8 s of real time,
		// until a page with the title has a drawable.
		for (int i = 0; i < 40 && (page == null || ((ImageView) page.findViewById(R.id.photo)).getDrawable() == null); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// The real sleep gives Glide's background threads time to decode.
			Thread.sleep(20);
			// Reset each round because pages can be detached or rebuilt between rounds.
			page = null;
			for (int c = 0; c < pager.getChildCount(); c++) {
				View child = pager.getChildAt(c);
				// Pages are matched by title, since the pager's child order need not follow page
				// order.
				if (title.equals(((TextView) child.findViewById(R.id.title)).getText().toString())) {
					page = child;
				}
			}
		}
		// This fails only when no page with the title was found; a page found without a drawable
		// fails later in assertPhoto.
		assertNotNull(title, page);
		return page;
	}

	static void assertPhoto(String name, View page) {
		Drawable drawable = ((ImageView) page.findViewById(R.id.photo)).getDrawable();
		// Glide delivers decoded bitmaps as GlideBitmapDrawable; any other drawable means the load
		// did not complete.
		assertTrue(name + " photo: " + drawable, drawable instanceof GlideBitmapDrawable);
		// Every decoded photo is expected in ARGB_8888.
		assertEquals(name, Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) drawable).getBitmap().getConfig());
	}
}
