/*
 * Shows a swipeable pager of photos bundled as app assets and lets the user toggle captions, share
 * the current photo or set it as wallpaper. Titles and captions come from string arrays indexed in
 * parallel with the file array. PhotoPagerAdapter builds one PhotoViewerFragment per page and
 * keeps weak references by position, so the captions toggle can reach pages that are still alive;
 * the page-change callbacks push the shared captionsVisible flag onto pages as they come into
 * view. Wallpaper requests first pass a storage-permission check with request code 2, then either
 * stream the asset into WallpaperManager or copy it to public Pictures and offer an attach-data
 * chooser. Sharing copies the asset into internal files and exposes it through a FileProvider URI.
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

public class Gallery59337 extends MivorioActivity
        implements ViewPager.OnPageChangeListener
{

	/**
	 * FragmentStatePagerAdapter creates and drops page fragments as the user swipes; fragmentRefs
	 * maps each position to a weak reference, so the activity can reach live fragments without
	 * keeping destroyed ones from being collected.
	 */
	public class PhotoPagerAdapter
	extends android.support.v4.app.FragmentStatePagerAdapter
	{

		public android.support.v4.app.Fragment getItem(int position)
		{
			// The three arrays are read again on every call and indexed in parallel by position,
			// so the titles and captions arrays must be at least as long as the files array. Each
			// fragment receives the captionsVisible value current at creation time and the shared
			// adManager. The asset path uses the same folder prefix as getPhotoPath.
			Resources resources = getResources();
			if(resources != null)
			{
				String photoFiles[] = resources.getStringArray(com.mivorio.dev24266.app264194.R.array.Gallery59337_photo_files);
				String photoTitles[] = resources.getStringArray(com.mivorio.dev24266.app264194.R.array.Gallery59337_photo_titles);
				String photoCaptions[] = resources.getStringArray(com.mivorio.dev24266.app264194.R.array.Gallery59337_photo_captions);
				if(photoFiles != null && photoTitles != null && photoCaptions != null)
					return PhotoViewerFragment.newInstance("Gallery59337/gallery_4/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, adManager);
			}
			return null;
		}

		public int getCount()
		{
			// The page count comes from the files array alone.
			return getResources().getStringArray(com.mivorio.dev24266.app264194.R.array.Gallery59337_photo_files).length;
		}

		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment it already holds for this position, or builds
			// one through getItem, so this method is also used by setFragmentCaptions as a lookup.
			Object item = super.instantiateItem(container, position);
			if(item != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)item;
				// The previous reference for this position is cleared before it is replaced, so
				// the map keeps one entry per position.
				WeakReference<Fragment> reference = fragmentRefs.get(position);
				if(reference != null)
					reference.clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
		}

		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The map entry is kept but its reference is cleared, so later lookups get null and
			// skip the page.
			WeakReference<Fragment> reference = fragmentRefs.get(position);
			if(reference != null)
				reference.clear();
		}

		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}
	}

	/**
	 * Toasts only while wallpaperSetPending is set, so wallpaper changes made elsewhere stay
	 * silent. The flag is then reset, giving one toast per set.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		public final void onReceive(Context context, Intent intent)
		{
			if(wallpaperSetPending)
			{
				Toast.makeText(context, com.mivorio.dev24266.app264194.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}

	}


	/**
	 * The feature flags all start false. captionsVisible copies captionsAvailable here, and
	 * onCreate may later replace it from saved state.
	 */
	public Gallery59337()
	{
		lastPosition = -1;
		useIntentIndex = false;
		allowWallpaper = false;
		allowShare = false;
		captionsAvailable = false;
		wallpaperReceiver = new WallpaperChangeReceiver();
		wallpaperSetPending = false;
		captionsVisible = captionsAvailable;
		adManager = null;
	}

	private Uri copyPhotoToPictures(int index, boolean forWallpaper)
	{
		String assetPath = getPhotoPath(index);
		File destFile = null;
		if(assetPath != "")
		{
			Uri photoUri = Uri.parse(assetPath);
			if(photoUri != null)
			{
				String fileName = photoUri.getLastPathSegment();
				// The extension keeps its dot, so "Gallery59337/gallery_4/photo.png" gives ".png".
				String extension = fileName.substring(fileName.lastIndexOf("."));
				if(forWallpaper)
				{
					if(fileName != null && !"".equals(fileName))
					{
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else
					{
						fileName = "wallpaper";
						extension = ".jpg";
					}
				} else
				if(fileName == null || "".equals(fileName))
				{
					fileName = "image";
					extension = ".jpg";
				}
				File destDir;
				// From API 8 the public Pictures directory comes from the platform; older versions
				// build the same path by hand under the storage root.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
				else
					destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Calendar Kuda");
				// Creates the folder and any missing parents before the copy.
				if(!destDir.exists())
					destDir.mkdirs();
				String destPath = destDir.getAbsolutePath();
				if(destPath != null)
					destPath = uniqueFileUri(destPath, fileName, extension);
				Uri destUri;
				if(destPath != null)
				{
					destUri = Uri.parse(destPath);
					if(destUri != null)
						destFile = new File(destUri.getPath());
				} else
				{
					destUri = null;
				}
				if(destFile != null)
					try
					{
						// AssetManager.openFd works only for assets stored uncompressed in the
						// package; a compressed asset throws here and takes the catch path. That
						// path deletes the partial copy and shows a failure toast, but destUri is
						// still returned.
						copyAsset(getResources().getAssets().openFd(assetPath), destFile);
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
						sendBroadcast(intent);
					}
					catch(IOException e)
					{
						e.printStackTrace();
						destFile.delete();
						Toast.makeText(this, com.mivorio.dev24266.app264194.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				return destUri;
			}
		}
		return null;
	}

	protected String getActivityTitleForAnalytics()
	{
		return getString(com.mivorio.dev24266.app264194.R.string.Gallery59337_activity_title);
	}

	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	/**
	 * Builds the asset path for index, or returns "" when the index is out of range or the entry
	 * is empty. For example, with files {"a.jpg"}, index 0 gives "Gallery59337/gallery_4/a.jpg"
	 * and index 1 gives "". Callers test for the empty result before opening the asset.
	 */
	private String getPhotoPath(int index)
	{
		String path = "";
		String photoFiles[] = getResources().getStringArray(com.mivorio.dev24266.app264194.R.array.Gallery59337_photo_files);
		if(index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index]))
		{
			String fileName = photoFiles[index];
			path = (new StringBuilder("Gallery59337/gallery_4/")).append(fileName).toString();
		}
		return path;
	}

	/**
	 * The two unpinned detail styles are swapped for their pinned counterparts; any other style id
	 * passes through unchanged.
	 */
	protected int getDetailOverridesResId()
	{
		int resId = super.getDetailOverridesResId();
		if(resId == com.mivorio.dev24266.app264194.R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			resId = com.mivorio.dev24266.app264194.R.style.DetailOverrides_PinnedWithBackgroundImage;
		else
		if(resId == com.mivorio.dev24266.app264194.R.style.DetailOverrides_UnpinnedNoImage)
			resId = com.mivorio.dev24266.app264194.R.style.DetailOverrides_PinnedNoImage;
		return resId;
	}

	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(com.mivorio.dev24266.app264194.R.array.activity_000_classes);
	}

	protected boolean isDetailActivity()
	{
		return true;
	}

	protected boolean isParentReachable()
	{
		// Delegates to the checker shared by all instances through the static field.
		return reachabilityChecker.isReachable(this, "material");
	}

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content URI, so row id 42 gives EXTERNAL_CONTENT_URI/42. If there is no row but
	 * the file exists, a row holding only that path is inserted and its URI returned; otherwise
	 * null. The finally block closes the cursor on every return path.
	 */
	private static Uri getMediaStoreUri(Context context, File file)
	{
		String imagePath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
			MediaStore.Images.Media._ID
		}, MediaStore.Images.Media.DATA + "=? ", new String[] {
			imagePath
		}, null);
		try
		{
			if(cursor != null && cursor.moveToFirst())
			{
				int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
			}
			if(file.exists())
			{
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, imagePath);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			return null;
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
	}

	private void requestWallpaperPermission()
	{
		// Storing the request code in a field lets the rationale dialog's listener request with
		// the same code 2 that onRequestPermissionsResult checks.
		pendingPermissionRequest = 2;
		// When WRITE_EXTERNAL_STORAGE is already granted, the wallpaper is set at once for the
		// current page. Otherwise the permission is requested, after a rationale dialog if the
		// platform asks for one, and the result arrives in onRequestPermissionsResult.
		if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				android.content.DialogInterface.OnClickListener rationaleListener = new android.content.DialogInterface.OnClickListener() {

					public final void onClick(DialogInterface dialog, int which)
					{
						// OK and Cancel share this listener. Only the positive button goes on to
						// request the permission.
						if(which == DialogInterface.BUTTON_POSITIVE)
							ActivityCompat.requestPermissions(Gallery59337.this, new String[] {
								Manifest.permission.WRITE_EXTERNAL_STORAGE
							}, pendingPermissionRequest);
					}

				}
;
				showPermissionRationale(getString(com.mivorio.dev24266.app264194.R.string.file_save_permission_request), rationaleListener);
			} else
			{
				ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, 2);
			}
		} else
		{
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Does nothing unless allowWallpaper is set. Below API 9, and unless ActivityHelper asks for
	 * the chooser, the asset is streamed directly into WallpaperManager. Otherwise the work goes
	 * to setPictureAs.
	 */
	private void setAsWallpaper(int index)
	{
		if(allowWallpaper)
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !ActivityHelper.useSetAsChooser())
			{
				String assetPath = getPhotoPath(index);
				if(assetPath != "")
					try
					{
						// Set before writing, so the wallpaper-changed broadcast triggered by
						// setStream finds it true and shows the success toast. It is reset on
						// IOException so a failed attempt shows no success toast.
						wallpaperSetPending = true;
						InputStream in = getResources().getAssets().open(assetPath);
						try
						{
							WallpaperManager.getInstance(this).setStream(in);
						}
						finally
						{
							// Closed in finally, so the asset stream is released even when
							// setStream throws.
							in.close();
						}
						getActivityTitleForAnalytics();
						// Two events are logged, one labelled with the asset path and one without.
						Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					}
					catch(IOException e)
					{
						wallpaperSetPending = false;
						Toast.makeText(this, com.mivorio.dev24266.app264194.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
			} else
			{
				setPictureAs(index);
			}
	}

	private static String uniqueFileUri(String destPath, String baseName, String extension)
	{
		String fileName = (new StringBuilder(String.valueOf(baseName))).append(extension).toString();
		File file = new File(destPath, fileName);
		int i = 0;
		for(; file.exists(); file = new File(destPath, fileName))
		{
			int j = i + 1;
			fileName = (new StringBuilder(String.valueOf(baseName))).append(j).append(extension).toString();
			i = j;
		}

		return (new StringBuilder("file://")).append(destPath).append(File.separator).append(fileName).toString();
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		// captionsVisible is settled before the adapter exists, so the first fragments are created
		// with the right value. A saved state with no "CaptionState" key defaults to visible.
		super.onCreate(savedInstanceState);
		setToolbarTitle(com.mivorio.dev24266.app264194.R.string.Gallery59337_activity_title);
		if(savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		else
			captionsVisible = captionsAvailable;
		// Must be assigned before the adapter builds fragments, because getItem passes it to each
		// one.
		adManager = AdManager.getInstance(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(wallpaperReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(com.mivorio.dev24266.app264194.R.id.pager);
		// The 16 dp margin becomes 32 px at density 2.0.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// The "index_position" extra is honoured only when useIntentIndex is set; -1 or missing
		// extras keep the first page. Passing false to setCurrentItem jumps without animation.
		if(useIntentIndex)
		{
			Bundle extras = getIntent().getExtras();
			int startPosition;
			if(extras != null)
				startPosition = extras.getInt("index_position", -1);
			else
				startPosition = -1;
			if(startPosition != -1)
				pager.setCurrentItem(startPosition, false);
		}
		// The banner is loaded here and again in onDelayedAdLoad.
		AdBannerLoader.loadBanner(this, findViewById(com.mivorio.dev24266.app264194.R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		int currentIndex = pager.getCurrentItem();
		if(currentIndex != -1)
		{
			// The group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is
			// share. Group 2 is consumed with no action, and any other group goes to the
			// superclass.
			switch(item.getGroupId())
			{
			case 1:
				if(allowWallpaper)
					requestWallpaperPermission();
				break;

			case 2:
				break;

			case 3:
				if(allowShare)
				{
					Intent chooser = createShareChooser(currentIndex);
					if(chooser != null)
						startActivity(chooser);
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	public void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(com.mivorio.dev24266.app264194.R.string.photo_context_menu_title);
		// Every item uses id 0, so only the group id tells them apart in onContextItemSelected.
		if(allowWallpaper)
			menu.add(1, 0, 0, com.mivorio.dev24266.app264194.R.string.photo_context_menu_wallpaper);
		if(allowShare)
			menu.add(3, 0, 0, com.mivorio.dev24266.app264194.R.string.photo_context_menu_share);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(com.mivorio.dev24266.app264194.R.menu.photo_viewer_options_menu, menu);
		if(menu != null)
		{
			// Entries for disabled features are removed from the inflated menu. Share is added in
			// code instead of coming from the menu resource.
			if(!captionsAvailable)
				menu.removeItem(com.mivorio.dev24266.app264194.R.id.captions);
			if(!allowWallpaper)
				menu.removeItem(com.mivorio.dev24266.app264194.R.id.set_as_wallpaper);
		}
		if(allowShare)
		{
			MenuItem shareItem = menu.add(Menu.NONE, com.mivorio.dev24266.app264194.R.id.share, Menu.NONE, com.mivorio.dev24266.app264194.R.string.options_menu_share);
			if(shareItem != null)
			{
				// SHOW_AS_ACTION_ALWAYS keeps Share on the toolbar.
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(com.mivorio.dev24266.app264194.R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(this, findViewById(com.mivorio.dev24266.app264194.R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// Any item other than captions is dispatched by the switch; the captions item skips it and
		// reaches the toggle below.
		if(itemId != com.mivorio.dev24266.app264194.R.id.captions)
		{
			switch(itemId)
			{
			case com.mivorio.dev24266.app264194.R.id.set_as_wallpaper:
				// Goes through the permission check, which sets the wallpaper for the page current
				// when the check or the grant completes.
				requestWallpaperPermission();
				return true;

			case com.mivorio.dev24266.app264194.R.id.share:
				Intent chooser = createShareChooser(pager.getCurrentItem());
				if(chooser != null)
					startActivity(chooser);
				return true;

			default:
				return super.onOptionsItemSelected(item);
			}
		}
		// The current page is updated with animate true and the other live pages with false. Entries
		// whose fragment has been collected are skipped.
		captionsVisible ^= true;
		int currentIndex = pager.getCurrentItem();
		setFragmentCaptions(currentIndex, captionsVisible, true);
		for(int j = 0; j < pagerAdapter.getCount(); j++)
		{
			WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(j);
			Fragment fragment = null;
			if(reference != null)
				fragment = reference.get();
			PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
			if(j != currentIndex && photoFragment != null)
				photoFragment.setCaptionsVisible(captionsVisible, false);
		}
		return true;
	}

	public void onPause()
	{
		super.onPause();
	}

	public final void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * During a scroll two pages can be visible, so the pages at position and position + 1 are
	 * both updated. setFragmentCaptions ignores position + 1 past the last page.
	 */
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position + 1, captionsVisible, false);
	}

	/**
	 * Clears the pager's currentPhotoView before updating captions for the page at position.
	 */
	public final void onPageSelected(int position)
	{
		pager.currentPhotoView = null;
		setFragmentCaptions(position, captionsVisible, false);
	}

	/**
	 * Only request code 2 is handled here. The wallpaper is set for the page current when the
	 * result arrives. A denied request, or an empty result from a cancelled request, does nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
	{
		if(requestCode != 2)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			setAsWallpaper(pager.getCurrentItem());
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Uses the same key and default of true as onCreate.
		if(savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onResume()
	{
		super.onResume();
	}

	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the flag under "CaptionState", the key read back in onCreate and
		// onRestoreInstanceState.
		if(outState != null)
			outState.putBoolean("CaptionState", captionsVisible);
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
	}

	protected void setContentView()
	{
		setContentView(com.mivorio.dev24266.app264194.R.layout.photo_main);
	}

	private void setFragmentCaptions(int position, boolean visible, boolean animate)
	{
		// Positions outside 0 to count minus 1 are ignored, so callers may pass position + 1 past
		// the last page. instantiateItem returns the existing fragment or creates one, and it also
		// refreshes the weak-reference map.
		if(position >= 0 && position < pagerAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if(fragment != null)
				fragment.setCaptionsVisible(visible, animate);
		}
	}

	/**
	 * Copies the photo to public Pictures, finds or creates its MediaStore row, and opens an
	 * ACTION_ATTACH_DATA chooser so another app can use the image. allowWallpaper is passed as
	 * forWallpaper, so the copy is named "wallpaper" here. If no activity can take the chooser,
	 * ActivityHelper handles it when it can; otherwise the asset is streamed into WallpaperManager
	 * as in setAsWallpaper.
	 */
	private void setPictureAs(int index)
	{
		if(allowWallpaper)
		{
			String assetPath = getPhotoPath(index);
			if(assetPath != "")
			{
				Uri exportedUri = copyPhotoToPictures(index, allowWallpaper);
				Uri mediaStoreUri = getMediaStoreUri(this, new File(exportedUri.getPath()));
				if(mediaStoreUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaStoreUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// Read and write URI grants, so the chosen app can open the MediaStore URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(com.mivorio.dev24266.app264194.R.string.set_as_chooser_title));
					// The chooser is started with FLAG_ACTIVITY_NEW_TASK, so it opens in a new
					// task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set picture as", assetPath);
					Analytics.trackEvent("Photo", "Set picture as");
					try
					{
						startActivity(chooser);
					}
					catch(ActivityNotFoundException e)
					{
						if(ActivityHelper.handlesMissingChooser())
						{
							ActivityHelper.handleMissingChooser(this);
							return;
						}
						try
						{
							if(assetPath != "")
								try
								{
									wallpaperSetPending = true;
									InputStream in = getResources().getAssets().open(assetPath);
									try
									{
										WallpaperManager.getInstance(this).setStream(in);
									}
									finally
									{
										in.close();
									}
									getActivityTitleForAnalytics();
									Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
									Analytics.trackEvent("Photo", "Set as wallpaper");
								}
								catch(IOException ioe)
								{
									wallpaperSetPending = false;
									Toast.makeText(this, com.mivorio.dev24266.app264194.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
						}
						catch(NullPointerException npe)
						{
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when sharing is off or the copy fails; callers start only a non-null chooser.
	 */
	private Intent createShareChooser(int index)
	{
		Intent chooser = null;
		if(allowShare)
		{
			Intent shareIntent = createShareIntent(index);
			if(shareIntent != null)
				chooser = Intent.createChooser(shareIntent, getString(com.mivorio.dev24266.app264194.R.string.share_using));
		}
		return chooser;
	}

	/**
	 * Copies the asset into the app's internal files directory under a name made of the current
	 * time in milliseconds plus the asset's extension, such as 1234567.jpg. The copy is exposed
	 * through a FileProvider URI with a read grant. Any exception, including a FileProvider that
	 * does not cover this directory, returns null. The copy loop stops when read returns 0 or -1.
	 */
	private Intent createShareIntent(int index)
	{
		if(allowShare)
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String assetPath = getPhotoPath(index);
			if(assetPath != "")
			{
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String fileName = (new StringBuilder(String.valueOf(System.currentTimeMillis()))).append(extension).toString();
				File file = new File(getFilesDir(), fileName);
				try
				{
					InputStream in = getAssets().open(assetPath);
					try
					{
						byte buffer[] = new byte[1024];
						FileOutputStream out = new FileOutputStream(file);
						try
						{
							for(int len = 0; (len = in.read(buffer, 0, 1024)) > 0;)
								out.write(buffer, 0, len);
						}
						finally
						{
							out.close();
						}
					}
					finally
					{
						in.close();
					}
					Context context = getApplicationContext();
					// The authority is the package name plus ".provider", for example
					// "com.mivorio.dev24266.app264194.provider".
					String authority = (new StringBuilder(String.valueOf(getPackageName()))).append(".provider").toString();
					Uri uri = FileProvider.getUriForFile(context, authority, file);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					return intent;
				}
				catch(Exception e)
				{
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Copies the asset through an 8 KB buffer until read returns -1. An IOException is printed and
	 * rethrown, so copyPhotoToPictures can delete the partial file. Both streams are closed in the
	 * finally block.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File outputFile)
	throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			byte buffer[] = new byte[8192];
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			int read;
			while((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if(in != null)
					in.close();
				if(out != null)
					out.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * The same listener is passed to both buttons.
	 */
	private void showPermissionRationale(String message, android.content.DialogInterface.OnClickListener clickListener)
	{
		(new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
	}

	/**
	 * Shared by all instances of this activity.
	 */
	private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	private boolean allowShare;
	private boolean allowWallpaper;
	private boolean captionsAvailable;
	private boolean captionsVisible;
	int lastPosition;
	/**
	 * Holds request code 2, the only code onRequestPermissionsResult handles itself.
	 */
	private int pendingPermissionRequest;
	private AdManager adManager;
	private android.content.BroadcastReceiver wallpaperReceiver;
	/**
	 * Set just before a WallpaperManager write, and cleared either by the receiver's toast or on
	 * failure.
	 */
	private boolean wallpaperSetPending;


    /**
     * When true, onCreate opens the page given by the "index_position" extra.
     */
    private boolean useIntentIndex;

}
