/*
 * Home screen that opens ScanFolderActivity or MyImageActivity, opens the store page, passes the
 * store link to ShareHelper.share, and installs bundled assets into external storage. onCreate
 * calls CameraFiles.clearTempFolder, fills the shared storage path and screen width in Constants,
 * starts the banner and interstitial ads and wires the four buttons. It then runs AssetInstallTask
 * once storage access is in place. Without that access, PermissionHelper asks for it with request
 * code 3, and onRequestPermissionsResult starts the same task when access is granted. The task
 * shows a progress dialog on the UI thread, copies the assets in the background only when the
 * target folder is missing, and closes the dialog afterwards.
 */
package com.soltania.photoeditorcollage2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soltania.photoeditorcollage2.config.Constants;
import com.soltania.photoeditorcollage2.prefs.PhotoPathPrefs;
import com.soltania.photoeditorcollage2.g.AdHelper;
import com.soltania.photoeditorcollage2.g.CameraFiles;
import com.soltania.photoeditorcollage2.g.ShareHelper;
import com.soltania.photoeditorcollage2.ui.MyImageActivity;
import com.soltania.photoeditorcollage2.ui.ScanFolderActivity;
import com.soltania.photoeditorcollage2.views.dialog.ProgressDialog;
import com.soltania.photoeditorcollage2.views.item.AdModBanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends BaseAdmodActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private PermissionHelper permissionHelper;
    private ImageView createVideoButton;
    private ImageView myVideoButton;
    private ImageView rateAppButton;
    private ImageView shareAppButton;
    private LinearLayout adsLayout;

    /**
     * Sets Constants.storagePath to the package-named folder under external storage. A non-empty
     * path saved in PhotoPathPrefs replaces it and clears Constants.photoFolder, so the install
     * folder becomes that saved path itself.
     */
    private void initStoragePath() {
        Constants.storagePath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();

        String photoPath = PhotoPathPrefs.getPhotoPath(this);
        if (TextUtils.isEmpty(photoPath)) {
            Constants.storagePath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();
        }else {
            Constants.storagePath = photoPath;
            Constants.photoFolder = "";
        }
    }

    /**
     * Copies every asset under assetPath into targetPath, keeping entry names. An empty assetPath
     * means the asset root, so entry names are opened as they are.
     */
    public void copyAssets(String assetPath, String targetPath) throws IOException {
        String[] list = getAssets().list(assetPath);
        for (int i = 0; i < list.length; i++) {
            String pathCopy = targetPath + File.separator + list[i];
            String entryPath = list[i];
            if (!assetPath.isEmpty()) {
                entryPath = assetPath + File.separator + list[i];
            }
            try {
                AdHelper.copyStream(getAssets().open(entryPath), new FileOutputStream(pathCopy));
            } catch (IOException e) {
                // Entries that cannot be opened as files are treated as folders and copied
                // recursively. A file that failed to copy lists nothing, so its error is passed on.
                if (getAssets().list(entryPath).length == 0) {
                    throw e;
                }
                new File(pathCopy).mkdir();
                copyAssets(entryPath, pathCopy);
            }
        }
    }

    public void initViews() {
        rateAppButton = findViewById(R.id.imgRateApp);
        createVideoButton = findViewById(R.id.imgCreateVideo);
        myVideoButton = findViewById(R.id.imgMyVideo);
        shareAppButton = findViewById(R.id.imgShareApp);

        rateAppButton.setOnClickListener(this);
        createVideoButton.setOnClickListener(this);
        myVideoButton.setOnClickListener(this);
        shareAppButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgCreateVideo) {
            // overridePendingTransition applies only to the transition started just before it, so
            // it must stay right after startActivity.
            startActivity(new Intent(this, ScanFolderActivity.class));
            overridePendingTransition(R.anim.translate_left, R.anim.translate_still);
        }else if (v.getId() == R.id.imgMyVideo) {
            startActivity(new Intent(this, MyImageActivity.class));
            overridePendingTransition(R.anim.translate_left, R.anim.translate_still);
        }else if (v.getId() == R.id.imgRateApp) {
            // The market: link opens an installed store app. When no app handles it, startActivity
            // throws ActivityNotFoundException and the same page is opened as a web link instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
            // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }else if (v.getId() == R.id.imgShareApp) {
            ShareHelper.share(this, "http://play.google.com/store/apps/details?id=" + getPackageName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        CameraFiles.clearTempFolder();
        // Must run before AssetInstallTask, which reads Constants.storagePath and photoFolder to
        // pick its target folder.
        initStoragePath();
        // Display width in pixels at start, kept in Constants for later reads.
        Constants.screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        // Ad
        adsLayout = findViewById(R.id.lnAds);

        initAdBanner();
        showAd();
        initViews();

        permissionHelper = new PermissionHelper(this);

        // From Android M on, storage access is a runtime grant: with it the copy starts now, and
        // without it the answer to the request arrives in onRequestPermissionsResult. Older
        // versions grant access at install, so the copy starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper.hasStoragePermission()) {
                new AssetInstallTask().execute();

            } else {
                permissionHelper.requestStoragePermission(this);
            }
        } else {
            new AssetInstallTask().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 3 is the one PermissionHelper.requestStoragePermission uses; other codes are
            // ignored here.
            case 3:
                if (permissionHelper.hasStoragePermission()) {
                    new AssetInstallTask().execute();
                } else {
                    Toast.makeText(this, getString(R.string.permission_storage_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new listener with empty callbacks replaces the banner's listener on each resume.
        // getAdBanner is non-null here because onCreate ran initAdBanner first.
        getAdBanner().setListener(new AdModBanner.AdModBannerListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
            }
        });
    }

    /**
     * A new instance is created for every run, since an AsyncTask instance can execute only once.
     * It uses the enclosing activity's progressDialog field, so the dialog shown in onPreExecute
     * is the one closed later.
     */
    public class AssetInstallTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return installAssets(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onPostInstall(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this, getResources().getString(R.string.installing), "");
            progressDialog.show();
        }

        protected Void installAssets(Void... params) {
            // Storage path and folder are joined with no separator. With a saved photo path,
            // photoFolder is empty and the target is that path.
            File file = new File(Constants.storagePath + Constants.photoFolder);
            // Copying happens only when the target folder does not exist yet, so a completed
            // install is skipped on later starts.
            if (!AdHelper.exists(file.toString())) {
                AdHelper.createFolder(Constants.storagePath + Constants.photoFolder);
                try {
                    // Constants.imageKey is the asset folder that gets copied; an empty key copies
                    // the whole asset root.
                    copyAssets(Constants.imageKey, file.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    // A half-filled folder is removed, so the next start copies again.
                    AdHelper.deleteFolder(file);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after the copy, whether it succeeded or failed, and closes the
         * dialog from onPreExecute.
         */
        protected void onPostInstall(Void result) {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
