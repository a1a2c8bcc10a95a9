/*
 * Serves files bundled in the app's assets through a content provider, so other apps can read them
 * by URI. The URI path, minus its leading slash, is used as the asset name by openAssetFile,
 * openTypedAssetFile and query. All three share the AssetManager fetched in onCreate, which
 * Android calls before the other methods. Every asset is reported as image/jpeg, and insert,
 * update and delete change nothing.
 */
package landator.master.bathroom;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        // Set once here and read by every open and query method.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // A path of "/images/tile.jpg" becomes the asset name "images/tile.jpg", because openFd
        // expects a name relative to the assets root.
        String filepath = uri.getPath().substring(1);

        if (filepath == null)
            throw new FileNotFoundException(errorMessage(uri));

        try {
            return assetManager.openFd(filepath);
        } catch (IOException e) {
            // Any IOException, such as a missing asset, is rethrown as FileNotFoundException, the
            // exception this method declares.
            throw new FileNotFoundException(errorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String filepath = uri.getPath().substring(1);

        if (filepath == null)
            throw new FileNotFoundException(errorMessage(uri));

        try {
            // The mime type filter and options are ignored, so the result is the same as
            // openAssetFile.
            return assetManager.openFd(filepath);
        } catch (IOException e) {
            throw new FileNotFoundException(errorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String filepath = uri.getPath().substring(1);

        // Stays 0 when the asset cannot be opened, and 0 then selects the column set without SIZE.
        long length = 0;

        if (filepath != null) {

            try {
                AssetFileDescriptor fileDescriptor = assetManager.openFd(filepath);

                if (fileDescriptor != null) {
                    length = fileDescriptor.getLength();
                    // The descriptor is opened only to read the length, so it is closed straight
                    // away.
                    fileDescriptor.close();
                }

            } catch (IOException e) {}

        }

        String row[] = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };

        // A missing asset gives three columns, while "a/b.jpg" of 2048 bytes gives four, with SIZE
        // 2048.
        if (length == 0)
            row = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };

        MatrixCursor cursor = new MatrixCursor(row);

        // Exactly one row is added, with the last path segment used as both the display name and
        // the data column.
        if (length == 0)
            cursor.addRow(new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        else
            cursor.addRow(new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Formats a string resource with the URI.
     */
    private static String errorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

}
