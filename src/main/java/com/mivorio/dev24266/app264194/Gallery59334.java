/*
 * Shows a swipeable pager of photos that ship as app assets, with wallpaper, share and caption
 * actions for the current photo. The file names come from a string-array resource and sit under a
 * fixed asset folder. PhotoPagerAdapter builds one PhotoViewerFragment per index and keeps weak
 * references to the fragments, so a caption toggle can reach pages that are still alive. The
 * captionsVisible flag is saved and restored with instance state, and it is pushed into fragments
 * on scroll, on page selection and from the options menu. For wallpaper, the asset is copied into
 * the public Pictures folder, resolved to a MediaStore Uri and offered through an attach-data
 * chooser, with a direct WallpaperManager stream as the fallback; sharing copies the asset into
 * internal storage and exposes it through a FileProvider Uri.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery59334 extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * When true, onCreate reads the "index_position" extra and opens the pager at that page.
	 */
	private boolean openAtIndex = false;
	/**
	 * This flag and the two below gate the menu entries and the wallpaper, share and caption
	 * paths. They start false and nothing in this class assigns them.
	 */
	private boolean canSetWallpaper = false;
	private boolean canShare = false;
	private boolean canShowCaptions = false;
	/**
	 * A single instance is used so that the unregisterReceiver call in onDestroy matches the
	 * registerReceiver call in onCreate.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a wallpaper stream is applied, so the change broadcast produces a success
	 * toast only for changes this activity started. It is cleared on failure or after the toast.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * onCreate always assigns this again, from the saved state or from canShowCaptions.
	 */
	private boolean captionsVisible = canShowCaptions;
	private AdManager adManager = null;

	private Uri saveToGallery(int index, boolean isWallpaper)
	{
		String assetLocation = getPhotoPath(index);
		Uri destUri = null;
		String baseName = "image";
		String fileExt = ".jpg";
		File dest = null;

		if(assetLocation != "") {
			Uri assetUri = Uri.parse(assetLocation);

			if (assetUri != null) {
				String fileName = assetUri.getLastPathSegment();
				// The extension keeps its dot, so "a.jpg" gives ".jpg".
				fileExt = fileName.substring(fileName.lastIndexOf("."));

				// Wallpaper copies get the fixed base name "wallpaper", so repeated saves produce
				// wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg and so on.
				if (isWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						baseName = "wallpaper";
					} else {
						baseName = "wallpaper";
						fileExt = ".jpg";
					}
				} else if (fileName == null || "".equals(fileName)) {
					baseName = "image";
					fileExt = ".jpg";
				} else {
					baseName = fileName;
				}

				File destFolder;

				// getExternalStoragePublicDirectory exists from API 8 (Froyo). Older builds build
				// the same Pictures path by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
				} else {
					destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Calendar Kuda");
				}

				// Creates the whole folder chain on first use. buildUniqueFileUri only checks
				// whether names exist and does not create anything.
				if (!destFolder.exists()) {
					destFolder.mkdirs();
				}

				String destLocation = destFolder.getAbsolutePath();

				if (destLocation != null) {
					destLocation = buildUniqueFileUri(destLocation, baseName, fileExt);
				}

				if (destLocation != null) {
					destUri = Uri.parse(destLocation);

					if (destUri != null) {
						dest = new File(destUri.getPath());
					}
				}

				if (dest != null) {
					try {
						// AssetManager.openFd works only on assets stored uncompressed in the
						// package. A compressed asset throws an IOException here and goes to the
						// catch block.
						copyAssetToFile(getResources().getAssets().openFd(assetLocation), dest);
						// The scan broadcast lets MediaStore index the new file, and
						// getMediaStoreUri depends on that index.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
					} catch (IOException e) {
						e.printStackTrace();
						// Removes the partly written file so a failed copy leaves no truncated
						// image behind.
						dest.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return destUri;
	}

	// Looks up the MediaStore entry for the file, inserting one if it is not indexed yet
	private static Uri getMediaStoreUri(Context context, File file) {
		// The lookup matches the DATA column exactly against the absolute path, so the path has to
		// be the one the scanner recorded.
		String path = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID },
						MediaStore.Images.Media.DATA + "=? ",
						new String[] { path }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = Uri.parse("content://media/external/images/media");
				return Uri.withAppendedPath(baseUri, "" + id);
			} else {
				// A new row is inserted only for a file that exists; if the file is missing, the
				// method returns null.
				if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, path);
					return context.getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} else {
					return null;
				}
			}
		} finally {
			// The cursor is closed on every return path, including the two early returns inside
			// the try.
			if (cursor != null) cursor.close();
		}
	}

	private static String buildUniqueFileUri(String folderPath, String fileName, String ext) {
		String uniqueName = fileName + ext;
		File file = new File(folderPath, uniqueName);
		String uriPrefix = "file://" + folderPath + File.separator;

		int i = 0;

		while(file.exists()) {
			i++;
			uniqueName = fileName + i + ext;
			file = new File(folderPath, uniqueName);
		}

		return uriPrefix + uniqueName;
	}

	/**
	 * The same request code is matched in onRequestPermissionsResult, which then sets the
	 * wallpaper for the current page.
	 */
	private final static int PERMISSION_WRITE_EXTERNAL_STORAGE_FOR_WALLPAPER = 2;
	private int storagePermissionRequestCode;

	/**
	 * There are three outcomes. If the permission is already granted, the wallpaper is set at
	 * once. If a rationale should be shown, a confirm dialog appears and the request is made only
	 * on OK. Otherwise the request is made directly. In the request cases, the work continues in
	 * onRequestPermissionsResult.
	 */
	private void checkStoragePermissionAndSetWallpaper() {
		storagePermissionRequestCode = PERMISSION_WRITE_EXTERNAL_STORAGE_FOR_WALLPAPER;

		if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// showConfirmDialog gives this listener to both buttons, so only the
						// positive button leads to a request.
						if(which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery59334.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
						}
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE_FOR_WALLPAPER);
				return;
			}
		} else {
			setAsWallpaper(photoPager.getCurrentItem());
		}
	}

	int pendingIndex = -1;

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Entries are keyed by page position. Weak references avoid keeping fragments alive after
		 * the pager releases them, while the caption toggle can still reach fragments that are
		 * alive.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

			// The reference is cleared but the map entry stays, so a later lookup for this
			// position yields null instead of a destroyed fragment.
			WeakReference<Fragment> weakRef = fragmentCache.get(position);

			if(weakRef != null) {
				weakRef.clear();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment already attached at this position when there is
			// one, and otherwise calls getItem. Because of that, refreshFragmentAt can fetch
			// fragments here without creating duplicates.
			Object item = super.instantiateItem(container, position);

			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;
				WeakReference<Fragment> weakRef = fragmentCache.get(position);

				if(weakRef != null) {
					weakRef.clear();
				}

				fragmentCache.put(position, new WeakReference<Fragment>(fragment));
			}

			return item;
		}

		@Override
		public int getCount() {
			// The page count is the length of the file-names array. The titles and captions arrays
			// are indexed in parallel in getItem, so each needs at least as many entries.
			return getResources().getStringArray(R.array.Gallery59334_photo_files).length;
		}

		@Override
		public Fragment getItem(int index) {
			Resources res = getResources();
			Fragment fragment = null;

			if (res != null) {
				String[] fileNames = res.getStringArray(R.array.Gallery59334_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery59334_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery59334_photo_captions);

				if (fileNames != null && photoTitles != null && photoCaptions != null) {
					String photoDir = "Gallery59334/gallery_1";
					// This builds the same path as getPhotoPath, for example "a.jpg" becomes
					// "Gallery59334/gallery_1/a.jpg". captionsVisible at creation time sets the
					// initial caption state of the new page.
					fragment = PhotoViewerFragment.newInstance(photoDir + "/" + fileNames[index], photoTitles[index], photoCaptions[index], captionsVisible, adManager);
				}
			}

			return fragment;
		}
	}

	PhotoPagerAdapter photoAdapter;
	PhotoViewPager photoPager;

	/**
	 * The bounds check covers the position + 1 call from onPageScrolled. For example, with 5 pages
	 * and a scroll at position 4, index 5 is skipped.
	 */
	private void refreshFragmentAt(int index, boolean visible, boolean animate) {
		if(index >= 0 && index < photoAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) photoAdapter.instantiateItem(photoPager, index);

			if(fragment != null) {
				fragment.setCaptionsVisible(visible, animate);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Keeps both pages visible during a swipe on the current caption state, with animate false.
		refreshFragmentAt(position, captionsVisible, false);
		refreshFragmentAt(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position)
	{
		photoPager.currentPhotoView = null;
		refreshFragmentAt(position, captionsVisible, false);
	}

	/**
	 * Every wallpaper-change broadcast reaches this receiver, but it shows a toast only while
	 * wallpaperSetPending is set. It then clears the flag, so one set gives one toast.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	private static ReachabilityChecker reachabilityChecker = new ReachabilityChecker();

	/**
	 * Streams the asset into outFile in 8 KB chunks and closes both streams in finally. Errors are
	 * logged and rethrown so that saveToGallery can delete the file and show its toast.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile)throws IOException {
		BufferedOutputStream os = null;
		BufferedInputStream is = null;
		try {
			byte buffer[] = new byte[8192];
			is = new BufferedInputStream(assetFd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(outFile));
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	protected void setContentView() {
		// The layout must provide R.id.pager and R.id.contentAdLayout, which onCreate and
		// onDelayedAdLoad look up.
		setContentView(R.layout.photo_main);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key that onSaveInstanceState writes, and defaults to true if the key
			// is absent.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery59334_activity_title);

		if(savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = canShowCaptions;
		}

		// The manager is obtained before the adapter is created, so getItem passes it to each
		// fragment.
		adManager = AdManager.getInstance(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, intentFilter);

		photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		photoPager = findViewById(R.id.pager);
		// Converts 16dp to pixels; at a display density of 2.0 this gives 32 px, and the int cast
		// truncates any fraction.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
		photoPager.setPageMargin(pageMargin);
		photoPager.setAdapter(photoAdapter);
		photoPager.setOnPageChangeListener(this);

		// -1 means the extra is absent. The jump uses smooth scroll false, so the pager opens
		// directly on the requested page.
		if (openAtIndex) {
			Bundle extras = getIntent().getExtras();
			int argPosition = -1;
			if (extras != null) {
				argPosition = extras.getInt("index_position", -1);
			}

			if (argPosition != -1) {
				photoPager.setCurrentItem(argPosition, false);
			}
		}

		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate. Unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected int getDetailOverridesResId()
	{
		// Maps each unpinned detail style to its pinned counterpart; any other style id is
		// returned unchanged.
		int detailOverridesResId = super.getDetailOverridesResId();

		if(detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if(detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage)
			detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;

		return detailOverridesResId;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery59334_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Both buttons share one listener, so callers must check the which argument.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create()
				.show();
	}

	/**
	 * Copies the asset into the app's internal files folder under the current time in milliseconds
	 * plus the original extension, then wraps it in a FileProvider Uri. The authority, package
	 * name plus ".provider", must match a provider declared for the app. Returns null when sharing
	 * is off, when the path is "", or when any exception occurs, because the catch is empty.
	 */
	private Intent buildShareIntent(int position) {
		Intent returnIntent = null;

		if(canShare) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String assetLocation = getPhotoPath(position);

			if (assetLocation != "") {
				File folder = getFilesDir();
				String ext = assetLocation.substring(assetLocation.lastIndexOf("."));
				File localFile = new File(folder, System.currentTimeMillis() + ext);

				try {
					InputStream is = getAssets().open(assetLocation);
					try {
						int size = 1024;
						byte[] buffer = new byte[size];
						int length = 0;
						FileOutputStream fileOutputStream = new FileOutputStream(localFile);
						try {
							// Copies in 1 KB reads and stops when read returns zero or less. Both
							// streams are closed in nested finally blocks.
							while ((length = is.read(buffer, 0, size)) > 0) {
								fileOutputStream.write(buffer, 0, length);
							}
						} finally {
							fileOutputStream.close();
						}
					} finally {
						is.close();
					}

					Uri shareUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", localFile);
					// The read grant lets the receiving app open the content Uri without any
					// storage permission.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);

					returnIntent = shareIntent;
				} catch (Exception ex) {
				}
			}
		}

		return returnIntent;
	}

	/**
	 * A null from buildShareIntent passes through, and callers skip startActivity when they get
	 * null.
	 */
	private Intent createShareChooser(int position) {
		Intent shareChooser = null;

		if(canShare) {
			Intent intent = buildShareIntent(position);

			if(intent != null) {
				shareChooser = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}

		return shareChooser;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids match those used in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
		// 2 is consumed with no action.
		int photoIndex = photoPager.getCurrentItem();

		if(photoIndex != -1) {
			switch (item.getGroupId()) {
				case 1: // wallpaper
					if (canSetWallpaper) {
						checkStoragePermissionAndSetWallpaper();
					}
					break;
				case 2:
					break;
				case 3: // share
					if (canShare) {
						Intent shareChooser = createShareChooser(photoIndex);
						if(shareChooser != null)
							startActivity(shareChooser);
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if(canSetWallpaper) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if(canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items whose feature flag is off are removed. The share item is added in code with id
		// R.id.share, so onOptionsItemSelected handles it like an inflated item.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if(menu != null) {
			if (!canShowCaptions)
				menu.removeItem(R.id.captions);

			if (!canSetWallpaper)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (canShare) {
			MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if(share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case R.id.share:
				Intent shareChooser = createShareChooser(photoPager.getCurrentItem());
				if(shareChooser != null)
					startActivity(shareChooser);
				return true;
			case R.id.captions:
				// The current page animates the change. Other pages are reached through the weak
				// cache and update without animation, and positions whose reference was cleared
				// are skipped.
				captionsVisible = !captionsVisible;
				int currentItem = photoPager.getCurrentItem();
				refreshFragmentAt(currentItem, captionsVisible, true);

				for (int i = 0; i < photoAdapter.getCount(); ++i) {
					PhotoViewerFragment fragment = null;
					WeakReference<Fragment> weakRef = photoAdapter.fragmentCache.get(i);

					if (weakRef != null) {
						fragment = (PhotoViewerFragment) weakRef.get();
					}

					if (i != currentItem && fragment != null) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				checkStoragePermissionAndSetWallpaper();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// The "CaptionState" key is read back in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	/**
	 * Returns "" for an index outside the array or for an empty file name, and callers compare
	 * against "" before using the path.
	 */
	private String getPhotoPath(int index) {
		String photoDir = "Gallery59334/gallery_1";

		String[] fileNames = getResources().getStringArray(R.array.Gallery59334_photo_files);

		if (index >= 0 && index < fileNames.length && !"".equals(fileNames[index])) {
			return photoDir + "/" + fileNames[index];
		}

		return "";
	}

	/**
	 * On API 9 (Gingerbread) and above, or when ActivityHelper asks for it, the picture goes
	 * through the attach-data chooser. Otherwise the asset is streamed straight into
	 * WallpaperManager.
	 */
	private void setAsWallpaper(int index) {
		if (canSetWallpaper) {
			String photoPath = getPhotoPath(index);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityHelper.useSetAsChooser()) {
				attachAsPicture(index);
			} else {
				if (photoPath != "") {
					try {
						// Set before setStream so the change broadcast that follows shows the
						// success toast. The catch clears the flag again.
						wallpaperSetPending = true;
						InputStream wallpaperStream = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager.getInstance(this).setStream(wallpaperStream);
						} finally {
							wallpaperStream.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
						// Each set is tracked twice, once with the photo path as a label and once
						// without.
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Saves the photo to the gallery, resolves its MediaStore Uri and opens an ACTION_ATTACH_DATA
	 * chooser with read and write grants. If no activity can handle the chooser, it falls back to
	 * fallBackToWallpaper. A null MediaStore Uri ends the call silently.
	 */
	private void attachAsPicture(int index) {
		if (canSetWallpaper) {
			String photoPath = getPhotoPath(index);

			if (photoPath != "") {
				Uri storedUri = saveToGallery(index, canSetWallpaper);
				Uri uri = getMediaStoreUri(this, new File(storedUri.getPath()));

				if(uri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK is added to the chooser intent, which is started from this
					// activity.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set picture as", photoPath);
					Analytics.trackEvent("Photo", "Set picture as");

					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						fallBackToWallpaper(index);
					}
				}
			}
		}
	}

	/**
	 * If ActivityHelper reports that it handles a missing chooser, the helper takes over.
	 * Otherwise the asset is streamed straight into WallpaperManager, the same way the direct
	 * branch of setAsWallpaper does.
	 */
	private void fallBackToWallpaper(int index) {
		if (ActivityHelper.handlesMissingChooser()) {
			ActivityHelper.handleMissingChooser(this);
		} else {
			try {
				String photoPath = getPhotoPath(index);
				if (photoPath != "") {
					try {
						wallpaperSetPending = true;
						InputStream wallpaperStream = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager.getInstance(this).setStream(wallpaperStream);
						} finally {
							wallpaperStream.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} catch (NullPointerException e2) {
				// ignore
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_WRITE_EXTERNAL_STORAGE_FOR_WALLPAPER: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the page current when the result arrives, which can differ from the
					// page shown when the request was made.
					setAsWallpaper(photoPager.getCurrentItem());
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the banner into the same container as onCreate does, once the delayed ad load is
		// signalled.
		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}
}
