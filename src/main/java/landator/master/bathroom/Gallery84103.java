/*
 * Shows the app's bundled photos as a grid of square thumbnails, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * thumbnails from the display and attaches PhotoAdapter, whose holders build the context menu with
 * the adapter position as the item id and the action as the group id; onContextItemSelected reads
 * both back. Setting a wallpaper may first need the storage permission, with the result returned
 * through onRequestPermissionsResult; setWallpaper then copies the asset to public storage and
 * offers a "set as" chooser, or writes the asset through WallpaperManager. wallpaperChangePending
 * is raised before such a direct write, and WallpaperChangeReceiver clears it and toasts on the
 * next wallpaper-changed broadcast.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery84103 extends AndromoActivity {
    protected RecyclerView recyclerView;

    PhotoAdapter adapter;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Static, so every instance of this screen shares one checker; isParentReachable queries it
     * with the key "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ThemeHelper only in
     * that case.
     */
    int displayMode = -1;

    /**
     * Edge length in pixels of each square thumbnail, computed in onCreate and read by
     * PhotoViewHolder when it sizes its ImageView.
     */
    private int thumbnailSize = 0;

    /**
     * Number of grid columns; computed together with thumbnailSize so that the columns exactly
     * span the display width.
     */
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column list.
     * It is never changed after construction.
     */
    private int layoutType = 1;

    /**
     * Adapter position of the photo whose wallpaper request waits on the permission dialog;
     * onRequestPermissionsResult reads it once permission is granted.
     */
    private int pendingItemId;
    private int unusedPosition = -1;

    /**
     * Gates both whether the wallpaper menu entry is added and whether a selected entry is acted
     * on.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;

    /**
     * Used as the permission request code; it is set to 2 so that onRequestPermissionsResult can
     * match it in its case 2.
     */
    int pendingPermissionAction;

    /**
     * Raised just before a direct WallpaperManager write, so that only wallpaper changes this
     * screen caused produce the success toast.
     */
    private boolean wallpaperChangePending = false;

    /**
     * Final so that the exact instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregisterReceiver in onDestroy; the receiver is live for the whole life of
        // the activity, not only while it is visible.
        registerReceiver(wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        if (displayMode == -1) {
            displayMode = ThemeHelper.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery84103_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // The thumbnail starts as a third of the shorter screen side. For a 1000x1900 display:
            // min(333, 633) = 333, so 1000 / 333 = 3 columns.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            // Integer division truncated the count, so a remainder adds a column: 1000 / 333.0 is
            // about 3.003, which is more than 3, so columnCount becomes 4. A 1080-wide display
            // gives exactly 3 and no extra column.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }

            // Shrinks the thumbnail so the columns fill the width with no leftover: 1000 / 4 = 250
            // pixels.
            thumbnailSize = display.getWidth() / columnCount;

            // Valid because every item is the same square size, so item changes never alter the
            // RecyclerView's own size.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this);

            // Spacing only applies to the grid layout; the list layout gets none.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        // Outside the recyclerView null check, so the ad is requested even if the layout has no
        // recycler.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the screens this one may treat as its parent, read from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery84103.parentChecker.isReachable(this, "material");
    }

    /**
     * Supplies one thumbnail per entry of the index file array and creates the holders that handle
     * taps and long presses.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private Context context;
        private ImageCache imageCache = null;
        /**
         * The thumbnail names come from a different array than the full-size names that
         * getPhotoAssetPath reads; a position must index both.
         */
        int thumbnailResId = R.array.Gallery84103_photo_index_files;
        Resources resources = getResources();
        String[] photoFileNames = resources.getStringArray(thumbnailResId);

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public int getItemCount() {
            // The item count is fixed at the size of the resource array; the adapter has no add or
            // remove operations.
            return photoFileNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

            if (holder != null) {

                if (holder.thumbnail != null) {

                    // Same asset folder prefix as getPhotoAssetPath, so a thumbnail and its
                    // full-size photo sit in the same directory.
                    final String basePath = "Gallery84103/gallery_581266_182190_84103/";
                    final String filePath = basePath + photoFileNames[position];

                    // Load thumbnail image.
                    ImageLoadTask task = new ImageLoadTask(holder.thumbnail, filePath);
                    // The tag is set before the cache lookup and cleared only when a drawable
                    // comes back at once, so a view that still carries a tag is one waiting on its
                    // load task.
                    holder.thumbnail.setTag(filePath);

                    // A cache hit is shown immediately; on a miss the ImageView keeps whatever it
                    // showed before, together with its tag.
                    BitmapDrawable drawable = imageCache.loadDrawable(filePath, task);

                    if (drawable != null) {
                        holder.thumbnail.setImageDrawable(drawable);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            PhotoViewHolder vh = new PhotoViewHolder(v);
            return vh;
        }

        /**
         * Handles the tap and long-press of one thumbnail; getAdapterPosition ties each event to
         * the current row, even after the view has been reused.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(View v) {
                super(v);
                v.setOnClickListener(this);

                // The listener is attached only when at least one menu entry can appear, so a long
                // press never opens a menu with just a header.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Square parameters of the size computed in onCreate make every cell
                    // thumbnailSize by thumbnailSize.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not
                // bound; that value is passed on unchanged.
                int index = getAdapterPosition();

                try {
                    // The detail class is looked up by name; if it cannot be found, the catch
                    // below swallows the error and the tap does nothing.
                    Class<?> cls = Class.forName("landator.master.bathroom.Gallery84103_Content");
                    Intent i = new Intent(Gallery84103.this, cls);
                    // CLEAR_TOP reuses an existing detail screen in the back stack instead of
                    // stacking another on top.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen reads this extra to know which photo to show.
                    i.putExtra("index_position", index);

                    Navigator.launch(Gallery84103.this, i);

                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the item id and the action becomes the group id (1
                // wallpaper, 3 share); onContextItemSelected decodes both.
                int adapterPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id carries the adapter position that the holder placed in the menu.
        int adapterPosition = menuItem.getItemId();
        boolean ret = true;

        // A holder reports RecyclerView.NO_POSITION while detached. Such items go to the
        // superclass unchanged.
        if (adapterPosition != RecyclerView.NO_POSITION) {
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (canSetWallpaper) {
                        // Both values are stored before the permission check, because the grant
                        // may come back later in onRequestPermissionsResult.
                        pendingPermissionAction = 2;
                        pendingItemId = adapterPosition;

                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // True after the user has declined once; the rationale dialog then
                            // explains the need before asking again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message =
                                        getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener dialogClickListener
                                        = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the OK button asks for permission; Cancel closes
                                        // the dialog and the wallpaper request is dropped.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery84103.this,
                                                        new String[]{
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingPermissionAction);

                                                break;
                                        }
                                    }
                                };

                                android.support.v7.app.AlertDialog.Builder builder
                                        = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener);
                                builder.setNegativeButton(android.R.string.cancel, dialogClickListener);
                                builder.create().show();

                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionAction);
                            }
                        } else {
                            // Permission already held, so the wallpaper is set at once with the
                            // stored position.
                            setWallpaper(pendingItemId);
                        }
                    }
                    break;
                }
                // No holder adds entries to group 2, so this branch only consumes such a
                // selection.
                case 2: {
                    break;
                }
                case 3: {
                    if (canShare) {
                        Intent shareIntent = null;

                        if (canShare) {
                            Intent rawShareIntent = new Intent(Intent.ACTION_SEND);
                            rawShareIntent.setType("image/jpeg");

                            // The photo is shared as a content URI on the app's asset provider;
                            // receivers read it through that provider rather than from a file.
                            String srcPath = getPhotoAssetPath(adapterPosition);

                            if (srcPath != "") {
                                rawShareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/"
                                                + srcPath));

                                // Wrapping in a chooser lets the user pick the target app each
                                // time.
                                shareIntent = Intent.createChooser(rawShareIntent,
                                        getString(R.string.share_using));
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                default: {
                    ret = super.onContextItemSelected(menuItem);
                    break;
                }
            }
        } else {
            ret = super.onContextItemSelected(menuItem);
        }

        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array arises when the request is interrupted, so the length is
                // checked before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingItemId);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Copies one photo asset into the public Pictures folder under a unique name, asks the media
     * scanner to index it, and returns its file URI. With isWallpaper the base name becomes
     * "wallpaper" while the extension is kept: an asset named photo.png becomes wallpaper.png, or
     * wallpaper1.png if that file exists.
     */
    private Uri resolveImageUri(int position, boolean isWallpaper) {
        String srcPath = getPhotoAssetPath(position);
        File fileToCopy = null;
        Uri dstPathUri = null;

        if (srcPath != "") {
            Uri srcPathUri = Uri.parse(srcPath);

            if (srcPathUri != null) {
                String fileName = srcPathUri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));

                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        fileName = "wallpaper";
                    }
                } else {
                    // For a plain copy the asset's own file name is kept; "image.jpg" is used only
                    // when no name can be read.
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                        fileName = "image";
                    }
                }

                File f = null;

                // Before FROYO there is no public Pictures directory call, so the same folder is
                // built by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    f = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Master Bathroom");
                } else {
                    f = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Master Bathroom");
                }

                // The folder is created on first use; mkdirs also creates any missing parent
                // directories.
                if (!f.exists()) {
                    f.mkdirs();
                }

                String sdPath = f.getAbsolutePath();

                if (sdPath != null) {
                    sdPath = createUniqueFileUri(sdPath, fileName, extension);
                }

                if (sdPath != null) {
                    dstPathUri = Uri.parse(sdPath);
                    if (dstPathUri != null) {
                        fileToCopy = new File(dstPathUri.getPath());
                    }
                }

                if (fileToCopy != null) {
                    try {
                        AssetFileDescriptor fd = this.getResources()
                                .getAssets().openFd(srcPath);
                        copyAssetToFile(fd, fileToCopy);
                        // The scan broadcast adds the new file to the media database so galleries
                        // and the MediaStore query in setWallpaper can find it.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstPathUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so setWallpaper finds no file to offer.
                        fileToCopy.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return dstPathUri;
    }

    /**
     * Maps an adapter position to the full-size asset path; an empty entry in the array yields an
     * empty string instead of a path.
     */
    private String getPhotoAssetPath(int position) {
        Resources resources = getResources();

        String[] FILES = resources.getStringArray(
                R.array.Gallery84103_photo_files);

        String fileName = FILES[position];
        String ret = "";

        if (!"".equals(fileName)) {
            ret = "Gallery84103/gallery_581266_182190_84103/" + fileName;
        }

        return ret;
    }

    // Appends a counter to the name until no file with that name exists.
    private static String createUniqueFileUri(
            String path, String name, String extension) {
        String fullName = name + extension;

        File file = new File(path, fullName);

        if (file.exists()) {
            int count = 0;

            do {
                fullName = name + ++count + extension;
                file = new File(path, fullName);
            } while (file.exists());
        }

        return "file://" + path + File.separator + fullName;
    }

    /**
     * Streams the asset into outputFile in 8 KB chunks. A read or write error is held until both
     * streams are closed and is then thrown to the caller, which deletes the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File outputFile)
            throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        IOException exceptionToThrow = null;

        try {
            final byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            exceptionToThrow = e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }

                // The held copy error is thrown inside this try, so the catch below logs it and
                // passes it on to the caller.
                if (exceptionToThrow != null) {
                    throw exceptionToThrow;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Offers photo position as wallpaper. On GINGERBREAD and later, or when WallpaperSupport asks
     * for a chooser, the photo is copied out, located or added in MediaStore, and sent to a "set
     * as" chooser; otherwise the asset stream is written straight to WallpaperManager.
     */
    private void setWallpaper(int position) {
        Uri uri = null;

        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    || WallpaperSupport.useChooser()) {
                if (canSetWallpaper) {
                    String srcPath = getPhotoAssetPath(position);

                    if (srcPath != "") {
                        // Passing canSetWallpaper, which is true in this branch, makes the copy
                        // use the "wallpaper" base name.
                        Uri fileUri = resolveImageUri(position, canSetWallpaper);

                        File file = new File(fileUri.getPath());
                        String fullPath = file.getAbsolutePath();

                        // Looks for an existing media row whose DATA path matches the copy, so an
                        // already indexed file reuses its id instead of getting a second row.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{BaseColumns._ID},
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{fullPath}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(
                                    cursor.getColumnIndex(BaseColumns._ID));

                            uri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));

                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, fullPath);

                            uri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            // Some "set as" handlers read the type from this extra rather than
                            // from the intent's own type.
                            intent.putExtra("mimeType", "image/*");

                            Intent openInChooser = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));

                            // Needed because the chooser may start a handler that runs in another
                            // task.
                            openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(openInChooser);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        if (srcPath != "") {
                                            try {
                                                // The flag is raised before the write so the change
                                                // broadcast that follows it finds it set; it is
                                                // lowered again if the write fails.
                                                wallpaperChangePending = true;

                                                try (InputStream inputStream
                                                        = getResources().getAssets().open(srcPath)) {

                                                    WallpaperManager.getInstance(this)
                                                            .setStream(inputStream);
                                                }
                                            } catch (IOException ex) {
                                                wallpaperChangePending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Older devices without chooser support get the asset written straight to the
                // wallpaper.
                String srcPath = getPhotoAssetPath(position);

                if (srcPath != "") {
                    try {
                        wallpaperChangePending = true;

                        try (InputStream inputStream = getResources().getAssets().open(srcPath)) {

                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                    } catch (IOException ex) {
                        wallpaperChangePending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows the success toast only for a wallpaper change this screen started, then lowers the
     * flag so later changes from elsewhere stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperChangePending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }
}
