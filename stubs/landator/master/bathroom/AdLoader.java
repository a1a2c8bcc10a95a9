/*
 * Stand-in for the ad service, which is not part of this build: no ad network is reached, and
 * the ad slot of a screen is left empty and hidden.
 */
package landator.master.bathroom;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout layout) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.AdPlacements placement) {
        loadAd(activity, layout);
    }
}
