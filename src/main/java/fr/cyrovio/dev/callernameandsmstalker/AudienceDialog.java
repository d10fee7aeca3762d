package fr.cyrovio.dev.callernameandsmstalker;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Holds one interstitial shared by the whole process. Each load replaces the ad object, so a
 * listener set later attaches to the newest one.
 */
public class AudienceDialog {
    private InterstitialAd interstitialAd;

    private AudienceDialog() {
    }

    public static AudienceDialog getInstance(){
        return AudienceDialogHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and only once.
     */
    public static class AudienceDialogHolder{
        public static final AudienceDialog INSTANCE = new AudienceDialog();
    }

    /**
     * Must run before either show method, or interstitialAd is still null.
     */
    public void loadInterestitial(Context ctx){
        interstitialAd = new InterstitialAd(ctx, "YOUR_PLACEMENT_ID");
        interstitialAd.loadAd();
    }

    /**
     * Finishes the activity when the ad is closed, when it errors, or right away if nothing is
     * loaded yet, so exiting never waits on an ad.
     */
    public void showInterestitialOnExit(final Activity activity){
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                activity.finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                activity.finish();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        if(interstitialAd.isAdLoaded()){
            interstitialAd.show();
        } else {
            activity.finish();
        }
    }

    public void showInterestitial(){
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        interstitialAd.show();
    }
}
