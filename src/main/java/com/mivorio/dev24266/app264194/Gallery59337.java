package com.mivorio.dev24266.app264194;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

public class Gallery59337 extends MivorioActivity
        implements ViewPager.OnPageChangeListener
{

	public class PhotoPagerAdapter
	extends android.support.v4.app.FragmentStatePagerAdapter
	{

		public android.support.v4.app.Fragment getItem(int i)
		{
			Resources resources = getResources();
			if(resources != null)
			{
				// The three arrays are parallel by index. Titles and captions need at least as
				// many entries as the files array, because getCount is based on files.
				String as[] = resources.getStringArray(com.mivorio.dev24266.app264194.R.array.Gallery59337_photo_files);
				String as1[] = resources.getStringArray(com.mivorio.dev24266.app264194.R.array.Gallery59337_photo_titles);
				String as2[] = resources.getStringArray(com.mivorio.dev24266.app264194.R.array.Gallery59337_photo_captions);
				if(as != null && as1 != null && as2 != null)
					return PhotoViewerFragment.newInstance("Gallery59337/gallery_4/" + as[i], as1[i], as2[i], captionsVisible, adManager);
			}
			return null;
		}

		public int getCount()
		{
			return getResources().getStringArray(com.mivorio.dev24266.app264194.R.array.Gallery59337_photo_files).length;
		}

		/**
		 * Keeps a weak reference per position so that caption toggles can reach live pages without
		 * keeping destroyed fragments in memory.
		 */
		public Object instantiateItem(ViewGroup viewgroup, int i)
		{
			Object obj = super.instantiateItem(viewgroup, i);
			if(obj != null)
			{
				PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)obj;
				WeakReference<Fragment> weakreference = fragmentRefs.get(i);
				if(weakreference != null)
					weakreference.clear();
				fragmentRefs.put(i, new WeakReference<Fragment>(photoviewerfragment));
			}
			return obj;
		}

		public void destroyItem(ViewGroup viewgroup, int i, Object obj)
		{
			super.destroyItem(viewgroup, i, obj);
			WeakReference<Fragment> weakreference = fragmentRefs.get(i);
			if(weakreference != null)
				weakreference.clear();
		}

		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fragmentmanager)
		{
			super(fragmentmanager);
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}
	}

	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		public final void onReceive(Context context1, Intent intent)
		{
			// The flag is set just before the direct setStream calls, so the WALLPAPER_CHANGED
			// broadcast only produces the success toast after this activity set the wallpaper
			// itself.
			if(wallpaperSetPending)
			{
				Toast.makeText(context1, com.mivorio.dev24266.app264194.R.string.wallpaper_set_successfully, 1).show();
				wallpaperSetPending = false;
			}
		}

	}


	public Gallery59337()
	{
		lastPosition = -1;
		useIntentIndex = false;
		allowWallpaper = false;
		allowShare = false;
		captionsAvailable = false;
		wallpaperReceiver = new WallpaperChangeReceiver();
		wallpaperSetPending = false;
		// Runs after captionsAvailable is assigned, so the initial visibility follows it.
		captionsVisible = captionsAvailable;
		adManager = null;
	}

	private Uri copyPhotoToPictures(int i, boolean flag)
	{
		String s = getPhotoPath(i);
		File file = null;
		if(s != "")
		{
			Uri uri = Uri.parse(s);
			if(uri != null)
			{
				String s1 = uri.getLastPathSegment();
				String s5 = s1.substring(s1.lastIndexOf("."));
				if(flag)
				{
					if(s1 != null && !"".equals(s1))
					{
						s5 = s1.substring(s1.lastIndexOf("."));
						s1 = "wallpaper";
					} else
					{
						s1 = "wallpaper";
						s5 = ".jpg";
					}
				} else
				if(s1 == null || "".equals(s1))
				{
					s1 = "image";
					s5 = ".jpg";
				}
				File file1;
				if(Build.VERSION.SDK_INT >= 8)
					file1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
				else
					file1 = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Calendar Kuda");
				if(!file1.exists())
					file1.mkdirs();
				String s3 = file1.getAbsolutePath();
				if(s3 != null)
					s3 = uniqueFileUri(s3, s1, s5);
				Uri uri1;
				if(s3 != null)
				{
					uri1 = Uri.parse(s3);
					if(uri1 != null)
						file = new File(uri1.getPath());
				} else
				{
					uri1 = null;
				}
				if(file != null)
					try
					{
						copyAsset(getResources().getAssets().openFd(s), file);
						// Asks the media scanner to index the new file so that gallery and
						// wallpaper apps can find it.
						Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri1);
						sendBroadcast(intent);
					}
					catch(IOException ioexception)
					{
						ioexception.printStackTrace();
						file.delete();
						Toast.makeText(this, com.mivorio.dev24266.app264194.R.string.failed_to_set_wallpaper, 1).show();
					}
				return uri1;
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
	 * Returns "" for an index outside the files array. For example, "a.jpg" becomes
	 * "Gallery59337/gallery_4/a.jpg".
	 */
	private String getPhotoPath(int i)
	{
		String s = "";
		String as[] = getResources().getStringArray(com.mivorio.dev24266.app264194.R.array.Gallery59337_photo_files);
		if(i >= 0 && i < as.length && !"".equals(as[i]))
		{
			String s1 = as[i];
			s = (new StringBuilder("Gallery59337/gallery_4/")).append(s1).toString();
		}
		return s;
	}

	/**
	 * Detail screens always use the pinned variant of the two unpinned styles. Other style ids
	 * pass through unchanged.
	 */
	protected int getDetailOverridesResId()
	{
		int i = super.getDetailOverridesResId();
		if(i == com.mivorio.dev24266.app264194.R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			i = com.mivorio.dev24266.app264194.R.style.DetailOverrides_PinnedWithBackgroundImage;
		else
		if(i == com.mivorio.dev24266.app264194.R.style.DetailOverrides_UnpinnedNoImage)
			i = com.mivorio.dev24266.app264194.R.style.DetailOverrides_PinnedNoImage;
		return i;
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
		return reachabilityChecker.isReachable(this, "material");
	}

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Finds the MediaStore row whose _data equals the file path. If there is none and the file
	 * exists, a row is inserted. Returns null when neither applies.
	 */
	private static Uri getMediaStoreUri(Context context, File file)
	{
		String s = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
			"_id"
		}, "_data=? ", new String[] {
			s
		}, null);
		try
		{
			if(cursor != null && cursor.moveToFirst())
			{
				int i = cursor.getInt(cursor.getColumnIndex("_id"));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i));
			}
			if(file.exists())
			{
				ContentValues contentvalues = new ContentValues();
				contentvalues.put("_data", s);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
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
		// Uses the same request code 2 that onRequestPermissionsResult checks. The rationale
		// dialog reads it back when the user accepts.
		pendingPermissionRequest = 2;
		if(android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
		{
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				android.content.DialogInterface.OnClickListener onclicklistener = new android.content.DialogInterface.OnClickListener() {

					public final void onClick(DialogInterface dialoginterface, int i)
					{
						// OK and Cancel share this listener. Only -1, the positive button, goes on
						// to request the permission.
						if(i == -1)
							ActivityCompat.requestPermissions(Gallery59337.this, new String[] {
								"android.permission.WRITE_EXTERNAL_STORAGE"
							}, pendingPermissionRequest);
					}

				}
;
				showPermissionRationale(getString(com.mivorio.dev24266.app264194.R.string.file_save_permission_request), onclicklistener);
			} else
			{
				ActivityCompat.requestPermissions(this, new String[] {
					"android.permission.WRITE_EXTERNAL_STORAGE"
				}, 2);
			}
		} else
		{
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * On API levels below 9 without attach-data support, the asset stream is written straight to
	 * WallpaperManager. Otherwise an ATTACH_DATA chooser is used.
	 */
	private void setAsWallpaper(int i)
	{
		if(allowWallpaper)
			if(Build.VERSION.SDK_INT < 9 && !ActivityHelper.useSetAsChooser())
			{
				String s = getPhotoPath(i);
				if(s != "")
					try
					{
						// Set before setStream so the receiver can see it when WALLPAPER_CHANGED
						// arrives. It is reset on failure so that a later external change shows no
						// toast.
						wallpaperSetPending = true;
						InputStream inputstream = getResources().getAssets().open(s);
						try
						{
							WallpaperManager.getInstance(this).setStream(inputstream);
						}
						finally
						{
							inputstream.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", s);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					}
					catch(IOException ioexception)
					{
						wallpaperSetPending = false;
						Toast.makeText(this, com.mivorio.dev24266.app264194.R.string.failed_to_set_wallpaper, 1).show();
					}
			} else
			{
				setPictureAs(i);
			}
	}

	private static String uniqueFileUri(String s, String s1, String s2)
	{
		String s3 = (new StringBuilder(String.valueOf(s1))).append(s2).toString();
		File file = new File(s, s3);
		int i = 0;
		for(; file.exists(); file = new File(s, s3))
		{
			int j = i + 1;
			s3 = (new StringBuilder(String.valueOf(s1))).append(j).append(s2).toString();
			i = j;
		}

		String s4 = (new StringBuilder("file://")).append(s).append(File.separator).append(s3).toString();
		return s4;
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setToolbarTitle(com.mivorio.dev24266.app264194.R.string.Gallery59337_activity_title);
		// A restored state defaults to visible captions. A fresh start takes captionsAvailable.
		if(bundle != null)
			captionsVisible = bundle.getBoolean("CaptionState", true);
		else
			captionsVisible = captionsAvailable;
		adManager = AdManager.getInstance(this);
		IntentFilter intentfilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		// Registered here and unregistered in onDestroy. The two calls must stay paired.
		registerReceiver(wallpaperReceiver, intentfilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(com.mivorio.dev24266.app264194.R.id.pager);
		// Unit 1 is dp, so the 16 dp margin becomes 32 px at density 2.0.
		pager.setPageMargin((int)TypedValue.applyDimension(1, 16F, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// "index_position" picks the starting page, and -1 means no extra was given.
		if(useIntentIndex)
		{
			Bundle bundle2 = getIntent().getExtras();
			int i;
			if(bundle2 != null)
				i = bundle2.getInt("index_position", -1);
			else
				i = -1;
			if(i != -1)
				pager.setCurrentItem(i, false);
		}
		AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(com.mivorio.dev24266.app264194.R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	public boolean onContextItemSelected(MenuItem menuitem)
	{
		int i = pager.getCurrentItem();
		if(i != -1)
		{
			switch(menuitem.getGroupId())
			{
			// Group ids 1 and 3 match the ones added in onCreateContextMenu. Group 2 is consumed
			// with no action.
			case 1: // '\001'
				if(allowWallpaper)
					requestWallpaperPermission();
				break;

			case 2: // '\002'
				break;

			case 3: // '\003'
				if(allowShare)
				{
					Intent intent = createShareChooser(i);
					if(intent != null)
						startActivity(intent);
				}
				break;

			default:
				return super.onContextItemSelected(menuitem);
			}
			return true;
		}
		return super.onContextItemSelected(menuitem);
	}

	public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
	{
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		contextmenu.setHeaderTitle(com.mivorio.dev24266.app264194.R.string.photo_context_menu_title);
		if(allowWallpaper)
			contextmenu.add(1, 0, 0, com.mivorio.dev24266.app264194.R.string.photo_context_menu_wallpaper);
		if(allowShare)
			contextmenu.add(3, 0, 0, com.mivorio.dev24266.app264194.R.string.photo_context_menu_share);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(com.mivorio.dev24266.app264194.R.menu.photo_viewer_options_menu, menu);
		if(menu != null)
		{
			if(!captionsAvailable)
				menu.removeItem(com.mivorio.dev24266.app264194.R.id.captions);
			if(!allowWallpaper)
				menu.removeItem(com.mivorio.dev24266.app264194.R.id.set_as_wallpaper);
		}
		if(allowShare)
		{
			MenuItem menuitem = menu.add(0, com.mivorio.dev24266.app264194.R.id.share, 0, com.mivorio.dev24266.app264194.R.string.options_menu_share);
			if(menuitem != null)
			{
				// 2 is SHOW_AS_ACTION_ALWAYS, so Share stays on the toolbar.
				menuitem.setShowAsAction(2);
				if(menuitem != null)
				{
					menuitem.setShowAsAction(2);
					menuitem.setIcon(com.mivorio.dev24266.app264194.R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(com.mivorio.dev24266.app264194.R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		int itemId = menuitem.getItemId();
		if(itemId != com.mivorio.dev24266.app264194.R.id.captions)
		{
			switch(itemId)
			{
			case com.mivorio.dev24266.app264194.R.id.set_as_wallpaper:
				requestWallpaperPermission();
				return true;

			case com.mivorio.dev24266.app264194.R.id.share:
				Intent intent = createShareChooser(pager.getCurrentItem());
				if(intent != null)
					startActivity(intent);
				return true;

			default:
				return super.onOptionsItemSelected(menuitem);
			}
		}
		// The current page is updated with flag true and the other live pages with false. Entries
		// whose fragment has been collected are skipped.
		captionsVisible ^= true;
		int i = pager.getCurrentItem();
		setFragmentCaptions(i, captionsVisible, true);
		for(int j = 0; j < pagerAdapter.getCount(); j++)
		{
			WeakReference<Fragment> weakreference = pagerAdapter.fragmentRefs.get(j);
			Fragment fragment = null;
			if(weakreference != null)
				fragment = weakreference.get();
			PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)fragment;
			if(j != i && photoviewerfragment != null)
				photoviewerfragment.setCaptionsVisible(captionsVisible, false);
		}
		return true;
	}

	public void onPause()
	{
		super.onPause();
	}

	public final void onPageScrollStateChanged(int i)
	{
	}

	/**
	 * During a scroll two pages can be visible, so page i and page i + 1 are both updated.
	 * setFragmentCaptions ignores i + 1 past the last page.
	 */
	public final void onPageScrolled(int i, float f, int positionOffsetPixels)
	{
		setFragmentCaptions(i, captionsVisible, false);
		setFragmentCaptions(i + 1, captionsVisible, false);
	}

	/**
	 * Clears the pager's activePhotoView before updating captions for page i.
	 */
	public final void onPageSelected(int i)
	{
		pager.currentPhotoView = null;
		setFragmentCaptions(i, captionsVisible, false);
	}

	public void onRequestPermissionsResult(int i, String as[], int ai[])
	{
		if(i != 2)
		{
			super.onRequestPermissionsResult(i, as, ai);
			return;
		}
		// Only an empty result or a non-granted first entry ends here. Denial is silent, with no
		// toast.
		if(ai.length > 0 && ai[0] == 0)
			setAsWallpaper(pager.getCurrentItem());
	}

	protected void onRestoreInstanceState(Bundle bundle)
	{
		// Read again before super so captionsVisible is already set when the fragments are
		// restored.
		if(bundle != null)
			captionsVisible = bundle.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(bundle);
	}

	public void onResume()
	{
		super.onResume();
	}

	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		if(bundle != null)
			bundle.putBoolean("CaptionState", captionsVisible);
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

	/**
	 * Out-of-range positions are ignored. instantiateItem returns the page's fragment and also
	 * refreshes its entry in fragmentRefs.
	 */
	private void setFragmentCaptions(int i, boolean flag, boolean _flag)
	{
		if(i >= 0 && i < pagerAdapter.getCount())
		{
			PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, i);
			if(photoviewerfragment != null)
				photoviewerfragment.setCaptionsVisible(flag, _flag);
		}
	}

	/**
	 * Falls back in order: the ATTACH_DATA chooser, then the legacy wallpaper chooser, then
	 * writing the asset directly with WallpaperManager.
	 */
	private void setPictureAs(int i)
	{
		if(allowWallpaper)
		{
			String s = getPhotoPath(i);
			if(s != "")
			{
				Uri uri = copyPhotoToPictures(i, allowWallpaper);
				Uri uri1 = getMediaStoreUri(this, new File(uri.getPath()));
				if(uri1 != null)
				{
					Intent intent = new Intent("android.intent.action.ATTACH_DATA");
					intent.setDataAndType(uri1, "image/*");
					intent.putExtra("mimeType", "image/*");
					// 3 is FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION, so
					// the chosen app can open the MediaStore URI.
					intent.addFlags(3);
					Intent intent1 = Intent.createChooser(intent, getString(com.mivorio.dev24266.app264194.R.string.set_as_chooser_title));
					// FLAG_ACTIVITY_NEW_TASK.
					intent1.addFlags(0x10000000);
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set picture as", s);
					Analytics.trackEvent("Photo", "Set picture as");
					try
					{
						startActivity(intent1);
					}
					catch(ActivityNotFoundException activitynotfoundexception)
					{
						if(ActivityHelper.handlesMissingChooser())
						{
							ActivityHelper.handleMissingChooser(this);
							return;
						}
						try
						{
							if(s != "")
								try
								{
									wallpaperSetPending = true;
									InputStream inputstream = getResources().getAssets().open(s);
									try
									{
										WallpaperManager.getInstance(this).setStream(inputstream);
									}
									finally
									{
										inputstream.close();
									}
									getActivityTitleForAnalytics();
									Analytics.trackEvent("Photo", "Set as wallpaper", s);
									Analytics.trackEvent("Photo", "Set as wallpaper");
								}
								catch(IOException ioexception)
								{
									wallpaperSetPending = false;
									Toast.makeText(this, com.mivorio.dev24266.app264194.R.string.failed_to_set_wallpaper, 1).show();
								}
						}
						catch(NullPointerException nullpointerexception)
						{
						}
					}
				}
			}
		}
	}

	private Intent createShareChooser(int i)
	{
		Intent intent = null;
		if(allowShare)
		{
			Intent intent1 = createShareIntent(i);
			if(intent1 != null)
				intent = Intent.createChooser(intent1, getString(com.mivorio.dev24266.app264194.R.string.share_using));
		}
		return intent;
	}

	/**
	 * Assets have no file path that other apps can open, so the photo is copied into the private
	 * files directory and shared through a FileProvider URI. Any exception returns null.
	 */
	private Intent createShareIntent(int i)
	{
		if(allowShare)
		{
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("image/*");
			String s = getPhotoPath(i);
			if(s != "")
			{
				String s1 = s.substring(s.lastIndexOf("."));
				// The name is the current time in milliseconds plus the asset's extension, for
				// example "12345.png".
				String s2 = (new StringBuilder(String.valueOf(System.currentTimeMillis()))).append(s1).toString();
				File file = new File(getFilesDir(), s2);
				try
				{
					InputStream inputstream = getAssets().open(s);
					try
					{
						byte abyte0[] = new byte[1024];
						FileOutputStream fileoutputstream = new FileOutputStream(file);
						try
						{
							for(int j = 0; (j = inputstream.read(abyte0, 0, 1024)) > 0;)
								fileoutputstream.write(abyte0, 0, j);
						}
						finally
						{
							fileoutputstream.close();
						}
					}
					finally
					{
						inputstream.close();
					}
					Context context = getApplicationContext();
					// The authority is the package name plus ".provider", for example
					// "com.mivorio.dev24266.app264194.provider".
					String s4 = (new StringBuilder(String.valueOf(getPackageName()))).append(".provider").toString();
					Uri uri = FileProvider.getUriForFile(context, s4, file);
					intent.addFlags(1);
					intent.putExtra("android.intent.extra.STREAM", uri);
					return intent;
				}
				catch(Exception exception)
				{
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Copies with an 8 KB buffer and closes both streams even on failure. Read, write and close
	 * errors are printed and rethrown.
	 */
	private static void copyAsset(AssetFileDescriptor assetfiledescriptor, File file)
	throws IOException
	{
		InputStream inputstream = null;
		OutputStream outputstream = null;
		try
		{
			byte abyte0[] = new byte[8192];
			inputstream = new BufferedInputStream(assetfiledescriptor.createInputStream());
			outputstream = new BufferedOutputStream(new FileOutputStream(file));
			int i;
			while((i = inputstream.read(abyte0)) != -1)
				outputstream.write(abyte0, 0, i);
		}
		catch(IOException ioexception)
		{
			ioexception.printStackTrace();
			throw ioexception;
		}
		finally
		{
			try
			{
				if(inputstream != null)
					inputstream.close();
				if(outputstream != null)
					outputstream.close();
			}
			catch(IOException ioexception1)
			{
				ioexception1.printStackTrace();
				throw ioexception1;
			}
		}
	}

	private void showPermissionRationale(String s, android.content.DialogInterface.OnClickListener onclicklistener)
	{
		(new android.support.v7.app.AlertDialog.Builder(this)).setMessage(s).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).create().show();
	}

	private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	private boolean allowShare;
	private boolean allowWallpaper;
	private boolean captionsAvailable;
	private boolean captionsVisible;
	int lastPosition;
	private int pendingPermissionRequest;
	private AdManager adManager;
	private android.content.BroadcastReceiver wallpaperReceiver;
	private boolean wallpaperSetPending;


    private boolean useIntentIndex;

}
