/* Stand-in for the Facebook Audience Network SDK (ads are not served here): no ad ever loads. */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
