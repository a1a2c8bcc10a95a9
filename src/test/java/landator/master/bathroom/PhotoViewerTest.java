/*
 * Robolectric tests of the photo viewer screens of every gallery, each started by class name with
 * an optional index_position extra. They check the starting page and a swipe, that page text and
 * image match the gallery's arrays and the shared cache, that the captions menu item reaches pages
 * on and off screen and survives recreation, that Up only finishes, and two edge cases at the ends
 * of the page range.
 */
package landator.master.bathroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static landator.master.bathroom.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Before
    public void runTasksInline() {
        // As in the grid tests, decodes run inline and their results wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static ActivityController<AndromoActivity> viewer(String gallery, Integer index) throws Exception {
        Intent intent = new Intent();
        // Leaving the extra out exercises the viewer's default of page 0.
        if (index != null) {
            intent.putExtra("index_position", index);
        }
        return start("landator.master.bathroom.Gallery" + gallery + "_Content", intent);
    }

    static void assertShows(AndromoActivity activity, String gallery, int index) {
        View page = page(activity, index);
        assertEquals(array(activity, gallery, "photo_titles")[index],
                ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(array(activity, gallery, "photo_captions")[index],
                ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        String path = assetPath(activity, gallery, index);
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // Loading the path again must be a cache hit that returns the very drawable on the page,
        // which proves the page shows this path.
        assertSame(ImageCache.getInstance(activity).loadDrawable(path, new ImageLoadTask(photo, path)), photo.getDrawable());
    }

    static boolean captionsShown(AndromoActivity activity, int index) {
        // Only VISIBLE counts as shown, since hidden captions are INVISIBLE.
        return page(activity, index).findViewById(R.id.photo_captions).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensAtTheChosenPhotoAndSwipesToTheNext() throws Exception {
        for (String gallery : GALLERIES) {
            AndromoActivity activity = viewer(gallery, 1).get();
            PhotoViewPager pager = pager(activity);
            // One page per entry of the gallery's photo_files array.
            assertEquals(array(activity, gallery, "photo_files").length, pager.getAdapter().getCount());
            assertEquals(gallery, 1, pager.getCurrentItem());
            assertShows(activity, gallery, 1);

            pager.setCurrentItem(2);
            // Lets the pager build the new page and deliver its image before the check.
            idle();
            assertShows(activity, gallery, 2);
        }
    }

    @Test
    public void opensAtTheFirstPhotoWithoutAnIndex() throws Exception {
        for (String gallery : GALLERIES) {
            AndromoActivity activity = viewer(gallery, null).get();
            assertEquals(0, pager(activity).getCurrentItem());
            assertShows(activity, gallery, 0);
        }
    }

    @Test
    public void captionToggleReachesEveryPageAndSurvivesRecreation() throws Exception {
        for (String gallery : GALLERIES) {
            ActivityController<AndromoActivity> controller = viewer(gallery, 0);
            AndromoActivity activity = controller.get();
            assertTrue(captionsShown(activity, 0));

            // One toggle must reach every built page: the current page and its already built
            // neighbour both hide.
            activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.captions));
            assertFalse(gallery, captionsShown(activity, 0));
            assertFalse(gallery, captionsShown(activity, 1));

            pager(activity).setCurrentItem(2);
            idle();
            // A page built after the toggle reads the stored state, so it starts hidden too.
            assertFalse(gallery, captionsShown(activity, 2));

            // recreate() restarts the activity. The current page must come back with the captions
            // still hidden.
            activity = controller.recreate().get();
            idle();
            assertFalse(gallery, captionsShown(activity, pager(activity).getCurrentItem()));

            // Toggling again after recreation must show them, so the restored state is what the
            // next toggle flips.
            shadowOf(activity).clickMenuItem(R.id.captions);
            assertTrue(gallery, captionsShown(activity, pager(activity).getCurrentItem()));
        }
    }

    @Test
    public void upReturnsToTheGrid() throws Exception {
        for (String gallery : GALLERIES) {
            AndromoActivity activity = viewer(gallery, 0).get();
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertTrue(activity.isFinishing());
            // A viewer is a detail screen, so Up finishes it without starting anything and the
            // grid below it shows again.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void aCaptionRefreshPastTheLastPageIsIgnored() throws Exception {
        for (String gallery : GALLERIES) {
            AndromoActivity activity = viewer(gallery, 2).get();
            ((ViewPager.OnPageChangeListener) activity).onPageScrolled(2, 0f, 0);
            assertEquals(3, pager(activity).getAdapter().getCount());
        }
    }

    @Test
    public void thePhotoPathIsEmptyOutsideThePhotoArray() throws Exception {
        for (String gallery : GALLERIES) {
            AndromoActivity activity = viewer(gallery, 0).get();
            Method photoPath;
            try {
                // The lookup method has one of two names depending on the screen class, so both
                // names are tried.
                photoPath = activity.getClass().getDeclaredMethod("getPhotoAssetPath", int.class);
            } catch (NoSuchMethodException e) {
                photoPath = activity.getClass().getDeclaredMethod("getPhotoPath", int.class);
            }
            photoPath.setAccessible(true);
            assertEquals(assetPath(activity, gallery, 2), photoPath.invoke(activity, 2));
            // Index 3, one past the last photo, and -1 both give an empty string instead of
            // throwing.
            assertEquals("", photoPath.invoke(activity, 3));
            assertEquals("", photoPath.invoke(activity, -1));
        }
    }
}
