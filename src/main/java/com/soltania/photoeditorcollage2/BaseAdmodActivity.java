/*
 * Base activity that hosts a banner ad and requests interstitial ads for its subclasses. A
 * subclass calls initAdBanner after setContentView, because it looks up R.id.adModBanner in the
 * current layout and starts loading it. The pause, resume and destroy overrides then forward to
 * that banner, and skip it while it is still null. showAd reads the static Constants.enabled flag:
 * while the flag is false, a call sets it and calls show with false; once it is true, each call
 * calls show with true and then registers a listener that relays to adListener.
 */
package com.soltania.photoeditorcollage2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.soltania.photoeditorcollage2.config.Constants;
import com.soltania.photoeditorcollage2.views.item.AdModBanner;
import com.soltania.photoeditorcollage2.views.item.InterstitialAdManager;

public class BaseAdmodActivity extends AppCompatActivity {
    private AdModBanner adBanner;
    private AdListener adListener;

    public void initAdBanner(){
        adBanner = findViewById(R.id.adModBanner);
        adBanner.loadAd(this);
    }

    /**
     * Null until initAdBanner has run.
     */
    public AdModBanner getAdBanner(){
        return adBanner;
    }

    public void showAd(){
        InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
        if (!Constants.enabled){
            Constants.enabled = true;
            interstitialAdManager.show(this, false);
        }else {
            interstitialAdManager.show(this, true);
            interstitialAdManager.setListener(new InterstitialAdManager.InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    if (adListener != null) adListener.onAdClosed();
                }

                @Override
                public void onAdUnavailable() {
                    if (adListener != null) adListener.onAdOpened();
                }
            });
        }

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null) adBanner.destroy();
    }

    @Override protected void onPause() {
        super.onPause();
        if (adBanner != null) adBanner.pause();
    }

    @Override protected void onResume() {
        super.onResume();
        if (adBanner != null) adBanner.resume();
    }

    public interface AdListener {

        void onAdClosed();

        void onAdOpened();
    }
}
