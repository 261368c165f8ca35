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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery59344 extends MivorioActivity implements ViewPager.OnPageChangeListener {
    private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
    Gallery59344.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private int permissionRequestCode;
    int selectedIndex = -1;
    private boolean useIntentIndex = false;
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsEnabled = false;
    private final BroadcastReceiver wallpaperReceiver = new Gallery59344.WallpaperChangeReceiver((byte) 0);
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so this takes the value captionsEnabled already
     * holds (false). onCreate overwrites it before any page is built.
     */
    private boolean captionState = this.captionsEnabled;
    private AdManager adManager = null;

    @Override // com.mivorio.dev24266.app264194.MivorioActivity
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public final void onPageScrolled(int i, float f, int positionOffsetPixels) {
        // Refreshes the captions of page i and the page after it, without animation.
        updateFragment(i, this.captionState, false);
        updateFragment(i + 1, this.captionState, false);
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Values are weak, so this map never keeps a destroyed fragment
         * alive. Keys stay after destroyItem, so a lookup can return a cleared reference whose
         * get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override // android.support.v4.app.FragmentStatePagerAdapter
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            super.destroyItem(viewGroup, i, obj);
            // The reference is cleared but its key stays in fragmentRefs.
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(Integer.valueOf(i));
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override // android.support.v4.app.FragmentStatePagerAdapter
        public final Fragment getItem(int i) {
            Resources resources = Gallery59344.this.getResources();
            if (resources != null) {
                String[] stringArray = resources.getStringArray(R.array.Gallery59344_photo_files);
                String[] stringArray2 = resources.getStringArray(R.array.Gallery59344_photo_titles);
                String[] stringArray3 = resources.getStringArray(R.array.Gallery59344_photo_captions);
                if (!(stringArray == null || stringArray2 == null || stringArray3 == null)) {
                    // Titles and captions are read at the same index as files. Both arrays must be
                    // at least as long as the files array, whose length alone sets getCount.
                    return PhotoViewerFragment.newInstance("Gallery59344/gallery_11/" + stringArray[i], stringArray2[i], stringArray3[i], Gallery59344.this.captionState, Gallery59344.this.adManager);
                }
            }
            // Reached when resources or one of the three arrays is unavailable.
            return null;
        }

        @Override // android.support.v4.app.FragmentStatePagerAdapter, android.support.v4.view.PagerAdapter
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) super.instantiateItem(viewGroup, i);
            if (photoViewerFragment != null) {
                // Any older reference for this position is cleared before it is replaced, so each
                // position points to at most one fragment.
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(Integer.valueOf(i));
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(Integer.valueOf(i), new WeakReference<>(photoViewerFragment));
            }
            return photoViewerFragment;
        }

        @Override // android.support.v4.view.PagerAdapter
        public final int getCount() {
            return Gallery59344.this.getResources().getStringArray(R.array.Gallery59344_photo_files).length;
        }
    }

    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        WallpaperChangeReceiver(byte b) {
            this();
        }

        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            // The toast only appears when this activity started the change. Wallpaper broadcasts
            // caused by anything else are ignored, and the flag is reset after one toast.
            if (Gallery59344.this.wallpaperPending) {
                Toast.makeText(context, (int) R.string.wallpaper_set_successfully, 1).show();
                Gallery59344.this.wallpaperPending = false;
            }
        }
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public final void onPageScrollStateChanged(int i) {
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public final void onPageSelected(int i) {
        // Clears the pager's activeView before refreshing the caption of page i.
        this.pager.currentPhotoView = null;
        updateFragment(i, this.captionState, false);
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        // Unpinned detail styles are swapped for their pinned counterparts. Any other style is
        // returned unchanged.
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59344_activity_title);
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery59344_activity_title);
        // A saved bundle without the "CaptionState" key restores captions as visible (true). A
        // fresh start uses captionsEnabled instead.
        this.captionState = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.adManager = AdManager.getInstance(this);
        // Must stay paired with unregisterReceiver in onDestroy, which assumes this registration
        // happened.
        registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.pagerAdapter = new Gallery59344.PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // 16 dp converted to pixels for the current display, e.g. 32 px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(1, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // Off by default. When on, the "index_position" extra picks the starting page, and -1 or a
        // missing extra keeps page 0.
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
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    private void updateFragment(int i, boolean z, boolean z2) {
        PhotoViewerFragment photoViewerFragment;
        // The bounds check lets callers pass i + 1 past the last page, or -1, without reaching the
        // adapter. instantiateItem returns the fragment the adapter already holds for i, or builds
        // one.
        if (i >= 0 && i < this.pagerAdapter.getCount() && (photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem((ViewGroup) this.pager, i)) != null) {
            photoViewerFragment.setCaptionsVisible(z, z2);
        }
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity, android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Menu items for disabled features are removed. The share item is not in the inflated
            // menu and is added only when shareEnabled.
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem add = menu.add(0, R.id.share, 0, (int) R.string.options_menu_share);
            if (add != null) {
                // 2 is SHOW_AS_ACTION_ALWAYS, which keeps share as a toolbar icon rather than in
                // the overflow.
                add.setShowAsAction(2);
                if (add != null) {
                    add.setShowAsAction(2);
                    add.setIcon((int) R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity, android.app.Activity
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity, android.app.Activity
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.pager.getCurrentItem();
        // Falls through to the default handling when the pager reports no current item.
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Group ids 1 (wallpaper) and 3 (share) match those added in onCreateContextMenu. Group 2
        // is consumed without any action.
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
                    Intent createShareChooser = createShareChooser(currentItem);
                    if (createShareChooser != null) {
                        startActivity(createShareChooser);
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                this.captionState = !this.captionState;
                int currentItem = this.pager.getCurrentItem();
                updateFragment(currentItem, this.captionState, true);
                // Only the current page animates its caption change. Every other page still held
                // by fragmentRefs switches without animation, and pages whose references were
                // cleared are skipped.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(Integer.valueOf(i));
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
                checkStoragePermission();
                break;
            case R.id.share:
                Intent createShareChooser = createShareChooser(this.pager.getCurrentItem());
                if (createShareChooser != null) {
                    startActivity(createShareChooser);
                }
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override // android.app.Activity, android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Only request code 2 is handled here. Only the first result is checked, and 0 is
        // PERMISSION_GRANTED. A denial does nothing.
        if (i != 2) {
            super.onRequestPermissionsResult(i, strArr, iArr);
        } else if (iArr.length > 0 && iArr[0] == 0) {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity, android.support.v4.app.FragmentActivity
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            this.captionState = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity, android.support.v4.app.FragmentActivity
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // The key must match the one read in onCreate and onRestoreInstanceState.
            bundle.putBoolean("CaptionState", this.captionState);
        }
    }

    private void setAsWallpaper(int i) {
        if (this.wallpaperEnabled) {
            // On SDK 9 and above this always goes through setPictureAs. The direct
            // WallpaperManager path below is reached only on older devices that also lack
            // supportsSetPictureAs.
            if (Build.VERSION.SDK_INT >= 9 || ActivityHelper.useSetAsChooser()) {
                setPictureAs(i);
                return;
            }
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                try {
                    // The flag is set before setStream so that it is already true when the
                    // WALLPAPER_CHANGED broadcast reaches wallpaperReceiver. It is cleared again
                    // if the asset cannot be opened or written.
                    this.wallpaperPending = true;
                    InputStream open = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(open);
                    } finally {
                        open.close();
                    }
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, (int) R.string.failed_to_set_wallpaper, 1).show();
                }
            }
        }
    }

    private String getPhotoPath(int i) {
        String[] stringArray = getResources().getStringArray(R.array.Gallery59344_photo_files);
        // Returns "" for an index outside the files array. Otherwise it returns the asset path,
        // e.g. index 0 with "a.jpg" gives "Gallery59344/gallery_11/a.jpg".
        if (i < 0 || i >= stringArray.length) {
            return "";
        }
        if ("".equals(stringArray[i])) {
            return "";
        }
        return "Gallery59344/gallery_11/" + stringArray[i];
    }

    private Intent createShareChooser(int i) {
        Intent buildShareIntent;
        if (!this.shareEnabled || (buildShareIntent = buildShareIntent(i)) == null) {
            return null;
        }
        return Intent.createChooser(buildShareIntent, getString(R.string.share_using));
    }

    private Intent buildShareIntent(int i) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        String photoPath = getPhotoPath(i);
        if (photoPath == "") {
            return null;
        }
        String substring = photoPath.substring(photoPath.lastIndexOf("."));
        // Each share writes a new copy under getFilesDir(), named by the current time in
        // milliseconds plus the asset's extension, e.g. "<millis>.png".
        File file = new File(getFilesDir(), System.currentTimeMillis() + substring);
        try {
            InputStream open = getAssets().open(photoPath);
            try {
                byte[] bArr = new byte[1024];
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    while (true) {
                        // A read of 0 or -1 ends the copy. Data moves in 1024-byte chunks.
                        int read = open.read(bArr, 0, 1024);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, read);
                    }
                } finally {
                    fileOutputStream.close();
                }
            } finally {
                open.close();
            }
            // The URI is built for the authority "<package name>.provider". The copied file is in
            // getFilesDir(), so that provider has to serve files from that directory.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI without any
            // storage permission of its own.
            intent.addFlags(1);
            intent.putExtra("android.intent.extra.STREAM", uri);
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    private void showConfirmDialog(String str, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(str).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    private void checkStoragePermission() {
        // The rationale dialog passes this field as the request code and the direct request passes
        // a literal 2. Both must equal the 2 that onRequestPermissionsResult checks.
        this.permissionRequestCode = 2;
        String str = "android.permission.WRITE_EXTERNAL_STORAGE";
        // A non-zero result leads to a permission request, with a rationale dialog first when the
        // platform suggests one. Zero goes straight to setAsWallpaper for the current page.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, str) != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, str)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // -1 is DialogInterface.BUTTON_POSITIVE. OK and Cancel share this
                        // listener, so Cancel just closes the dialog without asking.
                        if (i == -1) {
                            ActivityCompat.requestPermissions(Gallery59344.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery59344.this.permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{str}, 2);
            }
        } else {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    private Uri copyAssetToPictures(int i, boolean z) {
        File file;
        String str;
        String str2;
        String photoPath = getPhotoPath(i);
        if (photoPath != "") {
            Uri parse = Uri.parse(photoPath);
            if (parse != null) {
                String lastPathSegment = parse.getLastPathSegment();
                String substring = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // setPictureAs runs only when wallpaperEnabled is true and passes that flag, so
                // from there the base name is always "wallpaper".
                if (z) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        str = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        str2 = "wallpaper";
                    } else {
                        str = ".jpg";
                        str2 = "wallpaper";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    str = ".jpg";
                    str2 = "image";
                } else {
                    str = substring;
                    str2 = lastPathSegment;
                }
                if (Build.VERSION.SDK_INT >= 8) {
                    // Files go into a fixed subfolder of the public Pictures directory, created if
                    // missing.
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
                } else {
                    file = new File("" + Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Calendar Kuda");
                }
                if (!file.exists()) {
                    file.mkdirs();
                }
                String absolutePath = file.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUrl(absolutePath, str2, str);
                }
                Uri parse2 = absolutePath != null ? Uri.parse(absolutePath) : null;
                File file2 = parse2 != null ? new File(parse2.getPath()) : null;
                if (file2 != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), file2);
                        // Asks the media scanner to index the new file so other apps can find it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", parse2));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file2.delete();
                        Toast.makeText(this, (int) R.string.failed_to_set_wallpaper, 1).show();
                    }
                }
                return parse2;
            }
        }
        return null;
    }

    private static Uri insertImageIntoMediaStore(Context context, File file) {
        int i;
        String absolutePath = file.getAbsolutePath();
        // An existing MediaStore row with the same _data path is reused. A new row is inserted
        // only when none exists and the file is on disk. Otherwise the result is null and
        // setPictureAs does nothing.
        Cursor query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        try {
            if (query == null || !query.moveToFirst()) {
                if (file.exists()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", absolutePath);
                    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                i = -1;
            } else {
                i = query.getInt(query.getColumnIndex("_id"));
            }
        } finally {
            if (query != null) query.close();
        }
        if (i != -1) {
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i));
        }
        return null;
    }

    private static String uniqueFileUrl(String str, String str2, String str3) {
        boolean z;
        String str4 = str2 + str3;
        File file = new File(str, str4);
        int i = 0;
        while (true) {
            z = false;
            if (!file.exists()) {
                z = true;
            }
            if (!z) {
                i++;
                str4 = str2 + i + str3;
                file = new File(str, str4);
            } else {
                return "file://" + str + File.separator + str4;
            }
        }
    }

    private void setPictureAs(int i) {
        if (this.wallpaperEnabled) {
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                String path = copyAssetToPictures(i, this.wallpaperEnabled).getPath();
                Uri mediaUri = insertImageIntoMediaStore(this, new File(path));
                if (mediaUri != null) {
                    // ATTACH_DATA asks another app to use the image. Flags 3 grant read and write
                    // access to the media URI.
                    Intent createChooser = Intent.createChooser(new Intent("android.intent.action.ATTACH_DATA").setDataAndType(mediaUri, "image/*").putExtra("mimeType", "image/*").addFlags(3), getString(R.string.set_as_chooser_title));
                    // FLAG_ACTIVITY_NEW_TASK.
                    createChooser.addFlags(268435456);
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", photoPath);
                    Analytics.trackEvent("Photo", "Set picture as");
                    try {
                        startActivity(createChooser);
                    } catch (ActivityNotFoundException e) {
                        if (ActivityHelper.handlesMissingChooser()) {
                            ActivityHelper.handleMissingChooser(this);
                            return;
                        }
                        try {
                            if (photoPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream open = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(open);
                                    } finally {
                                        open.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                    Analytics.trackEvent("Photo", "Set as wallpaper");
                                } catch (IOException e2) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, (int) R.string.failed_to_set_wallpaper, 1).show();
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
     * Copies in 8 KB chunks. Both streams are closed in finally whether or not the copy fails, and
     * the IOException is rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] bArr = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = bufferedInputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(bArr, 0, read);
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

    @Override // com.mivorio.dev24266.app264194.MivorioActivity
    protected boolean isDetailActivity() {
        return true;
    }

    @Override // android.app.Activity, android.view.Window.Callback
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity, android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity
    protected void setContentView() {
        setContentView((int) R.layout.photo_main);
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity, android.app.Activity
    public void onStart() {
        super.onStart();
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity, android.app.Activity
    public void onStop() {
        super.onStop();
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity, android.app.Activity
    public void onPause() {
        super.onPause();
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity, android.app.Activity
    public void onResume() {
        super.onResume();
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override // com.mivorio.dev24266.app264194.MivorioActivity
    protected boolean isToolbarEnabled() {
        return true;
    }
}
