/*
 * Static helper returning the theme resource id declared for the whole application, which is 0
 * when the manifest names none.
 */
package landator.master.bathroom;

import android.app.Activity;

/**
 * Reads the look that the app's theme gives a screen.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /** The resource id of the theme the application is styled with. */
    public static int getThemeId(Activity activity) {
        return activity.getApplicationInfo().theme;
    }
}
