/*
 * Process-wide singleton that creates, loads and shows a full-screen interstitial ad and tells a
 * single listener when an ad has loaded or could not be shown. show() either passes an already
 * loaded ad to showIfReady or builds a new InterstitialAd, requests it and attaches callbacks.
 * Those callbacks request again after a failure, an open or a close. showIfReady shows an ad only
 * when one is loaded, none is open and the showPending flag is set. In every other case it reports
 * the ad as unavailable.
 */
package com.soltania.photoeditorcollage2.views.item;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.g.NetworkUtils;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    private InterstitialAd interstitialAd;
    /**
     * Set by show(context, true). Cleared after a show, on entering the rebuild branch of show(),
     * and in the loaded, failed and opened callbacks.
     */
    private boolean showPending;
    /**
     * True from onAdOpened until onAdClosed or a failed load. While it is true, show() treats the
     * ad as unavailable and takes the rebuild branch.
     */
    private boolean isAdOpen;

    /**
     * Creates the shared instance on the first call. From then on, every caller shares its ad
     * object, flags and listener.
     */
    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }

        return instance;
    }

    /**
     * A request is made only when there is an instance, a network connection and
     * interstitialAd.isLoading() is false. Every other case is reported as unavailable.
     */
    private void loadAd(Context context) {
        if (interstitialAd != null
                && NetworkUtils.isNetworkConnected(context)
                && !interstitialAd.isLoading()) {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        } else {
            notifyAdUnavailable();
        }
    }

    /**
     * Any state other than loaded, not open and pending reports unavailable. So a call from
     * onAdLoaded with nothing pending still reaches the listener as onAdUnavailable.
     */
    private void showIfReady() {
        if (interstitialAd != null &&
                interstitialAd.isLoaded() &&
                !isAdOpen && showPending) {
            interstitialAd.show();
            showPending = false;
        } else {
            notifyAdUnavailable();
        }
    }

    /**
     * One listener serves every caller of the singleton. Setting a new one replaces the previous
     * one.
     */
    private InterstitialAdListener listener;

    public InterstitialAdManager setListener(InterstitialAdListener listener) {
        this.listener = listener;
        return this;
    }

    private void notifyAdUnavailable() {
        if (listener != null) {
            listener.onAdUnavailable();
        }
    }

    /**
     * showWhenReady only raises showPending. With a loaded ad that is not open, show(context,
     * false) and no pending request goes to showIfReady, which reports unavailable instead of
     * showing.
     */
    public void show(Context context, boolean showWhenReady) {
        if (showWhenReady) {
            showPending = true;
        }
        if (interstitialAd == null || isAdOpen || !interstitialAd.isLoaded()) {
            showPending = false;
            if (interstitialAd != null && interstitialAd.isLoading()) {
                notifyAdUnavailable();
            } else {
                // A fresh instance replaces the old one and its listener unless isLoading() was true. In
                // that case the caller is only told no ad is available.
                interstitialAd = new InterstitialAd(context);
                // The ad unit id is read from string resources through the context passed in.
                interstitialAd.setAdUnitId(context.getString(R.string.ads_full_screen));
                // When offline, the new ad object stays unloaded and has no callbacks, so the next
                // show() builds another one.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    notifyAdUnavailable();
                } else {
                    loadAd(context);
                    // Captures context and issues a new request after a failure, after onAdOpened() and
                    // after onAdClosed(), so a later show() can find a loaded ad.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // showIfReady runs first, then the listener hears onAdLoaded, and only
                            // after that is showPending cleared.
                            showIfReady();
                            if (listener != null) {
                                listener.onAdLoaded();
                            }
                            showPending = false;
                        }

                        @Override
                        public void onAdFailedToLoad(int errCode) {
                            isAdOpen = false;
                            notifyAdUnavailable();
                            super.onAdFailedToLoad(errCode);
                            // Requests again right after a failure. loadAd itself reports
                            // unavailable when offline or when a load is already running.
                            loadAd(context);
                            showPending = false;
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            isAdOpen = true;
                            // Marks the ad as on screen and starts loading the next one on this
                            // same InterstitialAd object.
                            loadAd(context);
                            showPending = false;
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            isAdOpen = false;
                            loadAd(context);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }
                    });
                }
            }
        } else {
            showIfReady();
        }
    }

    /**
     * onAdUnavailable covers every case where nothing was shown or requested, including being
     * offline, a load already running, a failed load, and a show() with nothing pending.
     */
    public interface InterstitialAdListener {
        void onAdLoaded();

        void onAdUnavailable();
    }
}
