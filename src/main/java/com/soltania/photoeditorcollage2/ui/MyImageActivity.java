/*
 * Lists the .jpg files of one folder in a four-column grid and lets the user open, share or delete
 * each one. ImageScanTask reads the folder off the main thread and hands each match back to be
 * added to the images list, which is also given to the ImageAdapter, so the adapter and the scan
 * must both work from that list. Taps come back through the ImageAdapterListener callbacks as
 * positions into images. Picking a new folder rewrites the storage path in Constants and in prefs
 * and then closes the screen, so the new folder is used the next time this screen is created.
 */
package com.soltania.photoeditorcollage2.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soltania.photoeditorcollage2.BaseAdmodActivity;
import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.adapter.ImageAdapter;
import com.soltania.photoeditorcollage2.config.Constants;
import com.soltania.photoeditorcollage2.prefs.PathResolver;
import com.soltania.photoeditorcollage2.prefs.PhotoPathPrefs;
import com.soltania.photoeditorcollage2.g.AdHelper;
import com.soltania.photoeditorcollage2.g.ServiceLocator;
import com.soltania.photoeditorcollage2.views.dialog.ConfirmDialog;
import com.soltania.photoeditorcollage2.views.item.AdModBanner;
import com.soltania.photoeditorcollage2.views.item.Header;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the .jpg files in the folder Constants.storagePath + Constants.photoFolder. Each item
 * can be viewed, shared, or deleted with its delete button. On Lollipop and later a button lets the
 * user pick another folder.
 */
public class MyImageActivity extends BaseAdmodActivity implements View.OnClickListener, ImageAdapter.ImageAdapterListener {

    private RecyclerView recyclerView;
    private LinearLayout adContainer;

    private ConfirmDialog confirmDialog;
    private Header header;
    /**
     * Set by loadFolderImages to the folder being scanned and reused when a delete starts a
     * rescan; empty until then.
     */
    private String folderPath = "";

    private ImageAdapter adapter;

    /**
     * Passed to the adapter when it is built and afterwards changed only on the main thread, each
     * change followed by notifyDataSetChanged.
     */
    public ArrayList<File> images = new ArrayList<>();

    private void shareImage(Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(shareIntent);
    }

    private void openViewer(String path) {
        Intent startViewerIntent = new Intent(this, ViewImageActivity.class);
        startViewerIntent.putExtra(Constants.linkImageKey, path);
        // This flag makes the viewer finish back to this screen instead of opening the home
        // screen.
        startViewerIntent.putExtra(Constants.fromMyImageKey, true);
        startActivity(startViewerIntent);
        overridePendingTransition(R.anim.translate_left, R.anim.translate_still);
    }

