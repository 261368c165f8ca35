/*
 * Shows the photos listed in the Gallery95735_photo_files array as swipeable pages, each a
 * PhotoViewerFragment built from an asset under Gallery95735/gallery_15/. Menu choices lead to two
 * flows. Sharing copies the asset into app storage and offers it through a FileProvider uri.
 * Setting wallpaper first checks the storage permission, then either writes the asset straight to
 * WallpaperManager or exports a copy to the public Pictures folder and offers it to a "set as"
 * chooser. captionsShown is shared state: a menu toggle flips it, it survives recreation through
 * the saved bundle, and the adapter and page callbacks push it into live fragments, while
 * wallpaperSetPending ties a direct wallpaper write to the registered change receiver.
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

public class Gallery95735 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager photoPager;
	int selectedIndex = -1;
	/**
	 * While false, onCreate never reads the index_position extra, so the pager opens on its first
	 * page.
	 */
	private boolean openAtIndex = false;
	/**
	 * Feature switches that decide which menu entries exist; wallpaperAllowed and shareAllowed are
	 * checked again inside the actions they guard.
	 */
	private boolean wallpaperAllowed = false;
	private boolean shareAllowed = false;
	private boolean captionsAllowed = false;
	/**
	 * Assigned 2 by checkStoragePermission, while onRequestPermissionsResult matches the literal
	 * 2, so the two values must stay equal.
	 */
	private int storagePermissionRequestCode;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the same instance must be passed to
	 * both calls.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Raised just before a direct WallpaperManager write and lowered when that write fails or when
	 * the receiver reports a change, so the success toast follows only changes this screen
	 * started.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Starts as captionsAllowed at construction; onCreate replaces it from saved state (default
	 * true) or from captionsAllowed again.
	 */
	private boolean captionsShown = captionsAllowed;
	private AdManager adManager = null;
	private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();

	/**
	 * Exports a photo from the app assets directory to the device's pictures directory for the intent of this photo being set as
	 * wallpaper.
	 *
	 * @param photoIndex index of the photo in its gallery
	 * @param isWallpaper if set as wallpaper
	 * @return uri of the destination file, null if none could be made
	 */
	private Uri exportPhoto(int photoIndex, boolean isWallpaper) {
		Uri uri = null;
		File dstFile = null;
		String assetLocation = getPhotoPath(photoIndex);
		String ext = "";
		String name = "";

		// An empty path means the index was out of range or its array entry was blank; nothing is
		// exported and null is returned.
		if (!assetLocation.equals("")) {
			Uri source = Uri.parse(assetLocation);
			if (source != null) {
				String fileName = source.getLastPathSegment();
				ext = fileName.substring(fileName.lastIndexOf("."));
				name = fileName;

				// Wallpaper exports are always named "wallpaper" plus the asset's extension, so
				// repeated exports of a .jpg become wallpaper.jpg, wallpaper1.jpg and so on
				// through uniqueFileUri.
				if (isWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						ext = fileName.substring(fileName.lastIndexOf("."));
						name = "wallpaper";
					} else {
						ext = ".jpg";
						name = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						ext = ".jpg";
						name = "image";
					}
				}

				// create destination folder
				File dstDir;
				// Below API 8 there is no public-directory call, so the Pictures path is built by
				// hand from the storage root; both branches end in the same subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dstDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
				} else {
					dstDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Calendar Kuda");
				}

				// If the folder cannot be made, opening the output file below throws an
				// IOException and the catch handles it.
				if (!dstDir.exists()) {
					dstDir.mkdirs();
				}

				String dstPath = dstDir.getAbsolutePath();
				if (dstPath != null) {
					String unique = uniqueFileUri(dstPath,
							name,
							ext);
					if (unique != null) {
						uri = Uri.parse(unique);
						if (uri != null) {
							dstFile = new File(uri.getPath());
						}
					}
				}

				// A failed copy is logged, the partial file deleted and the user told. The uri is
				// returned either way, but the MediaStore lookup then finds nothing.
				if (dstFile != null) {
					try {
						// openFd works only for assets stored uncompressed in the package; a
						// compressed asset makes it throw, which lands in the catch.
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetLocation);
						copyAssetToFile(afd, dstFile);
						// Asks the media scanner to index the new file so that getMediaStoreUri
						// can find a row for it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException e) {
						e.printStackTrace();
						dstFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return uri;
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path and builds its
	 * content uri. If there is no row but the file exists, it inserts a row holding only that path
	 * and returns the new uri; otherwise it returns null. The cursor is closed in finally on every
	 * path.
	 */
	private static Uri getMediaStoreUri(Context context, File file) {
		String filePath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{ MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{ filePath }, null);
		Uri uri = null;
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				// The id is appended as text, e.g. id 42 gives EXTERNAL_CONTENT_URI/42.
				int id = cursor.getInt(index);
				uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			} else {
				if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filePath);
					uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri;
	}

	private static String uniqueFileUri(String location, String name, String ext) {
		String result = "";
		String filename = name + ext;
		File file = new File(location, filename);
		int unique = 0;

		while (file.exists()) {
			filename = name + Integer.toString(++unique) + ext;
			file = new File(location, filename);
		}
		result = "file://" + location + File.separator + filename;
		return result;
	}

	/**
	 * If the permission is already held, it goes straight to setAsWallpaper for the current page.
	 * Otherwise it requests the permission, after a rationale dialog when the system asks for one,
	 * and onRequestPermissionsResult continues the flow.
	 */
	private void checkStoragePermission() {
		storagePermissionRequestCode = 2;
		//check for storage permission
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			//permission not yet granted
			//check if a rationale should be shown first
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				//show rationale dialog
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Both dialog buttons share this listener, so only the positive button
						// triggers the request; cancel just closes the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery95735.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
						}
					}
				});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			//permission granted
			setAsWallpaper(photoPager.getCurrentItem());
		}
	}

	/**
	 * instantiateItem returns the live fragment for a page or creates one, so here it serves as a
	 * lookup. The bounds check stops the index+1 call from onPageScrolled going past the last
	 * page.
	 */
	private void updatePageFragment(int photoIndex, boolean showCaptions, boolean animate) {
		if (photoIndex >= 0 && photoIndex < pagerAdapter.getCount()) {
			PhotoViewerFragment page = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, photoIndex);
			//update page state
			if (page != null) {
				page.setCaptionsVisible(showCaptions, animate);
			}
		}
	}

	/**
	 * Streams the asset into dstFile in 8 KB chunks. Any read, write or close failure is printed
	 * and rethrown, so exportPhoto can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile, File dstFile) throws IOException {
		// Buffers for the copy
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			// The copy loop
			byte[] buf = new byte[8192];
			int len;

			bis = new BufferedInputStream(assetFile.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(dstFile));

			// Perform the copy
			while ((len = bis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				// Closing the buffered output flushes the final bytes of the copy, so the file is
				// complete only once this close succeeds.
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Both buttons report to the same listener, which must check the button id to tell OK from
	 * Cancel.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

		builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener);
		builder.create().show();
	}

	/**
	 * Copies the asset into the app's private files directory under a name made of the current
	 * time in milliseconds plus the asset's extension. The copy is exposed through the
	 * <package>.provider FileProvider authority, and read permission is granted to the receiving
	 * app. Any failure returns null.
	 */
	private Intent createShareIntent(int photoIndex) {
		//share intent is only created if sharing is allowed
		if (shareAllowed) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String file = getPhotoPath(photoIndex);
			//NOTE: getPhotoPath returns an empty string if photoIndex is invalid
			if (file != "") {
				String fileExtension = file.substring(file.lastIndexOf("."));
				File shareFile;
				String fileName = System.currentTimeMillis() + fileExtension;
				shareFile = new File(getFilesDir(), fileName);
				try {
					InputStream ioStream = getAssets().open(file);
					try {
						byte[] buffer = new byte[1024];
						OutputStream out = new FileOutputStream(shareFile);
						try {
							int bytesRead = 0;
							while ((bytesRead = ioStream.read(buffer, 0, 1024)) > 0) {
								out.write(buffer, 0, bytesRead);
							}
						} finally {
							out.close();
						}
					} finally {
						ioStream.close();
					}
					// getUriForFile throws unless a provider with this authority shares the files
					// directory, and the catch then turns that into null.
					Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					return intent;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when sharing is off or the copy failed; callers treat null as nothing to start.
	 */
	private Intent createShareChooser(int photoIndex) {
		Intent intent;
		//share intent is only created if sharing is allowed
		if (shareAllowed) {
			intent = createShareIntent(photoIndex);
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Maps a page index to its asset path, e.g. entry "a.jpg" at index 0 becomes
	 * Gallery95735/gallery_15/a.jpg. Out-of-range indexes and blank entries give an empty string,
	 * which callers use as the no-photo signal.
	 */
	private String getPhotoPath(int photoIndex) {
		String result;
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery95735_photo_files);
		if (photoIndex >= 0 && photoIndex < photoFiles.length && !"".equals(photoFiles[photoIndex])) {
			result = "Gallery95735/gallery_15/" + photoFiles[photoIndex];
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Below Gingerbread, unless ActivityHelper asks for the chooser, the asset stream is written
	 * straight to WallpaperManager; otherwise the photo goes through setPictureAs.
	 */
	private void setAsWallpaper(int photoIndex) {
		if (wallpaperAllowed) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !ActivityHelper.useSetAsChooser())
			{
				String assetLocation = getPhotoPath(photoIndex);
				if (assetLocation != "") {
					try {
						//set wallpaper operation has been attempted
						wallpaperSetPending = true;
						InputStream photoInput = getResources().getAssets().open(assetLocation);
						try {
							WallpaperManager.getInstance(this).setStream(photoInput);
						} finally {
							photoInput.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", assetLocation);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException ex) {
						//reset variable
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				setPictureAs(photoIndex);
			}
		}
	}

	/**
	 * Exports a copy to public storage, resolves it to a MediaStore content uri and offers it in
	 * an ACTION_ATTACH_DATA chooser. If no activity can take the chooser, either ActivityHelper
	 * handles that case or the asset is written directly to WallpaperManager.
	 */
	private void setPictureAs(int photoIndex) {
		if (wallpaperAllowed) {
			String assetLocation = getPhotoPath(photoIndex);
			if (assetLocation != "") {
				Uri uri = exportPhoto(photoIndex, wallpaperAllowed);
				Uri intentUri = getMediaStoreUri(this, new File(uri.getPath()));
				if (intentUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(intentUri, "image/*");
					intent.putExtra("mimeType", "image/*");

					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set picture as", assetLocation);
					Analytics.trackEvent("Photo", "Set picture as");
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException ex) {
						// This fallback repeats the direct write from setAsWallpaper, including
						// the pending flag.
						if (ActivityHelper.handlesMissingChooser()) {
							ActivityHelper.handleMissingChooser(this);
						} else {
							try {
								if (assetLocation != "") {
									try {
										//set wallpaper operation has been attempted
										wallpaperSetPending = true;
										InputStream photoInput = getResources().getAssets().open(assetLocation);
										try {
											WallpaperManager.getInstance(this).setStream(photoInput);
										} finally {
											photoInput.close();
										}
										getActivityTitleForAnalytics();
										Analytics.trackEvent("Photo", "Set as wallpaper", assetLocation);
										Analytics.trackEvent("Photo", "Set as wallpaper");
									} catch (IOException err) {
										//reset variable
										wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException err) {
								// ignored
							}
						}
					}
				}
			}
		}
	}

	/**
	 * During a drag the page at index and the one to its right are both visible, so both are
	 * refreshed and the page sliding in already shows the current caption state.
	 */
	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		//update neighbour fragments which would exist in memory
		updatePageFragment(index, captionsShown, false);
		updatePageFragment(index + 1, captionsShown, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int index) {
		//reset the pager's reference before refreshing the page
		photoPager.currentPhotoView = null;
		updatePageFragment(index, captionsShown, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery95735_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		int result = super.getDetailOverridesResId();

		// Either unpinned detail style from the base class becomes its pinned counterpart; any
		// other style passes through unchanged.
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		return result;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handle item selection
		int selectedPhotoIndex = photoPager.getCurrentItem();

		if (selectedPhotoIndex != -1) {
			// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share,
			// while 2 is consumed with no action.
			switch (item.getGroupId()) {
				case 3:
					//share
					if (shareAllowed) {
						Intent shareIntent = createShareChooser(selectedPhotoIndex);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					return true;
				case 2:
					//reserved for save
					return true;
				case 1:
					//wallpaper
					if (wallpaperAllowed) {
						checkStoragePermission();
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery95735_activity_title);
		//restore the state of the caption viewablitiy
		captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;

		adManager = AdManager.getInstance(this);

		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver stays registered from here until onDestroy, so changes made while the
		// screen is in the background still reach it.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		photoPager = findViewById(R.id.pager);

		// 16 dp between pages, converted to pixels for this screen, e.g. 32 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		photoPager.setPageMargin(pageMargin);

		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(this);

		Bundle extras = null;
		if (openAtIndex) {
			extras = getIntent().getExtras();
			int initialPosition = -1;
			if (extras != null) {
				initialPosition = extras.getInt("index_position", -1);
			}
			if (initialPosition != -1) {
				// Jumps without animation, so the pager does not scroll through the pages before
				// the requested one.
				photoPager.setCurrentItem(initialPosition, false);
			}
		}
		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperAllowed) {
			// Group ids 1 and 3 are the keys onContextItemSelected switches on, so the two methods
			// must stay in step.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareAllowed) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu mainmenu) {
		MenuInflater inflater = getMenuInflater();
		// The inflated menu holds the captions and wallpaper items, which are removed when their
		// feature is off; share is added in code instead.
		inflater.inflate(R.menu.photo_viewer_options_menu, mainmenu);
		if (mainmenu != null) {
			if (!captionsAllowed) {
				mainmenu.removeItem(R.id.captions);
			}
			if (!wallpaperAllowed) {
				mainmenu.removeItem(R.id.set_as_wallpaper);
			}
		}
		//create share menu item
		if (shareAllowed) {
			// Using R.id.share as the item id routes taps to the share case of
			// onOptionsItemSelected.
			MenuItem shareItem = mainmenu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				//set ShowAsAction
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareItem != null)
				{
					//set ShowAsAction
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					//set icon
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(mainmenu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.share:
				Intent shareChooser = createShareChooser(photoPager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				return true;
			case R.id.set_as_wallpaper:
				checkStoragePermission();
				return true;
			case R.id.captions:
				//toggle state
				captionsShown = !captionsShown;
				int currentPage = photoPager.getCurrentItem();

				// The current page animates its caption change, while every other live page found
				// in pageFragments switches without animation.
				updatePageFragment(currentPage, captionsShown, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					//other page fragments
					Fragment fragment = null;
					// A reference for a destroyed page has been cleared and yields null, which the
					// check below skips.
					WeakReference<Fragment> reference = pagerAdapter.pageFragments.get(i);
					if (reference != null) {
						fragment = reference.get();
					}
					PhotoViewerFragment page = (PhotoViewerFragment) fragment;
					if (i != currentPage && page != null) {
						page.setCaptionsVisible(captionsShown, false);
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 2 is the code sent by checkStoragePermission; a grant resumes the wallpaper flow for
		// whichever page is current now.
		if (requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//save image and set as wallpaper
				setAsWallpaper(photoPager.getCurrentItem());
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		//restore the state of the caption viewablitiy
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		if (savedInstanceState != null) {
			// Read back under the same key in onCreate and onRestoreInstanceState, with true as
			// the default.
			savedInstanceState.putBoolean("CaptionState", captionsShown);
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

	/**
	 * FragmentStatePagerAdapter keeps only nearby pages alive, so page fragments are tracked by
	 * position in pageFragments through weak references. instantiateItem fills that map and
	 * destroyItem clears it, and the captions toggle walks it to update pages that are off screen.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int index, Object object) {
			super.destroyItem(container, index, object);

			WeakReference<Fragment> weakReference = pageFragments.get(index);

			if (weakReference != null) {
				weakReference.clear();
			}
		}

		//region Pager Adapter interface

		@Override
		public int getCount() {
			Resources resources = getResources();
			// The page count comes from the files array, so the titles and captions arrays need at
			// least as many entries, or getItem indexes past their end.
			return resources.getStringArray(R.array.Gallery95735_photo_files).length;
		}

		@Override
		public Fragment getItem(int index) {
			Fragment page = null;
			Resources resources = getResources();

			if (resources != null) {
				String[] names = resources.getStringArray(R.array.Gallery95735_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery95735_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery95735_photo_captions);

				if (names != null && titles != null && captions != null) {
					// New pages start with the current captionsShown, so they match pages already
					// on screen.
					page = PhotoViewerFragment.newInstance("Gallery95735/gallery_15/" + names[index], titles[index], captions[index], captionsShown, adManager);
				}
			}
			return page;
		}

		//endregion

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class may return a fragment that already exists, such as one restored from
			// state; any old reference for this position is cleared before the new one is stored.
			Object fragment = super.instantiateItem(container, position);

			if (fragment != null) {
				PhotoViewerFragment viewFragment = (PhotoViewerFragment) fragment;

				WeakReference<Fragment> weakReference = pageFragments.get(position);

				if (weakReference != null) {
					weakReference.clear();
				}

				pageFragments.put(position, new WeakReference<Fragment>(viewFragment));
			}

			return fragment;
		}
	}

	/**
	 * Receives every wallpaper change, including changes made by other apps. The toast shows only
	 * while wallpaperSetPending is raised, and the flag is then lowered so one attempt gives one
	 * toast.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}

	}

}
