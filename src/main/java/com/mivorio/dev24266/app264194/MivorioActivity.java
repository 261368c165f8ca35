/*
 * Every screen extends this base: subclasses answer the abstract hooks, and onCreate reads them in
 * a fixed order. The order is theme overrides, then content, then the action bar, then a runnable
 * posted for after the first layout. Up navigation is resolved at tap time by walking
 * getParentClassNamesArray and picking the first name the package manager knows as an activity.
 * The same lookup also backs IntentUtils' in-app links and ReachabilityChecker.
 */
package com.mivorio.dev24266.app264194;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail style, makes the content, sets up the action bar,
 * loads the second banner after the first layout, and navigates Up to the first parent class
 * that is an activity of this app.
 */
public abstract class MivorioActivity extends AppCompatActivity {
	/**
	 * Subclasses build their view tree here; onCreate calls it once, after super.onCreate and
	 * before the action bar is set up.
	 */
	protected abstract void setContentView();
	protected abstract String getActivityTypeForAnalytics();
	protected abstract String getActivityTitleForAnalytics();
	protected abstract boolean isToolbarEnabled();
	protected abstract boolean isParentReachable();
	protected abstract boolean isDetailActivity();
	protected abstract boolean getHandleCustomWindowColor();
	public abstract String[] getParentClassNamesArray();

	/** The app has no background image, so detail screens start from the unpinned no-image style. */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Empty by default, so screens without a delayed banner need not override it.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The style has to reach the theme before any view is inflated, because views read theme
		// attributes when they are created.
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();

		// Null when the theme provides no action bar; both branches are skipped then.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (isToolbarEnabled()) {
				actionBar.show();
				// The arrow shows only if isParentReachable is true; onOptionsItemSelected still
				// handles Home either way.
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			} else {
				actionBar.hide();
			}
		}

		// A runnable posted to a view runs after the first traversal lays the window out.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				onDelayedAdLoad();
			}
		});
	}

	protected void setToolbarTitle(int resId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(resId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home starts the first declared parent with CLEAR_TOP, which brings an existing instance
		// of it forward and closes the screens above it; finish() then drops this screen.
		if (item.getItemId() == android.R.id.home) {
			String parent = findParentActivity(this);
			if (parent != null) {
				Intent intent = new Intent().setClassName(this, parent);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
		}
		// With no parent found, the event goes to AppCompat's default handling.
		return super.onOptionsItemSelected(item);
	}

	/** The first of the activity's parent class names that this app declares as an activity, or null. */
	static String findParentActivity(MivorioActivity activity) {
		// Order matters: for {"A", "B"} with only B declared, B is returned. A null or empty array
		// gives null.
		String[] parents = activity.getParentClassNamesArray();
		if (parents != null) {
			for (String parent : parents) {
				if (isAppActivity(activity, parent)) {
					return parent;
				}
			}
		}
		return null;
	}

	static boolean isAppActivity(Context context, String className) {
		try {
			// Flags of 0 ask for no extra data; only whether the lookup throws matters, so the
			// result is discarded.
			context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Reachable means a parent activity exists, whatever style is passed. The cast throws
	 * ClassCastException for an activity that is not a MivorioActivity.
	 */
	public static class ReachabilityChecker {
		/** The "material" style, the only one the screens pass, is Up-arrow navigation to the parent. */
		public boolean isReachable(Activity activity, String style) {
			return findParentActivity((MivorioActivity) activity) != null;
		}
	}
}
