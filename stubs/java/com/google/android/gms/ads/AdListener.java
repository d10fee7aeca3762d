/* Stand-in for the Google Mobile Ads SDK (not this app's, not served here): the members the app calls; no ad ever loads. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
