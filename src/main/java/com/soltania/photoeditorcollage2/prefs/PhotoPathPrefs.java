/*
 * Stores the user's chosen photo folder in a private SharedPreferences file so it survives
 * restarts.
 */
package com.soltania.photoeditorcollage2.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PhotoPathPrefs {

    private static final String prefsName = "photo_prefs";
    private static final String photoPathKey = "photo_path";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * The folder the user picked, or "" when none was saved.
     */
    public static String getPhotoPath(Context context) {
        return getPrefs(context).getString(photoPathKey, "");
    }

    public static void savePhotoPath(Context context, String path) {
        // apply changes the in-memory value at once and writes to disk in the background, so a
        // getPhotoPath call right after already sees the new path.
        getPrefs(context).edit().putString(photoPathKey, path).apply();
    }
}
