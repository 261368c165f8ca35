/*
 * Shows bundled asset photos in a swipeable pager and lets the user share the current photo or set
 * it as wallpaper. Each page is a PhotoViewerFragment built from three parallel string-array
 * resources: file names, titles and captions. Sharing copies the asset into the app's private
 * files folder and hands out a FileProvider URI. Setting the wallpaper first passes a
 * storage-permission check, then either exports the asset to the public Pictures folder and offers
 * an ACTION_ATTACH_DATA chooser, or streams the asset straight into WallpaperManager. Caption
 * visibility is one activity-wide flag that is pushed to live fragments and saved across
 * recreation, while wallpaperSetPending ties a direct wallpaper write to the receiver that
 * confirms it.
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

public class Gallery59341 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so every instance of this screen shares one checker; isParentReachable is its only
	 * caller here.
	 */
	private static MivorioActivity.ReachabilityChecker reachabilityChecker = new ReachabilityChecker();

    /**
     * Created in onCreate; refreshFragment and the captions toggle dereference it, so they must
     * only run after onCreate.
     */
    PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
    int pendingIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of page 0.
     */
    private boolean useIntentIndex = false;

    /**
     * Feature switches read by menu building and by the action methods themselves, so each action
     * is gated even if reached by another route.
     */
    private boolean wallpaperEnabled = false;
    private boolean shareEnabled = false;
    private boolean captionsEnabled = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager write and cleared on IOException or by
     * WallpaperSetReceiver, so the success toast is shown only after a write started here.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Field initialisers run in textual order, so captionsEnabled already holds its value here;
     * onCreate overwrites this from saved state or from captionsEnabled again.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Handed to each fragment by getItem; it is null until onCreate assigns it.
     */
    private AdManager adManager = null;

    private Uri exportPhoto(int position, boolean setAsWallpaper) {
        String photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "") {
            Uri asset = Uri.parse(photoAssetPath);
            if (asset != null) {
                String filename = asset.getLastPathSegment();
                // The extension keeps its dot: a last segment of "sunset.png" gives ".png".
                String extension = filename.substring(filename.lastIndexOf("."));
                if (setAsWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }
                File dir;
                // From API 8 the platform's public Pictures directory is used; older releases
                // build the same path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Calendar Kuda");
                }
                // Creates any missing folders so that FileOutputStream in copyAsset can open the
                // target file.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String outputFilename = dir.getAbsolutePath();
                if (outputFilename != null) {
                    outputFilename = uniqueFileName(outputFilename, filename, extension);
                }

                Uri uri = null;
                File photoFile = null;

                if (outputFilename != null) {
                    uri = Uri.parse(outputFilename);
                    if (uri != null) {
                        photoFile = new File(uri.getPath());
                    }
                }

                if (photoFile != null) {
                    try {
                        // AssetManager.openFd throws for assets stored compressed in the APK; that
                        // IOException, like any copy failure, lands in the catch below.
                        copyAsset(getResources().getAssets().openFd(photoAssetPath), photoFile);

                        // Let the media scanner pick up the new file
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(mediaScanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file so no truncated image is left in the
                        // public folder, and so the next uniqueFileName call can reuse the name.
                        photoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return uri;
            }
        }
        return null;
    }

    /**
     * Gets the content:// URI from the given corresponding path to a file
     *
     * @return content Uri
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {
        // Finds the MediaStore image row whose DATA column equals the file's absolute path and
        // returns a content URI built from its _ID. If no row exists but the file does, a new row
        // is inserted and its URI returned. Otherwise it returns null. The finally block closes
        // the cursor on every path, including the early returns.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                // A file that the media scanner has not indexed yet has no row, so one is created
                // here to obtain a content URI straight away.
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    return context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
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

    private static String uniqueFileName(String directory, String basename, String suffix) {
        String filename = basename + suffix;
        File file = new File(directory, filename);
        int i = 0;
        while (file.exists()) {
            filename = basename + ++i + suffix;
            file = new File(directory, filename);
        }
        return "file://" + directory + File.separator + filename;
    }

    /**
     * Holds 2, the code that onRequestPermissionsResult matches to resume the wallpaper action.
     */
    private int permissionRequestCode;

    /**
     * Shared entry point for both wallpaper menus. If write-storage permission is already held, it
     * sets the current page as wallpaper at once. Otherwise it requests the permission, directly
     * or after a rationale dialog, and the action resumes in onRequestPermissionsResult once the
     * permission is granted.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Show a custom dialog explaining why we need permission.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // showConfirmDialog attaches this listener to both buttons, so only OK
                        // sends the request and Cancel ends the flow.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery59341.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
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
     * Builds one fragment per entry of the photo-file array and keeps a weak reference per
     * position, so the captions toggle can reach live fragments without keeping destroyed ones in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            Resources res = getResources();
            // The page count comes from the files array alone; the titles and captions arrays must
            // be at least as long, or getItem indexes past their end.
            return res.getStringArray(R.array.Gallery59341_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery59341_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery59341_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery59341_photo_captions);

                if (files != null && titles != null && captions != null) {
                    // Uses the same asset prefix as getPhotoAssetPath, so the photo shown on a
                    // page is the one that gets shared or exported for that page.
                    return PhotoViewerFragment.newInstance("Gallery59341" + "/gallery_8/"
                            + (files[position]), (titles[position]), (captions[position]), (captionsVisible), adManager);
                }
            }
            // Reached only when the resources or one of the arrays is null.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter returns the fragment it already holds for this position,
            // or creates one through getItem, which is why refreshFragment can call this to fetch
            // the current fragment.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> prevRef = fragmentRefs.get(position);
                if (prevRef != null) {
                    // Clears the old reference before replacing it, so nothing else can reach the
                    // previous fragment through this map.
                    prevRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry is kept but its reference is emptied, so the captions loop in
            // onOptionsItemSelected gets null and skips this position.
            WeakReference<Fragment> prevRef = fragmentRefs.get(position);
            if (prevRef != null) {
                prevRef.clear();
            }
        }

    }

    /**
     * The range check lets callers pass positions that may not exist, such as position + 1 on the
     * last page. instantiateItem returns the fragment held for that index or builds one, and its
     * caption state is then updated.
     */
    private void refreshFragment(int index, boolean showCaptions, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    /**
     * Streams the asset into dst in 8 KB chunks. Errors are printed and rethrown, so exportPhoto's
     * catch deletes the file and shows the failure toast.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                //closing the streams is critical to flush the results
                //to disk before the scan
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * One listener serves both buttons; callers tell them apart by the button id passed to
     * onClick.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
        dialog.show();
    }

    /**
     * Returns a SEND intent for the photo at position, or null when sharing is off, the position
     * has no asset, or any step throws. The asset is copied into the private files folder under
     * the current time in milliseconds plus its extension, for example "<millis>.jpg", and exposed
     * through the FileProvider whose authority is the package name plus ".provider". getUriForFile
     * throws when no provider matches that authority, and that exception also ends in the catch,
     * giving null.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;
        if (shareEnabled) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
                String filename = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), filename);
                try {
                    InputStream in = getAssets().open(photoAssetPath);
                    try {
                        // Read in chunks of 1KB.
                        byte[] buffer = new byte[1024];
                        int read;
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            // InputStream.read returns -1 at end of stream, which ends the loop;
                            // the finally blocks close both streams even when a write fails.
                            while ((read = in.read(buffer, 0, buffer.length)) > 0) {
                                fos.write(buffer, 0, read);
                            }
                        } finally {
                            fos.close();
                        }
                    } finally {
                        in.close();
                    }
                    Uri uri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                    // Lets the app chosen to receive the share read the FileProvider URI without
                    // holding any storage permission.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    result = share;
                } catch (Exception ex) {
                    // Sharing is skipped when the photo cannot be copied
                }
            }
        }
        return result;
    }

    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent intent = createShareIntent(position);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Returns the asset path for a valid index with a non-empty file entry, and "" otherwise.
     * Callers test the result with != against the literal "", which matches because this method
     * returns that same interned constant.
     */
    private String getPhotoAssetPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery59341_photo_files);
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            return "Gallery59341" + "/gallery_8/" + photoFiles[index];
        } else {
            return "";
        }
    }

    /**
     * Takes one of two routes. On API 9 and above, or when ActivityHelper.useSetAsChooser() is
     * true, it goes through setAsPicture and the system "set as" chooser. Otherwise it streams the
     * asset directly into WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityHelper.useSetAsChooser()) {
                setAsPicture(position);
            } else {
                String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    try {
                        // Raised before setStream so that the flag is already true when the
                        // asynchronous ACTION_WALLPAPER_CHANGED broadcast reaches
                        // WallpaperSetReceiver.
                        wallpaperSetPending = true;
                        InputStream in = getResources().getAssets().open(photoAssetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }

                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", photoAssetPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        // Failed to set wallpaper
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo under a "wallpaper" name, since wallpaperEnabled is true inside this
     * guard, looks up or creates its MediaStore content URI, and starts an ACTION_ATTACH_DATA
     * chooser so the user can pick the app that applies it. If no activity can handle the chooser,
     * it either defers to ActivityHelper or falls back to the same direct WallpaperManager write
     * used by setAsWallpaper.
     */
    private void setAsPicture(int position) {
        if (wallpaperEnabled) {
            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                Uri uri = exportPhoto(position, wallpaperEnabled);
                Uri contentUri = getMediaStoreUri(this, new File(uri.getPath()));
                if (contentUri != null) {
                    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAs.setDataAndType(contentUri, "image/*");
                    setAs.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app open the MediaStore URI it receives.
                    setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                    // Starts the chooser in a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", photoAssetPath);
                    Analytics.trackEvent("Photo", "Set picture as");

                    try
                    {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException ae)
                    {
                        // ActivityHelper decides whether it handles the missing chooser itself; if
                        // not, the direct wallpaper write below runs.
                        if (ActivityHelper.handlesMissingChooser()) {
                            ActivityHelper.handleMissingChooser(this);
                        } else {
                            // Fall back to setting the wallpaper directly
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream in = getResources().getAssets().open(photoAssetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(in);
                                        } finally {
                                            in.close();
                                        }

                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", photoAssetPath);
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
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page leaving and the page arriving are visible, so both get the
        // current caption state; on the last page, refreshFragment ignores position + 1.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.currentPhotoView = null;
        // Only the newly selected page is refreshed here, since onPageScrolled already updated its
        // neighbour while the swipe was running.
        refreshFragment(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59341_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

	@Override
	protected int getDetailOverridesResId() {
        // Replaces the two unpinned detail styles with their pinned counterparts; any other style
        // id is returned unchanged.
        int styleId = super.getDetailOverridesResId();

        if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            styleId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (styleId == R.style.DetailOverrides_UnpinnedNoImage) {
            styleId = R.style.DetailOverrides_PinnedNoImage;
        }
        return styleId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Dispatches on group id, matching the groups added in onCreateContextMenu: 1 is wallpaper
	    // and 3 is share. Group 2 is consumed with no action, and any other group goes to the
	    // superclass.
	    int index = pager.getCurrentItem();
	    if (index != -1) switch (item.getGroupId()) {
            case 1:
                // Set as wallpaper
                if (wallpaperEnabled) {
                    checkStoragePermission();
                }
                return true;

            case 2:
                return true;

            case 3:
                // Share
                if (shareEnabled) {
                    Intent chooser = createShareChooser(index);
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                }
                return true;
        }
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery59341_activity_title);

        // Saved state takes priority, defaulting to shown if the key is missing; a fresh start
        // uses captionsEnabled.
        captionsVisible = savedInstanceState != null ?
                savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

        // Must be assigned before the pager gets its adapter, because getItem passes it to every
        // fragment it creates.
        adManager = AdManager.getInstance(this);
        
		IntentFilter wallpaperUpdateFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the whole lifetime of the activity and paired with unregisterReceiver in
		// onDestroy.
		this.registerReceiver(wallpaperReceiver, wallpaperUpdateFilter);

		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.pager = this.findViewById(R.id.pager);
		// Converts 16 dp to pixels for the current screen; at a density of 2.0 this gives a 32 px
		// gap between pages.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
		this.pager.setAdapter(this.pagerAdapter);
		// Registers this activity so that the onPage callbacks keep caption state in step as the
		// user swipes.
		this.pager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            // A missing extra, or an explicit -1, leaves the pager on its first page.
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }

        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 are the ones onContextItemSelected dispatches on; both entries appear
        // only when their feature is enabled.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Removes inflated items for disabled features so they never reach
            // onOptionsItemSelected.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
		if (shareEnabled) {
	        // Share is added in code with id R.id.share, the id that onOptionsItemSelected routes
	        // to the share chooser.
	        MenuItem shareMeniItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareMeniItem != null) {
				shareMeniItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		        if (shareMeniItem != null) {
					shareMeniItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMeniItem.setIcon(R.drawable.ic_share_black_24dp);
		        }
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
		// Undoes the registration made in onCreate; without it the destroyed activity would keep
		// receiving wallpaper broadcasts.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;

            case R.id.share:
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;

            case R.id.captions:
                // Show or hide captions
                captionsVisible = !captionsVisible;
                int currentIndex = pager.getCurrentItem();
                refreshFragment(currentIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment fragment = pagerAdapter.fragmentRefs.get(i) != null ? (PhotoViewerFragment) pagerAdapter.fragmentRefs.get(i).get() : null;
                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Case 2 matches permissionRequestCode and the literal used in checkStoragePermission;
            // the wallpaper action resumes only when the first result is a grant.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        if (savedState != null) {
            // Defaults to shown when the key is missing, matching the default used in onCreate.
            captionsVisible = savedState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedState);
    }

    @Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key "CaptionState" must match the reads in onCreate and onRestoreInstanceState.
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * An inner class, so it reads and clears the enclosing activity's wallpaperSetPending flag. It
     * shows one success toast per wallpaper write started by this activity and ignores wallpaper
     * changes that arrive while the flag is false.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
