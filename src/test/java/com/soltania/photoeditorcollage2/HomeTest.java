/*
 * Drives the home screen under Robolectric and checks the intents its rate and share buttons
 * start, reading them back from the shadow activity's queue of started activities. setUp resets
 * the shared settings and then builds a fresh MainActivity, so each test starts from the same
 * state. The rate test clicks twice. The first click runs with activity checking off, so the
 * market intent is only recorded. The second runs with checking on and only a browser registered,
 * so it must fall back to the web store page.
 */
package com.soltania.photoeditorcollage2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's rate and share buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Prefix of the store's web page. The package name is appended, and both the fallback intent's
     * data and the shared text must equal prefix plus package.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=";

    private MainActivity home;

    @Before
    public void setUp() {
        TestSupport.resetSettings();
        // setup() runs create, start and resume, so the buttons exist and have their listeners
        // before a test clicks them.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void rateOpensStoreAppElseWebPage() {
        String pkg = home.getPackageName();
        // Activity checking is still off here, so startActivity succeeds for any intent and the
        // market intent is simply queued.
        home.findViewById(R.id.imgRateApp).performClick();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + pkg), market.getData());
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // Masking with the three flags lets the activity add other flags without breaking the
        // check, while all three must still be set.
        assertEquals(flags, market.getFlags() & flags);

        // Only a browser answers now: the market intent throws ActivityNotFoundException.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + pkg));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checking on, startActivity throws for an intent that no registered activity
        // answers, which is how the market intent fails. The browser ResolveInfo added just above
        // makes the web intent resolvable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.imgRateApp).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(web.getData(), opened.getData());
    }

    @Test
    public void shareSendsStoreLinkThroughChooser() {
        home.findViewById(R.id.imgShareApp).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, so it is unwrapped before its
        // action, type and text are checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE_PAGE + home.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
