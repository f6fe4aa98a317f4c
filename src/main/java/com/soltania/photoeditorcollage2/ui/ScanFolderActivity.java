/*
 * Lets the user choose an image to edit in one of three ways: browsing folders from the external
 * storage root, the system image picker, or a new camera shot. Each way ends in openEditor, which
 * starts EditImageActivity for a result and keeps a progress dialog up until that result comes
 * back or this screen stops. Browsing uses two grids whose lists are shared with their loaders:
 * ScanFolderTask fills folderItems for the folder grid, and ScanPathTask fills fileItems for the
 * file grid, reporting through onUpdated and onCancel. folderStack records the folders entered, so
 * the header back button can step back before leaving the screen.
 */
package com.soltania.photoeditorcollage2.ui;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soltania.photoeditorcollage2.BaseAdmodActivity;
import com.soltania.photoeditorcollage2.PermissionHelper;
import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.adapter.FileAdapter;
import com.soltania.photoeditorcollage2.adapter.FolderAdapter;
import com.soltania.photoeditorcollage2.config.Constants;
import com.soltania.photoeditorcollage2.task.ScanFolderTask;
import com.soltania.photoeditorcollage2.task.ScanPathTask;
import com.soltania.photoeditorcollage2.g.AdHelper;
import com.soltania.photoeditorcollage2.g.CameraFiles;
import com.soltania.photoeditorcollage2.g.ServiceLocator;
import com.soltania.photoeditorcollage2.views.dialog.ProgressDialog;
import com.soltania.photoeditorcollage2.views.item.AdModBanner;
import com.soltania.photoeditorcollage2.views.item.Header;
import com.soltania.photoeditorcollage2.views.view.FolderItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanFolderActivity extends BaseAdmodActivity implements
        View.OnClickListener,
        FileAdapter.FileAdapterListener,
        FolderAdapter.FolderAdapterListener,
        ScanPathTask.ScanCallback {

    private Header header;
    private LinearLayout adContainer;
    private Button pickButton, cameraButton;

    /**
     * The three request codes differ so onActivityResult can tell picker, editor and camera
     * results apart.
     */
    private final int pickRequest = 100;
    private final int editRequest = 101;

    private final int cameraRequest = 10;
    /**
     * Path of the file the camera was told to write, kept here because the camera result is
     * handled without a path of its own.
     */
    private String cameraPath = "";

    private ScanFolderTask folderLoader;
    private FolderAdapter folderAdapter;
    private List<FolderItem> folderItems;

    private RecyclerView folderRecycler;

    private ScanPathTask fileLoader;
    private FileAdapter fileAdapter;
    private List<FolderItem> fileItems;
    /**
     * Folders entered while browsing; the first entry is the storage root pushed once in
     * setupAdapters, and the last is the folder being shown.
     */
    private List<File> folderStack;

    private RecyclerView fileRecycler;

    /**
     * Makes setupAdapters do its work only once per instance, so the root is pushed onto
     * folderStack a single time.
     */
    private boolean initialized;
    private ProgressDialog scanDialog;
    private PermissionHelper permissionHelper;

    /**
     * The lists exist before any view does, so the adapters and scan tasks built later are all
     * handed these same list objects.
     */
    public ScanFolderActivity() {
        this.folderItems = new ArrayList<>();
        this.fileItems = new ArrayList<>();
        this.folderStack = new ArrayList<>();
        this.initialized = false;
    }

    // with uri return absolute path
    private String getPathFromUri(final Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // loadInBackground is called directly, so the query runs synchronously on the calling
        // thread. The first row's DATA column is returned, or null when there is none.
        CursorLoader cursorLoader = new CursorLoader(this, uri, filePathColumn, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor == null) {
            return null;
        }
        String path = null;
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (columnIndex >= 0 && cursor.moveToFirst()) {
            path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
    }

    /**
     * The dialog goes up before the editor starts and is closed either by the editRequest result
     * or in onStop.
     */
    private void openEditor(String path) {
        Intent editorIntent = new Intent(this, EditImageActivity.class);
        editorIntent.putExtra(Constants.linkImageKey, path);
        scanDialog = new ProgressDialog(this, getString(R.string.scan_image), "");
        scanDialog.show();
        startActivityForResult(editorIntent, editRequest);
        overridePendingTransition(R.anim.translate_left, R.anim.translate_still);
    }

    /**
     * Shows the folder grid for folder: the list is emptied first so old entries vanish, the title
     * is reset, and a ScanFolderTask fills folderItems through folderAdapter.
     */
    private void loadFolder(File folder) {
        folderItems.clear();
        folderAdapter.notifyDataSetChanged();
        header.setTextTitleHeader(getString(R.string.select_photo));
        if (folderLoader != null) {
            // A running scan is stopped with both its own cancelScan and AsyncTask cancel before
            // any replacement is made.
            folderLoader.cancelScan();
            folderLoader.cancel(true);
            if (folderLoader.isCancelled()) {
                folderLoader = new ScanFolderTask(this, folder, folderItems, folderAdapter);
                folderLoader.execute();
            }
        } else {
            folderLoader = new ScanFolderTask(this, folder, folderItems, folderAdapter);
            folderLoader.execute();
        }
        folderRecycler.setVisibility(View.VISIBLE);
        fileRecycler.setVisibility(View.GONE);
    }

    private void initViews() {
        this.permissionHelper = new PermissionHelper(this);

        pickButton = findViewById(R.id.btnPick);
        pickButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.btnCamera);
        cameraButton.setOnClickListener(this);

        fileRecycler = findViewById(R.id.recyclerViewFile);
        folderRecycler = findViewById(R.id.recyclerViewFolder);
        adContainer = findViewById(R.id.lnAds);
    }

    /**
     * Both grids use four columns and the screen width, and the folder grid is filled at once with
     * the storage root's contents.
     */
    private void setupAdapters() {
        if (!initialized) {
            initialized = true;
            File rootFolder = Environment.getExternalStorageDirectory();
            folderStack.add(rootFolder);
            folderAdapter = new FolderAdapter(this, ServiceLocator.getInstance(this), this.folderItems, Constants.screenWidth, this);
            folderRecycler.setLayoutManager(new GridLayoutManager(this, 4));
            folderRecycler.setAdapter(folderAdapter);

            fileAdapter = new FileAdapter(this, ServiceLocator.getInstance(this), this.fileItems, Constants.screenWidth, this);
            fileRecycler.setLayoutManager(new GridLayoutManager(this, 4));
            fileRecycler.setAdapter(fileAdapter);
            loadFolder(rootFolder);
        }
    }

    private void setupHeader() {
        header = findViewById(R.id.header);
        header.setListener(new Header.HeaderListenerAdapter() {
            @Override
            public void onBackClick() {
                // Header back steps up while more than the root is on the stack: with [root, DCIM]
                // it removes DCIM and reloads root; with only [root] it leaves the screen.
                if (folderStack.size() > 1) {
                    folderStack.remove(folderStack.size() - 1);
                    loadFolder(folderStack.get(folderStack.size() - 1));
                } else {
                    ServiceLocator.getInstance(ScanFolderActivity.this).release();
                    ScanFolderActivity.this.finish();
                    overridePendingTransition(R.anim.translate_still, R.anim.translate_right);
                }
            }
        });
    }

    private void launchCamera() {
        cameraPath = "";
        // The target file is created and its path stored before the camera starts, and the camera
        // is told to write there through EXTRA_OUTPUT as a file URI.
        File picture = CameraFiles.createImageFile();
        cameraPath = picture.getPath();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        startActivityForResult(cameraIntent, cameraRequest);
    }

    @Override
    public void onFileSelected(int position) {
        // position indexes fileItems, the list ScanPathTask fills.
        String filePath = fileItems.get(position).getPath();
        openEditor(filePath);
    }

    /**
     * Shows the file grid for folder; the ScanPathTask gets the folder's path and fileItems, and
     * reports back through this activity's ScanCallback methods.
     */
    public void loadImages(File folder) {
        fileItems.clear();
        fileAdapter.notifyDataSetChanged();
        if (fileLoader != null) {
            fileLoader.cancelScan();
            if (fileLoader.isCancelled()) {
                fileLoader = new ScanPathTask(this, folder.getPath(), fileItems, this);
                fileLoader.execute();
            }
        } else {
            fileLoader = new ScanPathTask(this, folder.getPath(), fileItems, this);
            fileLoader.execute();
        }
        fileRecycler.setVisibility(View.VISIBLE);
        folderRecycler.setVisibility(View.GONE);
    }

    @Override
    public void onCancel() {
        // When the path scan calls onCancel, the whole screen closes through onBackPressed, not
        // just the file grid.
        onBackPressed();
    }

    @Override
    public void onFolderSelected(int position) {
        // Only entries marked as folders react: the file grid is shown for that folder, the folder
        // is pushed so header back returns to the folder grid, and its path becomes the title.
        if (folderItems.get(position).isFolder()) {
            File folder = new File(folderItems.get(position).getPath());
            loadImages(folder);
            folderStack.add(folder);
            header.setTextTitleHeader(folderItems.get(position).getPath());
        }
    }

    @Override
    public void onUpdated() {
        // Called by ScanPathTask while it adds to fileItems, so the grid is redrawn as items
        // arrive.
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case pickRequest: {
                if (resultCode == RESULT_OK) {
                    // The picker returns a content URI; getPathFromUri looks up its file path, and
                    // when none is found nothing is opened.
                    Uri selectedImageUri = data.getData();
                    String path = getPathFromUri(selectedImageUri);

                    if (path != null) {
                        File file = new File(path);
                        String filePath = file.getPath();
                        openEditor(filePath);
                    }
                }
                break;
            }

            case cameraRequest: {
                if (resultCode == RESULT_OK) {
                    // cameraPath was set in launchCamera before the camera was started.
                    openEditor(cameraPath);
                }
                break;
            }

            case editRequest: {
                // Any editor result, a cancel included, closes the progress dialog left open by
                // openEditor.
                if (scanDialog != null && scanDialog.isShowing())
                    scanDialog.dismiss();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back always leaves the screen, whatever folderStack holds; only the header button
        // steps back through folders.
        ServiceLocator.getInstance(this).release();
        ScanFolderActivity.this.finish();
        overridePendingTransition(R.anim.translate_still, R.anim.translate_right);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnPick) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickIntent, pickRequest);
        } else if (view.getId() == R.id.btnCamera) {
            // Storage permission is asked for first and camera permission second; each grant
            // continues in onRequestPermissionsResult.
            if (permissionHelper.hasStoragePermission()) {
                if (permissionHelper.hasCameraPermission()) {
                    launchCamera();
                } else {
                    permissionHelper.requestCameraPermission(this);
                }
            } else {
                permissionHelper.requestStoragePermission(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_folder);
        initViews();
        initAdBanner();
        showAd();
        setupHeader();
        setupAdapters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scans hold this screen's lists and adapters; they end with it.
        if (folderLoader != null) {
            folderLoader.cancel(true);
        }
        if (fileLoader != null) {
            fileLoader.cancelScan();
        }
        ServiceLocator.getInstance(this).release();
        CameraFiles.clearTempFolder();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry of grantResults is checked; a denial or an empty result does
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // storage granted: camera permission is still needed
                case 3: {
                    if (permissionHelper.hasCameraPermission()) {
                        launchCamera();
                    } else {
                        permissionHelper.requestCameraPermission(this);
                    }
                    break;
                }
                // camera granted
                case 2: {
                    launchCamera();
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.initialize(this);
        // Set again on every resume; the ad row is shown when a banner loads and removed from the
        // layout when loading fails.
        getAdBanner().setListener(new AdModBanner.AdModBannerListener() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed() {
                adContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialog whenever one was created, which can happen before the editRequest
        // result arrives.
        if (scanDialog != null) {
            scanDialog.dismiss();
        }
    }

}
