/*
 * Shows a swipeable pager of photos bundled as app assets, each page built from parallel string
 * arrays of file names, titles and captions. The adapter creates one PhotoViewerFragment per
 * position and keeps weak references to them by position, so a caption toggle can reach pages that
 * are still alive. The options and context menus lead to sharing, which copies the asset into
 * internal storage and exposes it through a FileProvider chooser, and to set-as-wallpaper.
 * Set-as-wallpaper first checks the storage permission, then either copies the asset into the
 * public Pictures folder and offers it through an ATTACH_DATA chooser, or streams it straight to
 * WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy shows a toast
 * when a wallpaper change arrives while a write from this screen is pending, and the caption state
 * survives recreation under the "CaptionState" bundle key.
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

public class Gallery59344 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * One checker is shared by every instance. Only isParentReachable uses it.
     */
    private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
    /**
     * Both fields are set in onCreate. Every menu, permission and page callback reads them, so
     * none of those may run before onCreate has finished.
     */
    Gallery59344.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * checkStoragePermission sets this to 2 before the rationale dialog can read it, and
     * onRequestPermissionsResult only reacts to that same code.
     */
    private int permissionRequestCode;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean useIntentIndex = false;
    /**
     * These three flags gate the wallpaper, share and caption features in both menus and in the
     * action methods themselves.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsEnabled = false;
    private final BroadcastReceiver wallpaperReceiver = new Gallery59344.WallpaperChangeReceiver();
    /**
     * Set to true just before a stream is written to WallpaperManager. It is cleared on an
     * IOException or after the receiver has shown its toast.
     */
    private boolean wallpaperPending = false;
    /**
     * This is the caption visibility currently applied to all pages. The initializer runs after
     * captionsEnabled is assigned, so it starts with that flag's value.
     */
    private boolean captionState = this.captionsEnabled;
    /**
     * Assigned in onCreate before the adapter exists, so every fragment built by getItem receives
     * it.
     */
    private AdManager adManager = null;

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public final void onPageScrolled(int i, float f, int positionOffsetPixels) {
        // While a scroll is under way, page i is the left page and page i + 1 the right one, and
        // both may be visible. Each gets the current caption state without animation so an
        // incoming page matches. On the last page, i + 1 equals getCount and updateFragment
        // ignores it; with 5 pages, scrolling on page 4 asks for page 5, which fails the bounds
        // check.
        updateFragment(i, this.captionState, false);
        updateFragment(i + 1, this.captionState, false);
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to its fragment. The references are weak so these entries never keep
         * a destroyed fragment alive. destroyItem clears an entry, and instantiateItem replaces
         * it.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object object) {
            super.destroyItem(viewGroup, i, object);
            // The map entry stays in place but its reference is cleared, so the caption loop in
            // onOptionsItemSelected reads null for this position and skips it.
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final Fragment getItem(int i) {
            // Precondition: the titles and captions arrays must have at least as many entries as
            // the files array. getCount uses only the files array, and index i is applied to all
            // three.
            Resources resources = Gallery59344.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery59344_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery59344_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery59344_photo_captions);
                if (!(files == null || titles == null || captions == null)) {
                    // The asset path uses the same prefix as getPhotoPath. The current
                    // captionState is passed in so a newly built page opens in the same caption
                    // state as the others.
                    return PhotoViewerFragment.newInstance("Gallery59344/gallery_11/" + files[i], titles[i], captions[i], Gallery59344.this.captionState, Gallery59344.this.adManager);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            // The support FragmentStatePagerAdapter returns the fragment it already holds for this
            // position and calls getItem only when it has none. That is why updateFragment can
            // call this again and again without creating duplicates. The cast assumes every page
            // is a PhotoViewerFragment.
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) super.instantiateItem(viewGroup, i);
            if (photoViewerFragment != null) {
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(i, new WeakReference<>(photoViewerFragment));
            }
            return photoViewerFragment;
        }

        @Override
        public final int getCount() {
            // The count is the length of the files array, read fresh from resources on each call.
            return Gallery59344.this.getResources().getStringArray(R.array.Gallery59344_photo_files).length;
        }
    }

    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The toast appears only when this screen started the wallpaper write. Changes made
            // elsewhere are ignored, and clearing the flag limits each write to one toast.
            if (Gallery59344.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery59344.this.wallpaperPending = false;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageSelected(int i) {
        // Clears the pager's currentPhotoView before refreshing the caption of page i.
        this.pager.currentPhotoView = null;
        updateFragment(i, this.captionState, false);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        // The unpinned detail styles are swapped for their pinned versions. Any other style passes
        // through unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59344_activity_title);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery59344_activity_title);
        // After recreation the saved value is used, defaulting to true if the key is missing. On a
        // fresh start the value comes from captionsEnabled. onRestoreInstanceState reads the same
        // key again later.
        this.captionState = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.adManager = AdManager.getInstance(this);
        // This must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new Gallery59344.PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);
        // Converts a 16dp page gap into pixels. On a screen with density 2.0 this gives 32 px.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // -1 means no position was supplied. Jumping with animation off makes the pager open
        // directly on the requested page.
        if (this.useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int i = -1;
            if (extras != null) {
                i = extras.getInt("index_position", -1);
            }
            if (i != -1) {
                this.pager.setCurrentItem(i, false);
            }
        }
        // The same banner load is repeated in onDelayedAdLoad.
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    private void updateFragment(int i, boolean captionsVisible, boolean animate) {
        PhotoViewerFragment photoViewerFragment;
        // The bounds check runs before instantiateItem, so positions like -1 or getCount are
        // dropped without building anything. instantiateItem also records the fragment's weak
        // reference.
        if (i >= 0 && i < this.pagerAdapter.getCount() && (photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, i)) != null) {
            photoViewerFragment.setCaptionsVisible(captionsVisible, animate);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items for disabled features are removed from the inflated menu. Share is not in the XML
        // and is added below only when enabled.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // SHOW_AS_ACTION_ALWAYS keeps share as a toolbar icon rather than in the overflow.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // Context items are told apart by group id only: group 1 is wallpaper and group 3 is
        // share, and both use item id 0.
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // With no usable page (-1), the selection is passed on to the superclass unhandled.
        int currentItem = this.pager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Each case checks its feature flag again. Group 2 is consumed without doing anything, and
        // every handled group returns true even when nothing happens.
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    checkStoragePermission();
                    break;
                }
                break;
            case 2:
                break;
            case 3:
                if (this.shareEnabled) {
                    Intent shareChooser = createShareChooser(currentItem);
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // After the toggle, the current page changes with animation and the other live
                // pages change instantly. Positions that were never built, or whose reference was
                // cleared, read null and are skipped. They pick up the new state later through
                // getItem or onPageScrolled.
                this.captionState = !this.captionState;
                int currentItem = this.pager.getCurrentItem();
                updateFragment(currentItem, this.captionState, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(i);
                    if (weakReference != null) {
                        fragment = weakReference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (!(i == currentItem || photoViewerFragment == null)) {
                        photoViewerFragment.setCaptionsVisible(this.captionState, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // Wallpaper always goes through the permission check first. The actual change
                // happens either right away or in onRequestPermissionsResult.
                checkStoragePermission();
                break;
            case R.id.share:
                // The chooser is null when sharing is off or the copy failed, and in that case the
                // tap does nothing.
                Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled here. Only the first result is checked. A denial does
        // nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The page used is the one current when the result arrives, not when the request was
            // made.
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // This reads the same key and default as onCreate, so a restore overwrites whatever
            // onCreate set.
            this.captionState = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionState);
        }
    }

    private void setAsWallpaper(int i) {
        if (this.wallpaperEnabled) {
            // Newer platforms, or whenever ActivityHelper asks for it, use the chooser route in
            // setPictureAs. Only the remaining case streams the asset straight to
            // WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityHelper.useSetAsChooser()) {
                setPictureAs(i);
                return;
            }
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                try {
                    // The flag is raised before the write so the receiver's toast can fire once
                    // the change broadcast arrives. It is reset in the catch block when the write
                    // fails.
                    this.wallpaperPending = true;
                    InputStream assetStream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(assetStream);
                    } finally {
                        assetStream.close();
                    }
                    getActivityTitleForAnalytics();
                    // Two events are logged: one labelled with the asset path and one without a
                    // label.
                    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns "" when the position is out of range or the file entry is empty. Otherwise it
     * returns the asset path; for example, files[2] = "b.jpg" gives
     * "Gallery59344/gallery_11/b.jpg".
     */
    private String getPhotoPath(int i) {
        String[] files = getResources().getStringArray(R.array.Gallery59344_photo_files);
        if (i < 0 || i >= files.length) {
            return "";
        }
        if ("".equals(files[i])) {
            return "";
        }
        return "Gallery59344/gallery_11/" + files[i];
    }

    private Intent createShareChooser(int i) {
        Intent shareIntent;
        // Returns null when sharing is off or the share intent could not be built.
        if (!this.shareEnabled || (shareIntent = buildShareIntent(i)) == null) {
            return null;
        }
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
    }

    private Intent buildShareIntent(int i) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String photoPath = getPhotoPath(i);
        if (photoPath == "") {
            return null;
        }
        // Precondition: the file name must contain a dot. This line runs outside the try block.
        // For "a/b.png" the extension is ".png".
        String extension = photoPath.substring(photoPath.lastIndexOf("."));
        // Each share writes a new copy in the app's internal files directory, named by the current
        // milliseconds plus the extension. For example, 12345 and ".png" give "12345.png". Nothing
        // here deletes these copies.
        File file = new File(getFilesDir(), System.currentTimeMillis() + extension);
        try {
            InputStream assetStream = getAssets().open(photoPath);
            try {
                byte[] buffer = new byte[1024];
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    while (true) {
                        // Reads up to 1024 bytes at a time and stops at the end of the stream,
                        // where read returns -1.
                        int count = assetStream.read(buffer, 0, 1024);
                        if (count <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, count);
                    }
                } finally {
                    fileOutputStream.close();
                }
            } finally {
                assetStream.close();
            }
            // The authority is the package name plus ".provider". A FileProvider must be declared
            // under that authority with a path that covers the files directory, or this call
            // throws and the method returns null.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {
        // OK and Cancel use the same listener, so the listener has to check which button was
        // pressed.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // If the permission is already granted, the wallpaper is set at once. If not, a rationale
        // dialog or a direct request follows, and the answer comes back in
        // onRequestPermissionsResult with code 2.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // OK and Cancel share this listener, so Cancel just closes the dialog
                        // without asking.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery59344.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery59344.this.permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
            }
        } else {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    private Uri copyAssetToPictures(int i, boolean asWallpaper) {
        File folder;
        String extension;
        String baseName;
        String photoPath = getPhotoPath(i);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                String segmentExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // In wallpaper mode the copy is always named "wallpaper" plus the asset's
                // extension. For example, "b.png" becomes "wallpaper.png", and "wallpaper1.png" if
                // that name is taken.
                if (asWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        baseName = "wallpaper";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    extension = ".jpg";
                    baseName = "image";
                } else {
                    extension = segmentExtension;
                    baseName = lastPathSegment;
                }
                // The destination is a subfolder of the public Pictures directory. It is created
                // on first use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
                } else {
                    folder = new File("" + Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Calendar Kuda");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String absolutePath = folder.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUrl(absolutePath, baseName, extension);
                }
                Uri fileUri = absolutePath != null ? Uri.parse(absolutePath) : null;
                File destFile = fileUri != null ? new File(fileUri.getPath()) : null;
                if (destFile != null) {
                    try {
                        // openFd works only on assets stored uncompressed, and throws
                        // FileNotFoundException otherwise. That exception is an IOException, so it
                        // is caught here: the partial file is deleted and a toast is shown.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), destFile);
                        // The media scanner broadcast lets gallery apps see the new file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // The URI is returned even when the copy failed above.
                return fileUri;
            }
        }
        return null;
    }

    private static Uri insertImageIntoMediaStore(Context context, File file) {
        int id;
        String absolutePath = file.getAbsolutePath();
        // Looks for an existing MediaStore row whose _data column equals the file's absolute path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{absolutePath}, null);
        try {
            // If no row exists and the file is on disk, a new row holding only DATA is inserted
            // and its URI returned. If the file is missing, id is -1 and the result is null.
            if (cursor == null || !cursor.moveToFirst()) {
                if (file.exists()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                id = -1;
            } else {
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            }
        } finally {
            // This runs on every path, including the early return after insert, so the cursor is
            // always closed.
            if (cursor != null) cursor.close();
        }
        if (id != -1) {
            // An existing row with id 42 gives the images content URI with "/42" appended.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        return null;
    }

    private static String uniqueFileUrl(String directory, String baseName, String extension) {
        boolean isFree;
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int i = 0;
        while (true) {
            isFree = false;
            if (!file.exists()) {
                isFree = true;
            }
            if (!isFree) {
                i++;
                fileName = baseName + i + extension;
                file = new File(directory, fileName);
            } else {
                return "file://" + directory + File.separator + fileName;
            }
        }
    }

    private void setPictureAs(int i) {
        if (this.wallpaperEnabled) {
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                // wallpaperEnabled is true inside this branch, so the copy is always made in
                // wallpaper naming mode.
                String path = copyAssetToPictures(i, this.wallpaperEnabled).getPath();
                Uri mediaUri = insertImageIntoMediaStore(this, new File(path));
                if (mediaUri != null) {
                    // ATTACH_DATA asks another app to use the image. Its flags grant read and write
                    // access to the media URI.
                    Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(mediaUri, "image/*").putExtra("mimeType", "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION), getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", photoPath);
                    Analytics.trackEvent("Photo", "Set picture as");
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // If no app can take ATTACH_DATA, ActivityHelper may handle it. Otherwise
                        // the code falls back to the same direct WallpaperManager write used in
                        // setAsWallpaper, including the pending flag and the toast on failure.
                        if (ActivityHelper.handlesMissingChooser()) {
                            ActivityHelper.handleMissingChooser(this);
                            return;
                        }
                        try {
                            if (photoPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream assetStream = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(assetStream);
                                    } finally {
                                        assetStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                    Analytics.trackEvent("Photo", "Set as wallpaper");
                                } catch (IOException e2) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e3) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally. A failure
     * while copying or closing is logged and rethrown to the caller, which deletes the partial
     * file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int count = bufferedInputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner again into the same layout used in onCreate.
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    @Override
    protected void setContentView() {
        // This layout must provide R.id.pager and R.id.contentAdLayout, which onCreate looks up.
        setContentView(R.layout.photo_main);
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
}
