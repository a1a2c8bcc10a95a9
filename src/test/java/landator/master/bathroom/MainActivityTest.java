/*
 * Checks that the launcher lists six gallery titles in order and that a tap on a row starts the
 * gallery class at that position.
 */
package landator.master.bathroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheSixGalleriesAndOpensTheTappedOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher's ListView is the only view set as content, so it is child 0 of the content
        // frame.
        ListView galleries = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals(6, galleries.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals("Gallery " + (i + 1), galleries.getAdapter().getItem(i));
        }

        // Row 3 is the fourth entry, so the fourth class in MainActivity's list, Gallery84106,
        // must start.
        shadowOf(galleries).performItemClick(3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery84106.class.getName(), started.getComponent().getClassName());
    }
}
