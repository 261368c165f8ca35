/*
 * Pages through photos shipped as app assets and listed in string resources, showing each in a
 * fragment with optional captions, and lets the user share the current photo or set it as
 * wallpaper. onCreate restores caption visibility, registers the wallpaper-change receiver and
 * wires PhotoPagerAdapter into the pager; page-change callbacks then push captionsVisible into the
 * visible fragments. Menu and context-menu items route to sharing, which copies the asset into
 * private storage behind a FileProvider Uri, or to wallpaper setting, which runs a
 * storage-permission check before setAsWallpaper. The wallpaperSetPending flag is shared between
 * the wallpaper code and the broadcast receiver, so the success toast is shown only for changes
 * started here.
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

public class Gallery59343 
extends MivorioActivity
implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable queries it
     * with the key "material".
     */
    private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int pendingPosition = -1;
	/**
	 * Only when true does onCreate read the "index_position" extra and jump the pager to that
	 * page.
	 */
	private boolean restorePosition = false;
	/**
	 * This flag and the two below gate menu items and actions; each starts false, and
	 * onCreateOptionsMenu removes or skips the matching items while they are false.
	 */
	private boolean canSetWallpaper = false;
	private boolean canShare = false;
	private boolean captionsEnabled = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so its lifetime matches one activity
	 * instance.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Set true just before a wallpaper stream is written; cleared on IOException or when the
	 * receiver sees the change broadcast.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Only a starting value; onCreate and onRestoreInstanceState overwrite it from the saved
	 * "CaptionState" or from captionsEnabled.
	 */
	private boolean captionsVisible = captionsEnabled;
    private AdManager adManager = null;
    /**
     * Assigned 2 in savePhotoWithPermission; onRequestPermissionsResult matches the literal 2, so
     * the two must stay equal.
     */
    private int writePermissionRequestCode;

	/**
	 * Turns the system wallpaper-changed broadcast into a success toast, but only when this
	 * activity started the change.
	 */
	final class WallpaperChangeReceiver
	    extends BroadcastReceiver
	{
	    @Override
	    public final void onReceive(Context context, Intent intent) {
	        if (Gallery59343.this.wallpaperSetPending) {
	            Toast.makeText(context,
	                    R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	            // Clearing the flag means a later wallpaper change made by another app shows no
	            // toast.
	            Gallery59343.this.wallpaperSetPending = false;
	        }
	    }
	}
	
    private Uri exportPhotoToPictures(int position, final boolean forWallpaper) {
	    final String photoPath = getPhotoPath(position);
        Uri uri;
	    File outputFile = null;
	    if (photoPath != "") {
	        uri = Uri.parse(photoPath);
	        if (uri != null) {
	            String fileName = uri.getLastPathSegment();
	            String baseName = "";
	            // lastIndexOf keeps the dot, so "a.jpg" yields ".jpg".
	            String extension = fileName.substring(fileName.lastIndexOf("."));
	            if (forWallpaper) {
	                if (fileName != null && !"".equals(fileName)) {
	                    extension = fileName.substring(fileName.lastIndexOf("."));
	                    baseName = "wallpaper";
	                } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
	                if (fileName == null || "".equals(fileName)) {
	                    // Give image an arbitrary name
	                    baseName = "image";
	                    extension = ".jpg";
	                } else {
	                    baseName = fileName;
	                }
                }
                File destDir;
                // Below FROYO there is no public-directory API, so the same Pictures path is built
                // by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Calendar Kuda");
                } else {
                    destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Calendar Kuda");
                }
                // Creating the folder first lets the existence checks in buildUniqueFileUrl and
                // the later FileOutputStream work inside it.
                if (!destDir.exists())
                    destDir.mkdirs();
                String destUrl = destDir.getAbsolutePath();
                if (destUrl != null) {
                    destUrl = buildUniqueFileUrl(destUrl, baseName, extension);
                }
                if (destUrl != null) {
                    uri = Uri.parse(destUrl);
                    if (uri != null) {
                        outputFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (outputFile != null) {
                    AssetFileDescriptor assetFd = null;
                    try {
                        // openFd only works for assets stored uncompressed in the package;
                        // otherwise it throws IOException. On any IOException here the partial
                        // file is deleted and the user is told; the Uri of the missing file is
                        // still returned, so the MediaStore lookup gives null.
                        assetFd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(assetFd, outputFile);
                        // The scan broadcast lets MediaStore index the new file, which
                        // insertImageIntoMediaStore then looks up by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                uri = null;
            }
        } else {
            uri = null;
        }
        return uri;
	}

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
     * content Uri built from _ID. With no row, it inserts one holding only the path if the file
     * exists, or returns null if it does not. The cursor is closed in finally on every return
     * path.
     */
    private static Uri insertImageIntoMediaStore(final Context context, final File imageFile) {
        final String absPath = imageFile.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { absPath }, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, absPath);

                    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Build a URL of form "file://<path>/<baseName><extension>", adding a numeric
     * suffix to the base name while a file of that name already exists.
     * @param path The destination folder path
     * @param baseName The base name of the file.
     * @param extension The file extension, including the '.' (e.g. ".mp3")
     * @return The URL of a local file that does not exist yet.
     */
	private static String buildUniqueFileUrl(String path, String baseName, String extension) {
	    int filenameSuffixCounter = 0;
	    String baseFileName = baseName + extension;
	    File candidate = new File(path, baseFileName);
	    while (candidate.exists()) {
	        filenameSuffixCounter++;
	        baseFileName = baseName + filenameSuffixCounter + extension;
	        candidate = new File(path, baseFileName);
        }
	    return "file://" + path + File.separator + baseFileName;
	}
	
	/**
	 * Streams the asset through an 8 KB buffer into destFile, overwriting it. IOExceptions are
	 * printed and rethrown so the caller can delete the partial file and show the failure toast.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File destFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
          byte[] buffer = new byte[8192];
          int length;
          is = new BufferedInputStream(source.createInputStream());
          os = new BufferedOutputStream(new FileOutputStream(destFile));
          while ((length = is.read(buffer)) != -1) {
            os.write(buffer, 0, length);
          }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

	/**
	 * Ends in setAsWallpaper for the pager's current page once WRITE_EXTERNAL_STORAGE is held. If
	 * it is already granted, this proceeds at once. Otherwise it shows a rationale dialog first
	 * when the system asks for one, or requests the permission directly; the result arrives in
	 * onRequestPermissionsResult.
	 */
	private void savePhotoWithPermission() {
	    writePermissionRequestCode = 2;
	    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener, so only the positive button
                        // leads to a permission request; cancelling simply ends the flow.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery59343.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    writePermissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        2);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The same callback is passed for OK and Cancel; the listener tells them apart by the which
     * argument.
     */
    private void showPermissionRationale(final String message, final DialogInterface.OnClickListener buttonCallback) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, buttonCallback)
                .setNegativeButton(android.R.string.cancel, buttonCallback)
                .create()
                .show();
    }

	/**
	 * Applies caption visibility to the fragment at the given position.
	 * @param position
	 * @param visible
	 * @param animate
	 */
	private void applyFragmentState(final int position, final boolean visible, final boolean animate) {
	    // The range check matters because onPageScrolled passes position + 1, which equals
	    // getCount on the last page.
	    if (position < 0 || position >= pagerAdapter.getCount())
	        return;
	    // instantiateItem returns the fragment already held for this position or creates one
	    // through getItem, and also refreshes fragmentRefs.
	    final PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
	    if (f != null) {
	        f.setCaptionsVisible(visible, animate);
	    }
	}
	
	public final class PhotoPagerAdapter
		extends FragmentStatePagerAdapter
	{
		/**
		 * Keys are page positions. Weak references stop the map from keeping destroyed fragments
		 * alive, while onOptionsItemSelected can still reach live off-screen fragments through it.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public final void destroyItem(ViewGroup viewPager, int position, Object fragmentObject) {
			super.destroyItem(viewPager, position, fragmentObject);
			// The reference is cleared but the key stays, so later lookups find a ref whose get()
			// returns null.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count comes from the files array; getItem indexes the titles and captions
			// arrays with the same position, so those arrays need at least as many entries.
			return getResources().getStringArray(R.array.Gallery59343_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
            Fragment fragment = null;
            final Resources resources = getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Gallery59343_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery59343_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery59343_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The asset folder prefix must match getPhotoPath. The fragment receives the
                    // caption visibility in effect when it is created.
                    fragment = PhotoViewerFragment.newInstance("Gallery59343/gallery_10/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            adManager);
                }
            }
            return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns a fragment the FragmentManager already holds for this
            // position, for example after a restore, or otherwise calls getItem.
            Object instance = super.instantiateItem(container, position);
            if (instance != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment)instance;
                // Replace any previous reference with the new fragment
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
			return instance;
		}

	}

	@Override 
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery59343_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	/**
	 * Returns the asset path for position, or "" when the position is out of range or its array
	 * entry is empty; callers test for "" before touching assets.
	 */
	private String getPhotoPath(int position) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery59343_photo_files);
		if (position >= 0 && position < photoFiles.length &&
			!"".equals(photoFiles[position])) {
			return "Gallery59343/gallery_10/" + photoFiles[position];
		} else {
			return "";
		}
	}
	
	/**
	 * When sharing is enabled, copies the asset into the app's private files directory under a
	 * "<current millis><extension>" name and attaches a FileProvider content Uri with a read
	 * grant, so the receiving app can open it. Returns null if sharing is off, the position has no
	 * asset, or any step throws.
	 */
	private Intent createShareIntent(int imageIndex) {
        Intent sharingIntent = null;
        
        if (canShare) {
            sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            String photoPath = getPhotoPath(imageIndex);
            if (photoPath != "") {
                
                String ext = photoPath.substring(photoPath.lastIndexOf("."));
                
                // build a unique file name with extension
                String fileName = String.valueOf(System.currentTimeMillis()) + ext; 
                // get application's files dir
                File file = new File(getFilesDir(), fileName);
                
                try {
                    InputStream is = getAssets().open(photoPath);
                    try {
                        byte[] buffer = new byte[1024];
                
                        FileOutputStream fout = new FileOutputStream(file);
                        try {
                            int bytesRead = 0;
                            while ((bytesRead = is.read(buffer, 0, buffer.length)) > 0){
                                fout.write(buffer, 0, bytesRead);
                            }
                        } finally {
                            fout.close();
                        }
                    } finally {
                        is.close();
                    }
                    // The authority is the package name plus ".provider", which has to match the
                    // provider declared for this app.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    sharingIntent = null;
                }
            } else {
                sharingIntent = null;
            }
        }
        
        return sharingIntent;
	}
    /**
     * Wraps the share intent in a chooser titled share_using; a null share intent yields a null
     * chooser, and callers then start nothing.
     */
    private Intent createShareChooser(int imageIndex) {

        Intent chooserIntent = null;
        if (canShare) {
            Intent sharingIntent = createShareIntent(imageIndex);
            if (sharingIntent != null) {
                chooserIntent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
            }
        }
        return chooserIntent;
    }

    /**
     * Does nothing unless canSetWallpaper is true. From GINGERBREAD on, or when ActivityHelper
     * asks for the "set as" chooser, it goes through setPictureAs; otherwise it streams the asset
     * straight into WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityHelper.useSetAsChooser()) {
                setPictureAs(position);
            } else {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Setting the flag before setStream ensures it is already true when the
                        // wallpaper-changed broadcast reaches the receiver.
                        wallpaperSetPending = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                        // Two events are sent: one labelled with the asset path and one without a
                        // label.
                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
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
     * Exports the photo, finds or creates its MediaStore row, and offers an ACTION_ATTACH_DATA
     * chooser so the user can pick a wallpaper or other "set as" target. It passes canSetWallpaper
     * as forWallpaper, which is true at this point, so the export is named
     * wallpaper<N><extension>.
     */
    private void setPictureAs(int position) {

        if (canSetWallpaper) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // Export photo to pictures, as we need content:// Uri
                Uri imageUri = exportPhotoToPictures(position, canSetWallpaper);
                // Per the comment inside exportPhotoToPictures, a failed copy still returns a Uri,
                // but the file is deleted, so this lookup returns null and no chooser is shown.
                Uri photoUri = insertImageIntoMediaStore(this, new File(imageUri.getPath()));
                if (photoUri != null) {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(photoUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(attachIntent,
                            getString(R.string.set_as_chooser_title));
                    // Starts the chooser in a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Send analytics hit
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", photoPath);
                    Analytics.trackEvent("Photo", "Set picture as");
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        // With no activity for the chooser, either ActivityHelper handles it or
                        // the code falls back to writing the asset straight into WallpaperManager,
                        // the same way setAsWallpaper does before GINGERBREAD.
                        if (ActivityHelper.handlesMissingChooser()) {
                            ActivityHelper.handleMissingChooser(this);
                        } else {
                            // No suitable app to handle attach action
                            // revert to wallpaper-only option
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream is = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignored
                            }
                        }                
                    }
                }
            }
        }
    }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

    @Override
    protected int getDetailOverridesResId() {
        int detailResId = super.getDetailOverridesResId();

        // Swaps the unpinned detail styles for their pinned counterparts; any other style from the
        // superclass is returned unchanged.
        if (detailResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailResId;
    }

	@Override
	public String[] 
    getParentClassNamesArray()
    {
        return this.getResources().getStringArray( R.array.activity_000_classes );
    }

    @SuppressWarnings("deprecation")
	@Override 
	protected void setContentView() {
		// Inflate view
		setContentView(R.layout.photo_main);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu may list captions and wallpaper items, which are removed when their
		// flags are off. Share is added in code with id R.id.share so onOptionsItemSelected can
		// match it.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    	if (menu != null) {
    		if (!captionsEnabled) {
    			menu.removeItem(R.id.captions);
    		}
    		if (!canSetWallpaper) {
    			menu.removeItem(R.id.set_as_wallpaper);
    		}
    	}
        if (canShare) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle(R.string.photo_context_menu_title);
	    if (canSetWallpaper) {
	        // The group id carries the action (1 for wallpaper, 3 for share) and both items use
	        // item id 0, so onContextItemSelected switches on the group id.
	        menu.add (1, 0, 0, R.string.photo_context_menu_wallpaper);
	    }
	    if (canShare) {
	        menu.add (3, 0, 0, R.string.photo_context_menu_share);
	    }
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
        int imageIndex = viewPager.getCurrentItem();
        // A result of -1 is passed on to the superclass instead of acting on a page.
        if (imageIndex == -1) {
            return super.onContextItemSelected(item);
        }
	    switch (item.getGroupId()) {
	        case 1:
	            if (canSetWallpaper) {
                    savePhotoWithPermission();
                }
	            return true;
	        // No item in group 2 is added here; selecting one is consumed and nothing else
	        // happens.
	        case 2:
	            return true;
	        case 3:
	            if (canShare) {
	                Intent chooserIntent = createShareChooser(imageIndex);
	                if (chooserIntent != null) {
	                    startActivity(chooserIntent);
	                }
	            }
	            return true;
            default:
                return super.onContextItemSelected(item);
	    }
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// Flips visibility, animates the change on the current page, then updates other
				// live fragments without animation through the weak references; cleared or
				// collected references are skipped.
				captionsVisible = !captionsVisible;
				// Apply new caption visibility to current view
				int position = viewPager.getCurrentItem();
		        applyFragmentState(position, captionsVisible, true);
		        // Apply new caption visibility to other views
		        for (int i = 0; i < pagerAdapter.getCount(); i++) {
		        	Fragment fragment = null;
		        	WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
		        	if (ref != null) {
		        		fragment = ref.get();
		        	}
		        	// Casting a null reference is allowed; the null check on the next line skips
		        	// it.
		        	PhotoViewerFragment f = (PhotoViewerFragment)fragment;
		        	if (i != position && f != null) {
		        		f.setCaptionsVisible(captionsVisible, false);
		        	}
		        }
				return true;
			case R.id.share: {
                    Intent chooserIntent = createShareChooser(viewPager.getCurrentItem());
                    if (chooserIntent != null) {
                        startActivity(chooserIntent);
                    }
				}
				return true;
			case R.id.set_as_wallpaper:
                savePhotoWithPermission();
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A missing key defaults to visible, the same default onCreate uses.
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
			// Saved under "CaptionState", the key read back in onCreate and
			// onRestoreInstanceState.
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
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
        // While a swipe is in progress, both the page at position and the next one are on screen,
        // so both get the current caption state; applyFragmentState ignores position + 1 past the
        // last page.
        applyFragmentState(position, captionsVisible, false);
        applyFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        viewPager.currentPhotoView = null;
        applyFragmentState(position, captionsVisible, false);
    }

    /* (non-Javadoc)
     * @see com.mivorio.dev24266.app264194.MivorioActivity#onCreate(android.os.Bundle)
     */
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		// Caption state is settled before the adapter is created, because getItem passes
		// captionsVisible into new fragments.
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery59343_activity_title);
		if (savedInstanceState != null) {
			// Restore caption state
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsEnabled;
		}
        adManager = AdManager.getInstance(this);
        // Watch for wallpaper change notifications
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED); 
        // Paired with unregisterReceiver in onDestroy; each onCreate registers exactly once.
        registerReceiver(wallpaperChangeReceiver, filter); 
	
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.pager);
		// 16 dp is converted to pixels with the display density, e.g. density 2.0 gives a 32 px
		// gap between pages.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		if (restorePosition) {
			int position = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				position = extras.getInt("index_position", -1);
			}
			// -1 means the extra is absent, so the pager stays on its default page; setCurrentItem
			// with false jumps without scrolling.
			if (position != -1) {
				viewPager.setCurrentItem(position, false);
			}
		}

        // Show content advert
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// Loads the content banner into contentAdLayout; onDelayedAdLoad loads into the same
		// layout again.
		AdBannerLoader.loadBanner(this, contentAdLayout,
				AdConfig.AdPlacements.CONTENT);
	}
	
	@Override
	public void onDelayedAdLoad() {
    	super.onDelayedAdLoad();
        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout,
                AdConfig.AdPlacements.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering the receiver registered in onCreate keeps it from outliving the activity.
		unregisterReceiver(wallpaperChangeReceiver);
	}

}
