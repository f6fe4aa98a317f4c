/*
 * Robolectric tests of the two ad paths. A banner load that gets no fill leaves its container
 * gone, and an interstitial show asked for while a load is still running reports unavailable
 * instead of loaded. Shared settings are reset before each test, and the main looper is idled so
 * posted ad callbacks run before the checks.
 */
package com.soltania.photoeditorcollage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.soltania.photoeditorcollage2.config.Constants;
import com.soltania.photoeditorcollage2.ui.MyImageActivity;
import com.soltania.photoeditorcollage2.views.item.InterstitialAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The banner container follows the stand-in, the interstitial reports no ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Callback counts from the interstitial listener; only the second show's outcome reaches them,
     * because the listener is set after the first show.
     */
    private int loaded;
    private int unavailable;

    @Before
    public void setUp() {
        TestSupport.resetSettings();
        Constants.screenWidth = 320;
    }

    @Test
    public void bannerWithoutFillHidesItsContainer() {
        MyImageActivity screen = Robolectric.buildActivity(MyImageActivity.class).setup().get();
        // The first showAd of the process only marks ads as enabled.
        assertTrue(Constants.enabled);
        View container = screen.findViewById(R.id.lnAds);
        // Made visible first, so a later GONE can only come from the banner load that got no ad.
        container.setVisibility(View.VISIBLE);
        screen.getAdBanner().loadAd(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void interstitialStillLoadingIsUnavailable() {
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        Context app = RuntimeEnvironment.getApplication();
        // The stand-in's load never ends, so after this show an ad is loading.
        manager.show(app, false);
        manager.setListener(new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                loaded++;
            }

            @Override
            public void onAdUnavailable() {
                unavailable++;
            }
        });
        // With a load pending, this show must call onAdUnavailable once and never onAdLoaded.
        manager.show(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unavailable);
        assertEquals(0, loaded);
    }
}
