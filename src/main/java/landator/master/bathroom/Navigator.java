/*
 * Static helper that starts a given intent from a given activity; it adds nothing to the intent.
 */
package landator.master.bathroom;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens one screen from another.
 */
public final class Navigator {

    private Navigator() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
