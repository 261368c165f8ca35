/*
 * Shows a swipeable gallery of photos bundled as app assets, each with a heading and caption, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. PhotoPagerAdapter
 * builds one PhotoViewerFragment per entry of the photo-files resource array and keeps weak
 * references to them, so the caption toggle can reach pages that are still alive. Wallpaper
 * requests go through checkStoragePermission and then setAsWallpaper. That either streams the
 * asset straight to WallpaperManager, or exports it to public Pictures storage, registers it with
 * MediaStore and offers an ACTION_ATTACH_DATA chooser. Sharing copies the asset into private app
 * storage and hands it out through a FileProvider URI. captionState survives recreation through
 * the saved instance state, and wallpaperPending links a started wallpaper change to the success
 * toast shown by the broadcast receiver.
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
import android.util.TypedValue;
import android.view.ContextMenu;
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
 * The activity is also the pager's page-change listener, so swipes keep caption visibility in step
 * across neighbouring pages.
 */
public class Gallery95731 extends MivorioActivity implements ViewPager.OnPageChangeListener
{    private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int startPosition = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra instead of
     * the first page.
     */
    private boolean scrollToIntentIndex = false;
    /**
     * Feature flag that gates the wallpaper menu items, the context-menu entry and both wallpaper
     * paths.
     */
    private boolean wallpaperEnabled = false;
    /**
     * Feature flag that gates the share menu item, the context-menu entry and the creation of
     * share intents.
     */
    private boolean shareEnabled = false;
    /**
     * Feature flag that decides whether the captions toggle stays in the inflated options menu.
     */
    private boolean captionsEnabled = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Set to true just before WallpaperManager.setStream, cleared again by the receiver once it
     * shows the success toast, and cleared on IOException.
     */
    private boolean wallpaperPending = false;

    /**
     * Caption visibility that is handed to each newly created page; onCreate overwrites this
     * initial value from saved state or captionsEnabled.
     */
    private boolean captionState = captionsEnabled;

    /**
     * Null until onCreate fetches it; it is passed into every fragment that getItem creates.
     */
    private AdManager adManager = null;

    public Gallery95731()
    {
    }

