/*
 * Shows a swipeable pager of photos bundled as assets, one PhotoViewerFragment per page, built
 * from three parallel string arrays of file names, titles and captions. Caption visibility lives
 * in captionState, survives recreation through the saved-state bundle, and is pushed to fragments
 * on scroll, on page selection and on the captions menu toggle, using the adapter's weak
 * references to reach pages that are off screen. Sharing copies the asset into private storage and
 * sends it through a FileProvider URI. Setting a wallpaper first passes through the storage
 * permission check, then either copies the photo into public Pictures and registers it with
 * MediaStore for a "set as" chooser, or streams the asset straight to WallpaperManager. The three
 * feature flags gate which menu entries appear and which actions run.
 */
package com.mivorio.dev24266.app264194;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery59338 extends MivorioActivity implements ViewPager.OnPageChangeListener {
		
	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	static private MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
	
	PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
	
	/**
	 * Set to -1 here; no shown code reads or changes it.
	 */
	int pendingIndex = -1;
	
	/**
	 * While false, onCreate ignores the "index_position" extra and the pager opens on its first
	 * page.
	 */
	private boolean useIndexExtra = false;

    /**
     * While false, the wallpaper entries are dropped from both menus and setAsWallpaper and
     * setPictureAs do nothing.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsEnabled = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or the
	 * receiver leaks or unregisterReceiver throws.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperReceiver(); 
    /**
     * Raised just before a direct WallpaperManager write and lowered on failure, so only a
     * wallpaper change started here produces the success toast.
     */
    private boolean wallpaperSetPending = false;

	/**
	 * Starts as captionsEnabled, which is false. onCreate and onRestoreInstanceState then
	 * overwrite it.
	 */
	private boolean captionState = captionsEnabled;
    private AdManager adManager = null;
    
    private int permissionRequestCode;
    
	final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast fires for any wallpaper change; the flag filters out changes this
			// activity did not start, and clearing it makes the toast appear once.
			if (Gallery59338.this.wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				Gallery59338.this.wallpaperSetPending = false;
			}
		}
	}
	
	/**
	 * Builds the pages and keeps a weak reference to each live fragment by position, so the
	 * captions toggle can update pages the pager has created but is not showing.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Weak references keep this map from holding fragments alive after the FragmentManager
		 * lets them go. A cleared entry stays in the map and simply yields null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int index) {
			final Resources resources = getResources();
			if (resources != null) {
				// The three arrays are read in parallel by index, so titles and captions must have
				// at least as many entries as files. getCount takes its length from the files
				// array alone.
				final String[] photoFiles = resources.getStringArray(R.array.Gallery59338_photo_files);
				final String[] photoTitles = resources.getStringArray(R.array.Gallery59338_photo_titles);
				final String[] photoCaptions = resources.getStringArray(R.array.Gallery59338_photo_captions);
				if (photoFiles != null && photoTitles != null
						&& photoCaptions != null) {
					// The asset path is the fixed folder plus the file name; getPhotoAssetPath
					// builds the same prefix, and the two must stay in step.
					final String photoFile = "Gallery59338/gallery_5/" + photoFiles[index];
					return PhotoViewerFragment.newInstance(photoFile,
							photoTitles[index], photoCaptions[index],
							captionState, adManager);
				}
			}
			return null;
		}
		
		@Override
		public int getCount() {
			// The resource array is read again on each call, so the page count always follows the
			// current resources.
			return getResources().getStringArray(R.array.Gallery59338_photo_files).length;
		}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// Returns the fragment the FragmentManager already holds for this position, or creates
        	// one through getItem. The reference stored below is therefore refreshed even when
        	// updateFragmentState calls this just to look a page up.
        	final Object item = super.instantiateItem(container, position);
        	if (item != null) {
				final PhotoViewerFragment fragment = (PhotoViewerFragment)item;
	        	WeakReference<Fragment> ref = fragmentRefs.get(position);
	        	if (ref != null) {
	        		ref.clear();
	        	}
	        	fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
        	}
        	return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        	// Clears the reference without removing the key, so later lookups get null until the
        	// page is instantiated again.
        	final WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
            	ref.clear();
            }
        }
    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}
    
	@Override
	protected int getDetailOverridesResId() { 
		int res = super.getDetailOverridesResId();
		// Only the two unpinned styles are remapped to their pinned forms; any other style id
		// passes through unchanged.
		if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			res = R.style.DetailOverrides_PinnedWithBackgroundImage;	// Force pinned toolbar for picture viewer activity
		} else if (res == R.style.DetailOverrides_UnpinnedNoImage) {
			res = R.style.DetailOverrides_PinnedNoImage;				// Force pinned toolbar for picture viewer activity
		}
		return res;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() { 
		return false; // Window colors not applied for photo viewer activity
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(this, "material");
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery59338_activity_title);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery59338_activity_title);
        
        // After recreation the saved flag wins, defaulting to true if the key is missing; a fresh
        // start uses captionsEnabled.
        captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        adManager = AdManager.getInstance(this);
        
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangedReceiver, filter);
        
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    	pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen density; at density 2.0 this gives a 32
        // px gap between pages.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIndexExtra) {
	        final Bundle extras = getIntent().getExtras();
	        final int index = extras != null ? extras.getInt("index_position", -1) : -1;
	        if (index != -1) {
	            pager.setCurrentItem(index, false);
	        }
        }
               
		// Start loading the banner ad
		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
		// NOTE: Empty
		
	}

	@Override
	public void onPageScrolled(int position, float offset, int positionOffsetPixels) {

		// During a swipe both the left page and the one to its right are visible, so both get the
		// current caption state. On the last page, position + 1 equals getCount and the bounds
		// check in updateFragmentState skips it.
		updateFragmentState(position, captionState, false);
		updateFragmentState(position + 1, captionState, false);
	
	}

	@Override
	public void onPageSelected(int position) {
	
		pager.currentPhotoView = null;
		updateFragmentState(position, captionState, false);
	
	}
	
	/**
	 * Looks the fragment up through instantiateItem instead of creating it directly, so an
	 * existing page is reused. Indices outside 0 to getCount - 1 are ignored.
	 */
	private void updateFragmentState(final int index, final boolean state, final boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionsVisible(state, animate);
			}	
		}
	}

	@Override 
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Start loading the banner ad
		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if (outState != null) {
			// The key "CaptionState" must match the one read in onCreate and in
			// onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionState);
		}
	}

    @Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate in the lifecycle and sets captionState again before super
            // restores the pager, so restored fragments are built with the saved state.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
		super.onRestoreInstanceState(savedInstanceState);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// The group id selects the action in onContextItemSelected: 1 for wallpaper and 3 for
		// share, with item id 0 in both.
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int current = pager.getCurrentItem();
		if (current != -1) {
			// Dispatch is on group id alone. Group 2 is consumed with no action, and unknown
			// groups go to the superclass.
			switch (item.getGroupId()) {
				case 1: 
					// The flag is checked again here because the handler can run even though the
					// menu item was built earlier.
					if (wallpaperEnabled) {
						// Wallpaper setting always goes through the permission check, which calls
						// setAsWallpaper only once WRITE_EXTERNAL_STORAGE is granted.
						ensureStoragePermission();
					}
					break;
				case 2:
					break;
				case 3: 
					if (shareEnabled) {
						final Intent intent = createShareChooser(current);
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The inflated menu holds the captions and wallpaper items, and they are removed when
			// their feature is off. Share is added in code, so its id must match the R.id.share
			// case in onOptionsItemSelected.
			if (!captionsEnabled)
				menu.removeItem(R.id.captions);
			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}
		if (shareEnabled) {
			MenuItem mi = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (mi != null) {
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (mi != null) {
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					mi.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions: {
				// The current page animates its change. Every other live fragment reached through
				// fragmentRefs switches without animation, and pages whose references were cleared
				// get the new state from getItem when they are rebuilt.
				captionState = !captionState;
				final int current = pager.getCurrentItem();
				updateFragmentState(current, captionState, true);
				for (int i=0; i<pagerAdapter.getCount(); i++) {
					Fragment cached = null;
					final WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						cached = ref.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
					if (i != current && fragment != null) {
						fragment.setCaptionsVisible(captionState, false);
					}
				}
				return true;
			}
			case R.id.share: {
				// A null intent means sharing is off or the copy failed, and nothing is started.
				final Intent intent = createShareChooser(pager.getCurrentItem());
				if (intent != null) {
					startActivity(intent);
				}
				return true;
			}
			case R.id.set_as_wallpaper: {
				ensureStoragePermission();
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		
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
	public void onDestroy() {
		
		super.onDestroy();
		
		unregisterReceiver(wallpaperChangedReceiver);
		
	}
	
	/**
	 * Returns "" when the index is out of range or the array entry is empty. For example, index 3
	 * with three entries gives "".
	 */
	private String getPhotoAssetPath(int index) {
		final String[] photoFiles = getResources().getStringArray(R.array.Gallery59338_photo_files);
		if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
			return "Gallery59338/gallery_5/" + photoFiles[index];
		}
		return "";
	}
	
	private Intent buildShareIntent(int index) {
		if (shareEnabled) {
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			final String assetPath = getPhotoAssetPath(index);
			// getPhotoAssetPath returns the literal "", and Java interns identical string
			// literals, so this reference comparison detects the empty result.
			if (assetPath != "") {
		    	// The extension keeps its dot: "a.png" gives ".png". This relies on the asset name
		    	// containing a dot.
		    	final String fileExt = assetPath.substring(assetPath.lastIndexOf("."));
				// A millisecond timestamp names the copy, so "12345" plus ".png" gives "12345.png"
				// in the app's private files directory.
				final String filename = System.currentTimeMillis() + fileExt;
				final File shareFile = new File(getFilesDir(), filename);
				try {
					final InputStream is = getAssets().open(assetPath);
					try {
						final byte[] buffer = new byte[1024];
						final FileOutputStream os = new FileOutputStream(shareFile);
						try {
							while (true) {
							     int len = is.read(buffer, 0, buffer.length);
							     // read returns -1 at end of stream; the loop also stops on a
							     // 0-byte read.
							     if (len <= 0) break;
							     os.write(buffer, 0, len);
						    }
						} finally {
							os.close();
						}
					} finally {
						is.close();
					}
		    		// The authority must match a FileProvider declared for the app, or
		    		// getUriForFile throws, which the catch below turns into a null result.
		    		final Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile); 
					// The read grant lets the receiving app open the content URI without any
					// storage permission.
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    	sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			    	return sendIntent;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}
	
	private Intent createShareChooser(int index) {
		if (shareEnabled) {
			final Intent sendIntent = buildShareIntent(index);
			if (sendIntent != null) {
				return Intent.createChooser(sendIntent, getString(R.string.share_using));
			}
		}
		return null;
	}
		
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			// From API 9, or when ActivityHelper reports support, the photo goes through a "set as"
			// chooser; otherwise the asset is streamed straight to WallpaperManager.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || ActivityHelper.useSetAsChooser()) {
				setPictureAs(index);
			} else {
				final String assetPath = getPhotoAssetPath(index);
				if (assetPath != "") {
					try {
						// Raised before setStream so the wallpaper-changed broadcast triggers the
						// toast, and lowered in the catch so a failed write does not leave it set.
						wallpaperSetPending = true;
						final InputStream is = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setPictureAs(int index) {
		if (wallpaperEnabled) {
			final String assetPath = getPhotoAssetPath(index);
			if (assetPath != "") {
			    // Copies the asset into public Pictures named after "wallpaper". The file's path
			    // is then looked up in or added to MediaStore, so other apps get a content URI.
			    final Uri sharedUri = copyPhotoToPictures(index, wallpaperEnabled);
				File imageFile = new File(sharedUri.getPath());
				final Uri uri = insertImageIntoMediaStore(this, imageFile);
				if (uri != null) { 
					final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// Both grants are added so the chosen app can read the image through the
					// MediaStore URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
					final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        			// FLAG_ACTIVITY_NEW_TASK launches the chooser in a new task.
        			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set picture as", assetPath);
					Analytics.trackEvent("Photo", "Set picture as");
					try {
						this.startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// With no app able to handle the chooser, either ActivityHelper deals with
						// it or the code falls back to writing the asset straight to
						// WallpaperManager, as setAsWallpaper does on older platforms.
						if (ActivityHelper.handlesMissingChooser()) {
							ActivityHelper.handleMissingChooser(this);
						} else {
							try {
								if (assetPath != "") {
									try {
										wallpaperSetPending = true;
										final InputStream is = getResources().getAssets().open(assetPath);
										try {
											WallpaperManager.getInstance(this).setStream(is);
										} finally {
											is.close();
										}
										getActivityTitleForAnalytics();
										Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
										Analytics.trackEvent("Photo", "Set as wallpaper");
									} catch (IOException ioe) {
										wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
								// Setting the wallpaper directly failed; give up silently
							}
						}
					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	private static Uri insertImageIntoMediaStore(Context context, File imageFile) {
		final String path = imageFile.getAbsolutePath();
		final String[] columns = { MediaStore.Images.Media._ID }; 
		final Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.DATA + "=? ",
		new String[]{path}, null);
		try {
			if (imageCursor != null && imageCursor.moveToFirst()) {
			    final int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID)); 
			    // The content URI is the images table URI with the row id appended, for example
			    // row 42 gives ".../images/media/42".
			    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			} else if (imageFile.exists()) {
			    final ContentValues values = new ContentValues();    
			    values.put(MediaStore.Images.Media.DATA, path);
			    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
			    return null;
			}
		} finally {
			if (imageCursor != null) {
				imageCursor.close();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private Uri copyPhotoToPictures(int index, boolean wallpaper) 
	{
		Uri uri = null;
		final String srcurl = getPhotoAssetPath(index);
		if (srcurl != "") 
		{
			final Uri srcuri = Uri.parse(srcurl);		
			if (srcuri != null) 
			{
				File destfile = null;
				// The last segment of "Gallery59338/gallery_5/a.png" is "a.png", which gives
				// fileExt ".png".
				String filename = srcuri.getLastPathSegment();
				String fileExt = filename.substring(filename.lastIndexOf(".")); 
				String name = "image";
				String ext = ".jpg";
				if (wallpaper) 
				{
					// In wallpaper mode the base name becomes "wallpaper", so "a.png" turns into
					// "wallpaper" plus ".png". Otherwise the whole segment stays as the base and
					// uniqueFileUrl appends fileExt after it.
					name = "wallpaper";
					if (filename != null && !"".equals(filename)) {
						fileExt = filename.substring(filename.lastIndexOf(".")); 
						filename = name;
					} else {
						filename = name;
						fileExt = ext;
					}
				} 
				else 
				{
					if (filename == null || "".equals(filename)) {
						filename = name;
						fileExt = ext;
					}
				}
				File picturesDir;
				// From API 8 the public Pictures directory comes from Environment; before that the
				// same folder is built by hand under external storage root.
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
				} else {
					picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Calendar Kuda");
				}
				if (!picturesDir.exists()) {        	    	
					// The result of mkdirs is not checked. A directory that cannot be created
					// shows up later as an IOException from the copy.
					picturesDir.mkdirs();
				}
				String desturl = picturesDir.getAbsolutePath();
				if (desturl != null) {
					desturl = uniqueFileUrl(desturl, filename, fileExt);
				}
				if (desturl != null) {
					uri = Uri.parse(desturl);
				}
				if (uri != null) {
					destfile = new File(uri.getPath());
				}
				if (destfile != null) {
					try {
						// openFd works only for assets stored uncompressed, otherwise it throws.
						// On an IOException the partial file is deleted and the user is told; the
						// uri is still returned but points at no file.
						copyStream(getResources().getAssets().openFd(srcurl), destfile);
						// The scan request lets the gallery and MediaStore pick up the new file.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException e) {
						e.printStackTrace();
						destfile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return uri;
	}
	
	/**
	 * Copies in 8192-byte chunks until read returns -1, then closes both streams in finally. Any
	 * IOException is printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor fd, File dst) throws IOException {
 	    InputStream in = null;
 	    OutputStream out = null;
 	    try {
 	        in = new BufferedInputStream(fd.createInputStream());
 	        out = new BufferedOutputStream(new FileOutputStream(dst));

 	        // Transfer bytes from in to out
 	        byte[] buf = new byte[8192];
 	        int len;
 	        while ((len = in.read(buf)) != -1) {
 	            out.write(buf, 0, len);
 	        }
 	    }
 	    catch (IOException e) {
 	        e.printStackTrace();
 	        throw e;
 	    }
 	    finally {
 	        try {
	            if (in!= null) {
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
	 * Tries the plain name first, then appends 1, 2 and so on. For example, if "wallpaper.png" and
	 * "wallpaper1.png" exist, the result ends in "wallpaper2.png".
	 */
	private static String uniqueFileUrl(String filepath, String filename, String extension) {
		String uniqueName = filename + extension;
		File file = new File(filepath, uniqueName);
		int id = 1;
		while (file.exists()) {
			uniqueName = filename + id + extension;
			file = new File(filepath, uniqueName);
			id++;
		}
		return "file://" + filepath + File.separator + uniqueName;
	}	
    
    private void ensureStoragePermission() {
    	// Request code 2 is the value onRequestPermissionsResult matches. The direct request below
    	// uses the literal 2, so both must stay the same.
    	permissionRequestCode = 2;
    	final int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    	if (perm != PackageManager.PERMISSION_GRANTED) {
			// The rationale dialog appears only when the system says the user declined before.
			// Only its positive button goes on to request the permission.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                if (which == DialogInterface.BUTTON_POSITIVE) {
		                	ActivityCompat.requestPermissions(Gallery59338.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
		                }
		            }
				});
			} else {
				// If the permission is already granted, no request is made and the current page is
				// set as wallpaper at once.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
    	} else 
    		setAsWallpaper(pager.getCurrentItem());
    }

    @Override 
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	switch (requestCode) {
    		case 2: {
    			// An empty results array, which happens when the request is interrupted, is
    			// treated as a denial, and then nothing happens.
    			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    				setAsWallpaper(pager.getCurrentItem());
    			}
    			break;
    		}
    		default: {
    			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		}
    	}
    }
    
    /**
     * The same listener handles both buttons, so it must check which button was pressed. The
     * caller acts only on BUTTON_POSITIVE.
     */
    private void showPermissionRationale(final String message, final DialogInterface.OnClickListener onClick) {
        new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, onClick)
        .setNegativeButton(android.R.string.cancel, onClick)
        .create()
        .show();
    }
}