    /**
     * position is read from images only when the user confirms, so it indexes the list as it
     * stands at that moment.
     */
    private void confirmDelete(final int position) {
        confirmDialog = new ConfirmDialog(this,
                getString(R.string.delete_image),
                getString(R.string.cancel),
                getString(R.string.ok),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AdHelper.deleteFile(new File(images.get(position).getPath()));
                        // Instead of removing one entry, the whole list is emptied and the folder
                        // rescanned, so the grid is rebuilt from what is left on disk; deleting
                        // the last file makes the rescan find nothing and show the no-photo toast.
                        images.clear();
                        adapter.notifyDataSetChanged();
                        ImageScanTask scanner = new ImageScanTask(new File(folderPath));
                        scanner.execute();
                    }

                    @Override
                    public void onDismiss() {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerViewFile);
        adContainer = findViewById(R.id.lnAds);
        Button btnPickImage = findViewById(R.id.btnChangeFolder);
        btnPickImage.setOnClickListener(this);

        // The folder button is made visible only on Lollipop and later, where
        // ACTION_OPEN_DOCUMENT_TREE exists; below that it keeps the visibility set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnPickImage.setVisibility(View.VISIBLE);
        }
    }

    private void loadFolderImages() {
        adapter = new ImageAdapter(this, ServiceLocator.getInstance(this),
                images, Constants.screenWidth, this);
        // Four images per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);
        // Read from Constants each time the screen is created, so a folder picked on an earlier
        // visit is the one scanned here.
        folderPath = Constants.storagePath + Constants.photoFolder;
        File folder = new File(folderPath);
        ImageScanTask task = new ImageScanTask(folder);
        task.execute();
    }

    private void setupHeader() {
        header = findViewById(R.id.header);
        header.setListener(new Header.HeaderListenerAdapter() {
            @Override
            public void onBackClick() {
                // Same steps as onBackPressed: release the ServiceLocator instance, finish, then
                // slide out.
                ServiceLocator.getInstance(MyImageActivity.this).release();
                MyImageActivity.this.finish();
                overridePendingTransition(R.anim.translate_still, R.anim.translate_right);
            }
        });
        // The title is built from the same two Constants values as folderPath, so it names the
        // folder being scanned.
        header.setTextTitleHeader(getString(R.string.photo_at) + Constants.storagePath + Constants.photoFolder);
    }

    private void openFolderPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent chooseFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            chooseFileIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // onActivityResult recognises this result by the same request code 9999.
            startActivityForResult(Intent.createChooser(chooseFileIntent, getString(R.string.choose_directory)),
                    9999);
        }
    }

    @Override
    public void onImageClick(int position) {
        // The adapter reports positions that index images directly.
        String path = images.get(position).getPath();
        openViewer(path);
    }

    @Override
    public void onImageRemove(int position) {
        confirmDelete(position);
    }

    @Override
    public void onImageShare(int position) {
        // Shared as a file URI built from the File in the list.
        Uri uri = Uri.fromFile(images.get(position));
        shareImage(uri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9999: result of the folder picker
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            if (data == null || data.getData() == null)
                return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The picker returns a tree URI; it is turned into the document URI of the tree's
                // root, which PathResolver maps to a file path, and an empty result is reported as
                // a failure with nothing saved.
                String docId = DocumentsContract.getTreeDocumentId(data.getData());
                Uri folderUri = DocumentsContract.buildDocumentUriUsingTree(data.getData(), docId);

                if (folderUri != null) {
                    String path = PathResolver.resolvePath(this, folderUri);
                    if (TextUtils.isEmpty(path)) {
                        Toast.makeText(this, R.string.select_folder_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.select_folder_success, Toast.LENGTH_SHORT).show();
                        Log.i("Test", "Result path folder " + path);
                        // Clearing photoFolder makes storagePath + photoFolder equal the picked
                        // folder. The path is also saved to prefs.
                        Constants.storagePath = path;
                        Constants.photoFolder = "";
                        PhotoPathPrefs.savePhotoPath(this, Constants.storagePath);
                        // The screen closes right away and is not rescanned here; the picked
                        // folder is scanned when the screen is next created.
                        onBackPressed();
                    }
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        ServiceLocator.getInstance(this).release();
        MyImageActivity.this.finish();
        overridePendingTransition(R.anim.translate_still, R.anim.translate_right);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnChangeFolder) {
            openFolderPicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_image);
        initViews();
        initAdBanner();
        showAd();
        setupHeader();
        loadFolderImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceLocator.getInstance(this).release();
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

    /**
     * The folder to scan comes from the constructor; both callers run execute with no arguments.
     */
    public class ImageScanTask extends AsyncTask<File, File, Void> {
        File folder;

        public ImageScanTask(File folder) {
            this.folder = folder;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Also reached when the folder is missing or cannot be read, because nothing is
            // published in that case.
            if (images.size() == 0) {
                Toast.makeText(MyImageActivity.this, getString(R.string.no_photo), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(File... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread for each match; inserting at index 0 puts later finds first,
            // so if listFiles yields a.jpg then b.jpg the grid shows b.jpg, a.jpg.
            images.add(0, values[0]);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(File... files) {
            // listFiles returns null for a missing or unreadable folder, which the check below
            // treats as an empty folder.
            File[] fs = folder.listFiles();
            if (fs != null && fs.length > 0) {
                for (int i = 0; i < fs.length; i++) {
                    // The suffix test is case-sensitive: photo.jpg matches, while photo.JPG and
                    // photo.jpeg do not; each match is passed to onProgressUpdate one by one.
                    if (fs[i].getName().endsWith(".jpg"))
                        publishProgress(fs[i]);
                }
            }
            return null;
        }
    }

}