    private Uri exportPhoto(int position, boolean setAsWallpaper)
    {
        File destFolder;
        File destFile = null;
        Intent scanIntent;
        Uri fileUri = null;

        String photoPath = getPhotoPath(position);

        if (photoPath != "")
        {
            Uri src = Uri.parse(photoPath);
            if (src != null)
            {
                // For an asset path such as "Gallery95731/gallery_13/a.jpg", base becomes "a.jpg"
                // and ext becomes ".jpg".
                String base = src.getLastPathSegment();
                String ext = base.substring(base.lastIndexOf("."));
                // For wallpaper the original extension is kept but the name is replaced, so
                // repeated exports become wallpaper.jpg, wallpaper1.jpg and so on through
                // uniqueFileUri.
                if (setAsWallpaper)
                {
                    if (base != null && !"".equals(base))
                    {
                        ext = base.substring(base.lastIndexOf("."));
                        base = "wallpaper";
                    }
                    else
                    {
                        base = "wallpaper";
                        ext = ".jpg";
                    }
                }
                else if (base == null || "".equals(base))
                {
                    base = "image";
                    ext = ".jpg";
                }

                destFolder = null;

                // Make sure the directory exists
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Calendar Kuda");
                }
                else
                {
                    destFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Calendar Kuda");
                }
                if (null != destFolder && !destFolder.exists())
                {
                    // Creates any missing parent folders so that the FileOutputStream in
                    // copyAssetToFile can open the destination.
                    destFolder.mkdirs();
                }

                String destPath = (null != destFolder) ? destFolder.getAbsolutePath() : null;
                if (null != destPath)
                {
                    destPath = uniqueFileUri(destPath, base, ext);
                }

                // fileUri is set before the copy runs, so it is returned even when the copy below
                // throws; the partial file is then deleted, so the MediaStore lookup finds nothing.
                fileUri = (null != destPath) ? Uri.parse(destPath) : null;
                if (fileUri != null)
                {
                    destFile = new File(fileUri.getPath());
                }

                if (null != destFile)
                {
                    try
                    {
                        // An asset that cannot be opened as a file descriptor throws IOException
                        // here, and the catch below handles it.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), destFile);
                        // The scan broadcast makes the new file visible to gallery apps and lets
                        // the MediaStore lookup in findOrInsertMediaUri find it.
                        scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(scanIntent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // Removes the partially written file before telling the user that the
                        // operation failed.
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return (null != fileUri) ? fileUri : null;
    }

    /**
     * Looks up the content URI of {@code file} in {@link MediaStore.Images.Media#EXTERNAL_CONTENT_URI},
     * inserting a new entry if none exists and the file is present.
     *
     * @param c context used to access the content resolver.
     * @param file to generate a content URI for.
     * @return content URI for {@code file}, maybe null.
     */
    private static Uri findOrInsertMediaUri(Context c, File file)
    {
        // The lookup matches the _data column against the absolute path and uses the first
        // matching row's _ID; an insert sets only the DATA column.
        Uri result = null;
        String where = "_data=? ";
        String[] whereArgs = new String[]{file.getAbsolutePath()};
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        Cursor cursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                where,
                whereArgs,
                null);
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                long id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            else
            {
                if (file.exists())
                {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    result = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    // Returns a file:// URI for a name in the directory that is not taken yet
    private static String uniqueFileUri(String directory, String prefix, String extension)
    {
        String dataName;
        int count = 0;
        dataName = prefix + extension;
        File f = new File(directory, dataName);
        while (f.exists())
        {
            count++;
            dataName = prefix + count + extension;
            f = new File(directory, dataName);
        }
        return "file://" + directory + File.separator + dataName;
    }

    /**
     * Set to 2 before each request so that it matches case 2 in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    /**
     * If write access is already granted, this goes straight to setAsWallpaper for the current
     * page. Otherwise it requests the permission, possibly after a rationale dialog, and the flow
     * resumes in onRequestPermissionsResult once the user answers.
     */
    private void checkStoragePermission()
    {
        permissionRequestCode = 2;

        // Check for permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Show an explanation to the user asynchronously -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String msg = getString(R.string.file_save_permission_request);
                showPermissionRationale(msg, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Both dialog buttons share this handler; only OK leads on to the system
                        // request, and Cancel ends the flow.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            ActivityCompat.requestPermissions(Gallery95731.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            }
            else
            {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else
        {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Code 2 resumes the wallpaper flow started by checkStoragePermission, but only if the first
     * result is a grant. Any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * The bounds check makes out-of-range indexes harmless, such as position+1 on the last page in
     * onPageScrolled. instantiateItem returns the fragment already held for that position, or
     * creates one, and in either case records its weak reference.
     */
    private void setFragmentCaptions(int fragmentIndex, boolean captionsVisible, boolean animate)
    {
        if (fragmentIndex >= 0 && fragmentIndex < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, fragmentIndex);
            if (fragment != null)
            {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Copies the asset stream into dest through an 8 KB buffer until read returns -1. Errors are
     * logged and rethrown, so exportPhoto can delete the partial file and show a toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File dest) throws IOException
    {
        byte[] buf = new byte[8192];
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int count;
            while ((count = in.read(buf)) != -1)
            {
                out.write(buf, 0, count);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The same handler is attached to both buttons, and the caller tells them apart by the which
     * argument.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener handler)
    {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, handler)
                    .setNegativeButton(android.R.string.cancel, handler)
                    .create()
                    .show();
    }

    /**
     * ACTION_WALLPAPER_CHANGED fires for any wallpaper change; the toast appears only when this
     * activity started one and set wallpaperPending.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position. The weak references do not keep destroyed fragments alive, and
         * onOptionsItemSelected walks this map to update captions on pages other than the current
         * one.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Reads the three resource arrays at the same index, so the headings and captions arrays
         * must line up entry for entry with the photo array and be at least as long; otherwise
         * indexing throws. The current captionState is passed in, so a newly created page matches
         * the toggle.
         */
        @Override
        public Fragment getItem(int position)
        {
            Fragment f = null;
            Resources res = getResources();

            if (res != null)
            {
                String[] photos = res.getStringArray(R.array.Gallery95731_photo_files);
                String[] headings = res.getStringArray(R.array.Gallery95731_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery95731_photo_captions);

                if (photos != null && headings != null && captions != null)
                {
                    f = PhotoViewerFragment.newInstance("Gallery95731/gallery_13/" + photos[position], headings[position], captions[position], captionState, adManager);
                }
            }
            return f;
        }

        @Override
        public int getCount()
        {
            // Re-reads the photo-files array on every call, so the page count always follows that
            // resource.
            return getResources().getStringArray(R.array.Gallery95731_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The superclass returns the fragment it already holds for this position or creates
            // one through getItem. Any older reference for the position is cleared and replaced.
            Object instance = super.instantiateItem(container, position);
            if (instance != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) instance;
                WeakReference<Fragment> ref = fragmentReferences.get(position);
                if (ref != null)
                {
                    ref.clear();
                }
                fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
            }

            return instance;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Only the referent is cleared and the map entry stays; get() then returns null, and
            // the caption loop skips it.
            WeakReference<Fragment> ref = fragmentReferences.get(position);
            if (ref != null)
            {
                ref.clear();
            }
        }

    }

    /**
     * Copies the asset into the app's private files directory, named by the current time in
     * milliseconds plus the original extension, and shares it through a FileProvider content URI
     * with read permission granted. Any failure during the copy, or when building the URI, returns
     * null so that no share is started.
     */
    private Intent createShareIntent(int currentItem)
    {
        Intent shareIntent = null;
        if (shareEnabled)
        {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            Uri uri = null;

            String photoPath = getPhotoPath(currentItem);

            if (photoPath != "")
            {
                String base = photoPath;
                String ext = base.substring(base.lastIndexOf("."));
                String destName = (System.currentTimeMillis()) + ext;
                File file = new File(getFilesDir(), destName);
                try
                {
                    final InputStream is = getAssets().open(photoPath);
                    try
                    {
                        int size = 0;
                        byte[] buffer = new byte[1024];
                        FileOutputStream fos = new FileOutputStream(file);
                        try
                        {
                            // The loop stops when read returns -1 at end of stream; a zero-length
                            // read also ends it.
                            while ((size = is.read(buffer, 0, buffer.length)) > 0)
                            {
                                fos.write(buffer, 0, size);
                            }
                        }
                        finally
                        {
                            fos.close();
                        }
                    }
                    finally
                    {
                        is.close();
                    }

                    // Add the file's content URI to the share intent
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                catch (Exception e)
                {
                    shareIntent = null;
                }
            }
            else
            {
                shareIntent = null;
            }
        }

        return shareIntent;
    }

    /**
     * Returns null when sharing is disabled or the share intent could not be built; both callers
     * start an activity only on a non-null result.
     */
    private Intent createShareChooser(int currentItem)
    {
        Intent chooserIntent = null;
        if (shareEnabled)
        {
            Intent shareIntent = createShareIntent(currentItem);
            if (shareIntent != null)
            {
                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return chooserIntent;
    }

    /**
     * Returns the empty string for an out-of-range position or a blank array entry. Otherwise it
     * prepends the asset folder, so "p1.jpg" becomes "Gallery95731/gallery_13/p1.jpg". getItem
     * builds the same prefix, so the two must stay in step.
     */
    private String getPhotoPath(int position)
    {
        String photoPath = "";
        String[] photos = getResources().getStringArray(R.array.Gallery95731_photo_files);
        if (position >= 0 && position < photos.length)
        {
            if (!"".equals(photos[position]))
            {
                photoPath = "Gallery95731/gallery_13/" + photos[position];
            }
        }
        return photoPath;
    }

    /**
     * Below API 9, and only when ActivityHelper.useSetAsChooser returns false, the asset is
     * streamed directly into WallpaperManager; every other case goes to the chooser flow in
     * setAsPicture.
     */
    private void setAsWallpaper(int currentItem)
    {
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !ActivityHelper.useSetAsChooser())
            {
                String photoPath = getPhotoPath(currentItem);
                if (photoPath != "")
                {
                    try
                    {
                        // Set before setStream because the wallpaper-changed broadcast that
                        // follows relies on it to show the success toast.
                        wallpaperPending = true;
                        final InputStream is = getResources().getAssets().open(photoPath);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(is);
                        }
                        finally
                        {
                            is.close();
                        }

                        getActivityTitleForAnalytics();

                        // Two events are sent, one labelled with the photo path and one without a
                        // label.
                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                setAsPicture(currentItem);
            }
        }
    }

    /**
     * Exports the photo, resolves a MediaStore content URI for the exported file and offers a
     * chooser for ACTION_ATTACH_DATA, so the user can pick a wallpaper or contact-photo app.
     * Inside this branch the second argument to exportPhoto is true, so the export gets the
     * "wallpaper" file name.
     */
    private void setAsPicture(int currentItem)
    {
        if (wallpaperEnabled)
        {
            String photoPath = getPhotoPath(currentItem);
            if (photoPath != "")
            {
                Uri fileUri = exportPhoto(currentItem, wallpaperEnabled);
                File destFile = new File(fileUri.getPath());
                Uri mediaUri = findOrInsertMediaUri(this, destFile);
                if (mediaUri != null)
                {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    Analytics.trackEvent("Photo", "Set picture as", photoPath);
                    Analytics.trackEvent("Photo", "Set picture as");

                    try
                    {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // When no activity can handle the chooser, ActivityHelper may handle it;
                        // otherwise the code falls back to setting the wallpaper directly, with
                        // the same pending flag, analytics and failure toast as setAsWallpaper.
                        if (ActivityHelper.handlesMissingChooser())
                        {
                            ActivityHelper.handleMissingChooser(this);
                        }
                        else
                        {
                            try
                            {
                                if (photoPath != "")
                                {
                                    try
                                    {
                                        wallpaperPending = true;
                                        final InputStream is = getResources().getAssets().open(photoPath);
                                        try
                                        {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        }
                                        finally
                                        {
                                            is.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                    }
                                    catch (IOException ioe)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException ne)
                            {
                                // Ignored
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * During a swipe, the page at position and the one to its right are both partly visible, so
     * both get the current caption state without animation.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        setFragmentCaptions(position, captionState, false);
        setFragmentCaptions(position + 1, captionState, false);
    }

    /**
     * Resets the pager's currentPhotoView before the newly selected page applies the caption
     * state.
     */
    @Override
    public void onPageSelected(int position)
    {
        viewPager.currentPhotoView = null;
        setFragmentCaptions(position, captionState, false);
    }

    @Override
    public void onPageScrollStateChanged(int position)
    {

    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery95731_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart; any other style id passes through
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int styleId = super.getDetailOverridesResId();
        if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            styleId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (styleId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            styleId = R.style.DetailOverrides_PinnedNoImage;
        }
        return styleId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    /**
     * Delegates to the shared checker with the fixed key "material".
     */
    @Override
    protected boolean isParentReachable()
    {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Group ids 1 and 3 match the ones used by onCreateContextMenu, for wallpaper and share. Group
     * 2 is consumed without any action. These groups return true even when their feature flag is
     * off.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        Intent intent;
        boolean result = false;

        int currentItem = viewPager.getCurrentItem();
        if (currentItem != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        checkStoragePermission();
                    }
                    result = true;
                    break;

                case 2:
                    result = true;
                    break;

                case 3:
                    if (shareEnabled)
                    {
                        intent = createShareChooser(currentItem);
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery95731_activity_title);

        // Restored state defaults to visible captions when the key is missing; a fresh start uses
        // captionsEnabled. This runs before the adapter exists, so the first pages get the right
        // value.
        captionState = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

        adManager = AdManager.getInstance(this);

        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registration here is paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);

        // Converts 16 dp to pixels, so at a density of 2.0 the gap between pages is 32 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (scrollToIntentIndex)
        {
            int index = -1;
            Bundle args = getIntent().getExtras();
            if (args != null)
            {
                // A value of -1, whether from the default or from missing extras, leaves the pager
                // on its first page.
                index = args.getInt("index_position", -1);
            }
            if (index != -1)
            {
                viewPager.setCurrentItem(index, false);
            }

        }

        // The banner is loaded into the layout's contentAdLayout view; onDelayedAdLoad repeats
        // this call.
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    /**
     * Entries are added only for enabled features, and their group ids (1 for wallpaper, 3 for
     * share) are what onContextItemSelected dispatches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the inflated captions and wallpaper items when their features are off, and adds the
     * share item at runtime with the R.id.share id that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu!=null)
        {
            if(!captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareMenuItem != null)
            {
                // Support for API level 11 and above
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        boolean result = false;

        switch (item.getItemId())
        {
            // Toggles the caption state, applies it to the current page with animation, then to the
            // other tracked pages silently.
            case R.id.captions:
                captionState = !captionState;

                final int currentPage = viewPager.getCurrentItem();

                setFragmentCaptions(currentPage, captionState, true);

                // We need to alter all visible captions, but what's visible is not easy to ascertain.
                // Iterate through the tracked fragments; some of them may no longer exist.
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment tracked = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentReferences.get(i);
                    if (ref != null)
                    {
                        tracked = ref.get();
                    }
                    // A cleared or missing reference gives null, which the check below skips.
                    PhotoViewerFragment fragment = (PhotoViewerFragment) tracked;
                    // The current page is skipped because it was already updated above with
                    // animation.
                    if (i != currentPage && fragment != null)
                    {
                        fragment.setCaptionsVisible(captionState, false);
                    }
                }
                result = true;
                break;

            // Builds a fresh private copy of the current photo each time share is chosen.
            case R.id.share:
                intent = createShareChooser(viewPager.getCurrentItem());
                if (intent != null)
                {
                    startActivity(intent);
                }
                result = true;
                break;

            // Always goes through the permission check, which then calls setAsWallpaper for the
            // current page.
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
       }

        return result;
   }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Reads the same "CaptionState" key that onSaveInstanceState writes, defaulting to visible,
     * and sets the field before the superclass restores the views.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Stores captionState under "CaptionState", which onCreate and onRestoreInstanceState read
     * back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            savedInstanceState.putBoolean("CaptionState", captionState);
        }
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

    /**
     * Supplies the photo_main layout, which must contain the R.id.pager and R.id.contentAdLayout
     * views that onCreate looks up.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

}
