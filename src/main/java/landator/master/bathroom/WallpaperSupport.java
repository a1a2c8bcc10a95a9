/*
 * Holds the wallpaper choices as constant methods, both of which return false, plus one action
 * that opens the system wallpaper picker.
 */
package landator.master.bathroom;

import android.app.Activity;
import android.content.Intent;

/**
 * How a photo is set as wallpaper on this device, beside the screens' own WallpaperManager path.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /** Whether the "Set as" chooser is used below GINGERBREAD too. */
    public static boolean useChooser() {
        return false;
    }

    /**
     * Whether a picker stands in when no app takes ACTION_ATTACH_DATA. None does, so the screens
     * set the wallpaper straight from the asset.
     */
    public static boolean hasFallback() {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void showFallback(Activity activity) {
        // No photo is passed with ACTION_SET_WALLPAPER, so the user picks one in the chosen app.
        // startActivity throws ActivityNotFoundException when no app handles the action.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
