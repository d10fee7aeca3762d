/* Stand-in for the Facebook Audience Network SDK (not this app's, not served here): the members the app calls; no ad ever loads. */
package com.facebook.ads;

import android.content.Context;

/** Never loads: isAdLoaded() stays false and show() shows nothing. */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public void setAdListener(InterstitialAdListener adListener) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
