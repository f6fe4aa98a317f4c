/*
 * Checks and requests the camera and storage-write runtime permissions on behalf of one activity.
 * Below Android M, each has-check returns true without asking the system, since those permissions
 * are granted at install there. Each request method first asks
 * shouldShowRequestPermissionRationale, which is true when the user has denied the permission
 * before. In that case it shows a toast and opens this app's settings page instead of asking
 * again. Otherwise it calls requestPermissions with code 2 for camera or 3 for storage, and the
 * answer arrives in the activity's onRequestPermissionsResult.
 */
package com.soltania.photoeditorcollage2;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class PermissionHelper {
    private Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    private boolean isRuntimePermissionNeeded() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Opens this package's details page in system settings. If no activity handles that, it falls
     * back to the list of all applications.
     */
    private void openAppSettings() {
        try {
            Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettings.setData(Uri.parse("package:" + this.activity.getPackageName()));
            this.activity.startActivity(appSettings);
        } catch (ActivityNotFoundException e) {
            this.activity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    public void requestCameraPermission(Context context) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.CAMERA)) {
            Toast.makeText(context, context.getString(R.string.please_turn_on_permission_camera), Toast.LENGTH_SHORT).show();
            openAppSettings();
            return;
        }
        // Callers tell camera results apart by request code 2.
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.CAMERA}, 2);
    }

    public boolean hasCameraPermission() {
        return !isRuntimePermissionNeeded() || ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission(Context context) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(context, context.getString(R.string.please_turn_on_permission_storage), Toast.LENGTH_SHORT).show();
            openAppSettings();
            return;
        }
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
    }

    public boolean hasStoragePermission() {
        return !isRuntimePermissionNeeded() || ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
