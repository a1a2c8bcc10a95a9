/*
 * Robolectric tests of the app's content provider for asset files, driven through a
 * ContentResolver with content URIs whose path after the authority is the asset path. They check
 * that all three open calls return the asset's exact bytes, that a path with no asset fails with
 * FileNotFoundException, which columns query reports and in what order, and that getType and the
 * write calls leave the provider unchanged.
 */
package landator.master.bathroom;

import static landator.master.bathroom.Screens.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    /**
     * Asset path shared by the URI below and by asset(), which reads the same file straight from
     * AssetManager as the expected bytes.
     */
    static final String PHOTO = "Gallery84107/gallery_581266_182190_84107/photo2.jpg";
    static final Uri PHOTO_URI = Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/" + PHOTO);
    /**
     * Same authority with a path that has no asset behind it.
     */
    static final Uri MISSING_URI = Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/Gallery84107/none.jpg");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    static byte[] asset() throws Exception {
        return read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));
    }

    @Test
    public void everyWayOfOpeningGivesTheAssetsBytes() throws Exception {
        // openInputStream, openAssetFileDescriptor and openTypedAssetFileDescriptor reach the
        // provider by separate routes, so each one is compared with the asset on its own.
        assertArrayEquals(asset(), read(resolver.openInputStream(PHOTO_URI)));
        assertArrayEquals(asset(), read(resolver.openAssetFileDescriptor(PHOTO_URI, "r").createInputStream()));
        assertArrayEquals(asset(), read(resolver.openTypedAssetFileDescriptor(PHOTO_URI, "image/*", null).createInputStream()));
    }

    @Test
    public void aPathWithNoAssetIsNotFound() throws Exception {
        // Both open calls must fail with this exact message, which ends with the full URI.
        String message = "Unable to open file: " + MISSING_URI;
        try {
            resolver.openAssetFileDescriptor(MISSING_URI, "r");
            // Reached only if no exception was thrown.
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(MISSING_URI, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void queryDescribesTheAsset() throws Exception {
        Cursor cursor = resolver.query(PHOTO_URI, null, null, null, null);
        // The column order matters, because the values below are read by index, 0 to 3.
        assertEquals(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA), Arrays.asList(cursor.getColumnNames()));
        cursor.moveToFirst();
        assertEquals("photo2.jpg", cursor.getString(0));
        // SIZE must equal the asset's byte count.
        assertEquals(asset().length, cursor.getLong(1));
        assertEquals("image/jpeg", cursor.getString(2));
        assertEquals("photo2.jpg", cursor.getString(3));
    }

    @Test
    public void queryDropsTheSizeWhenTheLengthIsZero() {
        // The missing path still yields a row. With a zero length the SIZE column is dropped, so
        // the MIME type and data columns move to indexes 1 and 2.
        Cursor cursor = resolver.query(MISSING_URI, null, null, null, null);
        assertEquals(Arrays.asList(OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA), Arrays.asList(cursor.getColumnNames()));
        cursor.moveToFirst();
        assertEquals("none.jpg", cursor.getString(0));
        assertEquals("image/jpeg", cursor.getString(1));
        assertEquals("none.jpg", cursor.getString(2));
    }

    @Test
    public void everyPathIsAJpegAndWritesChangeNothing() throws Exception {
        // The type follows from the path alone: a path with no asset still reports image/jpeg.
        assertEquals("image/jpeg", resolver.getType(PHOTO_URI));
        assertEquals("image/jpeg", resolver.getType(MISSING_URI));
        ContentValues values = new ContentValues();
        values.put(OpenableColumns.DISPLAY_NAME, "other.jpg");
        // insert gives null, and update and delete report zero rows. The final read shows the
        // asset bytes unchanged after all three.
        assertNull(resolver.insert(PHOTO_URI, values));
        assertEquals(0, resolver.update(PHOTO_URI, values, null, null));
        assertEquals(0, resolver.delete(PHOTO_URI, null, null));
        assertArrayEquals(asset(), read(resolver.openInputStream(PHOTO_URI)));
    }
}
