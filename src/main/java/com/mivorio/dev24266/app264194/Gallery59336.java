/*
 * Shows a swipeable pager of photos whose asset file names, titles and captions come from three
 * parallel string-array resources. Each page is a PhotoViewerFragment built by the inner adapter,
 * which also keeps weak references to live fragments so the activity can push the
 * caption-visibility flag to them. Menu and context-menu items drive caption toggling, sharing
 * (copying the asset into app storage behind a FileProvider) and setting a wallpaper. The
 * wallpaper path first passes through a storage-permission request, then either exports the asset
 * and offers it through an ATTACH_DATA chooser or streams it straight to WallpaperManager. A
 * receiver registered in onCreate and unregistered in onDestroy confirms a wallpaper set while
 * wallpaperPending is true, and caption visibility survives recreation through the saved-instance
 * bundle.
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

public class Gallery59336 extends MivorioActivity implements ViewPager.OnPageChangeListener {
	
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	
	int lastIndex = -1;

    /**
     * When true, onCreate reads the "index_position" intent extra and opens the pager at that page
     * instead of page zero.
     */
    private boolean useIndexExtra = false;

    /**
     * Gates every wallpaper feature: the options and context menu entries are only shown when this
     * is true, and setAsWallpaper and setAsPhotoImage return at once when it is false.
     */
    private boolean wallpaperEnabled = false;

    /**
     * Gates sharing: the share menu and context items are only added when true, and
     * createShareIntent and createShareChooser return null when false.
     */
    private boolean shareEnabled = false;

    /**
     * When false, onCreateOptionsMenu removes the captions toggle, so captionsVisible can then
     * only change through the saved-instance bundle.
     */
    private boolean captionsEnabled = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on IOException or when the
     * receiver fires, so the success toast only follows a change this activity started.
     */
    private boolean wallpaperPending = false;
   
    /**
     * Field initialisers run in order, so this starts as captionsEnabled; onCreate then overwrites
     * it from the saved bundle (default true) or from captionsEnabled, and toggleCaptions flips
     * it.
     */
    private boolean captionsVisible = captionsEnabled;
    
    /**
     * Assigned in onCreate before the adapter is attached to the pager, so every fragment built by
     * getItem receives the shared instance.
     */
    private AdManager adManager = null;

    /**
     * Static, so one checker serves every instance of this activity; used only by
     * isParentReachable.
     */
    private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
    
    /**
     * State pager adapter whose page count is the length of the photo-files array; fragments for
     * off-screen pages can be destroyed and later rebuilt through getItem.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    	
    	public PhotoPagerAdapter(FragmentManager fm) {
    	    super(fm);
    	}
    
    	/**
    	 * Return the Fragment associated with a specified position. 
    	 */
    	@Override
    	public Fragment getItem(int position) {
    		// Reads the three arrays on every call and indexes them all with the same position, so
    		// the titles and captions arrays must be at least as long as the files array, which
    		// alone sets getCount. Example: position 2 with file entry "c.jpg" builds the asset
    		// path "Gallery59336/gallery_3/c.jpg". The current captionsVisible value is baked into
    		// each new fragment, so pages created after a toggle start in the right state.
    		Resources res = getResources();
    		String[] photoFiles = null, photoCaptions = null, photoTitles = null;
    		
    		if(res != null)
    		{
    			photoFiles = res.getStringArray(R.array.Gallery59336_photo_files);
    			photoTitles = res.getStringArray(R.array.Gallery59336_photo_titles);
    			photoCaptions = res.getStringArray(R.array.Gallery59336_photo_captions);
    			if(photoFiles != null && photoTitles != null && photoCaptions != null)
    				return PhotoViewerFragment.newInstance("Gallery59336/gallery_3/" + photoFiles[position], 
    					photoTitles[position], photoCaptions[position], captionsVisible, adManager);
    		}
    		
    	    // Reached only when resources or one of the arrays is unavailable; the pager then
    	    // receives no fragment for this position.
    	    return null;
    	}
    	
    	/**
    	 * Maps a page position to the fragment currently shown there; weak references let the
    	 * state adapter drop fragments without this map keeping them alive, and toggleCaptions
    	 * walks it to update every live page.
    	 */
    	public Map<Integer, WeakReference<Fragment>> fragmentCache = 
    	    new HashMap<Integer, WeakReference<Fragment>>();
    	
    	@Override
    	public Object instantiateItem(ViewGroup container, int position)
    	{
    	    // The base class returns the fragment already held by the FragmentManager or builds
    	    // one through getItem. The cast means every page must be a PhotoViewerFragment, and
    	    // the old reference for the position is cleared before being replaced.
    	    Object item = super.instantiateItem(container, position);
    	    if(item != null)
    	    {
    	        Fragment fragment = (PhotoViewerFragment) item;
    	        WeakReference<Fragment> weakReference = fragmentCache.get(position);
    	    
    	        if(weakReference != null)
    	        	weakReference.clear();
    	    
    	        fragmentCache.put(position, new WeakReference<Fragment>(fragment));
    	    }

    	    return item;
    	}

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only clears the weak reference and leaves the map entry, so a later get() returns
            // null and toggleCaptions skips that position.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> weakReference = fragmentCache.get(position);
            if(weakReference != null)
            	weakReference.clear();
        }

    	@Override
    	public int getCount() {
    	    // Recomputed from resources on each call; refreshFragmentAt and toggleCaptions use it
    	    // as their upper bound.
    	    return getResources().getStringArray(R.array.Gallery59336_photo_files).length;
    	}
    }
    
    /**
     * Determine the filename of the requested photo with the supplied index and return the URI
     * 
     * A new unique copy of the image file will be made in the picture directory.
     * @param index
     */
    private Uri exportPhoto(int index, boolean setAsWallpaper)
    {
    	Uri photoUri = null, destUri = null;
    	File writeFile = null;
    	String assetPath = getPhotoAssetPath(index);
    	if(assetPath != "")
    	{
    		photoUri = Uri.parse(assetPath);
    		if(photoUri != null)
    		{
	        	String fileName = photoUri.getLastPathSegment(); // Returns one.ext, or Raw.ext
	        	File destDir = null;
	
	        	// Holds the extension including its dot, taken from the last '.' in the file name,
	        	// e.g. ".png".
	        	String exportFilename = fileName.substring(fileName.lastIndexOf("."));
	         	if(setAsWallpaper) {
	         		if(fileName != null && !"".equals(fileName)) {
	         			exportFilename = fileName.substring(fileName.lastIndexOf("."));
	         			fileName = "wallpaper";
	         		}
	         		else {
	         			fileName = "wallpaper";
	         			exportFilename = ".jpg";
	         		}
	         	}
	         	else if(fileName == null || "".equals(fileName)) {
         			fileName = "image";
         			exportFilename = ".jpg";
         		}
	        	
	        	// From FROYO on the public pictures directory comes from the platform API; older
	        	// builds build the same location by hand from the external storage root.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        		destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
	        			File.separator + "Calendar Kuda");
				} else {
		            destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
		            	+ File.separator + "Calendar Kuda");
				}
				// Creates any missing parent folders as well; the result is not checked, so a
				// failure only shows up later as an IOException while copying.
				if(!destDir.exists()){
					destDir.mkdirs();
				}
				
	        	String destPath = destDir.getAbsolutePath();
	        	if(destPath != null) {
	        		String destFilename = uniqueFileName(destPath, fileName, exportFilename);
	        		if(destFilename != null) {
		        		destUri = Uri.parse(destFilename);
		        		if(destUri != null)
		        			writeFile = new File(destUri.getPath());
	        		}
	        	}
	
		        //copy file
		        if(writeFile != null) {
		        	try {
		        		AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
		        		copyAssetToFile(afd, writeFile);
		        		// The scan request lets the media store index the new file;
		        		// getMediaStoreUri later looks the same path up or inserts it itself.
		        		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
		        	}
		        	catch (IOException e) {
		                // On a copy failure the partial file is removed and a toast shown, but
		                // destUri is still returned to the caller.
		                e.printStackTrace();
		                writeFile.delete();
		                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		            }
		    	}
    		}
    	}
    	
    	
    	return destUri;
    }
    
    /**
     * Find the MediaStore Uri for the image file, inserting a new entry if none exists yet.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        // Looks up the image row whose DATA column equals the file's absolute path. A match
        // returns the content Uri with its _ID appended (id 42 gives ".../images/media/42"); with
        // no match an existing file gets a new row holding only its path, and a missing file
        // yields null. The finally block closes the cursor on every path, including the early
        // returns.
        final String imagePath = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { imagePath }, null);
        
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int imageId = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            } else {
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, imagePath);

                    return context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        }
        finally {
            if (cursor != null) cursor.close();
        }
    }

    private static String uniqueFileName(String destPath, String filenameBase, String filenameExt)
    {
    	String filenameOut = filenameBase + filenameExt;
  		File appendedFile = new File(destPath, filenameOut);
       	int appendCounter = 0;
       	while(appendedFile.exists())
       	{
       		appendCounter++;
       		filenameOut = filenameBase + appendCounter + filenameExt;
       		appendedFile = new File(destPath, filenameOut);
       	}
   		
       	return "file://" + destPath + File.separator + filenameOut;
    }

    /**
     * Always set to 2 before a request, matching the case handled in onRequestPermissionsResult;
     * the direct request below passes the literal 2.
     */
    private int permissionRequestCode;
    private void requestStoragePermission()
    {
        this.permissionRequestCode = 2;

        // When permission is already granted the current page goes straight to setAsWallpaper;
        // otherwise the result arrives in onRequestPermissionsResult, which makes the same call
        // only on a grant.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The rationale dialog uses this one listener for both buttons, so
                            // only the positive button triggers the permission request and cancel
                            // does nothing further.
                            if(which == DialogInterface.BUTTON_POSITIVE)
                                ActivityCompat.requestPermissions(Gallery59336.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    });
            }
            else {
                ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    2);
            }
        }
        else {
            // Permission has already been granted
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Update the captions state of the fragment at the given index.
     */
    private void refreshFragmentAt(int index, boolean captionsState, boolean animate)
    {
    	// The bounds check lets callers pass position+1 on the last page safely. instantiateItem
    	// returns the existing fragment or creates one, and through the override above it also
    	// refreshes fragmentCache.
    	if(index >= 0 && index < pagerAdapter.getCount()){
    		PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
    		if(f != null)
    			f.setCaptionsVisible(captionsState, animate);
    	}
    }

    /**
     * Copy an asset, given by its file descriptor, to the output file.
     */
    private static void copyAssetToFile(android.content.res.AssetFileDescriptor afd,
    	File outputFile) throws IOException
    {
    	InputStream inputStream = null;
    	OutputStream outputStream = null;
    	
    	try
    	{
	    	// Copies in 8 KB chunks until read returns -1. Exceptions are printed and rethrown so
	    	// exportPhoto can delete the partial file; closing the buffered output stream flushes
	    	// its last bytes, so a late write failure also surfaces from the finally block.
	    	byte[] buffer = new byte[8192];
	    	int read;
	    	inputStream = new BufferedInputStream(afd.createInputStream());
	    	outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
	    	
	    	while ((read = inputStream.read(buffer)) != -1) {
			    outputStream.write(buffer, 0, read);
			}
	    	
	
    	} 
    	catch (IOException e) {
	        e.printStackTrace();
	        throw e;
	    } 
	    finally {
		    try 
		    {
		    	if(inputStream != null)
		    		inputStream.close();
		    	if(outputStream != null)
		    		outputStream.close();
		    } 
		    catch (IOException e) {
		        e.printStackTrace();
		        throw e;
		    }
		}
    }
    
    private void showPermissionRationale(String message, DialogInterface.OnClickListener clickListener)
    {
        // Both buttons get the same listener; callers tell them apart by the which argument.
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, clickListener)
            .setNegativeButton(android.R.string.cancel, clickListener)
            .create()
            .show();
    }
    
    /**
     * Work out if we should create a share Intent, pack the image
     */
    private Intent createShareIntent(int currItem)
    {
    	// Returns null when sharing is off, the index has no asset or any step of the copy fails.
    	// The asset is copied into the app's private files directory under "<current
    	// millis><ext>", so each share writes a new file, and is exposed through a FileProvider
    	// Uri with the read grant so the receiving app can open it.
    	if(!shareEnabled)
    		return null;
		
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("image/*");
		String assetName = getPhotoAssetPath(currItem);
        if(assetName != "")
        {
			String ext = assetName.substring(assetName.lastIndexOf("."));
        	//get current time stamped file name
        	String filename = System.currentTimeMillis() + ext;

        	final int BUFFER_SIZE = 1024;
        	try {

        	File f = new File(getFilesDir(), filename);

        	InputStream in = getAssets().open(assetName);
        	try {
        		byte[] buff = new byte[BUFFER_SIZE];
        		int len=0;
        		FileOutputStream out = new FileOutputStream(f);
        		try {
        			// Stops when read returns 0 or -1, writing only the bytes actually read in
        			// each pass.
        			while((len = in.read(buff, 0, BUFFER_SIZE))>0){
        			    out.write(buff, 0, len);
        			}
        		}
        		finally {
        			out.close();
        		}
        	}
        	finally {
        		in.close();
        	}

            // The authority is the package name plus ".provider"; the file's directory must be
            // covered by that provider's configured paths.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", f);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        	}
        	catch (final Exception ign){
        		return null;
        	}
			return shareIntent;
        }

        return null;
    }
    
    /**
     * Work out if we should create a share chooser, intent for photo
     */
    private Intent createShareChooser(int currItem)
    {
    	if(!shareEnabled)
    		return null;
    	
    	Intent shareIntent = createShareIntent(currItem);
		
        if(shareIntent != null)
        {
        	// Wraps the send intent in a system chooser titled from resources, so the user picks
        	// the target app every time.
        	return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        
        return null;
    }
	
	private String getPhotoAssetPath(int index)
	{
		// Returns "" for an out-of-range index or an empty entry; callers test for that before
		// using the path. The prefix must match the one in getItem so both refer to the same
		// asset.
		Resources res = getResources();
		String assetPath = "";
		String[] photoFiles = res.getStringArray(
			R.array.Gallery59336_photo_files);
			
		if(index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index]))
			assetPath = "Gallery59336/gallery_3/" + photoFiles[index];
			
		return assetPath;
	}

    private void setAsWallpaper(int currItem)
    {
    	if(!wallpaperEnabled)
    		return;

        // On GINGERBREAD and later, or when ActivityHelper asks for it, the photo goes through the
        // ATTACH_DATA chooser; the direct WallpaperManager write below runs only otherwise.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ActivityHelper.useSetAsChooser()) {
            setAsPhotoImage(currItem);
            return;
        }

        //set current photo as wallpaper
        String assetPath = getPhotoAssetPath(currItem);
        if(assetPath != "")
        {
            try {
                // Marked pending before setStream so the wallpaper-changed broadcast it causes is
                // recognised by the receiver and confirmed with a toast.
                wallpaperPending = true;
                InputStream in = getResources().getAssets().open(assetPath);
                try {
                    WallpaperManager.getInstance(this).setStream(in);
                }
                finally {
                    in.close();
                }
                
                getActivityTitleForAnalytics();
                Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                Analytics.trackEvent("Photo", "Set as wallpaper");
            }
            catch(IOException e) {
            	wallpaperPending = false;
            	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }
    
	/**
	 * Exports a public copy of the asset, resolves its MediaStore content Uri and offers it
	 * through an ATTACH_DATA chooser with read and write grants. Because wallpaperEnabled must be
	 * true to get past the first check, the export always uses the "wallpaper" base name.
	 */
	private void setAsPhotoImage(int currItem)
	{
		if(!wallpaperEnabled)
    		return;
		
		//offer the current photo to apps that can use it
        String assetPath = getPhotoAssetPath(currItem);
        if(assetPath != "")
        {
        	//some apps extract the filename from the data, so export the file first
     		Uri newFile = exportPhoto(currItem, wallpaperEnabled);//pass content info to method so can use new inserted unique file name
        	Uri mediaStoreUri = getMediaStoreUri(this, new File(newFile.getPath()));
        	
        	// Without a media-store Uri no chooser is started and nothing is reported to the user.
        	if(mediaStoreUri != null)
        	{
		     	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		     	intent.setDataAndType(mediaStoreUri, "image/*");
		     	intent.putExtra("mimeType", "image/*");
		     	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | 
		     		Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		     		
				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				// NEW_TASK on the chooser lets it start as its own task.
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
		     		// When no activity can take the chooser, ActivityHelper either handles it or
		     		// the code falls back to the same direct WallpaperManager write used on older
		     		// builds.
		     		if(ActivityHelper.handlesMissingChooser())
		     		{
		     			ActivityHelper.handleMissingChooser(this);
		     		}
		     		else
		     		{
		     			//no chooser target, set the photo as wallpaper directly
		     			try
		     			{
		     				if(assetPath != "")
		     				{
		     					try {
		     						wallpaperPending = true;
		     						InputStream in = getResources().getAssets().open(assetPath);
		     						try {
		     							WallpaperManager.getInstance(this).setStream(in);
		     						}
		     						finally {
		     							in.close();
		     						}

		     						getActivityTitleForAnalytics();
		     						Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
		     						Analytics.trackEvent("Photo", "Set as wallpaper");
		     					}
		     					catch(IOException e2) {
		     						wallpaperPending = false;
		     						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		     					}
		     				}
		     			}
		     			catch(NullPointerException e2) {}
		     		}
		     	}
            }
        }
	}

    /**
     * Save the captions state so it can be restored over different orientations, etc.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under "CaptionState", the same key onCreate and onRestoreInstanceState read
            // back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if(savedInstanceState != null) {
            // Reads the same key as onCreate with the same default of true, so both paths agree on
            // the restored caption state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
  		return "Photo";
  	}
    
    @Override
  	protected String getActivityTitleForAnalytics() {
  		return getString(R.string.Gallery59336_activity_title);
  	}
  	
	@Override
	protected boolean isToolbarEnabled() {
  		return true;
  	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 matches permissionRequestCode; an empty result array means the request was
            // cancelled, and only a grant continues to setAsWallpaper for the current page. Other
            // codes fall through to the base class.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(pager.getCurrentItem());

                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
  	protected boolean getHandleCustomWindowColor() {
  		return false;
  	}
  	
  	/**
     * Use the pinned variants of the detail style resources.
     */
	@Override
	protected int getDetailOverridesResId() {
		// Swaps the two unpinned detail styles for their pinned counterparts; any other style id
		// passes through unchanged.
		int resId = super.getDetailOverridesResId();
		//check for our background_image styles and use pinned versions instead when it is detail activity
		if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if(resId == R.style.DetailOverrides_UnpinnedNoImage)
			resId = R.style.DetailOverrides_PinnedNoImage;
		
		return resId;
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
  	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
    
    /**
     * Set the view layout through this callback. 
     */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
            // Only toasts while a set started here is pending, then clears the flag so later
            // wallpaper changes made elsewhere stay silent.
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setToolbarTitle(R.string.Gallery59336_activity_title);
        
        //Set captions state flag
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true)
        	: captionsEnabled;
        
        //Obtain the ad helper handed to each photo fragment
        adManager = AdManager.getInstance(this);
        	
        //listen for wallpaper changes to confirm a pending wallpaper set
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		pager = findViewById(R.id.pager);
		//16dp margin between pages
        int pagerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                                                          getResources().getDisplayMetrics());
        
        pager.setPageMargin(pagerMargin);
		// The adapter must be set before setCurrentItem below, which needs the page count.
		pager.setAdapter(pagerAdapter);

        // Watch for page changes.
		pager.setOnPageChangeListener(this);

        if (useIndexExtra) {
            final Bundle intentExtras = getIntent().getExtras();
            int startPosition = -1;
            if(intentExtras != null)
                startPosition = intentExtras.getInt("index_position", -1);
            // -1 marks a missing extra; false jumps to the page without a scroll animation.
            if(startPosition != -1)
                pager.setCurrentItem(startPosition, false);//default is zero
        }

        // wrap your ad placeholder in a LinearLayout with this id
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Loads the content banner into the layout with id contentAdLayout; onDelayedAdLoad
        // repeats the same call for a later attempt.
        AdBannerLoader.loadBanner(this, adLayout, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // wrap your ad placeholder in a LinearLayout with this id
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, adLayout, AdConfig.AdPlacements.CONTENT);
    }
    
	@Override
  	public void onDestroy() {
  		super.onDestroy();
  		//unregister our broadcast receiver
  		unregisterReceiver(wallpaperReceiver);
  	}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refreshes both the current page and the one sliding in so the incoming page already
        // shows the current caption state; position+1 past the last page is dropped by the bounds
        // check, and an uncreated neighbour is created by instantiateItem.
        refreshFragmentAt(position, captionsVisible, false);
        refreshFragmentAt(position+1, captionsVisible, false);//position+1 fragment may not yet be instantiated
    }

    @Override
    public void onPageScrollStateChanged(int position) {}

    @Override
    public void onPageSelected(int position) {
        // Clear the pager's pending item before refreshing the selected page
        pager.currentPhotoView = null;
        refreshFragmentAt(position, captionsVisible, false);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        // Inflates the full menu, then removes items whose feature flag is off; share is added in
        // code with an icon and kept in the action bar.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu != null)
        {
        	if(!captionsEnabled)
        		menu.removeItem(R.id.captions);

        	if(!wallpaperEnabled)
        		menu.removeItem(R.id.set_as_wallpaper);
        }

        if(shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Menu item handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
	        case R.id.share:
	            
	        	// A null chooser, from sharing being off or a failed copy, leaves the tap with no
	        	// visible effect.
	        	int currIndex = pager.getCurrentItem();
	        	Intent chooser = createShareChooser(currIndex);
	        	if(chooser != null)
	        		startActivity(chooser);
	            
	            return true;
	        case R.id.captions:
	         	toggleCaptions();
	            return true;
	        case R.id.set_as_wallpaper:		//allow the person to attach the data to whatever set as wallpaper option we can pick up
				
				// Goes through the permission flow, which calls setAsWallpaper once storage access
				// is granted.
				requestStoragePermission();
				
	            return true;
	          
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Toggle the visibility of all visible PhotoViewerFragments
     */
    private void toggleCaptions()
    {
		/**
		 * Update each cached fragment with the new captions flag
		 */
		captionsVisible = !captionsVisible;
 		// The current page animates its change; every other fragment still alive in fragmentCache
 		// is updated without animation, and pages not yet created take the new flag from getItem.
 		int currIndex = pager.getCurrentItem();

 		refreshFragmentAt(currIndex, captionsVisible, true);
 		
 		for(int i = 0; i < pagerAdapter.getCount(); i++)
 		{
 			//fragment at pager position, if still cached
 			Fragment cached = null;
 			// Positions with no entry, or whose fragment was cleared or collected, give null and
 			// are skipped.
 			WeakReference<Fragment> reference = this.pagerAdapter.fragmentCache.get(i);
 			if(reference != null)
 				cached = reference.get();
 			PhotoViewerFragment f = (PhotoViewerFragment) cached;
 			
 			if(i != currIndex && f != null)
 				f.setCaptionsVisible(captionsVisible, false);
 		}
    }

    /**
     * Menu item handler.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handle item selection
    	int currIndex = pager.getCurrentItem();
    	// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Every
    	// item has id 0, so only the group tells them apart; group 2 is consumed with no action.
    	if(currIndex != -1)
    	{
	    	switch(item.getGroupId()) {
		        case 3:
		            if(shareEnabled) {
		            	Intent chooser = createShareChooser(currIndex);
            			if(chooser != null)
		            		startActivity(chooser);
		            }
		            return true;
		        case 1:
					if(wallpaperEnabled) {
						requestStoragePermission();
                    }
		            return true;
				case 2:
					
					
		            return true;      
		        default:
		            return super.onContextItemSelected(item);
	        }
        }
        
        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Items are added only for enabled features, so the menu can hold just the header title.
        if(wallpaperEnabled)
        	menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if(shareEnabled)
        	menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
    
    /**
     * These back-press and lifecycle overrides only call through to MivorioActivity and add no
     * behaviour of their own.
     */
    @Override
	public void onBackPressed()
	{
        super.onBackPressed();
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
     * Called when the activity starts interacting with the user.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

}
