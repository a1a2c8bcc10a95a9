/*
 * Tests that every gallery grid and photo viewer shares the photo the user chose. Each test opens
 * a screen through Screens and picks Share from a context or options menu, then assertSharesPhoto
 * checks the chooser intent the screen started and reads the photo back through the content
 * resolver to compare it with the asset bytes.
 */
package landator.master.bathroom;

import static landator.master.bathroom.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void runTasksInline() {
        // Runs any AsyncTask the screens start on the calling thread, so its work is done before
        // the pick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Checks the share chooser started for photo index, and reads the photo as a receiver does. */
    static void assertSharesPhoto(AndromoActivity activity, String gallery, int index) throws Exception {
        String where = activity.getClass().getSimpleName() + " " + index;
        // getNextStartedActivity removes the intent it returns, so each call sees only the latest
        // share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(where, Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        String path = assetPath(activity, gallery, index);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(where, "content://landator.master.bathroom.provider.FileAssetProvider/" + path, stream.toString());

        // Opening the shared URI through the resolver goes through the app's provider, as a
        // receiving app would, and must give exactly the asset's bytes.
        assertArrayEquals(where, asset(activity, path), read(activity.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void eachGridSharesTheLongPressedPhoto() throws Exception {
        for (String gallery : GALLERIES) {
            AndromoActivity grid = open(gallery, false);
            // Index 2 and then 0 shows that each share follows the cell pressed, not the first
            // choice.
            contextMenu(grid, 2, "Share");
            assertSharesPhoto(grid, gallery, 2);
            contextMenu(grid, 0, "Share");
            assertSharesPhoto(grid, gallery, 0);
        }
    }

    @Test
    public void eachViewerSharesTheCurrentPhotoFromItsActionAndContextMenu() throws Exception {
        for (String gallery : GALLERIES) {
            AndromoActivity viewer = open(gallery, true);
            // The options menu share acts on the current page, here 1, while contextMenu swipes to
            // page 2 by itself.
            pager(viewer).setCurrentItem(1);
            idle();
            viewer.onOptionsItemSelected(shadowOf(viewer).getOptionsMenu().findItem(R.id.share));
            assertSharesPhoto(viewer, gallery, 1);
            contextMenu(viewer, 2, "Share");
            assertSharesPhoto(viewer, gallery, 2);
        }
    }
}
