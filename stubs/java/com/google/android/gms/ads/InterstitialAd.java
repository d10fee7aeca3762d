/* Stand-in for the Google Mobile Ads SDK (not this app's, not served here): the members the app calls; no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;

/** Never loads, so its listener's onAdLoaded is never called and show() shows nothing. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void show() {
    }
}
