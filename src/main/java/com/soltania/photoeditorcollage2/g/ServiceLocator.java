/*
 * Creates one shared ImageLoader on the first call, built with that call's context. Later calls
 * return it whatever context they pass, and singleton serves only as the created flag.
 */
package com.soltania.photoeditorcollage2.g;

import android.content.Context;

import com.soltania.photoeditorcollage2.imageloader.ImageLoader;

public class ServiceLocator {

    private static ServiceLocator singleton;
    public static ImageLoader sharedInstance;

    public static ImageLoader getInstance(Context context) {
        if (singleton == null) {
            singleton = new ServiceLocator();
            sharedInstance = new ImageLoader(context);
        }
        return sharedInstance;
    }

}
