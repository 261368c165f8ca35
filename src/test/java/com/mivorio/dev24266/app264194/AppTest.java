/*
 * Robolectric checks of the app-wide pieces: every listed screen opens from the start screen and
 * returns Up to it, the app's interstitial runs actions at once, banner loads leave one
 * placeholder, and analytics events reach the log.
 */
package com.mivorio.dev24266.app264194;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void startScreenOpensEveryScreenAndEachComesBackUp() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The title is set from R.string.app_name in MainActivity.setContentView.
		assertEquals("Calendar Kuda", main.getSupportActionBar().getTitle());
		ListView list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		String[] classes = main.getResources().getStringArray(R.array.main_screen_classes);
		// The expected number of rows; it has to change whenever the screen arrays change.
		assertEquals(17, list.getAdapter().getCount());
		for (int i = 0; i < classes.length; i++) {
			// The position argument picks the row, so child 0 serves as the view for every click,
			// even rows that are off screen.
			list.performItemClick(list.getChildAt(0), i, i);
			// The disabled helper runs the action synchronously, so the intent is already
			// recorded.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(classes[i], started.getComponent().getClassName());

			// The double cast goes through the wildcard because the controller's type follows the
			// runtime class.
			ActivityController<AppCompatActivity> screen = (ActivityController<AppCompatActivity>) (ActivityController<?>)
					Robolectric.buildActivity(Class.forName(classes[i]).asSubclass(AppCompatActivity.class), started).setup();
			// Holds only if every screen lists MainActivity among its parent class names.
			assertTrue(classes[i], screen.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
			assertEquals(MainActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
			assertTrue(screen.get().isFinishing());
			// Tears the screen down so the next round starts clean.
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void appInterstitialRunsTheActionAtOnce() {
		final int[] runs = {0};
		// A null context is fine because getInstance never reads it.
		boolean shown = AdManager.getInstance(null).showOrRun(new Runnable() {
			@Override
			public void run() {
				runs[0]++;
			}
		});
		assertFalse(shown);
		assertEquals(1, runs[0]);
	}

	@Test
	public void bannerLoadsLeaveOnePlaceholder() {
		Website456090 screen = Robolectric.setupActivity(Website456090.class);
		// Runs the runnable posted to the decor view, so onDelayedAdLoad has happened before the
		// checks.
		ShadowLooper.idleMainLooper();
		LinearLayout ads = (LinearLayout) screen.findViewById(R.id.contentAdLayout);
		assertEquals(1, ads.getChildCount());
		assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
	}

	@Test
	public void eventReachesTheLog() {
		Analytics.trackEvent("Photo", "Set as wallpaper", "a.png");
		// Index 0 takes the first Analytics entry, which is this event.
		assertEquals("Photo / Set as wallpaper / a.png", ShadowLog.getLogsForTag("Analytics").get(0).msg);
	}
}
