package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for the app's ad glue. No ad service can be reached, so no ad is ever loaded or shown:
 * ads count as enabled (the splash then moves on by the failed interstitial load) and the ad
 * containers are hidden.
 */
public class AdHelper {
    public static boolean adsEnabled = true;
    public static boolean canRequestAds = true;
    public static boolean bannerEnabled = false;
    public static boolean adLoaded = false;

    public static void showBannerAd(Activity activity, RelativeLayout container) {
        container.setVisibility(View.GONE);
    }

    public static void loadInterstitialAd(Activity activity) {
    }

    public static void showInterstitialAd(Activity activity) {
    }

    public static void loadNativeAd(FrameLayout container, boolean large, Activity activity) {
        container.setVisibility(View.GONE);
    }
}
