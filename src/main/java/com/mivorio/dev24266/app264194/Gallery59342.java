/*
 * Shows a swipeable gallery of bundled image assets. Each page is a fragment holding one photo
 * with its title and caption, and the user can toggle captions, share the current photo, or set it
 * as wallpaper. The pager adapter builds fragments from three parallel string arrays and keeps
 * weak references to them, so caption toggles can reach the fragments still alive. Wallpaper
 * setting first checks the storage permission and then either copies the asset to public storage
 * and opens an "attach data" chooser, or streams it straight into the wallpaper manager. A
 * broadcast receiver registered in onCreate and removed in onDestroy reports success only while a
 * wallpaper change is pending.
 */
package com.mivorio.dev24266.app264194;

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

/**
 * Implements the pager's page-change listener itself and registers itself in onCreate, so swipes
 * keep caption visibility in step on the pages that come into view.
 */
public class Gallery59342 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Request code for the storage permission; onRequestPermissionsResult compares against this
     * same constant, so both must stay equal.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 2;
    /**
     * Static, so one checker is shared by every instance of this activity and used by
     * isParentReachable.
     */
    private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int pendingIndex = -1;
    private int storagePermissionRequestCode;
    private boolean useIndexExtra = false;
    private boolean canSetWallpaper = false;
    private boolean canShare = false;
    private boolean captionsEnabled = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * activity leaks the receiver or throws on unregister.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct wallpaper write and back to false on failure or once the
     * change broadcast arrives, so the success toast shows only for changes this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so this reads the caption flag declared above;
     * onCreate and onRestoreInstanceState may then replace it.
     */
    private boolean captionState = captionsEnabled;
    private AdManager adManager = null;

    private Uri saveImage(final int photoIndex, final boolean isWallpaper) {
        String photoPath = getPhotoPath(photoIndex);
        Uri uri = null;
        File dest = null;

        if (photoPath != "") {
            uri = Uri.parse(photoPath);
            if (uri != null) {
                // Work out the filename as we need to use this both when we save and when we
                // do a broadcast to the Media Store so it knows it has a new file
                String fileName = uri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String name;
                String appFolderName = "Calendar Kuda";

                // Example: for an asset ending in "sunset.png" in wallpaper mode, name is
                // "wallpaper" and extension ".png", so the copy becomes wallpaper.png, or
                // wallpaper1.png if that one exists.
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        extension = ".jpg";
                        name = "wallpaper";
                    }
                } else {
                    if (fileName != null && (!"".equals(fileName))) {
                        name = fileName;
                    } else {
                        extension = ".jpg";
                        name = "image";
                    }
                }
                File downloadDir;
                // From FROYO on the platform's public Pictures directory is used; older versions
                // build the same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    downloadDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + appFolderName);
                } else {
                    downloadDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + appFolderName);
                }
                // The folder is created on first use; the result of mkdirs is not checked, so a
                // failure here only shows up later when the copy throws.
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                String dirName = downloadDir.getAbsolutePath();

                if (dirName != null) {
                    fileName = uniqueFileName(dirName, name, extension);
                } else {
                    fileName = null;
                }

                if (fileName != null) {
                    uri = Uri.parse(fileName);
                } else {
                    uri = null;
                }
                if (uri != null) {
                    dest = new File(uri.getPath());
                }
                if (dest != null) {
                    try {
                        // The copy is made from the asset file descriptor; the scan broadcast is
                        // sent only once the copy finished without an exception.
                        copyAsset(getResources().getAssets().openFd(photoPath), dest);
                        // Ask the media scanner to index the saved image
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        // On failure the partial file is removed and a toast is shown; the
                        // exception is not passed on to the caller.
                        e.printStackTrace();
                        dest.delete();
                        Toast.makeText(Gallery59342.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Returns a MediaStore content uri for the image at this path. An existing row is matched on
     * the DATA column; otherwise, if the file exists, a new row holding only the path is inserted.
     * Returns null when neither applies.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        final String path = imageFile.getAbsolutePath();
        Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{path},
                null);
        try {
            // Only the first matching row is used; its _ID is appended to the external images uri,
            // e.g. id 42 gives that uri plus "/42".
            if (c != null && c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static String uniqueFileName(String dirName, String name, String ext) {
        String fileName = name + ext;
        File file = new File(dirName, fileName);
        for (int fileIndex = 1; file.exists(); ++fileIndex) {
            fileName = name + fileIndex + ext;
            file = new File(dirName, fileName);
        }
        return "file://" + dirName + File.separator + fileName;
    }

    /**
     * Entry point for both the menu and the context menu wallpaper actions. With the permission
     * already granted it sets the current page's photo at once; otherwise it requests the
     * permission, and onRequestPermissionsResult finishes the job.
     */
    private void checkStoragePermissionAndSetWallpaper() {
        // Stored before the dialog is shown because the dialog's click callback reads this field
        // when it makes the request.
        storagePermissionRequestCode = STORAGE_PERMISSION_REQUEST_CODE;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, the explanation dialog comes first and the
            // request is made only if the user presses OK; Cancel does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery59342.this,
                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            storagePermissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_REQUEST_CODE);
            }
        } else {
            // Uses the page showing now, not an index saved earlier.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Indices outside 0..count-1 are ignored, which lets onPageScrolled pass pos + 1 on the last
     * page without checks.
     */
    private void setPhotoState(int index, boolean visible, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment already added for this position when there is
            // one, so this reaches the live page and also refreshes the adapter's weak reference.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Streams the asset into dest in 8 KB chunks. Errors are printed and rethrown so the caller
     * can clean up the partial file.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int len;
            while((len = in.read(buf)) != -1) {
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
                if(out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * The same listener serves both buttons, so the callback must check which button was pressed.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener callback) {
        new AlertDialog.Builder(this).
                setMessage(message).
                setPositiveButton(android.R.string.ok, callback).
                setNegativeButton(android.R.string.cancel, callback).
                create().show();
    }

    /**
     * Copies the photo into the app's private files directory under a timestamp name and wraps it
     * in a FileProvider uri for an ACTION_SEND intent with a read grant. Returns null when sharing
     * is off, the index has no photo, or any step throws.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent intent = null;
        Uri uri = null;
        File file = null;

        if (canShare) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String photoPath = getPhotoPath(photoIndex);
            if (photoPath != "") {
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                // Example: photo "x.png" shared at millisecond 1700 is written as "1700.png", so
                // repeated shares do not overwrite each other.
                String fileName = String.valueOf(System.currentTimeMillis()) + extension;
                file = new File(getFilesDir(), fileName);
                try {
                    InputStream in = getAssets().open(photoPath);
                    try {
                        byte[] buffer = new byte[1024];
                        OutputStream out = new FileOutputStream(file);
                        try {
                            int len;
                            while((len = in.read(buffer, 0, buffer.length)) > 0){
                                out.write(buffer, 0, len);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    // The authority is the package name plus ".provider"; it has to match the
                    // provider declared for this app or getUriForFile throws, which then yields a
                    // null intent.
                    uri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            getPackageName() + ".provider",
                            file);
                    // Without this flag the receiving app cannot open the content uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    // Any failure, including I/O and provider errors, drops the whole intent so
                    // callers only need a null check.
                    intent = null;
                }
            } else {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Wraps the share intent in a system chooser titled with the share_using string; null passes
     * through unchanged.
     */
    private Intent createShareChooser(int photoIndex) {
        Intent intent = null;

        if (canShare) {
            intent = createShareIntent(photoIndex);
            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    /**
     * Maps a page index to its asset path. Example: index 0 with entry "a.jpg" gives
     * "Gallery59342/gallery_9/a.jpg". Out-of-range indices and empty entries give an empty string,
     * which callers treat as "no photo".
     */
    private String getPhotoPath(int photoIndex) {
        String photoFile = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery59342_photo_files);

        if (photoIndex >= 0 && photoIndex < photoFiles.length && !"".equals(photoFiles[photoIndex])) {
            photoFile = "Gallery59342/gallery_9/" + photoFiles[photoIndex];
        } else {
            photoFile = "";
        }
        return photoFile;
    }

    /**
     * Sets the photo at photoIndex as wallpaper. From GINGERBREAD on, or when the helper asks for
     * the chooser, it hands off to setAsPicture; on older versions it streams the asset straight
     * into WallpaperManager.
     */
    private void setAsWallpaper(final int photoIndex) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityHelper.useSetAsChooser()) {
                setAsPicture(photoIndex);
            } else {
                String photoPath = getPhotoPath(photoIndex);
                if (photoPath != "") {
                    try {
                        // Raised before writing so the WALLPAPER_CHANGED broadcast that follows is
                        // recognised as ours and shown as a success.
                        wallpaperPending = true;
                        InputStream assetStream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(Gallery59342.this).setStream(assetStream);
                        } finally {
                            assetStream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        // Cleared on failure so a later wallpaper change from elsewhere does not
                        // show a false success toast.
                        wallpaperPending = false;
                        Toast.makeText(Gallery59342.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a public copy of the photo, resolves it to a MediaStore uri and launches an
     * ACTION_ATTACH_DATA chooser so the user picks the app that sets the picture.
     */
    private void setAsPicture(final int photoIndex) {
        if (canSetWallpaper) {
            String photoPath = getPhotoPath(photoIndex);
            if (photoPath != "") {
                Uri uri = saveImage(photoIndex, canSetWallpaper);
                File imgFile = new File(uri.getPath());

                // The attach intent needs a content uri that the media provider knows, so the
                // saved file is looked up or inserted here.
                uri = findOrInsertMediaUri(Gallery59342.this, imgFile);
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Read and write grants let whichever app the user picks open the image
                    // through this uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Title when Picker is shown after ACTION_ATTACH_DATA
                    intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK makes the picked app start in its own task rather than on top of
                    // this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", photoPath);
                    Analytics.trackEvent("Photo", "Set picture as");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no activity can take the chooser, the helper's own handling wins if
                        // it offers one; otherwise the code falls back to writing the wallpaper
                        // directly, the same way setAsWallpaper does on old versions.
                        if (ActivityHelper.handlesMissingChooser()) {
                            ActivityHelper.handleMissingChooser(Gallery59342.this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        // Same pending flag handling as in setAsWallpaper, so the
                                        // receiver can confirm success.
                                        wallpaperPending = true;
                                        InputStream assetStream = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(Gallery59342.this).setStream(assetStream);
                                        } finally {
                                            assetStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery59342.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    public final void onPageScrollStateChanged(int state) {}

    /**
     * During a scroll, both the page at pos and the next one can be on screen, so both get the
     * current caption state. The change is not animated.
     */
    public final void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
        setPhotoState(pos, captionState, false);
        setPhotoState(pos + 1, captionState, false);
    }

    /**
     * Clears the pager's currentPhotoView field when a page is selected, then applies the current
     * caption state to the new page without animation.
     */
    public final void onPageSelected(int pos) {
        pager.currentPhotoView = null;
        setPhotoState(pos, captionState, false);
    }

    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery59342_activity_title); }

    protected String getActivityTypeForAnalytics() { return "Photo"; }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, e.g. UnpinnedNoImage becomes
     * PinnedNoImage; any other style from the parent is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int importedStylesId = super.getDetailOverridesResId();
        if (importedStylesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            importedStylesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (importedStylesId == R.style.DetailOverrides_UnpinnedNoImage) {
            importedStylesId = R.style.DetailOverrides_PinnedNoImage;
        }
        return importedStylesId;
    }

    protected boolean getHandleCustomWindowColor() { return false; }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() { return true; }

    /**
     * Asks the shared checker whether the parent screen can be reached, passing "material" as its
     * key.
     */
    protected boolean isParentReachable() { return reachabilityChecker.isReachable(this, "material"); }

    protected boolean isToolbarEnabled() { return true; }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the long-press context menu built in onCreateContextMenu, which tells items apart by
     * group id and not by item id.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = pager.getCurrentItem();

        if (pos != -1) {
            // Group 1 is the wallpaper item and group 3 the share item; group 2 is consumed
            // without doing anything, and other groups go to the parent.
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        checkStoragePermissionAndSetWallpaper();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (canShare) {
                        Intent intent = createShareChooser(pos);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery59342_activity_title);

        // A saved state wins over the default flag; a bundle without the key falls back to true.
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }

        // setup adManager
        adManager = AdManager.getInstance(Gallery59342.this);

        // register wallpaper broadcast receiver
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        // The page margin below is 16 dp turned into pixels, e.g. 32 px at density 2.0; the
        // listener is this activity, so caption syncing starts as soon as the adapter is set.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        //noinspection ResourceType
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // When enabled, the start page comes from the "index_position" extra; a missing extra or
        // -1 leaves the pager on page 0, and the jump is not animated.
        if (useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int pos = -1;
            if (extras != null) {
                pos = extras.getInt("index_position", -1);
            }
            if (pos != -1) {
                pager.setCurrentItem(pos, false);
            }
        }

        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);

    }

    /**
     * Items are added only for the features turned on, and each uses its own group id so
     * onContextItemSelected can dispatch on it.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * The inflated menu loses its captions and wallpaper items when those features are off; the
     * share item is added in code and always shown as an action with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
            MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    /**
     * Unregisters the receiver registered in onCreate, keeping the pair balanced over the
     * activity's life.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Inner class, so it reads and resets the activity's pending flag; wallpaper changes that
     * happen while nothing is pending are ignored.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Captions toggles and spreads the state, set_as_wallpaper goes through the permission check,
     * and share opens a chooser for the current page; other items go to the parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.captions:
                // Only the current page animates the change. Other fragments still held in the
                // weak map are updated without animation. Released fragments pick up
                // captionState when getItem recreates them.
                captionState = !captionState;
                int pos = pager.getCurrentItem();
                setPhotoState(pos, captionState, true);
                for(int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment cached = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragments.get(i);
                    if (fragmentRef != null) {
                        cached = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
                    if (i != pos && fragment != null) {
                        fragment.setCaptionsVisible(captionState, false);
                    }
                }
                handled = true;
                break;
            case R.id.set_as_wallpaper:
                checkStoragePermissionAndSetWallpaper();
                handled = true;
                break;
            // Marked handled even when no share intent could be built, so the parent never sees
            // this item.
            case R.id.share:
                handled = true;
                Intent intent = createShareChooser(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the first result is checked because a single permission is requested; a denial does
     * nothing and gives no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Read before super so captionState is already restored when the parent restores the rest of
     * the state; a missing key gives true.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes the caption state under the same "CaptionState" key that onCreate and
     * onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionState);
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

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds page fragments on demand and keeps a position-to-fragment map of weak references so
     * the activity can reach pages still in memory without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Entries are never removed, only cleared; a lookup may give null, a cleared reference, or
         * a live fragment, and callers handle all three.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears the weak reference so a destroyed page is no longer updated, while the map key
         * stays in place.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragments.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        /**
         * Reads the resource array on each call; the count always equals the number of photo file
         * entries.
         */
        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery59342_photo_files).length;
        }

        /**
         * The titles and captions arrays are indexed at the same position as the files array, so
         * each must be at least as long as it. New fragments take the current captionState, which
         * keeps recreated pages in step after a toggle.
         */
        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery59342_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery59342_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery59342_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery59342/gallery_9/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionState, adManager);
                }
            }
            return fragment;
        }

        /**
         * Keeps the map in step with whatever fragment the base class returns, whether it was
         * newly built or restored from saved state.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                // The old reference is cleared before the new one is stored, so stale references
                // for this position are dropped.
                WeakReference<Fragment> fragmentRef = fragments.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}
