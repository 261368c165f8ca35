/*
 * Shows bundled asset photos in a swipeable pager, one page per entry of a string-array resource,
 * and offers caption toggling, sharing and setting a photo as wallpaper from the options and
 * context menus. The adapter builds each page from three parallel arrays of files, titles and
 * captions. It also keeps weak references to live fragments by position, which the caption toggle
 * and the page callbacks use to push the shared captionsVisible flag into pages. Setting a
 * wallpaper starts with a storage-permission check. It then either copies the asset into the
 * public Pictures folder, registers it with the MediaStore and opens a "set as" chooser, or
 * streams the asset straight into WallpaperManager. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast when the system reports a wallpaper change while
 * wallpaperPending is set.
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

public class Gallery95734 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	
	private static final int CAPTIONS_MENU = R.id.captions;
	private static final int WALLPAPER_MENU = R.id.set_as_wallpaper;
	/**
	 * Every context-menu item is added with item id 0, so onContextItemSelected tells them apart
	 * by these group ids alone.
	 */
	private static final int CONTEXT_MENU_GROUP_WALLPAPER = 1;
	private static final int CONTEXT_MENU_GROUP_CAPTIONS = 2;
	private static final int CONTEXT_MENU_GROUP_SHARE = 3;
	
	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable
	 * queries it.
	 */
	private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
	
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	
 	/**
 	 * Set to 2 in ensureStoragePermission; onRequestPermissionsResult compares the result against
 	 * the literal 2, so both must change together.
 	 */
 	private int storageRequestCode;
	
	int pendingIndex = -1;
	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra
	 * instead of the first page.
	 */
	private boolean useIndexPosition = false;
	private boolean wallpaperEnabled = false;
	private boolean shareEnabled = false;
	private boolean captionsEnabled = false;
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before setStream, so only a wallpaper change started here produces the success
     * toast; cleared after the toast or when setting fails.
     */
    private boolean wallpaperPending = false;
    
    final class WallpaperSetReceiver extends BroadcastReceiver {
         @Override
         public final void onReceive(Context context, Intent intent) {
             // Wallpaper changes made elsewhere also fire this broadcast; the flag check keeps
             // those from showing the toast.
             if (wallpaperPending) {
                 Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                 wallpaperPending = false;
             }
         }
     }
    
    /**
     * Starts from captionsEnabled but is overwritten in onCreate and onRestoreInstanceState, and
     * saved under "CaptionState" in onSaveInstanceState.
     */
    private boolean captionsVisible = captionsEnabled;
	
	private AdManager adManager = null;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A bundle without the key yields true here, unlike a fresh launch, which uses
		// captionsEnabled.
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
	    super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery95734_activity_title);

		// A recreated activity reads the saved flag, with true when the key is absent; a first
		// launch falls back to captionsEnabled. This must run before the adapter exists, because
		// getItem passes captionsVisible to each new page.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        
		adManager = AdManager.getInstance(this);
        
        final IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; without that pairing the receiver would
        // outlive the activity.
        registerReceiver(this.wallpaperReceiver, wallpaperChangedFilter);
        
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts a 16dp gap between pages into pixels for the current density, e.g. 32 px at
		// density 2.0; the int cast truncates any fraction.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);	
		// Page callbacks keep caption visibility in sync as pages scroll into view.
		pager.setOnPageChangeListener(this);

		if (useIndexPosition) {
		    int pageId = -1;

		    Bundle extras = getIntent().getExtras();
		    if (extras != null)
			pageId = extras.getInt("index_position", -1);

		    // -1 means the extra is absent or there are no extras; passing false jumps to the page
		    // without animation.
		    if (pageId != -1)
			pager.setCurrentItem(pageId, false);
		}

		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Repeats the banner load from onCreate when the base class signals a delayed load.
		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}
	
	/**
	 * Returns a content URI for an image file. It reuses the MediaStore row whose DATA column
	 * equals the absolute path, otherwise inserts a new row if the file exists, and otherwise
	 * returns null. The cursor is closed in the finally block on every path, including the early
	 * returns.
	 */
	private static Uri getMediaStoreUri(Context context, File file) {
		String path = file.getAbsolutePath();

		// Perform a quick existence check to avoid unnecessary inserts
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
					MediaStore.MediaColumns._ID
				}, MediaStore.MediaColumns.DATA + "=? ", new String[] {
					path
				}, null);

		try {
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
				int id = cursor.getInt(columnIndex);
				// The row id is appended to the images collection URI, e.g. id 42 gives
				// EXTERNAL_CONTENT_URI/42.
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			} else {
				if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA, path);
					return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String buildUniqueFileUrl(String folder, String fileName, String ext) {
		String path = fileName + ext;

		File file = new File(folder, path);
		
		int index = 0;
		while (file.exists()) {
			index++;
			path = fileName + index + ext;
			file = new File(folder, path);
		}
		
		return "file://" + folder + File.separator + path;
	}

	private Uri saveToPictures(int index, boolean isWallpaper)  {
		String assetFile = getPhotoAssetPath(index);
		Uri path = null;
		if (assetFile != "") {
			Uri assetViewUri = Uri.parse(assetFile);
			if (assetViewUri != null) {
				String title = assetViewUri.getLastPathSegment();
				// The extension runs from the last dot to the end, e.g. "photo.png" gives ".png".
				String ext = title.substring(title.lastIndexOf("."));

				// Wallpaper copies always get the base name "wallpaper", so repeated saves yield
				// wallpaper.jpg, wallpaper1.jpg and so on; other copies keep the asset's own name.
				if (isWallpaper) {
					if (title != null && !"".equals(title)) {
						ext = title.substring(title.lastIndexOf("."));
						title = "wallpaper";
					} else {
						title = "wallpaper";
						ext = ".jpg";
					}
				} else {
					if (title == null || "".equals(title)) {
						title = "image";
						ext = ".jpg";
					}
				}

				File extFolder;
				// Older platform levels lack getExternalStoragePublicDirectory, so the Pictures
				// path is built by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					extFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
				} else {
					extFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Calendar Kuda");
				}

				// Creates the folder tree on first use; if it cannot be created, opening the
				// output file below throws and the catch handles it.
				if (!extFolder.exists()) {
					extFolder.mkdirs();
				}

				String folder = extFolder.getAbsolutePath();
				String localPath = null;
				if (folder != null) {
					localPath = buildUniqueFileUrl(folder, title, ext);
				}

				File file = null;
				if (localPath != null) {
					path = Uri.parse(localPath);
					if (path != null) {
						file = new File(path.getPath());
					}
				}

				if (file != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(assetFile), file);
						// Runs only after a complete copy, since an exception skips it; the scan
						// makes the new file visible to gallery apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path));
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		// The target URI is returned even if the copy threw; the partial file is then deleted and
		// the user told, so the MediaStore lookup finds nothing.
		return path;
	}


	/**
	 * Streams the asset through an 8 KB buffer until read returns -1. Any IOException is logged
	 * and rethrown to the caller. The input stream is closed before the output stream in finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor descriptor, File dest) throws IOException {

		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buff = new byte[8192];
			in = new BufferedInputStream(descriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));
			int len;
			while (true) {
				len = in.read(buff);
				if (len == -1) {
					break;
				}
				out.write(buff, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			try {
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
	 * If write permission is already granted, runs setAsWallpaper for the current page at once.
	 * Otherwise it requests the permission, first showing a rationale dialog when the platform
	 * says one is due. The work then resumes in onRequestPermissionsResult.
	 */
	private void ensureStoragePermission() {
		storageRequestCode = 2;

		int storagePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener dialogListen = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						// Cancel uses the same listener, so only the OK button leads to the
						// request; Cancel just closes the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE)
							ActivityCompat.requestPermissions(Gallery95734.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storageRequestCode);
					}
				};
				showConfirmDialog(getString(R.string.file_save_permission_request), dialogListen );
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
			return;
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// A grant resumes the wallpaper flow on whatever page is current when the result arrives.
		// Denial or an empty result array does nothing.
		if (requestCode == 2) {
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				setAsWallpaper(pager.getCurrentItem());
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the user's current state
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null)    
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
    }
	
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);	
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
			menu.add(CONTEXT_MENU_GROUP_WALLPAPER, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(CONTEXT_MENU_GROUP_SHARE, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		final int index = pager.getCurrentItem();
		// Without a current page, the item goes to the base class unhandled here.
		if (index != -1) {
			switch (item.getGroupId()) {
				case CONTEXT_MENU_GROUP_WALLPAPER: {
					if (wallpaperEnabled)
						ensureStoragePermission();
					result = true;
					break;
				}
				// This group is consumed without any action.
				case CONTEXT_MENU_GROUP_CAPTIONS: {
					result = true;
					break;
				}
				case CONTEXT_MENU_GROUP_SHARE: {
					if (shareEnabled) {
						Intent intent = createShareChooser(index);
						if (intent != null)
							startActivity(intent);
					}
					result = true;
					break;
				}
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Copies the asset into app-private storage under a name made of the current millisecond count
	 * plus the asset's extension. It then wraps the file in a FileProvider URI with authority
	 * package name + ".provider" and grants read access to the receiver. Any exception, whether
	 * from the copy or the provider lookup, yields null.
	 */
	private Intent createShareIntent(final int index) {
		if (shareEnabled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String filePath = getPhotoAssetPath(index);
			if (filePath != "") {
				String ext = filePath.substring(filePath.lastIndexOf("."));
				String fileName = System.currentTimeMillis() + ext;
				File shareFile = new File(getFilesDir(), fileName);
				try {
					InputStream is = getAssets().open(filePath);
					try {
						byte[] buff = new byte[1024];
						int len;
						FileOutputStream fos = new FileOutputStream(shareFile);
						try {
							// Copies until read returns zero or -1; both streams are closed in
							// nested finally blocks even if writing fails.
							while ((len = is.read(buff, 0, buff.length)) > 0) {
								fos.write(buff, 0, len);
							}
						} finally {
							fos.close();
						}
					} finally {
						is.close();
					}

					Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
					return intent;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a titled chooser; a null intent passes through as null, and
	 * callers start only non-null results.
	 */
	private Intent createShareChooser(final int index) {
		if (shareEnabled) {
			final Intent intent = createShareIntent(index);
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}
    
    /**
     * Builds the asset path for a page by prefixing the gallery folder, e.g. an entry "a.jpg"
     * gives "Gallery95734/gallery_14/a.jpg". An index out of range or an empty array entry yields
     * an empty string, which callers check before opening any asset.
     */
    private String getPhotoAssetPath(int index)
    {
    	String[] photoFiles = getResources().getStringArray(R.array.Gallery95734_photo_files);
    	String filePath = "";
    	if (index >= 0 && index < photoFiles.length) {
    		if (!"".equals(photoFiles[index]))
    			filePath = "Gallery95734/gallery_14/" + photoFiles[index];
		}
    	return filePath;
    }

    /**
     * Both buttons share one listener, which must check the button id itself.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener){
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create().show();
    }
    
    /**
     * On Gingerbread and newer, or when ActivityHelper asks for the chooser, it hands off to
     * setAsPicture. Otherwise it streams the asset straight into WallpaperManager, raising
     * wallpaperPending first so the change broadcast shows the success toast.
     */
    private void setAsWallpaper(final int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityHelper.useSetAsChooser()) {
                setAsPicture(index);
            } else {
                String assetFile = getPhotoAssetPath(index);
                if (assetFile != "") {
                    try {
                        wallpaperPending = true;
                        InputStream imageStream = getResources().getAssets().open(assetFile);
                        try {
                            WallpaperManager.getInstance(this).setStream(imageStream);
                        } finally {
                            imageStream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", assetFile);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    
    /**
     * Saves a copy of the asset to Pictures, resolves a MediaStore content URI for it and offers
     * it through an ACTION_ATTACH_DATA chooser with read and write grants. Analytics events are
     * logged before the chooser opens.
     */
    private void setAsPicture(final int index)  {
        if (wallpaperEnabled) {
            String assetFile = getPhotoAssetPath(index);
            if (assetFile != "") {
                Uri newPath = saveToPictures(index, wallpaperEnabled);
                Uri picUri = getMediaStoreUri(this, new File(newPath.getPath()));
                // A null URI, such as when the copy failed and the file was deleted, ends the flow
                // without a chooser.
                if (picUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(picUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", assetFile);
                    Analytics.trackEvent("Photo", "Set picture as");
                    
                    try {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException e) {
                        // When no activity can handle the chooser, either ActivityHelper deals
                        // with it or the code falls back to the same direct setStream path as
                        // setAsWallpaper.
                        if (ActivityHelper.handlesMissingChooser()) {
                            ActivityHelper.handleMissingChooser(this);
                        } else {
                            // No activity handles "set as": apply the image as wallpaper directly
                            try {
                                if (assetFile != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream imageStream = getResources().getAssets().open(assetFile);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(imageStream);
                                        } finally {
                                            imageStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", assetFile);
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                    } catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex) {
                            }
                        }
                    }
                }
            }
        }
    }
    
	/**
	 * Pushes caption visibility into the fragment at index after a bounds check, so callers may
	 * pass index + 1 past the last page. instantiateItem returns the fragment already held for
	 * that position or creates one through getItem.
	 */
	private void refreshPhotoFragment(int index, boolean captionsVisible, boolean toggleCaptions) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
			if (fragment != null)
				fragment.setCaptionsVisible(captionsVisible, toggleCaptions);
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            
	        // The inflated menu holds both items, so disabled features are removed after
	        // inflation.
	        if (captionsEnabled == false) {
	        	menu.removeItem(CAPTIONS_MENU);
	        }
	        if (wallpaperEnabled == false) {
	        	menu.removeItem(WALLPAPER_MENU);
	        }
        }
        if (shareEnabled) {
	        // The share item is added at runtime rather than inflated, and is always shown in the
	        // action bar with the share icon.
	        MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
		int id = item.getItemId();
        switch (id) {
            case CAPTIONS_MENU: {
                // Only the visible page is told the change is a toggle; other live pages are set
                // without the toggle. Pages created later read captionsVisible in getItem.
                captionsVisible = !captionsVisible;
    			int index = pager.getCurrentItem();
            	refreshPhotoFragment(index, captionsVisible, true);
        		for (int i = 0; i < pagerAdapter.getCount(); i++) {
        			Fragment found = null;
        			// A position may have no entry, or its reference may already be cleared by
        			// destroyItem; both give null and are skipped.
        			WeakReference<Fragment> ref = pagerAdapter.fragments.get(i);
        			if (ref != null)
        				found = ref.get();
        			PhotoViewerFragment fragment = (PhotoViewerFragment) found;
        			if (i != index && fragment != null)
        				fragment.setCaptionsVisible(captionsVisible, false);
        		}
                return true;
            }
            case WALLPAPER_MENU: {
				ensureStoragePermission();
                return true;
            }
			case R.id.share: {
				Intent intent = createShareChooser(pager.getCurrentItem());
				if (intent != null)
					startActivity(intent);
				return true;
			}
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }
    
    protected String getActivityTitleForAnalytics(){
        return getString(R.string.Gallery95734_activity_title);
    }
    
    protected String getActivityTypeForAnalytics(){
        return "Photo";
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(this, "material");
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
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
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected int getDetailOverridesResId() {

		// Maps the two unpinned detail styles to their pinned counterparts; any other style is
		// returned unchanged.
		int resId = super.getDetailOverridesResId();

		// The photo viewer always uses the pinned variant of the detail style
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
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
    public void onStart()
    {
        super.onStart();
    }
    
	@Override
    public void onStop()
    {
		super.onStop();
    }


	// Page change callbacks of the pager: scroll state changed
	@Override
	public final void onPageScrollStateChanged(int state) {} 

	// Page scrolled
	@Override
	public final void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		// During a swipe, both the page at index and the next one are partly visible, so both are
		// refreshed; an index past the last page is ignored by the bounds check.
		refreshPhotoFragment(index, captionsVisible, false);
		refreshPhotoFragment(index + 1, captionsVisible, false);
		
	}

	// Page selected
	@Override
	public final void onPageSelected(int index) {
		pager.currentPhotoView = null;
		// Refreshes the newly selected page without a toggle.
		refreshPhotoFragment(index, captionsVisible, false);
	}
    
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
		/**
		 * Maps a position to the last fragment instantiated there. The references are weak so the
		 * map does not keep destroyed fragments alive; it is read by the caption toggle in
		 * onOptionsItemSelected.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int index)
        {
            // A null page is returned when resources are unavailable.
            Resources resources = getResources();
            if(resources == null)
                return null;

            // The three arrays are indexed in parallel, and getCount uses the files array. The
            // titles and captions arrays must therefore be at least as long, or this lookup throws
            // for later pages.
            String[] photoFiles = resources.getStringArray(R.array.Gallery95734_photo_files);
            String[] photoTitles = resources.getStringArray(R.array.Gallery95734_photo_titles);
            String[] photoCaptions = resources.getStringArray(R.array.Gallery95734_photo_captions);
            if(photoFiles == null || photoTitles == null || photoCaptions == null)
                return null;
            else
                return PhotoViewerFragment.newInstance("Gallery95734/gallery_14/" + photoFiles[index], photoTitles[index], photoCaptions[index], captionsVisible, adManager);
        }

        @Override
        public int getCount()
        {
            // The count is read from resources on every call, so it always matches the files
            // array.
            String[] photoFiles = getResources().getStringArray(R.array.Gallery95734_photo_files);
            return photoFiles.length;
        }
		
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
			// Each call records the fragment for the position, clearing any older reference first
			// so the map holds one live entry per position.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)item;
				final WeakReference<Fragment> ref = fragments.get(position);
				if (ref != null)
					ref.clear();
				fragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
        }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			
			// The referent is cleared but the map entry stays; later lookups find a reference that
			// returns null, which the caption loop skips.
			final WeakReference<Fragment> ref = fragments.get(position);
			if (ref != null)
				ref.clear();
		}
    }
}
