/*
 * Makes photo paths in a TempCatFace folder at the external storage root, and passes that same
 * folder to AdHelper.deleteFolder.
 */
package com.soltania.photoeditorcollage2.g;

import android.os.Environment;

import java.io.File;
import java.util.Date;

public class CameraFiles {

	public static File createImageFile() {
		File storageDir = new File(Environment.getExternalStorageDirectory(), "TempCatFace");
		if (!storageDir.exists() && !storageDir.mkdir()) {
			throw new RuntimeException("Can't create folder " + storageDir.toString());
		}
		// Only a path is returned and no file is created. The millisecond timestamp keeps names
		// apart unless two calls fall in the same millisecond.
		return new File(storageDir, String.format("Camera_Image%d.jpg", new Date().getTime()));
	}

	public static void clearTempFolder() {
		AdHelper.deleteFolder(new File(Environment.getExternalStorageDirectory(), "TempCatFace"));
	}
}
