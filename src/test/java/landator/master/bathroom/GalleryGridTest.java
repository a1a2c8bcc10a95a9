/*
 * Robolectric tests of the gallery grid screens, reached the way a user gets there through the
 * launcher list, or opened directly through the shared Screens helpers. They cover the title and
 * thumbnail count, the index a tapped cell passes to the viewer, where Up leads, how column count
 * and cell side follow the screen width, and ImageCache and ImageLoadTask behaviour while
 * background work runs inline.
 */
package landator.master.bathroom;

import static landator.master.bathroom.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    @Before
    public void runTasksInline() {
        // Background work of every AsyncTask runs on the calling thread, so a decode has finished
        // when execute returns. The results still reach the views only after the tests call
        // idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens gallery i from the launcher, as a user does. */
    static AndromoActivity openFromLauncher(int i) throws Exception {
        // setup() takes the launcher through create, start and resume, so its list is laid out and
        // can be clicked.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity sets the ListView itself as content, so the list is the first child of the
        // content frame.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(i);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The launcher's own started intent is handed on together with the class it names, so the
        // grid sees exactly what a tap sends.
        return start(intent.getComponent().getClassName(), intent).get();
    }

    static ImageView thumbnail(AndromoActivity grid, int index) {
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        // getChildAt counts laid-out children only, so index must point to a cell currently on
        // screen.
        return (ImageView) recycler.getChildAt(index).findViewById(R.id.thumbnail);
    }

    @Test
    public void eachGridShowsItsTitleAndOneThumbnailPerIndexFile() throws Exception {
        for (int i = 0; i < GALLERIES.length; i++) {
            String gallery = GALLERIES[i];
            AndromoActivity grid = openFromLauncher(i);
            // Assumes GALLERIES lists the galleries in the launcher's order, whose titles read
            // Gallery 1 to Gallery 6.
            assertEquals("Gallery " + (i + 1), grid.getSupportActionBar().getTitle());

            String[] files = array(grid, gallery, "photo_index_files");
            // Every cell must be laid out at once, so this check holds only while the whole grid
            // fits the test screen.
            assertEquals(files.length, ((RecyclerView) grid.findViewById(R.id.recycler)).getChildCount());
            for (int p = 0; p < files.length; p++) {
                // Builds the asset path of file p. Loading it again must hit the cache and return
                // the very drawable already shown in cell p.
                String path = "Gallery" + gallery + "/gallery_581266_182190_" + gallery + "/" + files[p];
                BitmapDrawable cached = ImageCache.getInstance(grid).loadDrawable(path, new ImageLoadTask(new ImageView(grid), path));
                assertNotNull(gallery + " " + p, cached);
                assertSame(gallery + " " + p, cached, thumbnail(grid, p).getDrawable());
            }
        }
    }

    @Test
    public void tappingACellOpensTheViewerAtThatPhoto() throws Exception {
        for (int i = 0; i < GALLERIES.length; i++) {
            AndromoActivity grid = openFromLauncher(i);
            ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(2).performClick();
            Intent started = shadowOf(grid).getNextStartedActivity();
            assertEquals("landator.master.bathroom.Gallery" + GALLERIES[i] + "_Content", started.getComponent().getClassName());
            // The third cell opens the viewer with index_position 2, the zero-based cell index.
            assertEquals(2, started.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void upGoesBackToTheLauncher() throws Exception {
        for (int i = 0; i < GALLERIES.length; i++) {
            AndromoActivity grid = openFromLauncher(i);
            assertTrue(grid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            // The grid's parent list must resolve to the launcher. Up starts the launcher and
            // finishes the grid.
            assertEquals(MainActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
            assertTrue(grid.isFinishing());
        }
    }

    /** The worked examples of the grid's comments: screen size, columns, cell side. */
    @Test
    public void columnsAreRoundedUpSoSquareCellsFillTheWidth() throws Exception {
        // Each row holds width dp, height dp, expected columns and expected cell side in px. For
        // example, 1000 wide gives 4 columns of 250, 1080 gives 3 of 360, and 1920 gives 6 of 320.
        // In each row columns times side equals the width exactly.
        int[][] examples = { { 1000, 1920, 4, 250 }, { 1080, 1920, 3, 360 }, { 1920, 1080, 6, 320 } };
        for (int[] example : examples) {
            // The qualifiers change the simulated screen before the grid is built. mdpi makes one
            // dp equal one pixel, so the widths compare directly with layout sizes.
            RuntimeEnvironment.setQualifiers("w" + example[0] + "dp-h" + example[1] + "dp-mdpi");
            for (String gallery : GALLERIES) {
                AndromoActivity grid = open(gallery, false);
                RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
                assertEquals(gallery + " " + example[0], example[2], ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
                assertEquals(gallery + " " + example[0], example[3], thumbnail(grid, 0).getLayoutParams().width);
                assertEquals(example[3], thumbnail(grid, 0).getLayoutParams().height);
            }
        }
    }

    @Test
    public void theImageCacheAnswersFromItsCacheTheSecondTime() throws Exception {
        // The singleton is reset through reflection, so the first load below is a sure miss
        // whichever test ran before.
        Field instance = ImageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
        String path = "Gallery84105/gallery_581266_182190_84105/photo3.jpg";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(path);

        // A miss returns null and starts the task. The decode has already run inline, but the view
        // is filled only once idle() delivers the result.
        assertNull(cache.loadDrawable(path, new ImageLoadTask(view, path)));
        idle();
        assertNotNull(view.getDrawable());
        // The cleared tag shows the task accepted the view as still waiting for this path.
        assertNull(view.getTag());

        ImageLoadTask second = new ImageLoadTask(new ImageView(RuntimeEnvironment.getApplication()), path);
        assertSame(view.getDrawable(), cache.loadDrawable(path, second));
        // A hit never starts its task, so the task stays PENDING.
        assertEquals(AsyncTask.Status.PENDING, second.getStatus());
    }

    @Test
    public void aRecycledViewKeepsTheImageOfThePathItNowWaitsFor() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view now waits for photo2 while a task for photo1 finishes. That result must be
        // dropped and the tag left as it is.
        view.setTag("Gallery84104/gallery_581266_182190_84104/photo2.jpg");
        String earlier = "Gallery84104/gallery_581266_182190_84104/photo1.jpg";
        new ImageLoadTask(view, earlier).execute(ImageCache.getInstance(view.getContext()));
        idle();
        assertNull(view.getDrawable());
        assertEquals("Gallery84104/gallery_581266_182190_84104/photo2.jpg", view.getTag());
    }
}
