/*
 * Tests the set-as-wallpaper action of each grid and viewer screen under Robolectric. Two test
 * classes take the device's place: DeviceWallpaper shadows WallpaperManager.setStream to keep or
 * refuse the bytes, and LegacyMediaStore is registered under the media store authority to answer
 * path lookups and inserts. The tests cover copying the photo into the public Pictures folder and
 * offering an attach chooser, setting the wallpaper directly when no activity can take the
 * chooser, the toast after a wallpaper change broadcast, a folder path blocked by a file, and the
 * write permission request with its rationale dialog. setUp installs the provider, runs AsyncTasks
 * inline and clears the unreadable flag before each test.
 */
package landator.master.bathroom;

import static landator.master.bathroom.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.DeviceWallpaper.class)
public class WallpaperTest {

    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The test application, whose shadow grants and denies permissions and records the broadcasts
     * sent.
     */
    private Application app;

    /**
     * The device's wallpaper: it keeps the bytes it is set from, or fails to read them.
     * Robolectric's own shadow of WallpaperManager cannot load on SDK 35.
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper {
        /**
         * Bytes of the last successful setStream call; tests set it to null first so an image left
         * from an earlier screen cannot pass the check.
         */
        static byte[] image;
        /**
         * While true, every setStream throws IOException.
         */
        static boolean unreadable;

