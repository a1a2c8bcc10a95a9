/*
 * Holder of constant feature switches that the screens query at run time; it cannot be
 * instantiated.
 */
package landator.master.bathroom;

/**
 * Switches for features that a build can leave out.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Setting a photo as wallpaper is offered. */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
