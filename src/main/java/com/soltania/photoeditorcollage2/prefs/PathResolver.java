/*
 * Turns a picked folder's document Uri into a file path using string rules alone, without asking
 * the provider about the folder.
 */
package com.soltania.photoeditorcollage2.prefs;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

public class PathResolver {

    private static final String externalStorageAuthority = "com.android.externalstorage.documents";

    /**
     * Maps a folder document of external storage to its file path. The document id is
     * "volume:relative/path": "primary" is the primary volume, any other volume is mounted under
     * /storage, e.g. "1A2B-3C4D:DCIM" gives "/storage/1A2B-3C4D/DCIM". Documents of any other
     * provider give "".
     */
    public static String resolvePath(Context context, Uri uri) {
        if (!externalStorageAuthority.equals(uri.getAuthority())) {
            return "";
        }
        // getDocumentId throws for a Uri that is not a document Uri. The limit of 2 keeps any
        // later colon inside the relative path, so "primary:a:b" gives the volume "primary" and
        // the path "a:b".
        String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
        String root;
        // Case is ignored, so "PRIMARY" also maps to the primary volume.
        if ("primary".equalsIgnoreCase(split[0])) {
            root = Environment.getExternalStorageDirectory().getPath();
        } else {
            root = "/storage/" + split[0];
        }
        // "primary:" is the volume's root folder itself.
        if (split.length < 2 || split[1].isEmpty()) {
            return root;
        }
        return root + "/" + split[1];
    }
}
