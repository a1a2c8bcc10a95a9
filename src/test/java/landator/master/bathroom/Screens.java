/*
 * Test helpers that drive the app's gallery screens under Robolectric. start builds an activity by
 * class name, runs it through setup and then drains the main looper, and open, pager, page and
 * contextMenu build on it to reach a grid cell or a viewer page and pick a menu item. array and
 * assetPath find a gallery's photo file names in its string resources and turn them into asset
 * paths, which asset and read turn into bytes the tests compare.
 */
package landator.master.bathroom;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens the app's screens and acts on them as a user does. */
final class Screens {

    /**
     * Number suffixes of the gallery screens: open appends one to "Gallery" to form the class
     * name, and array and assetPath use it to find that gallery's resources.
     */
    static final String[] GALLERIES = { "84103", "84104", "84105", "84106", "84107", "84108" };

    private Screens() {
    }

    /** Starts the screen of that class with the intent, and lets its posted work run. */
    static ActivityController<AndromoActivity> start(String className, Intent intent) throws Exception {
        // forName gives a Class<?>, and the unchecked cast lets buildActivity return a controller
        // typed for AndromoActivity.
        @SuppressWarnings("unchecked")
        Class<AndromoActivity> cls = (Class<AndromoActivity>) Class.forName(className);
        ActivityController<AndromoActivity> controller = Robolectric.buildActivity(cls, intent).setup();
        // setup takes the activity through its lifecycle up to resumed, and idle then runs what it
        // posted to the main looper, so callers get a settled screen.
        idle();
        return controller;
    }

    /** The grid of a gallery, or its photo viewer. */
    static AndromoActivity open(String gallery, boolean viewer) throws Exception {
        // For gallery "84103", false gives the class Gallery84103 and true gives
        // Gallery84103_Content.
        return start("landator.master.bathroom.Gallery" + gallery + (viewer ? "_Content" : ""), new Intent()).get();
    }

    static void idle() {
        // Runs the tasks queued on the paused main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PhotoViewPager pager(AndromoActivity activity) {
        return (PhotoViewPager) activity.findViewById(R.id.pager);
    }

    /** The view of a viewer's page. */
    static View page(AndromoActivity activity, int index) {
        PhotoViewPager pager = pager(activity);
        // instantiateItem returns the fragment the adapter already holds for that position, or
        // makes a new one whose view is not yet created, so callers swipe to the index and idle
        // before asking for its view.
        return ((PhotoViewerFragment) ((FragmentStatePagerAdapter) pager.getAdapter())
                .instantiateItem(pager, index)).getView();
    }

    static String[] array(AndromoActivity activity, String gallery, String name) {
        Resources res = activity.getResources();
        // Looks up an array resource by name at run time, such as Gallery84103_photo_files; a
        // missing name gives id 0, and getStringArray then throws.
        return res.getStringArray(res.getIdentifier("Gallery" + gallery + "_" + name, "array",
                activity.getPackageName()));
    }

    static String assetPath(AndromoActivity activity, String gallery, int index) {
        // For gallery 84103 and a file name f at that index, this gives
        // Gallery84103/gallery_581266_182190_84103/f.
        return "Gallery" + gallery + "/gallery_581266_182190_" + gallery + "/"
                + array(activity, gallery, "photo_files")[index];
    }

    static byte[] asset(AndromoActivity activity, String path) throws Exception {
        return read(activity.getAssets().open(path));
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in chunks of up to 4096 bytes until read returns -1 at the end of the stream; the
        // stream is closed only when reading ends without an exception.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Long-presses photo index (a grid cell, or the photo of a viewer's page after swiping to
     * it) and picks the context menu item with this title.
     */
    static void contextMenu(AndromoActivity activity, int index, String title) {
        View target;
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        if (recycler != null) {
            // getChildAt counts laid-out children, so the index matches the photo index only while
            // the grid shows its first cells; a child that is not laid out gives null.
            target = recycler.getChildAt(index);
        } else {
            // A viewer has no recycler, so it swipes to the page and idles so the pager creates
            // that page's fragment before the photo view is looked up.
            pager(activity).setCurrentItem(index);
            idle();
            target = page(activity, index).findViewById(R.id.photo);
        }
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Fills the builder with the items the view's context menu listener adds, as a real long
        // press would.
        target.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares the text whatever CharSequence type the title is, and the
            // first matching item wins.
            if (title.contentEquals(item.getTitle())) {
                activity.onContextItemSelected(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no context menu item " + title);
    }
}
