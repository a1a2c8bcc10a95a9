package landator.master.bathroom;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery84103_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    int selectedIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private boolean restorePosition = true;
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    private AdController adController = null;

    /**
     * Set just before this activity changes the wallpaper and cleared by WallpaperChangeReceiver.
     */
    private boolean wallpaperPending = false;
    private int permissionRequestCode;

    /**
     * Overwritten in onCreate and onRestoreInstanceState from the saved "CaptionState".
     */
    private boolean captionsShown = captionsEnabledByDefault;
    private ImageCache imageCache = null;

    // This method writes the photo to the local storage
    // Files are written to the shared storage under the directory /Pictures/Master Bathroom/
    private Uri exportPhoto(int index, boolean forWallpaper) {
        // Determine the photo to use.
        Uri outputUri = null;
        File destinationFile = null;

        // Get the name of the current photo file
        String sourceFileName = getPhotoAssetPath(index);
        if (sourceFileName == "") {
            return null;
        }

        Uri sourceUri = Uri.parse(sourceFileName);
        if (sourceUri == null) {
            return null;
        }

        // This is the file name only
        String fileNameOnly = sourceUri.getLastPathSegment();
        // Include the extension so that it will be moved as is.
        String fileExtension = fileNameOnly.substring(fileNameOnly.lastIndexOf("."));
        String targetFileName = fileNameOnly;

        if (forWallpaper) {
            // Check if the filename is valid, if not we'll assign a default name.
            if (fileNameOnly != null && !"".equals(fileNameOnly)) {
                fileExtension = fileNameOnly.substring(fileNameOnly.lastIndexOf("."));
                // Wallpaper exports always use the base name "wallpaper", and repeated exports get
                // numbered by buildUniqueFileUri.
                targetFileName = "wallpaper";
            } else {
                fileExtension = ".jpg";
                targetFileName = "wallpaper";
            }
        } else {
            // Check if the filename is valid, if not we'll assign a default name.
            if (fileNameOnly == null || "".equals(fileNameOnly)) {
                fileExtension = ".jpg";
                targetFileName = "image";
            }
        }

        File sharedDirectory = null;

        // getExternalStoragePublicDirectory exists only from API 8. Older devices get the same
        // Pictures/Master Bathroom path built by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            sharedDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Master Bathroom");
        } else {
            File externalRoot = Environment.getExternalStorageDirectory();
            sharedDirectory  = new File(externalRoot + File.separator + "Pictures" + File.separator + "Master Bathroom");
        }

        // If the directory does not exist, try to create it.
        if (!sharedDirectory.exists()) {
            sharedDirectory.mkdirs();
        }

        // Get the absolute path of the shared directory
        String sharedDirectoryPath = sharedDirectory.getAbsolutePath();

        if (sharedDirectoryPath != null) {
            String destinationUriPath = buildUniqueFileUri(sharedDirectoryPath, targetFileName, fileExtension);

            if (destinationUriPath != null) {
                outputUri = Uri.parse(destinationUriPath);
                if (outputUri != null) {
                    destinationFile = new File(outputUri.getPath());
                }
            }
        }

        if (destinationFile != null) {
            // Open the source file
            AssetManager assetManager = getResources().getAssets();
            AssetFileDescriptor afd;
            try {
                // openFd works only for assets stored uncompressed in the package. A compressed
                // asset throws here, and the catch below reports it without copying anything.
                afd = assetManager.openFd(sourceFileName);
                copyAssetToFile(afd, destinationFile);

                // Signal the media scanner to scan and index the file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
            } catch (IOException e) {
                e.printStackTrace();
                destinationFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        // outputUri is assigned as soon as a destination name is chosen, so it is still returned
        // when the copy throws; a partial copy is deleted first, so the caller finds no file to
        // offer. Null comes back only when no asset path or destination could be built.
        return outputUri;
    }

    // The purpose of this method is to provide a unique file name so as to avoid naming collisions
    private static String buildUniqueFileUri(String directory, String filename, String extension) {
        String fullFilename = filename + extension;

        File file = new File(directory, fullFilename);
        int counter = 0;

        while (file.exists()) {
            counter++;
            fullFilename = filename + counter + extension;
            file = new File(directory, fullFilename);
        }

        return "file://" + directory + File.separator + fullFilename;
    }

    private void ensureWritePermission() {
        // This code must match the case in onRequestPermissionsResult that resumes setting the
        // wallpaper.
        permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            // Should we show a rationale why we are requesting for this permission?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String userMessage = getString(R.string.file_save_permission_request);
                // There is no need to use a different handler for each button as all it does is to make a permission request.
                DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Both dialog buttons share this handler. Only the positive button
                                // requests the permission.
                                ActivityCompat.requestPermissions(Gallery84103_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // User cannot grant the required permission
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                dialogBuilder.setMessage(userMessage).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).create().show();
            } else {
                ActivityCompat.requestPermissions(Gallery84103_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            // Permission has already been granted.
            // Call the method that uses the permission.
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }

    // Helper method to update the view to display the caption only if the display option command
    // has been chosen.
    private void applyFragmentState(int index, boolean showCaptions, boolean animate) {
        // This bound check matters because the scroll callback also passes page + 1, which equals
        // getCount() while the last page is showing.
        if (index < 0 || index >= pagerAdapter.getCount()) {
            // Do nothing if the index is out of bound.
            return;
        } else {
            // Instantiate the element being accessed. If that element has not been created,
            // it will be created as a new instance. If that element already exists and is
            // being reused, it will be returned as the element.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(photoPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream in = null;
        OutputStream out= null;
        try {
            int read;
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }

            // Each stream is nulled right after a successful close so the finally block does not
            // close it a second time.
            in.close();
            in = null;

            out.close();
            out = null;
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is logged and rethrown so exportPhoto skips the media scan.
            throw e;
        } finally {
            // Close whatever is still open after a failure
            try {
                if (in != null) { in.close(); }
                if (out != null) { out.close(); }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent createShareIntent(int curPosition) {
        Intent sharingIntent = null;

        if (shareEnabled) {
            if (shareEnabled) {
                // Create and fire an intent for sharing the file
                sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/jpeg");
                String imagePath = getPhotoAssetPath(curPosition);
                if (imagePath != "") {
                    // The photo is shared through the asset provider's content URI with the asset
                    // path appended, so no copy to storage is needed. The MIME type is always
                    // image/jpeg, whatever the file's extension.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/" + imagePath));
                } else {
                    sharingIntent = null;
                }
            } else {
                sharingIntent = null;
            }

            if (sharingIntent != null) {
                sharingIntent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
            }
        }

        return sharingIntent;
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
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private String getPhotoAssetPath (int position) {
        String filePath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery84103_photo_files);

        // For position 0 with entry "a.jpg", the result is
        // "Gallery84103/gallery_581266_182190_84103/a.jpg". Out-of-range positions give "".
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            filePath = "Gallery84103" + File.separator + "gallery_581266_182190_84103" + File.separator + photoFiles[position];
        }

        return filePath;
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean returnValue = false;
        int index = photoPager.getCurrentItem();

        if(index != -1) {
            switch (item.getGroupId()) {
                // Group ids 1 and 3 match the items added in onCreateContextMenu. Group 2 is
                // consumed but never added here.
                case 1:
                    if (wallpaperEnabled) {
                        ensureWritePermission();
                    }
                    returnValue = true;
                    break;
                case 2:
                    returnValue = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent sharingIntent = createShareIntent(index);
                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                    }
                    returnValue = true;
                    break;
                default:
                    returnValue = super.onContextItemSelected(item);
                    break;
            }
        } else {
            returnValue = super.onContextItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery84103_activity_title);

        if (savedInstanceState != null) {
            // "CaptionState" must match the key written in onSaveInstanceState. A missing value
            // means captions are shown.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabledByDefault;
        }

        imageCache = ImageCache.getInstance(this);

        // Register for wallpaper set alerts
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered in onCreate and unregistered in onDestroy. These two calls must stay paired,
        // because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(wallpaperChangeReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager)findViewById(R.id.pager);

        // Keep a 20dp margin between pages
        photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));

        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        // Retrieve photo to load
        if (restorePosition) {
            Bundle extras = getIntent().getExtras();

            int selected = -1;

            if (extras != null) {
                // "index_position" comes from the launching intent. A value of -1 leaves the pager
                // on its first page, and the jump is made without animation.
                selected = extras.getInt("index_position", -1);
            }

            if (selected != -1) {
                photoPager.setCurrentItem(selected, false);
            }
        }

        LinearLayout mAdLayoutBottom = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, mAdLayoutBottom, AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Depending on the feature flags configured, not all header menu items will
            // be displayed in this activity. If a particular menu item is not applicable,
            // remove it.
            if (!captionsEnabledByDefault) {
                // The captions item is removed only by the default flag, not by the current
                // caption state.
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code and always shown as an action.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                ensureWritePermission();
                returnValue = true;
                break;
            case R.id.captions:
                // Only the current page animates its change. Other fragments still referenced are
                // updated without animation, and pages created later read captionsShown in
                // getItem.
                captionsShown = !captionsShown;
                int currentIndex = photoPager.getCurrentItem();
                applyFragmentState(currentIndex, captionsShown, true);

                // Signal all the fragments to sync up their caption display.
                for (int idx = 0; idx < pagerAdapter.getCount(); idx += 1) {
                    WeakReference<Fragment> slotRef = pagerAdapter.photoFragments.get(idx);
                    PhotoViewerFragment slot = slotRef != null ? (PhotoViewerFragment)(slotRef.get()) : null;

                    if (idx != currentIndex && slot != null) {
                        slot.setCaptionsVisible(captionsShown, false);
                    }
                }
                returnValue = true;
                break;
            case R.id.share:
                startActivity(createShareIntent(photoPager.getCurrentItem()));
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Permission was granted.
                        setAsWallpaper(photoPager.getCurrentItem());
                }
                return;
            }

            // Other requests
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Called by system to prep for saving the state of the UI
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // For onRestoreInstanceState
        if (bundle != null) {
            bundle.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public final void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
        // The current page and the next page should either both display or hide captions.
        applyFragmentState(page, captionsShown, false);
        // The page scrolling into view gets the same caption state as the current one. On the last
        // page this index is out of range and applyFragmentState ignores it.
        applyFragmentState(page + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Reset the transition view when the current page is changed.
        photoPager.activeView = null;

        applyFragmentState(position, captionsShown, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * A fragment pager adapter implementation that fetches details of the images
     * that will be displayed in the view pager from a string array associated with
     * the using activity. Each image and its corresponding details (title and
     * caption) are loaded from a separate array into corresponding array positions
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references keyed by page position let the caption toggle reach live fragments
         * without keeping destroyed ones alive. The FragmentStatePagerAdapter still owns the
         * fragments.
         */
        Map<Integer, WeakReference<Fragment>> photoFragments = new HashMap<Integer, WeakReference<Fragment>>();

        /**
         * Creates a new photo pager adapter.
         * @param fm Fragment manager used to instantiate the pages
         */
        public PhotoPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        /**
         * Remove a page from the backing data store. This must correspond in
         * what is visually removed, and may register that fact with the
         * PagerAdapter (and any views its serving) as needed.
         * @param container Container from which the page is to be removed
         * @param position Position of the page being removed
         * @param object Reference to the page being removed
         */
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);

            // Eliminate any references to this fragment so the host system can
            // clean up this fragment appropriately.
            WeakReference<Fragment> photoFragmentRef = photoFragments.get(position);
            if (photoFragmentRef != null) {
                // The map entry stays, but its referent is cleared, so readers must check both the
                // reference and get() for null.
                photoFragmentRef.clear();
            }
        }

        /**
         * Return the number of views available.
         */
        public final int getCount() {
            // The files, titles and captions arrays are indexed by the same position in getItem,
            // so the titles and captions arrays must be at least as long as the files array that
            // sets the page count.
            String[] photoArray = getResources().getStringArray(R.array.Gallery84103_photo_files);
            return photoArray.length;
        }

        /**
         * Return the Fragment associated with a specified position.
         * @param position Position of the page being created
         */
        public final Fragment getItem(final int position) {
            Fragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] photoUrls = resources.getStringArray(R.array.Gallery84103_photo_files);
                String[] photoTitle = resources.getStringArray(R.array.Gallery84103_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery84103_photo_captions);

                if (photoUrls != null && photoTitle != null && photoCaptions != null) {
                    // Passing captionsShown at creation makes newly built pages match the current
                    // toggle.
                    fragment = PhotoViewerFragment.newInstance("Gallery84103" + File.separator + "gallery_581266_182190_84103" + File.separator + photoUrls[position], photoTitle[position],
                            photoCaptions[position], captionsShown, imageCache);
                }
            }

            return fragment;
        }

        /**
         * Instantiate the page for the particular entry.
         * @param container Container to which the page is being added
         * @param position Position of the page being created
         * @return A reference to the page's container
         */
        public final Object instantiateItem(final ViewGroup container, final int position) {
            Object rv = super.instantiateItem(container, position);

            if (rv != null) {
                // This cast relies on getItem only ever producing PhotoViewerFragment pages.
                PhotoViewerFragment slotFragment = (PhotoViewerFragment) rv;
                WeakReference<Fragment> slot = photoFragments.get(position);

                // Ensure that there are no leaks like caching failures that abandon
                // references.
                if (slot != null) {
                    slot.clear();
                }

                // Any earlier reference for this position was cleared above and is replaced here,
                // so each position holds at most one live reference.
                photoFragments.put(position, new WeakReference<Fragment>(slotFragment));
            }

            return rv;
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * Shows a confirmation when the wallpaper changed after this activity set it.
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only wallpaper changes this activity started produce a toast. The flag is cleared on
            // the first broadcast, so each set gives one confirmation and changes made by other
            // apps are ignored.
            if (wallpaperPending) {
                wallpaperPending = false;
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }

    // This method references the corresponding asset file associated with the selected photo
    // and sets it as the wallpaper for the device
    private void setAsWallpaper (int position) {
        if (wallpaperEnabled) {
            // On platforms older than Gingerbread without native support, the asset is streamed
            // straight into the WallpaperManager. Otherwise the photo is exported to shared
            // storage and handed to an app through an ACTION_ATTACH_DATA chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperSupport.useChooser()) {
                // Set the current photo as the wall paper
                String imagePath = getPhotoAssetPath(position);
                if (imagePath != "") {
                    try {
                        // The flag is raised before setStream so that the wallpaper-changed
                        // broadcast this call causes finds it set and shows the confirmation
                        // toast. It is lowered again when opening or writing the asset fails.
                        wallpaperPending = true;
                        AssetManager assetManager = getResources().getAssets();

                        try (InputStream ims = assetManager.open(imagePath)) {
                            WallpaperManager wpManager = WallpaperManager.getInstance(this);
                            wpManager.setStream(ims);
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                Uri pictureFile = null;
                String imagePath = getPhotoAssetPath(position);

                if (imagePath != "") {
                    // wallpaperEnabled is true in this branch, so the export is named "wallpaper",
                    // "wallpaper1" and so on.
                    pictureFile = exportPhoto(position, wallpaperEnabled);
                    File file = new File(pictureFile.getPath());
                    String absolutePath = file.getAbsolutePath();
                    Uri finalUri = null;

                    // Try re-create the MediaStore entry
                    ContentResolver contentResolver = getContentResolver();
                    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{absolutePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        finalUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
                        finalUri = contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (finalUri != null) {
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(finalUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // The chooser is started with FLAG_ACTIVITY_NEW_TASK.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException exActivityNotFound) {
                            // These fallbacks run only when no app accepts ACTION_ATTACH_DATA.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {
                                try {
                                    // Set the current photo as the wall paper
                                    if (imagePath != "") {
                                        try {
                                            wallpaperPending = true;
                                            AssetManager assetManager = getResources().getAssets();

                                            try (InputStream ims = assetManager.open(imagePath)) {
                                                WallpaperManager wpManager = WallpaperManager.getInstance(this);
                                                wpManager.setStream(ims);
                                            }
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException nullPointer) {
                                    // Continue normal workflow.
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
