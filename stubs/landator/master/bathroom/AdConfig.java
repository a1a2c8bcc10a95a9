/*
 * Stand-in for the ad service's configuration, which is not part of this build: it only names
 * where on a screen an ad would go.
 */
package landator.master.bathroom;

public final class AdConfig {

    private AdConfig() {
    }

    public enum AdPlacements {
        CONTENT
    }
}
