/*
 * Hands a piece of text to other apps through the Android share chooser.
 */
package com.soltania.photoeditorcollage2.g;

import android.content.Context;
import android.content.Intent;

public class ShareHelper {

    /**
     * Offers the text to any app that takes plain text, through the system chooser.
     */
    public static void share(Context context, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // No new-task flag is set, so the context passed in must be an Activity for this start to
        // work.
        context.startActivity(Intent.createChooser(sendIntent, null));
    }
}
