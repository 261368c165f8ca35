/*
 * Shows a swipeable pager of photos bundled as assets. It adds menu actions to toggle captions,
 * set a photo as wallpaper or share it. Pages come from three parallel string-array resources
 * (files, titles, captions) indexed by position. The adapter builds one viewer fragment per index
 * and keeps weak references to them, so a caption toggle can reach pages that already exist.
 * Wallpaper actions pass a storage-permission check, then either stream the asset straight to the
 * wallpaper manager or copy it into public Pictures storage and offer a "set as" chooser; sharing
 * copies the asset into internal files and exposes it through a file provider. A receiver
 * registered in onCreate and unregistered in onDestroy confirms wallpaper changes this activity
 * started.
 */
package com.mivorio.dev24266.app264194;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.content.res.AssetManager;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class Gallery59339 extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so all instances share one checker; only isParentReachable uses it.
	 */
	private static ReachabilityChecker reachabilityChecker = new ReachabilityChecker();

	/**
	 * Shows a confirmation only while wallpaperPending is true, which is set just before a direct
	 * setStream call. Clearing it here means later wallpaper changes from elsewhere produce no
	 * toast.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (wallpaperPending == true) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	/**
	 * fragmentRefs maps page position to a weak reference, so onOptionsItemSelected can reach
	 * fragments that are still alive without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			Resources res = getResources();
			// The count comes from the files array alone, but getItem indexes titles and captions
			// with the same position, so all three arrays must be at least this long.
			return res.getStringArray(R.array.Gallery59339_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				String[] photos = res.getStringArray(R.array.Gallery59339_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery59339_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery59339_photo_captions);
				if (photos != null && titles != null && captions != null) {
					// Uses the same asset prefix as getPhotoPath and passes the current
					// captionsVisible, so a newly built page opens in the current caption state.
					return PhotoViewerFragment.newInstance("Gallery59339/gallery_6/" + photos[position], titles[position], captions[position], captionsVisible, adManager);
				}
			}
			// Reached only if the resources or one of the arrays is null.
			return null;
		}
		
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays after this, but its get() then yields null, which the caption
            // loop in onOptionsItemSelected skips.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
            	ref.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base adapter returns the existing fragment when one is alive for this position,
            // so updateFragment also uses this as a lookup; each call replaces the stored
            // reference with the current fragment.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
            	// The cast holds because getItem only ever creates PhotoViewerFragment pages.
            	PhotoViewerFragment fragment = (PhotoViewerFragment) item;
            	WeakReference<Fragment> ref = fragmentRefs.get(position);
            	if (ref != null) {
            		ref.clear();
            	}
        		fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
        	}
        	return item;
        }
	}
	
	int selectedIndex = -1;
	/**
	 * When true, onCreate jumps to the page given by the "index_position" intent extra.
	 */
	private boolean startAtIndex = false;
	private boolean wallpaperEnabled = false;
	private boolean shareEnabled = false;
	private boolean captionsAvailable = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private boolean wallpaperPending = false;
	/**
	 * Field initializers run in order, so this copies captionsAvailable's value at construction;
	 * onCreate overwrites it.
	 */
	private boolean captionsVisible = captionsAvailable;
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	private AdManager adManager = null;
	
	private Uri saveToGallery(int index, boolean isWallpaper) {
		
		String imagePath = getPhotoPath(index);
		
		if (imagePath != "") {
			Uri imageUri = Uri.parse(imagePath);
			if (imageUri != null) {
				String imageName = imageUri.getLastPathSegment();
				// The extension keeps its dot, e.g. ".png" from "beach.png".
				String imageType = imageName.substring(imageName.lastIndexOf("."));
				if (isWallpaper) {
					if (imageName == null || "".equals(imageName)) {
						imageName = "wallpaper";
						imageType = ".jpg";
					} else {
						imageType = imageName.substring(imageName.lastIndexOf("."));
						imageName = "wallpaper";
					}
				} else {
					if (imageName == null || "".equals(imageName)) {
						imageName = "image";
						imageType = ".jpg";
					}
				}
				File directory;
				// On API 8 and up the public Pictures directory is asked for; older versions build
				// the same path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
				} else {
					directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Calendar Kuda");
				}
				if (!directory.exists()) {
					// mkdirs also creates any missing parent folders.
					directory.mkdirs();
				}
				String fileUri = directory.getAbsolutePath();
				if (fileUri != null) {
					fileUri = uniqueFileUrl(fileUri, imageName, imageType);
				}
				File file = null;
				Uri uri = null;
				if (fileUri != null) {
					uri = Uri.parse(fileUri);
					if (uri != null) {
						file = new File(uri.getPath());
					}
				}
				if (file != null) {
					try {
						AssetManager mgr = getResources().getAssets();
						// openFd works only on assets stored uncompressed in the package;
						// otherwise it throws, which lands in the catch below.
						AssetFileDescriptor descriptor = mgr.openFd(imagePath);
						copyAsset(descriptor, file);
						// The media scan runs asynchronously; findMediaUri copes with a row not
						// yet present by inserting one.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(scanIntent);
					} catch (IOException ex) {
						ex.printStackTrace();
						// Removes the partial copy after a failed write, though the Uri is still
						// returned to the caller.
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return uri;
			}
		}
		return null;
	}

	/**
	 * Looks up the media-store row whose DATA column equals the file's absolute path and returns a
	 * content Uri ending in its _ID, e.g. id 42 gives .../images/media/42. If no row matches but
	 * the file exists, it inserts a row holding only the path and returns the new Uri; otherwise
	 * it returns null.
	 */
	private static Uri findMediaUri(Context context, File file) {
		String filePath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
		
		try {
			 if (cursor != null && cursor.moveToFirst()) {
				 int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				 return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			 }
			 
			 if (file.exists()) {
				 ContentValues values = new ContentValues();
				 values.put(MediaStore.Images.Media.DATA, filePath);
				 return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			 }
			 
			 return null;
		} finally {
			// Runs on every return path, including the insert branch.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	private static String uniqueFileUrl(String path, String fileName, String extension) {
		String name = fileName+extension;
		File file = new File(path, name);
		int i = 0;
		while (file.exists()) {
			i ++;
			name = fileName+i+extension;
			file = new File(path, name);
		}
		return "file://"+path+File.separator+name;
	}
	
	/**
	 * Read later inside the rationale dialog's listener; set again on each call.
	 */
	private int permissionRequestCode;
	
	/**
	 * Entry point for every wallpaper action. If write-storage permission is already held,
	 * setAsWallpaper runs at once on the current page; otherwise permission is requested, possibly
	 * after a rationale dialog, and onRequestPermissionsResult continues under code 2.
	 */
	private void ensureStoragePermission() {
		final int REQUEST_WRITE_STORAGE = 2;
		permissionRequestCode = REQUEST_WRITE_STORAGE;
		
		if (ContextCompat.checkSelfPermission(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				showPermissionRationale(
						message, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Only the positive button requests; cancel just dismisses, so no
							// wallpaper is set.
							ActivityCompat.requestPermissions(Gallery59339.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					}
				});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
			}
		} else {
			// Permission has already been granted
			setAsWallpaper(pager.getCurrentItem());
		}
	}
	
	/**
	 * Pushes caption state to the page at position. Out-of-range positions, such as position+1 on
	 * the last page during a scroll, are ignored. instantiateItem returns the live fragment or
	 * builds one through getItem.
	 */
	private void updateFragment(int position, boolean captionsVisible, boolean smartUpdate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			Object item = pagerAdapter.instantiateItem(pager, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;
				fragment.setCaptionsVisible(captionsVisible, smartUpdate);
			}
		}
	}

	/**
	 * Streams the asset through an 8 KB buffer into file, overwriting it. Errors are printed and
	 * rethrown so saveToGallery can delete the file and report the failure.
	 */
	private static void copyAsset(AssetFileDescriptor descriptor, File file) throws IOException {
	    InputStream inputStream = null;
	    OutputStream outputStream = null;
	    try {
	        byte[] buffer = new byte[8192];
	        inputStream = new BufferedInputStream(descriptor.createInputStream());
	        outputStream = new BufferedOutputStream(new FileOutputStream(file));
	        // read returns -1 at the end; the last chunk may fill fewer than 8192 bytes, so only
	        // length bytes are written.
	        for (int length = 0; (length = inputStream.read(buffer)) != -1; ) {
	        	outputStream.write(buffer, 0, length);
	        }
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
	        try {
	        	if (inputStream != null) {
		            inputStream.close();
	        	}
	        	if (outputStream != null) {
		            outputStream.close();
	        	}
	        } catch (IOException ex) {
	            ex.printStackTrace();
	            throw ex;
	        }
	    }
	}
	
	// Page scroll state changed; nothing to do.
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// Page scrolled: refresh the current and the following page.
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Both the current and the next page are partly visible during a swipe, so both get the
		// caption state.
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}

	// Page selected.
	@Override
	public void onPageSelected(int position) {
		pager.currentPhotoView = null;
		updateFragment(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery59339_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Maps the two unpinned detail styles from the base class to their pinned counterparts; any
	 * other style id passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		Resources resources = getResources();
		return resources.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids match those added in onCreateContextMenu; any group without a case falls
		// through to super.
		boolean handled = false;
		int position = pager.getCurrentItem();
		if (position != -1) {
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				handled = true;
				if (wallpaperEnabled) {
					// Goes through the permission check, which then calls setAsWallpaper itself.
					ensureStoragePermission();
				}
				break;
			case 2:
				handled = true;
				
				
				break;
			case 3:
				handled = true;
				if (shareEnabled) {
					// Null when copying the asset failed; then nothing is started.
					Intent intent = createShareChooser(position);
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
		}
		if (!handled) {
			return super.onContextItemSelected(item);
		}
		
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery59339_activity_title);
		
		// After recreation the saved state is used, defaulting to true; a fresh launch starts from
		// captionsAvailable. onRestoreInstanceState later reads the same key again.
		captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable);

		adManager = AdManager.getInstance(this);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with the unregisterReceiver in onDestroy; unregistering a receiver that
		// was never registered throws IllegalArgumentException.
		registerReceiver(wallpaperReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts a 16dp gap to pixels for the screen density, e.g. 32 px at density 2.0.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		
		if (startAtIndex) {
			int index = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}
			// -1 means the extra was absent, leaving the pager on its first page; false skips the
			// scroll animation.
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}

		LinearLayout layout = findViewById(R.id.contentAdLayout);
		// The banner is loaded here and again in onDelayedAdLoad.
		AdBannerLoader.loadBanner(this, layout, AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		// Item id and order are 0 for both entries, so only the group id (1 or 3) tells them apart
		// in onContextItemSelected.
		int groupId = 1;
		if (wallpaperEnabled) {
			menu.add(groupId, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		groupId = 3;
		if (shareEnabled) {
			menu.add(groupId, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// Hides options for features that are off. The share item is added in code under
			// R.id.share, which onOptionsItemSelected handles.
			if (!captionsAvailable) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, layout, AdConfig.AdPlacements.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(wallpaperReceiver);
	}
	
	/**
	 * Copies the asset into the internal files directory under the current time in milliseconds
	 * plus the original extension, e.g. "<millis>.jpg". It then wraps the copy in a FileProvider
	 * Uri and grants the receiving app read access. Any exception during the copy or the Uri
	 * lookup yields null.
	 */
	private Intent buildShareIntent(int index) {
		if (shareEnabled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			
			String imagePath = getPhotoPath(index);
			
			if (imagePath != "") {
				String extension = imagePath.substring(imagePath.lastIndexOf("."));
				File shareFile = new File(getFilesDir(), System.currentTimeMillis() + extension);
				
				try {
					InputStream stream = getAssets().open(imagePath);
					try {
						int size = 0;
						byte[] buffer = new byte[1024];
						FileOutputStream outputStream = new FileOutputStream(shareFile);
						try {
							// Stops when read returns -1 at the end of the stream, or 0.
							while ((size = stream.read(buffer, 0, 1024)) > 0) {
								outputStream.write(buffer, 0, size);
							}
						} finally {
							outputStream.close();
						}
					} finally {
						stream.close();
					}
					
					// The authority must match a provider declared in the manifest whose paths
					// cover the files directory; otherwise getUriForFile throws
					// IllegalArgumentException, caught below.
					Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
					
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					
					return intent;
				} catch (Exception ex) {
					return null;
				}
			} else {
				return null;
			}
		}
		return null;
	}

	private Intent createShareChooser(int index) {
		if (shareEnabled) {
			Intent intent = buildShareIntent(index);
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.captions:
			// The current page is updated with smartUpdate true and the others with false. The
			// loop reaches every fragment still alive through its weak reference; pages built
			// later take the new state from getItem.
			captionsVisible = !captionsVisible;
			int position = pager.getCurrentItem();
			updateFragment(position, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); ++i) {
				Fragment cached = null;
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				if (ref != null) {
					cached = ref.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
				if (i != position && fragment != null) {
					fragment.setCaptionsVisible(captionsVisible, false);
				}
			}
			return true;
		case R.id.set_as_wallpaper:
			// wallpaperEnabled is not checked here; setAsWallpaper checks it.
			ensureStoragePermission();
			return true;
		case R.id.share:
			Intent shareChooser = createShareChooser(pager.getCurrentItem());
			if (shareChooser != null) {
				startActivity(shareChooser);
			}
			return true;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		switch (requestCode) {
		// 2 matches REQUEST_WRITE_STORAGE. Only the first result is read because one permission
		// was requested; a denial does nothing.
		case 2: 
			{
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						setAsWallpaper(pager.getCurrentItem());
				}
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Same key and default as in onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("CaptionState", captionsVisible);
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

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	private String getPhotoPath(int index) {
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery59339_photo_files);
		// Needs an in-range index and a non-empty name; otherwise it returns "", which callers
		// treat as no photo. Index 0 with first entry "a.jpg" gives
		// "Gallery59339/gallery_6/a.jpg".
		if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
			return "Gallery59339/gallery_6/" + photoFiles[index];
		} else {
			return "";
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			boolean createNewImage = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				|| ActivityHelper.useSetAsChooser())
				;
					
			if (!createNewImage) {
				String imagePath = getPhotoPath(index);
				if (imagePath != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast it causes shows
						// the toast; reset when the stream fails.
						wallpaperPending = true;
						AssetManager mgr = getResources().getAssets();
						InputStream stream = mgr.open(imagePath);
						try {
							WallpaperManager.getInstance(this).setStream(stream);
						} finally {
							stream.close();
						}

						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", imagePath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException ex) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				setPictureAs(index);
			}
		}
	}
	
	/**
	 * Saves a copy through saveToGallery and resolves its media-store Uri. It then opens an
	 * ACTION_ATTACH_DATA chooser so the user picks the app that applies the picture.
	 */
	private void setPictureAs(int index) {
		if (wallpaperEnabled) {
			String imagePath = getPhotoPath(index);
			
			if (imagePath != "") {
				Uri imageUri = saveToGallery(index, wallpaperEnabled);
				File file = new File(imageUri.getPath());
				Uri mediaUri = findMediaUri(this, file);
				if (mediaUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					
					// Use when file saved externally
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set picture as", imagePath);
					Analytics.trackEvent("Photo", "Set picture as");
					
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException ex) {
						if (ActivityHelper.handlesMissingChooser()) {
							ActivityHelper.handleMissingChooser(this);
						} else {
							try {
								if (imagePath != "") {
									try {
										wallpaperPending = true;
										AssetManager mgr = getResources().getAssets();
										InputStream stream = mgr.open(imagePath);
										try {
											WallpaperManager.getInstance(this).setStream(stream);
										} finally {
											stream.close();
										}

										getActivityTitleForAnalytics();
										Analytics.trackEvent("Photo", "Set as wallpaper", imagePath);
										Analytics.trackEvent("Photo", "Set as wallpaper");
									} catch (IOException ex2) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * One listener serves both buttons and tells them apart by the which argument.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.create()
				.show();
	}
}
