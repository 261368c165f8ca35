/*
 * Shows a swipeable pager of photos bundled as app assets, whose file names, titles and captions
 * come from three parallel string arrays, and lets the user share the current photo or set it as
 * wallpaper from the options or context menu. The adapter builds one viewer fragment per array
 * entry and keeps weak references to created fragments so a caption toggle can reach pages already
 * built. Wallpaper requests pass through a storage-permission check first. On old platforms the
 * asset stream goes straight to the wallpaper manager; otherwise the asset is copied to public
 * Pictures storage, registered in the media store and offered through an attach-data chooser.
 * Sharing copies the asset into private storage and exposes it through a file provider.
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
import android.support.v7.app.AlertDialog;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery59340 extends MivorioActivity implements ViewPager.OnPageChangeListener	{

	/**
	 * Static, so every instance shares one checker; isParentReachable queries it with the key
	 * "material".
	 */
	private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	/**
	 * Set to 2 in ensureStoragePermission, while onRequestPermissionsResult matches the literal 2,
	 * so the two values must stay equal.
	 */
	private int storagePermissionRequestCode;
	int startIndex = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra; a missing extra or
	 * -1 leaves the first page.
	 */
	private boolean useIntentIndex = false;
	/**
	 * Feature switches: each gates both its menu entries and the work done in its handlers, so a
	 * disabled feature does nothing even if its action is reached.
	 */
	private boolean wallpaperEnabled = false;
	private boolean shareEnabled = false;
	private boolean captionsEnabled = false;


	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set true just before a direct WallpaperManager.setStream and reset on IOException or by the
	 * receiver, so the success toast appears only for changes started here.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Copies captionsEnabled at construction; onCreate then replaces it from saved state when the
	 * activity is recreated.
	 */
	private boolean captionsVisible = captionsEnabled;

	/**
	 * Assigned in onCreate and handed to every fragment the adapter creates in getItem.
	 */
	private AdManager adManager = null;


	@SuppressWarnings("deprecation")
	private Uri copyAssetToGallery(int position, boolean isWallpaper)	{
		File photoFile = null;
		String fileName = "";
		String extension = ".jpg";
		File alternateDirectory;
		String sourceFile = getPhotoPath(position);
		if (sourceFile != "")	{
		    Uri assetUri = Uri.parse(sourceFile);
			if (assetUri != null){
			    fileName = assetUri.getLastPathSegment();
				// The extension keeps its dot: a last segment of "horse.jpg" gives ".jpg".
				extension = fileName.substring(fileName.lastIndexOf("."));
				if (isWallpaper)	{
					if (fileName != null && !"".equals(fileName)){
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}	else	{
						fileName = "wallpaper";
						extension = ".jpg";
					}
				}	else if (fileName == null || "".equals(fileName)){
					extension = ".jpg";
					fileName = "image";
				}
				// getExternalStoragePublicDirectory exists only from FROYO on, so older devices
				// build the same Pictures path by hand from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)	{
					alternateDirectory = new File(
							Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES
							), File.separator + "Calendar Kuda");
				}	 else	{
					alternateDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Calendar Kuda");
				}
				// mkdirs also creates missing parents; its result is not checked, so a failure
				// shows up later as an IOException during the copy.
				if (!alternateDirectory.exists())	alternateDirectory.mkdirs();
				String destinationFile = alternateDirectory.getAbsolutePath();
				if (destinationFile != null)	{
					destinationFile = uniqueFileUrl(destinationFile, fileName, extension);
				}
				Uri photoUri = null;
				if (destinationFile != null) {
					photoUri = Uri.parse(destinationFile);
					if (photoUri != null) photoFile = new File(photoUri.getPath());
				}
				if (null != photoFile)	{
					try	{
						android.content.res.AssetManager manager = getResources().getAssets();
						// openFd works only for assets stored uncompressed in the package; for a
						// compressed asset it throws and the catch block runs.
						AssetFileDescriptor fd = manager.openFd(sourceFile);
						copyStream(fd, photoFile);

						// Runs only after a successful copy; the scan makes the new file visible
						// to gallery apps and the media store.
						final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
						sendBroadcast(scanIntent);
					}	catch (IOException ioe) {
						ioe.printStackTrace();
						photoFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return photoUri;

			}
		}
		return null;
	}

	/**
	 * Looks up the media-store image row whose DATA column equals the file's absolute path and
	 * returns its content Uri, e.g. .../images/media/42. If no row matches but the file exists, it
	 * inserts a row holding only DATA and returns the insert result; for a missing file it returns
	 * null. The cursor is closed in finally on every path.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file)	{
		String path = file.getAbsolutePath();
		// Based on this information, get the android media uri
		final Cursor cursor = context.getContentResolver().query(

				// for higher precision, we should search all volumes
				// If you know exactly which volume to search, use that.
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

				// Projection: we identify the matching entry via the media id
				new String[] { MediaStore.Images.Media._ID },

				// WHERE statement
				MediaStore.Images.Media.DATA + "=? ",

				// which corresponds to the absolute file path
				new String[] { path },

				// default sort order
				null);

		try {
			// If we have found the content, extract the id and return the uri
			if (cursor != null && cursor.moveToFirst())	{
				// Only _ID is projected, so this column lookup always resolves to that single
				// column.
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			}	else	{

				if (file.exists())	{
					ContentValues values = new ContentValues();
					values.put( MediaStore.Images.Media.DATA, path);
					return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}	else	return null;
			}
		} finally {
			if (cursor != null) cursor.close();
		}
	} // findOrInsertMediaUri

	/**
	 * ACTION_WALLPAPER_CHANGED fires for any wallpaper change on the device; checking
	 * wallpaperPending limits the toast to changes this activity started.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver	{

		@Override
		public final void onReceive(final Context context, final Intent intent)	{
			if (wallpaperPending){
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@SuppressWarnings("WeakerAccess")
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter	{

		/**
		 * Keyed by page position. Weak references keep the cache from holding fragments the state
		 * adapter has released, and the caption toggle in onOptionsItemSelected reads it.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)	{
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)	{
			super.destroyItem(container, position, object);
			// Clearing makes later get() calls return null, but the key stays in the map until
			// instantiateItem replaces it.
			WeakReference<Fragment> wr = fragmentCache.get(position);
			if (wr != null)	{
				wr.clear();
			}
		} // destroyItem

		@Override
		public final int getCount()	{
			// The page count comes from the file-name array alone, so the title and caption arrays
			// must be at least as long or getItem will index past their end.
			return getResources().getStringArray(R.array.Gallery59340_photo_files).length;
		}

		@Override
		public final Fragment getItem(int pos)
		{
			final Resources res = getResources();
			if (res != null)	{
				final String[] assetArray = res.getStringArray(R.array.Gallery59340_photo_files);
				final String[] titleArray = res.getStringArray(R.array.Gallery59340_photo_titles);
				final String[] captionArray = res.getStringArray(R.array.Gallery59340_photo_captions);
				if (null != assetArray && null!= titleArray && null != captionArray)	{
					// This prefix must match the one in getPhotoPath so the viewer and the share
					// and wallpaper paths open the same asset.
					final String assetFilePath = "Gallery59340/gallery_7/" + assetArray[pos];
					// captionsVisible is read when the page is created, so pages built after a
					// toggle start in the current state.
					return PhotoViewerFragment.newInstance(assetFilePath, titleArray[pos], captionArray[pos], captionsVisible, adManager);
				}
			}

			return null;
		} // getItem

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment the FragmentManager already holds for this
			// position or else calls getItem, which lets refreshFragment reach a page's fragment.
			// The cast assumes every page is a PhotoViewerFragment.
			Object item = super.instantiateItem(container, position);
			if (item != null)	{
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;
				WeakReference<Fragment> wr = fragmentCache.get(position);
				if (wr != null)	{
					wr.clear();
				}
				fragmentCache.put(position, new WeakReference<>(fragment));
			}
			return item;
		}
	}

	private static String uniqueFileUrl(String target, String filename, String ext)	{
		String uniqueName = filename + ext;
		File tempFile = new File(target, uniqueName);
		int i = 0;
		while (tempFile.exists())	{
			uniqueName = filename + ++i + ext;
			tempFile = new File(target, uniqueName);
		}
		return "file://" + target + File.separator + uniqueName;
	}

	@SuppressWarnings("EmptyMethod")
	@Override
	public final void onPageScrollStateChanged(int state) {
		// empty
	}

	// PAGER EVENT HANDLING

	@Override
	public final void onPageScrolled(int pos, float posOffset, int positionOffsetPixels) {
		// During a drag the page at pos and the one entering from its right are both on screen, so
		// both get the current caption state without animation; refreshFragment skips pos + 1 on
		// the last page.
		refreshFragment(pos, captionsVisible, false);
		refreshFragment(pos + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int pos)	{
		pager.currentPhotoView = null;
		refreshFragment(pos, captionsVisible, false);
	}

	/**
	 * With permission already granted, the current page is set as wallpaper at once. Otherwise it
	 * either shows a rationale dialog that requests permission only on OK, or requests directly;
	 * the outcome arrives in onRequestPermissionsResult, and a denial does nothing.
	 */
	private void ensureStoragePermission()	{
		storagePermissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))	{
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dlg, final int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)	{
							ActivityCompat.requestPermissions(Gallery59340.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									storagePermissionRequestCode);
						}
					}
				});
			}	else	ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
		} else	setAsWallpaper(pager.getCurrentItem());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)	{
		switch(requestCode)	{
			case 2: {
				// grantResults can be empty when the request is interrupted, hence the length
				// check before indexing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)	{
					setAsWallpaper(pager.getCurrentItem());
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	/**
	 * The range check keeps instantiateItem from being called with positions outside 0..count-1,
	 * such as pos + 1 on the last page.
	 */
	private void refreshFragment(int pos, boolean visible, boolean animate)	{
		final int count = pagerAdapter.getCount();
		if ((pos >= 0) && (pos < count))	{
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pos);
			if (null != fragment)	fragment.setCaptionsVisible(visible, animate);
		}
	}

	/**
	 * Copies in 8 KB chunks until read returns -1, logging and rethrowing any IOException. Both
	 * streams are closed in finally, input first; deleting a partial target on failure is left to
	 * the caller.
	 */
	private static final void copyStream(AssetFileDescriptor descriptor, File target) throws IOException {
		BufferedInputStream fis = null;
		BufferedOutputStream fos = null;
		try {
			final byte data[] = new byte[8192];
			fis = new BufferedInputStream(descriptor.createInputStream());
			fos = new BufferedOutputStream(new FileOutputStream(target));
			int count;
			while ((count = fis.read(data)) != -1) {
				fos.write(data, 0, count);
			}
		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	} // copyStream()

	/**
	 * The same listener serves both buttons, so it must test which button was pressed; in
	 * ensureStoragePermission only BUTTON_POSITIVE starts a request.
	 */
	private void showPermissionRationale(String dialogText, DialogInterface.OnClickListener listener)	{
		new AlertDialog.Builder(this).setMessage(dialogText).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).create().show();
	}

	/**
	 * Copies the asset into getFilesDir under the current time in milliseconds plus the asset's
	 * extension, e.g. "1234567.jpg", then wraps it in a FileProvider Uri whose authority is the
	 * package name plus ".provider". That authority must match a provider declared in the manifest
	 * with a path covering the files directory. Returns null when sharing is off, the path is
	 * empty or any exception occurs.
	 */
	private Intent createShareIntent(int pos) {
		if (shareEnabled) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String imageName;
			InputStream asset;
			String assetName = getPhotoPath(pos);
			if (assetName != "")	{
				imageName = assetName.substring(assetName.lastIndexOf("."));
				imageName = System.currentTimeMillis() + imageName;
				File shareFile = new File(getFilesDir(), imageName);
				try {
					asset = getAssets().open(assetName);
					try {
						byte[] buffer = new byte[1024];
						FileOutputStream fos = new FileOutputStream(shareFile);
						try {
							while (true) {
								// read returns -1 at end of stream, so count <= 0 ends the loop.
								int count = asset.read(buffer, 0, 1024);
								if (count <= 0) {
									break;
								}
								fos.write(buffer, 0, count);
							}
						} finally {
							fos.close();
						}
					} finally {
						asset.close();
					}
					Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
					// Without this grant the receiving app could not open the content Uri.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					return shareIntent;
				} catch (Exception e) {
					// Intent will be null
				}
			}
		}
		return null;
	} // createShareIntent

	/**
	 * A null share intent is passed on as null, and each caller checks for it before
	 * startActivity.
	 */
	private Intent createShareChooser(int pos) {
		if (shareEnabled)	{
			Intent shareIntent = createShareIntent(pos);
			if (shareIntent != null) return Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		return null;
	} // createShareChooser

	/**
	 * Returns the prefixed asset path, or an empty string when pos is out of range or the array
	 * entry is empty; callers test for that empty result before touching assets.
	 */
	private String getPhotoPath(int pos) {
		String[] files = getResources().getStringArray(R.array.Gallery59340_photo_files);
		if (pos >= 0 && pos < files.length && !"".equals(files[pos]))	{
			return "Gallery59340/gallery_7/" + files[pos];
		}
		return "";
	} // getPhotoPath


	/**
	 * Below GINGERBREAD, and when ActivityHelper.useSetAsChooser is false, the asset stream goes
	 * straight to WallpaperManager; in every other case setPictureAs runs. wallpaperPending is
	 * raised before setStream so the resulting broadcast shows the success toast, and an
	 * IOException resets it.
	 */
	private void setAsWallpaper(int pos) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
					!ActivityHelper.useSetAsChooser()) {
				String pictureFile = getPhotoPath(pos);
				if (pictureFile != "") {
					try {
						wallpaperPending = true;
						InputStream sourceImage = getResources().getAssets().open(pictureFile);
						try {
							WallpaperManager wpm = WallpaperManager.getInstance(this);
							wpm.setStream(sourceImage);
						} finally {
							sourceImage.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", pictureFile);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				setPictureAs(pos);
			}
		}
	}

	/**
	 * Copies the asset to public storage, resolves its media-store content Uri and launches an
	 * ACTION_ATTACH_DATA chooser with read and write grants. If no activity can start the chooser,
	 * ActivityHelper handles it when it reports that it can; otherwise the asset is streamed
	 * straight to WallpaperManager as in setAsWallpaper.
	 */
	private void setPictureAs (int pos)	{
		if (wallpaperEnabled) {
			String pictureFile = getPhotoPath(pos);
			if (pictureFile != "") {
				// wallpaperEnabled is true inside this branch, so the copy is always named
				// wallpaper plus the asset's extension.
				Uri pictureUri = copyAssetToGallery(pos, wallpaperEnabled);
				File picturePath = new File(pictureUri.getPath());
				Uri mediaContentUri = findOrInsertMediaUri(this, picturePath);
				if (null != mediaContentUri)	{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaContentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set picture as", pictureFile);
					Analytics.trackEvent("Photo", "Set picture as");
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e)	{
						if (ActivityHelper.handlesMissingChooser())	{
							ActivityHelper.handleMissingChooser(this);
						}	else try	{
							if (pictureFile != "")	{
								wallpaperPending = true;
								InputStream sourceImage = getResources().getAssets().open(pictureFile);
								try {
									WallpaperManager wpm = WallpaperManager.getInstance(this);
									wpm.setStream(sourceImage);
								} finally {
									sourceImage.close();
								}
								getActivityTitleForAnalytics();
								Analytics.trackEvent("Photo", "Set as wallpaper", pictureFile);
								Analytics.trackEvent("Photo", "Set as wallpaper");
							}

						}	catch (IOException ioe)	{
							wallpaperPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}	catch (NullPointerException npe) {
							// nop
						}
					}
				}
			}
		}
		return;
	} // setPictureAs
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static checker with the key "material".
		return reachabilityChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery59340_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected int getDetailOverridesResId() {
		// Maps the two unpinned detail styles to their pinned counterparts; any other style is
		// returned unchanged.
		int overrideStyle = super.getDetailOverridesResId();
		if (overrideStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overrideStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (overrideStyle == R.style.DetailOverrides_UnpinnedNoImage) {
			overrideStyle = R.style.DetailOverrides_PinnedNoImage;
		}
		return overrideStyle;
	}


	// Context menu code
	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)	{
		super.onCreateContextMenu(menu, view, menuInfo);
		// The group id carries the action, 1 for wallpaper and 3 for share, and
		// onContextItemSelected switches on it because every item id here is 0.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
	} // onCreateContextMenu()

	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected (MenuItem item) {
		boolean handled = false;
		final int currentItem = pager.getCurrentItem();
		if (currentItem != -1)	{
			switch (item.getGroupId())	{
				case 1:
					// Groups 1 to 3 are always consumed, even with the feature off, so they never
					// fall through to the superclass.
					handled = true;	// (all) In all cases we handle / intercept it
					if (wallpaperEnabled) {
						this.ensureStoragePermission();
					}
					break;
				case 2:
					handled = true;

					// add new event code here

					break;
				case 3:
					handled = true;
					if (shareEnabled)	{
						Intent shareIntent = createShareChooser(currentItem);
						if (shareIntent != null) startActivity(shareIntent);
					}
					break;

			}
		}
		if (!handled)	
			return super.onContextItemSelected(item);
		else 
			return handled;
	} // onContextItemSelected()

	// standard menu buttins

	@Override
	public boolean onCreateOptionsMenu(Menu menu)	{
		MenuInflater inflater = getMenuInflater();
		// Items for disabled features are removed by id after inflating; the share item is added
		// in code instead and shown as a toolbar action with its icon.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (null != menu) {
			if (!captionsEnabled) menu.removeItem(R.id.captions);
			if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
		}
		if (shareEnabled) {
			final MenuItem shareBtn = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (shareBtn != null) {
				shareBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareBtn != null) {
					shareBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareBtn.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	} // onCreateOptionsMenu()

	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		boolean handled = false;
		int itemId = item.getItemId();
		switch (itemId)	{
			case R.id.share:
				handled = true;
				// No shareEnabled check is needed here because createShareChooser returns null
				// when sharing is off.
				Intent shareIntent = createShareChooser(pager.getCurrentItem());
				if (shareIntent != null) startActivity(shareIntent);
				break;
			case R.id.set_as_wallpaper:
				handled = true;
				// The flag is checked later, since setAsWallpaper does nothing unless
				// wallpaperEnabled is set.
				this.ensureStoragePermission();
				break;
			case R.id.captions:
				// Toggles the flag. The current page is refreshed with animate true and the
				// other cached pages with false. Pages not yet created take the state from
				// getItem, which passes captionsVisible.
				captionsVisible ^= true;
				int pos = pager.getCurrentItem();
				refreshFragment(pos, captionsVisible, true);
				// Positions whose weak reference was cleared or collected, or that were never
				// created, give null and are skipped.
				for (int i = 0; i < pagerAdapter.getCount(); i++)	{
					Fragment cached = null;
					WeakReference<Fragment> wr = pagerAdapter.fragmentCache.get(i);
					if (wr != null) cached = wr.get();
					PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
					if (i != pos && fragment != null)	fragment.setCaptionsVisible(captionsVisible, false);
				}
				handled = true;
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return handled;
	} // onOptionsItemSelected()

	@Override
	public void onDelayedAdLoad()	{
		super.onDelayedAdLoad();
		// Loads the content banner into the same layout that onCreate uses.
		final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery59340_activity_title);
		// A fresh start follows captionsEnabled; on recreation the saved "CaptionState" wins,
		// defaulting to true when the key is absent.
		captionsVisible = (savedInstanceState) == null ? captionsEnabled : savedInstanceState.getBoolean("CaptionState", true);

		adManager = AdManager.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver lives for the whole activity lifetime; onDestroy unregisters it.
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);


		// Converts a 16 dp gap between pages to pixels via the screen density, e.g. 32 px at
		// density 2.0.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16 , getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		if (useIntentIndex)	{
			Bundle b = getIntent().getExtras();
			// -1 marks "no index"; setCurrentItem with false jumps without a scroll animation.
			int position = (b != null) ? b.getInt("index_position", -1) : -1;
			if (position != -1) pager.setCurrentItem(position, false);
		}
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);

	} // onCreate()

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressWarnings("EmptyMethod")
	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressWarnings("EmptyMethod")
	@Override
	public void onStart() {
		super.onStart();
	}

	@SuppressWarnings("EmptyMethod")
	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onSaveInstanceState (Bundle outState)	{
		super.onSaveInstanceState(outState);
		// Stored under "CaptionState", which onCreate and onRestoreInstanceState read back.
		if (outState != null) outState.putBoolean("CaptionState", captionsVisible);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The flag is restored before the superclass restores view state, using the same true
		// default as onCreate.
		if (savedInstanceState != null) captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy()	{
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	protected void setContentView() {
		// The layout must contain the pager and contentAdLayout views that onCreate and
		// onDelayedAdLoad look up.
		setContentView(R.layout.photo_main);
	}
}
