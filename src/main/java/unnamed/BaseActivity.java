package unnamed;

import android.app.Activity;
import android.widget.FrameLayout;

/** The base of the app's screens. */
public class BaseActivity extends Activity {
    /** Where a banner ad would go. No ad is served, so it shows none. */
    public static void loadBannerAd(Activity activity, FrameLayout container) {
    }
}
