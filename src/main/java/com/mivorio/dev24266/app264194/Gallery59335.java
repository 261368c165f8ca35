/*
 * A swipeable photo viewer that pages through image assets listed in string-array resources, with
 * optional captions, sharing and wallpaper setting. PhotoPagerAdapter builds one
 * PhotoViewerFragment per array entry and keeps weak references to them, so the shared
 * captionsVisible flag can be pushed into live pages from the page-change callbacks and the
 * options menu. The flag is saved and restored across recreation. Setting a wallpaper goes through
 * ensureStoragePermission and onRequestPermissionsResult, then either streams the asset to
 * WallpaperManager or exports a copy and offers an ACTION_ATTACH_DATA chooser. The
 * wallpaperSetPending flag links those paths to WallpaperSetReceiver, which reports success when
 * the system broadcasts a wallpaper change.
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

public class Gallery59335 extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static checker shared by every instance of this activity; isParentReachable delegates to it.
     */
    private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    /**
     * When true, onCreate reads the "index_position" extra and opens the pager on that page; while
     * false the pager starts at page 0.
     */
    private boolean useIndexExtra = false;

    /**
     * These flags gate the context menu entries and the options menu items. The wallpaper and
     * share methods also recheck them, so a stale menu item cannot act while its flag is false.
     */
    private boolean wallpaperAllowed = false;
    private boolean shareAllowed = false;
    private boolean captionsAllowed = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; whether it reacts to a broadcast
     * depends on wallpaperSetPending.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true just before a direct WallpaperManager.setStream call and cleared on IOException or
     * after the receiver shows its toast. A wallpaper change made by another app therefore shows
     * no toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Takes captionsAllowed at construction; onCreate and onRestoreInstanceState overwrite it from
     * saved state when there is any.
     */
    private boolean captionsVisible = captionsAllowed;
    private AdManager adManager = null;

    private Uri exportPhoto(int pageNumber, boolean usedForWallpaper) {
        Uri uri = null;

        String assetId = getPhotoPath(pageNumber);
        if (assetId != "") {
            uri = Uri.parse(assetId);
            if (uri != null) {
                File exportedPhoto = null;

                String fileName = uri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // For wallpaper use the base name becomes "wallpaper" but keeps the asset's
                // extension. For example "sunset.png" becomes "wallpaper.png", and
                // buildUniqueFileUrl turns that into "wallpaper1.png" if the name is taken.
                if (usedForWallpaper) {
                    if ((fileName != null) && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if ((fileName == null) || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }

                File folder = null;
                // FROYO and later use the public Pictures directory API; older versions build the
                // equivalent path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Calendar Kuda");
                }
                // Creates the folder and any missing parent folders on the first export.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String folderPath = (folder != null) ? folder.getAbsolutePath() : null;
                String filePathURL = null;
                if (folderPath != null) {
                    filePathURL = buildUniqueFileUrl(folderPath, fileName, extension);
                }

                if (filePathURL != null) {
                    uri = Uri.parse(filePathURL);
                    if (uri != null) {
                        exportedPhoto = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (exportedPhoto != null) {
                    try {
                        // openFd gives a descriptor on the asset packaged with the app, and
                        // copyAssetToFile reads through that descriptor.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetId);
                        copyAssetToFile(fd, exportedPhoto);
                        // The scan broadcast asks the system to index the new copy so gallery apps
                        // can see it; getMediaStoreUri later looks for that index row.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // On a copy failure the partial file is deleted and the wallpaper failure
                        // message is shown.
                        exportedPhoto.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * its content Uri. If there is no row and the file exists, it inserts a row holding only DATA
     * and returns the insert result; otherwise it returns null.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();

        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // The row id is appended to the images collection Uri; for example, id 42 yields
                // EXTERNAL_CONTENT_URI followed by "/42".
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);

                    uri = context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        } finally {
            // The cursor is closed whichever branch ran, including when insert throws.
            if (cursor != null) cursor.close();
        }

        return uri;
    }

    private static String buildUniqueFileUrl(String folderPath, String fileName, String extension) {

        String nameAndExtension = fileName + extension;

        File file = new File(folderPath, nameAndExtension);
        int copyCount = 0;
        while (file.exists()) {
            nameAndExtension = fileName + (++copyCount) + extension;
            file = new File(folderPath, nameAndExtension);
        }

        return "file://" + folderPath + File.separator + nameAndExtension;
    }

    /**
     * Streams the asset to the target in 8 KB chunks. IOExceptions are printed and rethrown so
     * exportPhoto can delete the partial file and report the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] buf = new byte[8192];
            int bytesRead;
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            while((bytesRead = in.read(buf)) != -1) {
                out.write(buf, 0, bytesRead);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null)
                    in.close();
                // Closing the buffered output stream flushes its remaining bytes, so the copy is
                // complete only after this finally block.
                if (out != null)
                    out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    private int permissionRequestCode;

    /**
     * Entry point for every wallpaper action. With WRITE_EXTERNAL_STORAGE already granted it goes
     * straight to setAsWallpaper for the visible page. Otherwise it requests the permission,
     * showing a rationale dialog first when the system says one is due, and the result arrives in
     * onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener; only OK triggers the request,
                        // and Cancel just dismisses the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery59335.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Positions outside the adapter's range are ignored, for example position + 1 while on the
     * last page. instantiateItem returns the fragment the adapter already holds or creates one
     * through getItem, and the caption state is applied to it.
     */
    private void refreshFragment(int pageNumber, boolean showCaption, boolean animate) {
        if ((pageNumber >= 0) && (pageNumber < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pageNumber);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaption, animate);
            }
        }
    }

    /**
     * A state-saving adapter that may destroy off-screen fragments. fragmentRefs maps each
     * position to a weak reference, so onOptionsItemSelected can reach fragments that are still
     * alive without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but the map entry stays, so later lookups can find a
            // reference whose get() returns null.
            WeakReference<Fragment> reference = fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the files array. getItem indexes the titles and
            // captions arrays by the same position, so those arrays need at least as many entries.
            return getResources().getStringArray(R.array.Gallery59335_photo_files).length;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery59335_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery59335_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery59335_photo_captions);
                if ((files != null) && (titles != null) && (captions != null)) {
                    // The asset path uses the same prefix as getPhotoPath. Caption visibility is
                    // read at creation time, so a page recreated after being destroyed picks up
                    // toggles made while it was gone.
                    fragment = PhotoViewerFragment.newInstance("Gallery59335/gallery_2/" + files[i], titles[i], captions[i], captionsVisible, adManager);
                }
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return an existing fragment or create a new one; in either case any old
            // reference for the position is replaced with one to the returned fragment.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * During a swipe, the page and the one after it can both be on screen, so both are refreshed.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.currentPhotoView = null;
        refreshFragment(position, captionsVisible, false);
    }

    /**
     * Both buttons get the same listener, which tells them apart by the which argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create()
            .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled here; other codes go to the base class. An empty
        // grantResults array, as in a cancelled request, is treated like a denial, and a denial
        // does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Uses the page showing when the result arrives, which may differ from the page that
            // started the request.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Photo"; }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59335_activity_title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Context items are told apart by group id, matching onCreateContextMenu: group 1 sets the
     * wallpaper and group 3 shares. Group 2 is consumed without any action, and any other group
     * goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pageNumber = pager.getCurrentItem();
        if (pageNumber != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperAllowed) {
                        ensureStoragePermission();
                    }
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    if (shareAllowed) {
                        Intent shareIntent = createShareChooser(pageNumber);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery59335_activity_title);

        // A missing key in saved state defaults to true, while a fresh launch uses
        // captionsAllowed.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;

        adManager = AdManager.getInstance(this);

        // Registered before the pages exist, so any wallpaper change broadcast while the activity
        // lives reaches the receiver.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels at the current density as the gap between pages; for example,
        // density 2.0 gives 32 px.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int photoIndex = -1;
            if (extras != null) {
                photoIndex = extras.getInt("index_position", -1);
            }
            if (photoIndex != -1) {
                // Passing false jumps to the page without the slide animation.
                pager.setCurrentItem(photoIndex, false);
            }
        }

        // The content banner is requested here and requested again from onDelayedAdLoad.
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 are what onContextItemSelected switches on; item ids are all 0, so
        // group ids are the only distinction.
        if (wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Items for disabled features are removed from the inflated menu. The share item is added
        // in code, always shown as an action with an icon, and handled under R.id.share in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareAllowed) {
            MenuItem shareMenu = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenu.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; Android reports a receiver left registered
        // after destruction as leaked.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Copies the asset into the app's private files directory, named by the current milliseconds
     * plus the extension, e.g. "1234567890123.jpg". It is shared through FileProvider with
     * the authority package name plus ".provider". Any exception yields null.
     */
    private Intent createShareIntent(int pageNumber) {
        if (shareAllowed) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String assetId = getPhotoPath(pageNumber);
            if (assetId != "") {
                String fileName = assetId.substring(assetId.lastIndexOf("."));
                fileName = System.currentTimeMillis() + fileName;
                File file = new File(getFilesDir(), fileName);
                try {
                    InputStream inputStream = getAssets().open(assetId);

                    try {
                        byte[] buffer = new byte[1024];
                        int length = 0;
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            // The read loop ends when read returns -1 at the end of the asset;
                            // each chunk is at most 1024 bytes.
                            while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                                outputStream.write(buffer, 0, length);
                            }
                        } finally {
                            outputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }

                    // The authority must match a FileProvider declared under the package name plus
                    // ".provider" whose paths cover getFilesDir. Otherwise getUriForFile throws
                    // and the catch returns null.
                    Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // Grant permissions to any apps that handle this intent
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                    return shareIntent;
                } catch(Exception ex) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled share_using. It returns null when sharing
     * is off or the copy failed, and both callers then skip startActivity.
     */
    private Intent createShareChooser(int pageNumber) {
        if (shareAllowed) {
            Intent shareIntent = createShareIntent(pageNumber);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.captions: {
                // The current page is refreshed with animation. Other pages are reached through the
                // weak references, and destroyed pages pick up captionsVisible when getItem
                // recreates them.
                captionsVisible = !captionsVisible;

                int pageNumber = pager.getCurrentItem();
                refreshFragment(pageNumber, captionsVisible, true);

                // Visits every position, but only positions with a live weak reference are
                // updated; the current page was already handled above with animation.
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    // only fragments that are still alive are updated
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
                    if (reference != null) {
                        cachedFragment = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if ((i != pageNumber) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;
            }
            case R.id.set_as_wallpaper: {
                // Same permission-gated path as the context menu; setAsWallpaper itself checks
                // wallpaperAllowed.
                ensureStoragePermission();
                return true;
            }
            case R.id.share: {
                // Shares the page visible right now; a null chooser means nothing is started.
                Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart, with or without a background
        // image; any other style id is returned unchanged.
        int styleId = super.getDetailOverridesResId();

        if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            styleId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (styleId == R.style.DetailOverrides_UnpinnedNoImage) {
            styleId = R.style.DetailOverrides_PinnedNoImage;
        }

        return styleId;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the key "material".
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate; onSaveInstanceState writes the value.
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

    /**
     * Returns "" for out-of-range pages or empty array entries, and callers test for that before
     * using the path. Otherwise an entry "b.jpg" yields "Gallery59335/gallery_2/b.jpg".
     */
    private String getPhotoPath(int pageNumber) {
        String path = "";

        String[] files = getResources().getStringArray(R.array.Gallery59335_photo_files);

        if ((pageNumber >= 0) && (pageNumber < files.length) && (!"".equals(files[pageNumber]))) {
            path = "Gallery59335/gallery_2/" + files[pageNumber];
        }

        return path;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Below GINGERBREAD, unless ActivityHelper asks for the chooser, the asset streams straight
     * into WallpaperManager. In every other case setAsPicture exports the asset and lets another
     * app apply it.
     */
    private void setAsWallpaper(int pageNumber) {
        if (wallpaperAllowed) {
            if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !ActivityHelper.useSetAsChooser()) {
                String assetId = getPhotoPath(pageNumber);
                if (assetId != "") {
                    try {
                        // Set before setStream so that the WALLPAPER_CHANGED broadcast the call
                        // causes finds the flag true and the receiver shows the success toast.
                        wallpaperSetPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetId);
                        try {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetId);
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                    } catch (IOException ex) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsPicture(pageNumber);
            }
        }
    }

    /**
     * Exports the asset, resolves a MediaStore content Uri for the copy, and offers it through an
     * ACTION_ATTACH_DATA chooser so the user picks an app to use it. If no activity can take the
     * chooser and ActivityHelper does not handle that case, it falls back to streaming into
     * WallpaperManager as setAsWallpaper does.
     */
    private void setAsPicture(int pageNumber) {
        if (wallpaperAllowed) {
            String assetId = getPhotoPath(pageNumber);
            if (assetId != "") {
                // wallpaperAllowed is true on this path, so exportPhoto names the copy "wallpaper"
                // plus the asset's extension.
                Uri photoURI = exportPhoto(pageNumber, wallpaperAllowed);
                File file = new File(photoURI.getPath());
                if (file != null) {
                    // Receiving apps get the MediaStore content Uri in place of the file Uri.
                    photoURI = getMediaStoreUri(this, file);
                }

                boolean failedToSetPicture = false;

                if (photoURI != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(photoURI, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Read and write grants let the chosen app open the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent attachIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK launches the chooser's target in its own task.
                    attachIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as", assetId);
                    Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as");

                    try {
                        startActivity(attachIntent);
                    } catch(ActivityNotFoundException ex) {
                        if (ActivityHelper.handlesMissingChooser()) {
                            ActivityHelper.handleMissingChooser(this);
                        } else {
                            failedToSetPicture = true;
                        }
                    }
                }

                // Only reached when the chooser could not be started and ActivityHelper does not
                // handle that case; the wallpaper is then set directly from the asset.
                if (failedToSetPicture) {
                    try {
                        wallpaperSetPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetId);
                        try {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetId);
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                    } catch (IOException ex) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    } catch (NullPointerException ex) {
                        // the wallpaper is left unchanged
                    }
                }
            }
        }
    }

    /**
     * Listens for WALLPAPER_CHANGED. It shows the success toast only when this activity started a
     * direct set, then clears the flag so one set produces one toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
