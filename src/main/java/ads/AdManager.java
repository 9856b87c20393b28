package ads;

import android.content.Context;

/**
 * Stand-in for the app's ad manager. No ad service can be reached, so loading does nothing.
 */
public class AdManager {
    private static AdManager instance;

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadAds(boolean fromPlayStore, boolean refresh, boolean showCMPAdLoader) {
    }
}
