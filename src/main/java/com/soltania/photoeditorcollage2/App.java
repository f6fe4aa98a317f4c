/*
 * At process start, gets the shared InterstitialAdManager instance and calls its show method with
 * this Application and false.
 */
package com.soltania.photoeditorcollage2;

import android.app.Application;

import com.soltania.photoeditorcollage2.views.item.InterstitialAdManager;

public class App extends Application {

    @Override public void onCreate() {
        super.onCreate();
        InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
        interstitialAdManager.show(this, false);
    }
}
