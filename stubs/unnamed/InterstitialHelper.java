/*
 * Stand-in for the AdMob interstitial (ads are not served here): every load reports a failed load
 * to the listener, so no ad is ever loaded or shown.
 */
package unnamed;

import android.content.Context;

public class InterstitialHelper {
    private AdEventListener listener;

    public InterstitialHelper(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
