/*
 * Wraps a banner ad view in a LinearLayout. Construction inflates a layout that holds the ad view.
 * loadAd initializes the ads SDK, requests an ad and passes load success or failure to an optional
 * listener. pause, resume and destroy forward lifecycle calls to the ad view and skip them when it
 * is null, while loadAd uses it directly, so the inflated layout must contain the ad view id.
 */
package com.soltania.photoeditorcollage2.views.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.soltania.photoeditorcollage2.R;

public class AdModBanner extends LinearLayout {

    private AdView adView;
    private AdModBannerListener listener;

    public AdModBanner(Context context) {
        this(context, null);
    }

    public AdModBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdModBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot false gives the child layout params from this parent without
        // attaching it. The explicit addView below is what puts the banner on screen.
        View v = inflater.inflate(R.layout.admodbanner, this, false);
        addView(v);

        adView = v.findViewById(R.id.adViewBanner);

    }

    /**
     * Returns this for chaining. The field is read only when a callback fires, so a null listener
     * simply drops load events.
     */
    public AdModBanner setListener(AdModBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void loadAd(Context context) {
        // The SDK is initialized again on every call, before a default request with no extra
        // targeting is built.
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // Only load success and load failure reach the listener, and the error code is not passed
        // on. The open, closed and left-application overrides just call the base class.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    listener.onAdFailed();
                }
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Reports the result of a banner load. onAdFailed carries no error detail.
     */
    public interface AdModBannerListener {
        void onAdLoaded();

        void onAdFailed();
    }
}
