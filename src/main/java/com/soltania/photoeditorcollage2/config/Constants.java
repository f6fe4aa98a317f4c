package com.soltania.photoeditorcollage2.config;

/**
 * Shared settings. The photo folder is emptyPath + photoFolder; MainActivity sets emptyPath and
 * defaultIndex (the screen width) at start, and a picked folder replaces emptyPath and clears
 * photoFolder.
 */
public class Constants {
    public static String emptyPath = "";
    public static String photoFolder = "/PhotoEditor";
    public static int defaultIndex = 0;
    // False until the first showAd call.
    public static boolean enabled = false;
    // Asset folder copied into the photo folder on the first start.
    public static final String imageKey = "photos";
    // Intent extra keys.
    public static final String linkImageKey = "linkImage";
    public static final String fromMyImageKey = "fromMyImage";
}
