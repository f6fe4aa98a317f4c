// Stand-in for the ad SDK's MobileAds: there is no ad network to set up, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
