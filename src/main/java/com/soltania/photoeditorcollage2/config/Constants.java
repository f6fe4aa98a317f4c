/*
 * Holds app-wide values in plain static fields that any class reads and writes, so what a reader
 * sees depends on whether the start-up code has already set them.
 */
package com.soltania.photoeditorcollage2.config;

/**
 * Shared settings. The photo folder is storagePath + photoFolder; MainActivity sets storagePath
 * and screenWidth at start, and a picked folder replaces storagePath and clears photoFolder.
 */
public class Constants {
    public static String storagePath = "";
    public static String photoFolder = "/PhotoEditor";
    /**
     * Zero until it is set at start, so any code that reads it earlier gets 0.
     */
    public static int screenWidth = 0;
    // False until the first showAd call.
    public static boolean enabled = false;
    // Asset folder copied into the photo folder on the first start.
    public static final String imageKey = "photos";
    // Intent extra keys.
    public static final String linkImageKey = "linkImage";
    public static final String fromMyImageKey = "fromMyImage";
}
