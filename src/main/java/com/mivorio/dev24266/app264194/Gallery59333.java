/*
 * Shows a fixed list of bundled image assets in a swipeable pager, one PhotoViewerFragment per
 * photo, with optional captions, sharing and set-as-wallpaper actions. The inner adapter builds
 * each fragment from three parallel string arrays and keeps weak references by position, so the
 * caption toggle can reach fragments that are still alive. Set-as-wallpaper first passes a storage
 * permission check, either at once or later through onRequestPermissionsResult with code 2. It
 * then either exports the asset and offers an attach-data chooser, or streams the asset straight
 * to WallpaperManager. The wallpaperPending flag is shared with the broadcast receiver, and
 * caption visibility is kept in captionsShown and saved under "CaptionState".
 */
package com.mivorio.dev24266.app264194;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery59333 extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so one checker is shared by every instance of this activity; it is read only by
	 * isParentReachable.
	 */
	private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int pendingIndex = -1;
	/**
	 * When true, onCreate moves the pager to the page named by the "index_position" intent extra.
	 */
	private boolean openAtIndex = false;
	/**
	 * Feature switches: each gates a menu entry and the matching action method, and those methods
	 * return early when their switch is off.
	 */
	private boolean canSetAs = false;
	private boolean canShare = false;
	private boolean captionsEnabled = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure or by
	 * WallpaperSetReceiver, so the success toast appears only for wallpaper changes this activity
	 * started.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Seeded from captionsEnabled, replaced from saved state, flipped by the captions menu item
	 * and handed to each newly built fragment.
	 */
	private boolean captionsShown = captionsEnabled;
	private AdManager adManager = null;


	private Uri exportPhoto(int index, boolean forWallpaper) {
		String assetPath = getPhotoAssetPath(index);
		if (assetPath != "") {
			Uri src = Uri.parse(assetPath);
			if (src != null) {
				String filename = src.getLastPathSegment();
				String extension = filename.substring(filename.lastIndexOf("."));
				if (forWallpaper) {
					if (filename != null && !"".equals(filename)) {
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					} else {
						filename = "wallpaper";
						extension = ".jpg";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						extension = ".jpg";
					}
				}

				File dir;
				// Releases before FROYO lack getExternalStoragePublicDirectory, so the same
				// location is built by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Calendar Kuda");
				}
				// A failure to create the folder shows up later as the IOException handled below.
				if (!dir.exists()) {
					dir.mkdirs();
				}

				Uri uri = null;
				String base = dir.getAbsolutePath();
				if (base != null) {
					base = uniqueFileUri(base, filename, extension);
				}

				File dst = null;
				if (base != null) {
					uri = Uri.parse(base);
					if (uri != null) {
						dst = new File(uri.getPath());
					}
				}

				if (dst != null) {
					try {
						// openFd needs the asset stored uncompressed in the package; otherwise it
						// throws an IOException, which lands in the catch below.
						copyAsset(getResources().getAssets().openFd(assetPath), dst);
						// Asks the media scanner to index the new file so galleries and the
						// MediaStore lookup in findOrInsertMediaUri can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException ioe) {
						ioe.printStackTrace();
						dst.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return uri;
			}
		}
		return null;
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content Uri. If no row matches but the file exists, it inserts a row holding
	 * only that path and returns the inserted Uri. It returns null when neither applies, and the
	 * cursor is closed in finally on every path.
	 */
	private static Uri findOrInsertMediaUri(Context context, File imageFile) {
		//see whether the image is already in MediaStore
		String absPath = imageFile.getAbsolutePath();
		Uri foundMediaUri = null;
		Cursor cursor = context.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absPath }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int foundIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int foundMediaId = cursor.getInt(foundIndex);
				foundMediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(foundMediaId));
			} else if (imageFile.exists()) {
				//ask MediaStore to include it
				ContentValues contentValues = new ContentValues();
				contentValues.put(MediaStore.Images.Media.DATA, absPath);
				foundMediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return foundMediaUri;
	}

	private static String uniqueFileUri(final String base, String name, String extension) {
		String fileName = name + extension;
		File file = new File(base, fileName);
		int idx = 0;
		while (file.exists()) {
			idx++;
			fileName = name + idx + extension;
			file = new File(base, fileName);
		}
		return "file://" + base + File.separator + fileName;
	}
	
	/**
	 * Holds the request code passed from the rationale dialog; onRequestPermissionsResult matches
	 * the same value 2.
	 */
	private int permissionRequestCode;
	/**
	 * If write-external-storage is already granted, this runs setAsWallpaper for the current page
	 * at once. Otherwise it requests the permission, first showing the rationale dialog when the
	 * platform says one is due. Only that dialog's OK button sends the request, and Cancel ends
	 * the flow. After a request, onRequestPermissionsResult continues the work.
	 */
	private void saveWithPermission() {
		permissionRequestCode = 2;
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery59333.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a drag, both the page being left and the one entering at position + 1 get the
		// current caption state without animation, so a page scrolled into view shows the right
		// captions; refreshFragment ignores a position past the last page.
		refreshFragment(position, captionsShown, false);
		refreshFragment(position + 1, captionsShown, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.currentPhotoView = null;
		refreshFragment(position, captionsShown, false);
	}

	/**
	 * Out-of-range indices are ignored. instantiateItem hands back the adapter's existing fragment
	 * for that position or creates it, and the adapter's override also refreshes its weak
	 * reference in fragmentRefs.
	 */
	private void refreshFragment(int index, boolean showCaption, boolean animate) {
    	if (index >= 0 && index < pagerAdapter.getCount()) {
    		PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
    		if (f != null) {
    			f.setCaptionsVisible(showCaption, animate);
    		}
    	}
	}

	/**
	 * Streams the asset into dest through an 8 KB buffer and closes both streams in finally.
	 * IOExceptions are logged and rethrown so that exportPhoto can delete the partial file and
	 * report the failure.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File dest) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));

			byte[] buf = new byte[8192];

			int len;

			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Both buttons share one listener, so callers tell them apart by the which argument.
	 */
	private void showPermissionRationale(String title, DialogInterface.OnClickListener clickListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(title)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.create()
				.show();
	}

	/**
	 * Copies the asset into app-private storage under a timestamp name that keeps the asset's
	 * extension, for example "12345.jpg", then wraps it in a FileProvider content Uri and grants
	 * the receiving app read access. The authority is the package name plus ".provider";
	 * getUriForFile throws when no such provider is declared. That failure, like any copy failure,
	 * is caught and turned into null, so callers simply skip sharing.
	 */
	private Intent buildShareIntent(int index) {
		if (!canShare) {
			return null;
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		String assetPath = getPhotoAssetPath(index);
		if (assetPath != "") {
			String filename = assetPath.substring(assetPath.lastIndexOf("."));
			filename = System.currentTimeMillis() + filename;
			final File file = new File(getFilesDir(), filename);

			try {
				InputStream in = getAssets().open(assetPath);
				try {
					final byte[] buffer = new byte[1024];
					int read;
					FileOutputStream fos = new FileOutputStream(file);
					try {
						// With a non-empty buffer, read returns -1 only at end of stream and never
						// 0, so this test ends the loop exactly at end of data.
						while ((read = in.read(buffer, 0, buffer.length)) > 0) {
							fos.write(buffer, 0, read);
						}
					} finally {
						fos.close();
					}
				} finally {
					in.close();
				}

				Uri shareUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}

		return shareIntent;
	}

	/**
	 * Wraps the share intent in a chooser titled share_using, returning null when sharing is off
	 * or the intent could not be built.
	 */
	private Intent createShareChooser(int index) {
		if (!canShare) {
			return null;
		}

		Intent shareIntent = buildShareIntent(index);
		if (shareIntent != null) {
			return Intent.createChooser(shareIntent, getString(R.string.share_using));
		} else {
			return null;
		}
	}

    /**
     * Reads the same array the adapter uses, so a page index and its photo always line up.
     * Out-of-range indices and blank entries give an empty string, which callers treat as no
     * photo.
     */
    private String getPhotoAssetPath(int index) {
    	String[] photos = getResources().getStringArray(R.array.Gallery59333_photo_files);
    	if (index >= 0 && index < photos.length) {
    		if (!"".equals(photos[index])) {
    			return "Gallery59333/gallery_0/" + photos[index];
    		}
    	}
    	return "";
    }

	/**
	 * On GINGERBREAD or later, or when ActivityHelper asks for the chooser, this hands off to
	 * setPictureAs. Otherwise it streams the asset straight to WallpaperManager, setting
	 * wallpaperPending first so the broadcast receiver can confirm success. On an IOException the
	 * flag is cleared and a failure toast is shown instead.
	 */
	private void setAsWallpaper(int index) {
		if (!canSetAs) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityHelper.useSetAsChooser()) {
			setPictureAs(index);
		} else {
			String assetPath = getPhotoAssetPath(index);
			if (assetPath != "") {
				try {
					wallpaperPending = true;
					InputStream assetStream = getResources().getAssets().open(assetPath);
					try {
						WallpaperManager myWallpaperManager =  WallpaperManager.getInstance(this);
						myWallpaperManager.setStream(assetStream);
					} finally {
						assetStream.close();
					}
					// Its return value is discarded; analytics then gets two events, one labelled
					// with the asset path and one without.
					getActivityTitleForAnalytics();
					Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetPath);
					Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Exports the photo, resolves it to a MediaStore content Uri and offers an attach-data
	 * chooser, letting the user pick which app takes the image. Because of the early return,
	 * canSetAs is always true when passed as forWallpaper, so the export is named "wallpaper". If
	 * no activity can handle the chooser, ActivityHelper may take over; otherwise it falls back to
	 * the same direct WallpaperManager write as setAsWallpaper.
	 */
	private void setPictureAs(int index) {
		if (!canSetAs) {
			return;
		}

		String assetPath = getPhotoAssetPath(index);

		if (assetPath != "") {
			Uri uri = exportPhoto(index, canSetAs);
			uri = findOrInsertMediaUri(this, new File(uri.getPath()));
			if (uri != null) {
				Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
				setAs.setDataAndType(uri, "image/*");
				setAs.putExtra("mimeType", "image/*");
				// Together the two flags let the chosen app read and write the content URI.
				setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivityTitleForAnalytics();
				Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as", assetPath);
				Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as");
				try {
					startActivity(chooser);
				} catch (ActivityNotFoundException e) {
					if (ActivityHelper.handlesMissingChooser()) {
						ActivityHelper.handleMissingChooser(this);
					} else {
						try {
							if (assetPath != "") {
								try {
									wallpaperPending = true;
									InputStream assetStream = getResources().getAssets().open(assetPath);
									try {
										WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
										myWallpaperManager.setStream(assetStream);
									} finally {
										assetStream.close();
									}
									getActivityTitleForAnalytics();
									Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetPath);
									Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
								} catch (IOException ex) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException ex) {
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void setContentView() {
		// Supplies the layout for the base class's content hook; photo_main must contain
		// R.id.pager and R.id.contentAdLayout, which onCreate looks up.
		setContentView(R.layout.photo_main);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		int currentIndex = pager.getCurrentItem();
		if (currentIndex != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (canSetAs) {
						saveWithPermission();
					}
					handled = true;
					break;
				case 2:
					handled = true;
					break;
				case 3:
					if (canShare) {
						Intent chooser = createShareChooser(currentIndex);
						if (chooser != null) {
							startActivity(chooser);
						}
					}
					handled = true;
					break;
			}
		}
		if (!handled) {
			return super.onContextItemSelected(item);
		} else {
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery59333_activity_title);

		boolean shouldShowCaptions = captionsEnabled;
		if (savedInstanceState != null) {
			shouldShowCaptions = savedInstanceState.getBoolean("CaptionState", true);
		}
		captionsShown = shouldShowCaptions;

		adManager = AdManager.getInstance(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; on a screen with density 2 that is
		// 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (openAtIndex) {
			int index = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}

		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (canSetAs) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!canSetAs) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (canShare) {
			MenuItem item = menu.add(0, R.id.share, 0, getString(R.string.options_menu_share));
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	if (id != R.id.captions) {
	    	switch (id) {
	    		case R.id.set_as_wallpaper:
					saveWithPermission();
	    			return true;
	    		case R.id.share:
	    			Intent chooser = createShareChooser(pager.getCurrentItem());
	    			if (chooser != null) {
	    				startActivity(chooser);
	    			}
	    			return true;
	    		default:
	    			return super.onOptionsItemSelected(item);
	    	}
    	}
    	captionsShown ^= true;
    	int activeIndex = pager.getCurrentItem();
    	// The visible page animates, while each other fragment still reachable through the
    	// adapter's weak references updates at once, so already built pages match when swiped to.
    	// Collected or cleared references yield null and are skipped.
    	refreshFragment(activeIndex, captionsShown, true);
    	for (int i = 0; i < pagerAdapter.getCount(); i++) {
    		Fragment fragment = null;
    		WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
    		if (fragRef != null) {
    			fragment = fragRef.get();
    		}
    		PhotoViewerFragment f = (PhotoViewerFragment)fragment;
    		if (i != activeIndex && f != null) {
    			f.setCaptionsVisible(captionsShown, false);
    		}
    	}
    	return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 is the code saveWithPermission requests with; on a grant the wallpaper action
		// resumes for the page shown now. A denial, or an empty result from an interrupted
		// request, does nothing.
		switch (requestCode) {
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and sets caption state again from the same saved value.
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// "CaptionState" is the key read back in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("CaptionState", captionsShown);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Supplies one PhotoViewerFragment per entry of the photo files array;
	 * FragmentStatePagerAdapter may destroy off-screen pages and rebuild them later. fragmentRefs
	 * maps each position to a weak reference, so the activity can reach live fragments without
	 * keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		// Map fragment index to a weak ref so we're not hanging on to them
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clearing rather than removing keeps the map entry, whose get() then returns null.
			WeakReference<Fragment> fragRef = fragmentRefs.get(position);
			if (fragRef != null) {
				fragRef.clear();
			}
		}

		@Override
		public int getCount() {
	    	// Reads the array on every call, so the page count always equals its length.
	    	String[] photos = getResources().getStringArray(R.array.Gallery59333_photo_files);
	    	return photos.length;
		}

		@Override
		public Fragment getItem(int position) {
			Resources r = getResources();
			if (r != null) {
		    	String[] photos = r.getStringArray(R.array.Gallery59333_photo_files);
		    	String[] titles = r.getStringArray(R.array.Gallery59333_photo_titles);
				String[] blurbs = r.getStringArray(R.array.Gallery59333_photo_captions);
	    		if (photos != null && titles != null && blurbs != null) {
	    			return PhotoViewerFragment.newInstance("Gallery59333/gallery_0/" + photos[position], titles[position], blurbs[position], captionsShown, adManager);
	    		}
			}
	    	return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;
				// Replaces any older reference so that the map points at the fragment being
				// returned now.
				WeakReference<Fragment> fragRef = fragmentRefs.get(position);
				if (fragRef != null) {
					fragRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
		}
	}

	@Override
	protected int getDetailOverridesResId() {
		// Maps the two unpinned detail styles to their pinned counterparts, and any other style
		// passes through unchanged.
		int defaultStyle = super.getDetailOverridesResId();
		if (defaultStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (defaultStyle == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return defaultStyle;
	}

	@Override
	protected String getActivityTypeForAnalytics () {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics () {
		return getString(R.string.Gallery59333_activity_title);
	}

	@Override
	protected boolean isDetailActivity () {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
    @Override
    protected boolean getHandleCustomWindowColor(){
    	return false;
    }

    @Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    @Override
	protected boolean isParentReachable() {
		// Asks the shared checker about the "material" target for this activity.
		return reachabilityChecker.isReachable(this, "material");
	}
    
    /**
     * Listens for wallpaper-changed broadcasts, but shows the success toast only while
     * wallpaperPending is set. Clearing the flag gives one toast per set, so changes made by other
     * apps at other times are ignored.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
        	if (wallpaperPending) {
	            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	            wallpaperPending = false;
        	}
        }
    };
    
}