        /**
         * Replaces only this four-argument overload of WallpaperManager; its other methods keep
         * the framework behavior.
         */
        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            if (unreadable) {
                throw new IOException("unreadable");
            }
            // Keeps the whole stream so the test can compare it byte for byte with the asset.
            image = data.readAllBytes();
            // Returns a fixed 1 where the framework method returns the id of the wallpaper it set.
            return 1;
        }
    }

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Registers LegacyMediaStore for MediaStore.AUTHORITY, so resolver calls on media store
        // URIs reach it rather than the framework's provider.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // JUnit does not reset static fields, so the flag set by aPhotoThatCannotBeReadIsReported
        // is cleared here.
        DeviceWallpaper.unreadable = false;
    }

    /**
     * The images table of a device's media store as an app targeting SDK 28 sees it: rows of an
     * id and a file path, found by path and added with the path given.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * One table shared by every query and insert; this file never removes rows, so ids run 1,
         * 2, 3 in insert order.
         */
        static final MatrixCursor ROWS = new MatrixCursor(new String[] { BaseColumns._ID, MediaStore.Images.Media.DATA });

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor found = new MatrixCursor(new String[] { BaseColumns._ID });
            // Returns the ids of every row whose path equals args[0], ignoring the selection text
            // and projection; a call with no args throws, and several copies at one path give
            // several ids, of which assertChooserFor uses the first.
            for (ROWS.moveToFirst(); !ROWS.isAfterLast(); ROWS.moveToNext()) {
                if (ROWS.getString(1).equals(args[0])) {
                    found.addRow(new Object[] { ROWS.getLong(0) });
                }
            }
            return found;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // With two rows already present, the new row gets id 3 and the returned URI ends in
            // /3.
            long id = ROWS.getCount() + 1;
            ROWS.addRow(new Object[] { id, values.getAsString(MediaStore.Images.Media.DATA) });
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given, and delete and update below change nothing and report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The app's folder under the public Pictures directory, where copies for the Set as chooser
     * are written; tests empty it so the copy names are predictable.
     */
    static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Master Bathroom");
    }

    static void emptyFolder() {
        File[] files = folder().listFiles();
        // listFiles gives null when the folder does not exist or is a file, and the loop then does
        // nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Picks "Set as wallpaper" for photo index: the context menu, or a viewer's options menu. */
    static void setAsWallpaper(AndromoActivity activity, int index, boolean optionsMenu) {
        // The options menu acts on the current page, so the viewer is swiped to index and idled
        // first; callers pass true only for a viewer.
        if (optionsMenu) {
            pager(activity).setCurrentItem(index);
            idle();
            activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper));
            // Lets work posted by the pick run before the caller checks results.
            idle();
        } else {
            contextMenu(activity, index, "Set as wallpaper");
        }
    }

    /** Checks the copy of photo index and the chooser started for it. */
    void assertChooserFor(AndromoActivity activity, String gallery, int index, String fileName) throws Exception {
        File copy = new File(folder(), fileName);
        String where = gallery + " " + activity.getClass().getSimpleName() + " " + fileName;
        // The copy in the folder must hold exactly the asset bytes of that photo.
        assertArrayEquals(where, asset(activity, assetPath(activity, gallery, index)), Files.readAllBytes(copy.toPath()));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked: it must ask the media scanner to scan the copy's
        // absolute path.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getAbsolutePath(), scan.getData().getPath());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(where, Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // Finds the copy's row by path in LegacyMediaStore, which reads only args[0]; the attach
        // intent must carry that row's content URI.
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                new String[] { copy.getAbsolutePath() }, null);
        // Fails when the screen never inserted a media store row for the copy's path.
        assertTrue(where, row.moveToFirst());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0)), attach.getData());
    }

    @Test
    public void withPermissionEachScreenCopiesThePhotoAndOffersTheSetAsChooser() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        for (String gallery : GALLERIES) {
            for (boolean viewer : new boolean[] { false, true }) {
                // Emptying the folder first fixes the copy names at wallpaper.jpg, wallpaper1.jpg
                // and wallpaper2.jpg.
                emptyFolder();
                AndromoActivity activity = open(gallery, viewer);
                setAsWallpaper(activity, 1, false);
                // Each later copy in the same folder gets the next name, so earlier copies are
                // kept rather than overwritten.
                assertChooserFor(activity, gallery, 1, "wallpaper.jpg");
                // On a viewer the second pick goes through the options menu; on a grid it is the
                // context menu again.
                setAsWallpaper(activity, 2, viewer);
                assertChooserFor(activity, gallery, 2, "wallpaper1.jpg");
                setAsWallpaper(activity, 0, false);
                assertChooserFor(activity, gallery, 0, "wallpaper2.jpg");
            }
        }
    }

    @Test
    public void withoutAChooserTheWallpaperIsSetFromTheAssetAndConfirmedOnce() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // With activity checks on, starting an intent that no activity resolves throws, so the
        // chooser cannot start and the test expects the screen to set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        for (String gallery : GALLERIES) {
            for (boolean viewer : new boolean[] { false, true }) {
                AndromoActivity activity = open(gallery, viewer);
                // Toasts and the wallpaper bytes are reset for each screen, so counts and bytes
                // belong to this screen only.
                ShadowToast.reset();
                DeviceWallpaper.image = null;

                // A change that the screen did not start shows nothing.
                activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                idle();
                assertEquals(0, ShadowToast.shownToastCount());

                setAsWallpaper(activity, 1, false);
                // The wallpaper must be the asset bytes of photo 1, and no chooser may have been
                // recorded.
                assertArrayEquals(gallery + viewer, asset(activity, assetPath(activity, gallery, 1)), DeviceWallpaper.image);
                assertNull(shadowOf(activity).getNextStartedActivity());

                // Two change broadcasts after one pick must give exactly one toast, the success
                // message.
                activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                idle();
                assertEquals(gallery + viewer, 1, ShadowToast.shownToastCount());
                assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void aPhotoThatCannotBeReadIsReported() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        // Every setStream now throws, so after the pick and a change broadcast exactly one toast,
        // the failure message, must have been shown.
        DeviceWallpaper.unreadable = true;
        for (String gallery : GALLERIES) {
            for (boolean viewer : new boolean[] { false, true }) {
                AndromoActivity activity = open(gallery, viewer);
                ShadowToast.reset();
                setAsWallpaper(activity, 0, false);
                activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                idle();
                assertEquals(gallery + viewer, 1, ShadowToast.shownToastCount());
                assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void aCopyThatCannotBeWrittenIsNotOffered() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        emptyFolder();
        // Replaces the folder with an empty file of the same name, so no folder can be created
        // there and no copy written.
        folder().delete();
        assertTrue(folder().createNewFile());
        try {
            for (String gallery : GALLERIES) {
                for (boolean viewer : new boolean[] { false, true }) {
                    AndromoActivity activity = open(gallery, viewer);
                    setAsWallpaper(activity, 1, false);
                    // With no copy written, no chooser may be started.
                    assertNull(gallery + viewer, shadowOf(activity).getNextStartedActivity());
                }
            }
        } finally {
            // Removes the blocking file even when an assertion fails, so later tests can create
            // the folder.
            folder().delete();
        }
    }

    @Test
    public void aPermissionRequestResumesOnGrantForTheSamePhotoOnly() throws Exception {
        for (String gallery : GALLERIES) {
            for (boolean viewer : new boolean[] { false, true }) {
                emptyFolder();
                AndromoActivity activity = open(gallery, viewer);
                setAsWallpaper(activity, 2, false);
                // Without the permission, the pick asks for WRITE with request code 2, the code
                // the results below reuse; no rationale flag is set here, so no dialog may appear.
                assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
                assertArrayEquals(new String[] { WRITE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
                assertNull(ShadowDialog.getLatestDialog());
                // Drains any started intent, so the null check below sees only what the results
                // start.
                shadowOf(activity).getNextStartedActivity();

                // An empty results array and a denial must both leave nothing started and no copy
                // written.
                activity.onRequestPermissionsResult(2, new String[] { WRITE }, new int[0]);
                activity.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
                assertNull(shadowOf(activity).getNextStartedActivity());
                assertFalse(new File(folder(), "wallpaper.jpg").exists());

                // The grant is recorded on the application before the result arrives, so a
                // permission check during the resumed action passes; denyPermissions afterwards
                // leaves the next screen without it.
                shadowOf(app).grantPermissions(WRITE);
                activity.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
                idle();
                // The resumed action must be for photo 2, the one picked before the request, and
                // gives the first copy name because the folder was emptied.
                assertChooserFor(activity, gallery, 2, "wallpaper.jpg");
                shadowOf(app).denyPermissions(WRITE);
            }
        }
    }

    @Test
    public void theRationaleDialogAsksOnlyFromItsPositiveButton() throws Exception {
        // Makes the screens show their rationale dialog before asking for WRITE, which this test
        // never grants.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        for (String gallery : GALLERIES) {
            for (boolean viewer : new boolean[] { false, true }) {
                AndromoActivity activity = open(gallery, viewer);

                setAsWallpaper(activity, 1, false);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(activity.getString(R.string.file_save_permission_request),
                        ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                // Showing the dialog must not request the permission yet.
                assertNull(shadowOf(activity).getLastRequestedPermission());
                // The negative button must close the dialog without any request.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                idle();
                assertNull(gallery + viewer, shadowOf(activity).getLastRequestedPermission());

                setAsWallpaper(activity, 1, false);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                // Only the positive button sends the request, with code 2.
                assertEquals(gallery + viewer, 2, shadowOf(activity).getLastRequestedPermission().requestCode);
            }
        }
    }
}
