/*
 * Shows a grid of photo thumbnails read from bundled assets and lets the user open a photo, set it
 * as wallpaper or share it. onCreate sizes square thumbnails from the display and attaches a
 * ThumbnailAdapter, whose holders open the content screen on tap and build a context menu whose
 * item id is the adapter position. onContextItemSelected sends group 1 to the wallpaper path after
 * a WRITE_EXTERNAL_STORAGE check, resuming in onRequestPermissionsResult through selectedPosition,
 * and sends group 3 to a share chooser. setAsWallpaper copies the asset into the public Pictures
 * folder, finds or inserts its MediaStore row and offers an "attach data" chooser, with
 * WallpaperManager.setStream as a fallback. A receiver registered in onCreate and unregistered in
 * onDestroy confirms wallpaper changes flagged by settingWallpaper.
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

public class Gallery84107 extends AndromoActivity {
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable asks it
     * about the "material" key.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    /**
     * Created in onCreate only when the layout has a recycler view, so it stays null otherwise.
     */
    ThumbnailAdapter adapter;

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    private int defaultPosition = -1;

    /**
     * Read once when the activity object is built; it decides whether the wallpaper menu item
     * appears and whether setAsWallpaper does anything.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    /**
     * Not reassigned in this class; together with wallpaperEnabled it decides whether holders
     * register a context menu listener at all.
     */
    private boolean shareEnabled = true;

    // Set while a wallpaper is being applied, so the change broadcast can be confirmed to the user.
    private boolean settingWallpaper = false;

    /**
     * One receiver instance, so the same object registered in onCreate can be unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Set to 2 before a permission request; onRequestPermissionsResult only acts on that code.
     */
    int permissionRequestCode;

    /**
     * Keeps the chosen photo position across the asynchronous permission request, because the
     * result arrives in a separate callback that has no menu item.
     */
    private int selectedPosition;

    int themeId = -1;

    /**
     * Edge length in pixels of each square thumbnail, computed in onCreate before the adapter
     * exists; holders read it when they are constructed, so it must be set before the first holder
     * is created.
     */
    private int thumbnailSize = 0;

    private int columnCount = 0;

    /**
     * 1 selects a grid with columnCount columns and spacing; 0 or any other value selects a plain
     * vertical list.
     */
    private int layoutType = 1;

    /**
     * Binds one thumbnail per entry of the index files array. The position it hands out is also
     * used by getAssetPath to index the separate photo files array, so the two arrays must list
     * the photos in the same order.
     */
    public final class ThumbnailAdapter extends RecyclerView.Adapter {
        private Context context;

        private final LayoutInflater inflater;

        private ImageCache imageCache = null;

        private Resources resources;

        private String[] files;

        int filesArrayId = R.array.Gallery84107_photo_index_files;

        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            /**
             * Every holder gets a click listener, but the context menu listener only when at least
             * one menu action is enabled, so a long press does nothing otherwise. The image is
             * forced to a thumbnailSize square.
             */
            public ThumbnailHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                if (Gallery84107.this.wallpaperEnabled || Gallery84107.this.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Gallery84107.this.thumbnailSize, Gallery84107.this.thumbnailSize));
                }
            }

            /**
             * Group ids carry the action (1 wallpaper, 3 share) and the item id carries the
             * adapter position, which onContextItemSelected reads back; the position is
             * RecyclerView.NO_POSITION if the holder is no longer bound.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                int adapterPosition = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery84107.this.wallpaperEnabled) {
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery84107.this.shareEnabled) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }

            @Override
            public final void onClick(View view) {
                // The content activity is looked up by class name; if it cannot be found the
                // exception is swallowed and the tap does nothing. FLAG_ACTIVITY_CLEAR_TOP makes
                // an existing instance of that screen in the task come to the front with the
                // activities above it removed.
                int adapterPosition = getAdapterPosition();
                try {
                    Intent intent = new Intent(Gallery84107.this, Class.forName("landator.master.bathroom.Gallery84107_Content"));
                    // The content screen receives the tapped position as "index_position".
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", adapterPosition);
                    Navigator.launch(Gallery84107.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }
        }

        /**
         * The file list is read once here, so getItemCount reflects the array as it was when the
         * adapter was built.
         */
        public ThumbnailAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.resources = Gallery84107.this.getResources();
            this.files = this.resources.getStringArray(this.filesArrayId);
            this.imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false));
        }

        /**
         * After binding, the view's tag holds the asset path only while its image is still pending
         * from the callback; a cache hit sets the drawable at once and clears the tag.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // The same asset folder prefix is used by getAssetPath, so thumbnails and full
                // photos come from one folder.
                String path = "Gallery84107/gallery_581266_182190_84107/" + this.files[position];
                ImageLoadTask callback = new ImageLoadTask(thumbnailHolder.thumbnail, path);
                thumbnailHolder.thumbnail.setTag(path);
                // A cached drawable is shown at once; otherwise the callback fills the view later.
                BitmapDrawable drawable = this.imageCache.loadDrawable(path, callback);
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return this.files.length;
        }
    }

    /**
     * Listens for the system wallpaper-changed broadcast; changes made by other apps leave
     * settingWallpaper false and produce no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery84107.this.settingWallpaper) {
                // The toast is shown only for changes this screen started.
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84107.this.settingWallpaper = false;
            }
        }
    }

    private Uri saveToPictures(int position, boolean forWallpaper) {
        File file = null;
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                        fileName = "wallpaper";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    extension = ".jpg";
                    fileName = "image";
                }
                File directory;
                String destinationPath;
                // From API 8 the platform's public Pictures directory is used; older builds
                // assemble the same Pictures subfolder path under the external storage root by
                // hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Master Bathroom");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bathroom");
                }
                // Created with any missing parents so the copy can open its output file.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String directoryPath = directory.getAbsolutePath();
                if (directoryPath != null) {
                    destinationPath = getUniqueFileUri(directoryPath, fileName, extension);
                } else {
                    destinationPath = directoryPath;
                }
                Uri fileUri = null;
                if (destinationPath != null) {
                    fileUri = Uri.parse(destinationPath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }
                // A copy failure is reported and a partial copy deleted; the URI is still returned
                // even though the file is not there.
                if (file != null) {
                    try {
                        copyAsset(getResources().getAssets().openFd(assetPath), file);
                        // The media scanner broadcast lets gallery apps see the copy and lets the
                        // MediaStore lookup in setAsWallpaper find a row for it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Maps an adapter position to an asset path inside the gallery folder; an empty array entry
     * yields an empty string, which callers treat as "no photo here".
     */
    private String getAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84107_photo_files);
        return !"".equals(photoFiles[position]) ? "Gallery84107/gallery_581266_182190_84107/" + photoFiles[position] : "";
    }

    // Appends a counter to the name until no file of that name exists in the directory.
    private static String getUniqueFileUri(String directory, String name, String extension) {
        int i = 0;
        String fileName = name + extension;
        File file = new File(directory, fileName);
        while (file.exists()) {
            i++;
            fileName = name + i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset into the file in 8192-byte chunks until read returns -1. Any IOException
     * is printed and rethrown so saveToPictures can delete the partial file and show its failure
     * toast.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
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
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Does nothing when wallpaper is disabled. From Gingerbread, or when the chooser mode is on,
     * the photo is copied to public storage and offered to other apps through an
     * ACTION_ATTACH_DATA chooser. On older builds without the chooser, the asset stream is handed
     * straight to WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
                if (this.wallpaperEnabled) {
                    Uri uri;
                    String assetPath = getAssetPath(position);
                    if (assetPath != "") {
                        File file = new File(saveToPictures(position, this.wallpaperEnabled).getPath());
                        String absolutePath = file.getAbsolutePath();
                        // Looks for an existing MediaStore image row whose DATA column equals the
                        // copy's absolute path, so a photo saved earlier is reused instead of
                        // inserted twice.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                        if (cursor == null || !cursor.moveToFirst()) {
                            uri = null;
                            if (file.exists()) {
                                // No row yet: a new one holding only the file path is inserted,
                                // and only if the copy really exists on disk.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            }
                        } else {
                            // Builds the content URI from the row id, so an _ID of 42 gives the
                            // external images URI followed by "/42".
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The intent is wrapped in a chooser so the user picks the app that
                            // applies the image. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                                return;
                            } catch (ActivityNotFoundException e) {
                                // No app accepts the attach-data intent: WallpaperSupport's
                                // fallback screen is shown if there is one; otherwise the asset is
                                // set directly below.
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                    return;
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // The flag is raised before setStream so the change
                                                // broadcast that follows is recognised by
                                                // WallpaperReceiver and confirmed with a toast; it
                                                // is lowered again if the stream fails.
                                                this.settingWallpaper = true;
                                                try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                                }
                                                return;
                                            } catch (IOException e2) {
                                                this.settingWallpaper = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                        return;
                                    } catch (NullPointerException e3) {
                                        return;
                                    }
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Direct path for builds below Gingerbread without the chooser; no copy or MediaStore
            // row is made.
            String assetPath = getAssetPath(position);
            if (assetPath != "") {
                try {
                    this.settingWallpaper = true;
                    try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    }
                } catch (IOException e4) {
                    this.settingWallpaper = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The activity class names listed in this resource array are returned to the base class as
     * this screen's parents.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Acts on the context menu built by ThumbnailHolder, using the item id as the photo position.
     * Group 2 has no action. Groups 1 to 3 report the event as handled even when nothing was
     * started.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent = null;
        int itemId = menuItem.getItemId();
        // An item id of NO_POSITION means the holder had no adapter position when the menu was
        // built, so there is no photo to act on.
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    // The request code must match case 2 in onRequestPermissionsResult, and the
                    // position is stored because that callback has no access to this menu item.
                    this.permissionRequestCode = 2;
                    this.selectedPosition = itemId;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        setAsWallpaper(this.selectedPosition);
                        break;
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Only the positive button requests the permission. Any other
                                // button dismisses the dialog.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery84107.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84107.this.permissionRequestCode);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        break;
                    } else {
                        // First request, or the user chose not to be asked again; the system
                        // decides whether a prompt appears, and the result comes back to
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.permissionRequestCode);
                        break;
                    }
                }
                break;
            case 2:
                break;
            case 3:
                if (this.shareEnabled) {
                    if (this.shareEnabled) {
                        // Sharing passes a content URI built from the provider authority and the
                        // asset path, so no file is written and no storage permission is
                        // requested.
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String assetPath = getAssetPath(itemId);
                        if (assetPath != "") {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/" + assetPath));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Sizes the grid before the adapter is created. On a 1080x1920 display, size = min(360, 640) =
     * 360 and columns = 1080 / 360 = 3 with no remainder, so the size stays 360. On 1920x1080,
     * size = min(640, 360) = 360 and 1920 / 360 = 5 but 5 < 5.33, so there are 6 columns and the
     * size becomes 1920 / 6 = 320.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        // -1 marks the theme id as not yet loaded.
        if (this.themeId == -1) {
            this.themeId = ThemeHelper.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery84107_activity_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            this.thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.thumbnailSize;
            // Adds a column when the width is not an exact multiple of the size, so the recomputed
            // size below shrinks the thumbnails and the row fills the width.
            if (this.columnCount < (double) defaultDisplay.getWidth() / this.thumbnailSize) {
                this.columnCount++;
            }
            this.thumbnailSize = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new ThumbnailAdapter(this);
            if (this.layoutType == 1) {
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // The ad container is passed whether or not the recycler view was found.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregistering here pairs with the registration in onCreate; the receiver would leak if the
     * two were separated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2, the wallpaper request from the context menu, is handled here; every
     * other code goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array means the request was interrupted. The wallpaper is only
                // set when the first result is a grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.selectedPosition);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected String getActivityTypeForAnalytics() {
        // Label reported to analytics for this screen.
        return "Photo Index";
    }

    @Override
    protected void setContentView() {
        // Supplies the layout whose recycler and contentAdLayout views onCreate looks up by id.
        setContentView(R.layout.photo_index_main);
    }
}
