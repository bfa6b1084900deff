/* Stand-in for the AdMob ad listener (ads are not served here): callbacks that do nothing unless overridden. */
package unnamed;

public abstract class AdEventListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
