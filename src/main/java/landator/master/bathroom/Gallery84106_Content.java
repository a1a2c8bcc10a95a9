package landator.master.bathroom;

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
import android.support.v4.view.ViewPager;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Presents a number of images to the user with navigation options based on
 * a simple "pager" design.
 */
public class Gallery84106_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /** Bundle key for saving/retrieving an index that the user asks to view. */
	private static final String INDEX_POSITION = "index_position";

    /** Bundle key for saving/retrieving the CaptionState. */
    private static final String CAPTION_STATE = "CaptionState";

    /** A reference to the "pager" UI element. */
	PhotoViewPager pager;

    /** An adapter for the pager. */
	PhotoPagerAdapter pagerAdapter;

	int currentPosition = -1;

    /** Flag that controls whether or not it is possible to open directly into a selected photo. */
	private boolean openAtIndex = true;

    /** Flag that controls whether or not this photo gallery is using the wallpaper functionality on this device. */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

	/** Flag that controls whether or not this photo gallery is using the sharing functionality on this device. */
	private boolean shareEnabled = true;

    /** Flag that controls whether or not this photo gallery is using the captions functionality on this device. */
    private boolean captionsEnabledByDefault = true;

    /** Local cache of the caption state. */
    private boolean captionsVisible = captionsEnabledByDefault;

    /**
     * Returns the list of parent activity classes from the configuration XML.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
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
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Set up the overall layout as well as some of the content elements.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery84106_activity_title);

        if (savedInstanceState != null) {
            // The fallback is true, not captionsEnabledByDefault. The two agree only while that
            // flag stays true.
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        // imageCache must be assigned before the adapter is attached, because getItem passes
        // it to every new PhotoViewerFragment.
        imageCache = ImageCache.getInstance(this);

        // Register a broadcast receiver for wallpaper change events.
        final IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. Keep the pair balanced, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

    	pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set the adapter for the pager.
    	this.pager = (PhotoViewPager) findViewById(R.id.pager);

        // Set page margins as density-independent pixels
        float marginInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
       
        // Example: 20 dp at density 1.5 is 30.0 px, which becomes 30. The cast truncates any
        // fraction.
        this.pager.setPageMargin((int) marginInPx);
    	this.pager.setAdapter(pagerAdapter);
        this.pager.setOnPageChangeListener(this);

        // If this is set to open at a particular index, go directly there.
        if (openAtIndex) {
            int indexToOpen = -1;
        	Bundle intentParameters = getIntent().getExtras();

        	if (intentParameters != null) {
        		// -1 means no index was passed, and the pager stays on its first page.
        		indexToOpen = intentParameters.getInt(INDEX_POSITION, -1);
        	}

        	if (indexToOpen != -1) {
        		// false jumps straight to the page without a scroll animation.
        		this.pager.setCurrentItem(indexToOpen, false);
        	}
        }

        // Load the ad and its layout view.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
            AdConfig.AdPlacements.CONTENT);
    }

    /**
     * Sets basic options menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // captionsEnabledByDefault decides both the starting caption state and whether the
            // toggle is offered at all.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Added in code rather than inflated, so the share item comes after the inflated items
            // and is always shown as an action.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

    	return super.onCreateOptionsMenu(menu);
    }

    /**
     * This receiver tracks wallpaper change events, and is responsible for
     * showing an toast notification.
     */
   
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The toast appears only for changes this activity started through WallpaperManager.
            // Changes made by other apps leave the flag false and show nothing. The flag is
            // cleared after the first toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    private AdController adController = null;
	private boolean wallpaperPending = false;

    /**
     * Handles selections in the options menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.captions:
                // The current page fades to the new state. Other pages still in the weak map get
                // it without animation. Pages created later receive
                // captionsVisible through getItem.
                captionsVisible = !captionsVisible;
                int current = pager.getCurrentItem();
                refreshFragment(current, captionsVisible, true);
                // A map entry may be missing for a page never created, or cleared for a destroyed
                // one. Both give a null fragment and are skipped.
                for (int i = 0, len = pagerAdapter.getCount(); i < len; i++) {
                    WeakReference<Fragment> ref = pagerAdapter.fragments.get(i);
                    PhotoViewerFragment f = (PhotoViewerFragment) (ref != null ? ref.get() : null);
                    if (i != current && f != null) {
                        f.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            
            case R.id.share:
            	startActivity(createShareIntent(pager.getCurrentItem()));
                break;

            case R.id.set_as_wallpaper:
                // Goes through the storage permission check first, because setAsWallpaper may
                // export a copy of the photo to external storage.
                ensureStoragePermission();
                break;
            
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private int permissionRequestCode;
    
    private void ensureStoragePermission() {
    	// Both permission request paths use this code, which must match the case 2 that
    	// onRequestPermissionsResult dispatches on.
    	permissionRequestCode = 2;
        int hasWritePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final android.content.DialogInterface.OnClickListener clickListener = new
						DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button requests the permission. Any other button just
                        // dismisses the dialog, and no wallpaper is set.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84106_Content.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        permissionRequestCode);
                                break;
                        }
                    }
                };
                String alertMessage = getString(R.string.file_save_permission_request);
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(alertMessage)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        permissionRequestCode);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
   public void onRequestPermissionsResult(int requestCode,
                                          String permissions[], int[] grantResults) {
        switch (requestCode) {
		case 2: 
			// An empty grantResults array means the request was interrupted. That case and a
			// denial both end silently, with nothing set.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Uses the page showing when the result arrives, not when the request was made.
				setAsWallpaper(pager.getCurrentItem());

			}
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate, which already read the same key, so this assigns the same value
            // again.
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs first, then the caption flag is added to the same bundle.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(CAPTION_STATE, captionsVisible);
        }
    }

    /**
     * Overriden method to give the activity an opportunity to add any additional context
     * menu items for long-press events.  Here, the wallpaper and share items are added
     * when those features are enabled.
     */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Every item has id 0, so onContextItemSelected tells them apart by group only: 1 for
            // wallpaper, 3 for share. Group 2 is handled there, but no item with that group is
            // added here.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Overriden method to give the activity an opportunity to process context menu selections.
     * See the comments for the overriden "onCreateContextMenu()" for more information.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;

        final int currentItem = pager.getCurrentItem();

        if (currentItem != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                    	ensureStoragePermission();
                    }
                    handled = true;
                    break;

                // Group 2 is consumed with no action.
                case 2:
                    handled = true;
                    break;

                case 3:
                    if (shareEnabled) {
						Intent intent = createShareIntent(currentItem);
						if (intent != null) {
                            startActivity(intent);
                        }
					}
                    handled = true;
                    break;

                default:
            }
        }

        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Refreshes a fragment according to input parameters.
     */
    private void refreshFragment(int current, boolean captionsVisible, boolean animate) {
        // Out-of-range positions are ignored. For example, on the last of 10 pages, onPageScrolled
        // also asks for position 10, which equals getCount() and is skipped.
        if (current >= 0 && current < pagerAdapter.getCount()) {
            // Returns the fragment already held for this position if there is one; otherwise a new
            // one is built through getItem. Either way the adapter's instantiateItem records it in
            // the weak map.
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, current);
            if (f != null) {
                f.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refreshes the page at position and the one after it, without animation.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {}

	@Override
	public final void onPageSelected(int position) {
        this.pager.activeView = null;
        refreshFragment(position, captionsVisible, false);
    }

    /*
     * Presents an adapter that produces photos to display within the pager.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Weak references keep this map from holding destroyed fragments
         * alive. Cleared entries stay in the map until the position is instantiated again.
         */
        Map<Integer, WeakReference<Fragment>> fragments;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final int getCount() {
            // The count comes from the files array only. getItem indexes the titles and captions
            // arrays by the same position, so they must be at least as long, or an
            // ArrayIndexOutOfBoundsException follows.
            return getResources().getStringArray(R.array.Gallery84106_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            PhotoViewerFragment f = null;

            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery84106_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery84106_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery84106_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // This folder prefix must match the one in getPhotoAssetPath. Otherwise
                    // sharing and wallpaper would point at different assets than the pager shows.
                    final String PHOTO_FOLDER = "Gallery84106/gallery_581266_182190_84106/";
                    f = PhotoViewerFragment.newInstance(PHOTO_FOLDER + photoFiles[i],
                        photoTitles[i], photoCaptions[i], captionsVisible, imageCache);

                }
            }

            // Null is returned only when resources or one of the arrays are unavailable.
            return f;
        }


        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> ref = fragments.get(position);
            if (ref != null) ref.clear();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object created = super.instantiateItem(container, position);

            if (created != null) {
                PhotoViewerFragment pvf = (PhotoViewerFragment) created;
                WeakReference<Fragment> ref = fragments.get(position);
                // Any older reference for this position is cleared before it is replaced.
                if (ref != null) ref.clear();
                fragments.put(position, new WeakReference<Fragment>(pvf));
            }

            return created;
        }
    }

    /**
     * Exports a photo to SD card.  Following the existing photo naming convention, will use
     * the "<file_name_label>n" form for generated files.
     */
     private Uri exportPhoto(int index, boolean forWallpaper) {
        File exportedFile = null;
        
        Uri exportedUri = null;

        String photoAssetPath = getPhotoAssetPath(index);

        if (photoAssetPath != "") {
                Uri sourceUri = Uri.parse(photoAssetPath);
                if (sourceUri != null) {
                    String fileNameWithExtension = sourceUri.getLastPathSegment();
                    // The extension keeps its dot, e.g. "beach.png" gives ".png".
                    String extension = fileNameWithExtension.substring(fileNameWithExtension.lastIndexOf("."));
                    String fileNameLabel = null;

                    // For the wallpaper export, the name becomes "wallpaper" plus the source
                    // extension, e.g. "beach.png" gives "wallpaper.png".
                    if (forWallpaper) {
                        if (fileNameWithExtension == null || "".equals(fileNameWithExtension)) {
                            // Generate a default name if none is found.
                        	fileNameLabel = "wallpaper";
                            extension = ".jpg";
                        } else {
                            extension = fileNameWithExtension.substring(fileNameWithExtension.lastIndexOf("."));
                            fileNameLabel = "wallpaper";
                        }
                    } else {
                        if (fileNameWithExtension == null || "".equals(fileNameWithExtension)) {
                            // Generate a default name if none is found.
                        	fileNameLabel = "image";
                            extension = ".jpg";
                        } else {
                            fileNameLabel = fileNameWithExtension;
                        }
                    }

                    // Build a local "Pictures" cache folder for this app to copy its public files to a
                    // common location for wallpaper setting via the public SDK.
                    File picturesFolder;
                    // FROYO is API level 8, the first level with
                    // getExternalStoragePublicDirectory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        // If the Android Framework version is FROYO (2.2) or higher, use the standard
                        // Pictures folder.
                        picturesFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Master Bathroom");
                    } else {
                        // The Android Framework version is earlier than FROYO.
                        picturesFolder = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Master Bathroom");
                    }

                    // Create the local picture cache folder if necessary.
                    if (!picturesFolder.exists()) {
                        picturesFolder.mkdirs();
                    }

                    String exportedFilePath = picturesFolder.getAbsolutePath();
                    if (exportedFilePath != null) {
                        exportedFilePath = uniqueFilePath(exportedFilePath, fileNameLabel, extension);
                    }
                    if (exportedFilePath != null) {
                        exportedUri = Uri.parse(exportedFilePath);
                        if (exportedUri != null) {
                            exportedFile = new File(exportedUri.getPath());
                        }
                    }

                    if (exportedFile != null) {
                        try {
                            // An IOException from openFd or the copy is reported and a partial copy
                            // deleted; the Uri below is still returned, though no file is there.
                            copyAsset(getResources().getAssets().openFd(photoAssetPath), exportedFile);

                            // Force Android to index the folder we just added the image to.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedUri));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            exportedFile.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            // Null when the asset path is empty or no file name could be built.
            return exportedUri;
        }


    /**
     * Returns a unique file path string representative of the given folder information.
     */
    private static String uniqueFilePath(String dirName, String coreFileName, String extension) {
        int ix = 0;

        String base = coreFileName + extension;
        File outFile = new File(dirName, base);

        while (outFile.exists()) {
            ++ix;
            base = coreFileName + ix + extension;
            outFile = new File(dirName, base);
        }

        return "file://" + dirName + File.separator + base;
    }

    /**
     * Copies a file from asset to SD card.
     */
    private static void copyAsset(AssetFileDescriptor asset, File outFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            // The copy uses 8 KB chunks. read returns -1 at end of stream, and only the bytes
            // actually read are written, since the last chunk is usually partial.
            byte[] buffer = new byte[8192];
            int read;

            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            while(-1 != (read = in.read(buffer))) {
                out.write(buffer, 0, read);
            }
        }

        catch (IOException e) {
            // Logged and rethrown so the caller still sees the failure.
            e.printStackTrace();
            throw e;
        }

        finally {
            try {
                if (in != null) in.close();
                // Closing out flushes the buffered tail of the file. Without it, the last partial
                // buffer would never reach the disk.
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Creates an "ACTION_SEND" intent for the given photo, wrapped in a chooser.
     */

    private Intent createShareIntent(int position) {
        Intent shareIntent = null;

        if (!shareEnabled) return shareIntent;

        if (shareEnabled) {
        	shareIntent = new Intent(Intent.ACTION_SEND);
        	// The type is fixed to image/jpeg whatever the asset's extension.
        	shareIntent.setType("image/jpeg");				
        	
			String photoAssetPath = getPhotoAssetPath(position);
			
			if (photoAssetPath != "") {
				// The stream is addressed by a content URI whose path is the asset path, e.g.
				// ".../FileAssetProvider/Gallery84106/gallery_581266_182190_84106/beach.jpg".
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri
						.parse("content://landator.master.bathroom.provider.FileAssetProvider/" + photoAssetPath));
			}
			else {
				shareIntent = null;
			}
        }

        if (shareIntent != null) {
            // Wrapped in a chooser, so the user picks the target app each time.
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    /**
     * Returns the asset path to the photo for the given index.
     */

    private String getPhotoAssetPath(int index) {
        // An empty string is returned for an index outside the files array.
        String assetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84106_photo_files);

        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            final String PHOTO_FOLDER = "Gallery84106/gallery_581266_182190_84106/";
            assetPath = PHOTO_FOLDER + photoFiles[index];
        }

        return assetPath;
    }

	
    /**
     * Sets a wallpaper.
     * <p>
     * On older devices the asset is set directly as the wallpaper. Otherwise the photo is
     * exported to the pictures folder and offered to the "ATTACH_DATA" action, so that the
     * user may choose how to set it.
     * <p>
     * Should no such application be present, a helper is started if available, or else
     * the asset is set directly as the wallpaper.
     */
  
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            // The direct WallpaperManager path is taken only below API 9, and only when
            // WallpaperSupport.useChooser() returns false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
            	String photoAssetPath = getPhotoAssetPath(index);

            	if (photoAssetPath != "") {
    			    try {
          			    // Set a flag to indicate that we're expecting a wallpaper change so that we can display
    				    // a notice to that effect on completion.
    				    wallpaperPending = true;
    				
    				    try (InputStream wallpaperBits = getResources().getAssets().open(photoAssetPath)) {
 					        // wallpaperPending is already true here, so a change broadcast delivered
 					        // during or after setStream finds the flag set and shows the toast.
 					        WallpaperManager.getInstance(this).setStream(wallpaperBits);
 					    }
    			    }
                  
    			    catch (IOException ex) {
                        // Reset on failure, so a later unrelated wallpaper change does not produce
                        // the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
 			    }
            } else if (wallpaperEnabled) {
                // Export the photo and start an image application for it.
            	String photoAssetPath = getPhotoAssetPath(index);
     		    if (photoAssetPath != "") {
               	    // The only caller of exportPhoto. It passes true here, so the copy is named
               	    // "wallpaper" with a counter.
               	    Uri uriToExport = exportPhoto(index, wallpaperEnabled);
               	    File exportedFile = new File(uriToExport.getPath());
               	    String exportedFilePath = exportedFile.getAbsolutePath();

               	    Uri cachedImageUri = null;
               	    // Looks for an existing MediaStore row for the exported path. The scan
               	    // broadcast in exportPhoto may not have finished yet, so when no row is found
               	    // and the file exists, a row is inserted directly.
               	    Cursor cursor = getContentResolver().query(
               	        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
               	        new String[] { MediaStore.Images.Media._ID },
               	        MediaStore.Images.Media.DATA + "=? ",
               	        new String[] { exportedFilePath }, null);

               	    if (cursor != null && cursor.moveToFirst()){
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        cachedImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (exportedFile.exists()) {
                    	ContentValues values = new ContentValues();
               	        values.put(MediaStore.MediaColumns.DATA, exportedFilePath);
               	        cachedImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
               	    if (cursor != null) {
               	        cursor.close();
               	    }

               	    if (cachedImageUri != null) {
	                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	               	    intent.setDataAndType(cachedImageUri, "image/*");
	                    // The type is also put in a "mimeType" extra, alongside setDataAndType.
	                    intent.putExtra("mimeType", "image/*");
	
	                    // Force a chooser to be presented, such that after setting the desired wallpaper, the user doesn't get bounced out of the app.
	                    intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	                    // NEW_TASK is added to the chooser intent itself, the one that is started.
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	                    try {
		                    startActivity(intent);
	                    } catch (ActivityNotFoundException ex) {
	                	    // Start the helper if it is available, otherwise set the
	                        // wallpaper directly from the asset.
	                        if (WallpaperSupport.hasFallback()) {
	                            WallpaperSupport.showFallback(this);
	                        } else {
	                            try {
	                                if (photoAssetPath != "") {
	                    			    try {
	                                  	    // Set a flag to indicate that we're expecting a wallpaper change so that we can display
	                    				    // a notice to that effect on completion.
	                    				    wallpaperPending = true;
	                    				
	                    				    try (InputStream wallpaperBits = getResources().getAssets().open(photoAssetPath)) {
	                                 	        WallpaperManager.getInstance(this).setStream(wallpaperBits);
	                                 	    }
	                    			    }
	                                 
	                    			    catch (IOException e) {
	                                        wallpaperPending = false;
	                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	                                    }
	                 			    }
	                            } catch (NullPointerException npx) {
	                                // Ignore a null pointer here.
	                            }
	                        }
	               	    }
               	    }
			    }
            }
        }
    }
    private ImageCache imageCache = null;
}
