/*
 * Start screen that builds a ListView from two parallel string arrays, one holding the titles
 * shown and one the class names launched. A tap passes the matching start through
 * AdManager.showOrRun so that an interstitial can come first. As the top of the screen tree, it
 * has no Up arrow and no parent classes.
 */
package com.mivorio.dev24266.app264194;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Start screen: lists every screen of the app by title and opens the tapped one through the
 * app's interstitial helper.
 */
public class MainActivity extends MivorioActivity {
	@Override
	protected void setContentView() {
		// The title and class arrays must keep the same length and order: position indexes both,
		// so a mismatch opens the wrong screen or throws.
		final String[] classes = getResources().getStringArray(R.array.main_screen_classes);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.main_screen_titles)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				AdManager.getInstance(MainActivity.this).showOrRun(new Runnable() {
					@Override
					public void run() {
						// position is final so the Runnable can capture it; setClassName needs the
						// fully qualified name from the array.
						startActivity(new Intent().setClassName(MainActivity.this, classes[position]));
					}
				});
			}
		});
		setContentView(list);
		setToolbarTitle(R.string.app_name);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Home";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.app_name);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// An empty array makes findParentActivity return null, so Home falls through to the
		// default handling.
		return new String[0];
	}
}
