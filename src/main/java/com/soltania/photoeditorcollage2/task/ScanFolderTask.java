/*
 * Walks a folder tree depth-first on a background thread and passes each folder that holds images
 * to the UI thread, which appends it to the caller's list and refreshes the adapter. A folder is
 * published before any of its subfolders is visited. The list and adapter belong to the caller and
 * are changed only in onProgressUpdate, on the UI thread; cancelScan stops the walk between
 * entries.
 */
package com.soltania.photoeditorcollage2.task;

import android.content.Context;
import android.os.AsyncTask;

import com.soltania.photoeditorcollage2.adapter.FolderAdapter;
import com.soltania.photoeditorcollage2.views.view.FolderItem;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Walks a folder tree in the background and publishes every folder that holds images, with the
 * first image found as its cover. Hidden folders (names starting with ".") are skipped.
 */
public class ScanFolderTask extends AsyncTask<Void, FolderItem, Void> {

    private File folder;
    private List<FolderItem> items;
    private FolderAdapter adapter;

    public ScanFolderTask(Context context, File folder, List<FolderItem> items, FolderAdapter adapter) {
        this.folder = folder;
        this.items = items;
        this.adapter = adapter;
    }

    static boolean isImage(File file) {
        // Locale.US keeps the lowercasing of ".JPG" the same in every device locale, and isFile
        // keeps out a folder whose name looks like an image.
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // The cover is the first image in listFiles order, which File leaves unspecified.
        File cover = null;
        int count = 0;
        for (File file : files) {
            if (isImage(file)) {
                if (cover == null) {
                    cover = file;
                }
                count++;
            }
        }
        if (count > 0) {
            // count > 0 means at least one image was seen, so cover is set here.
            publishProgress(new FolderItem(dir.getPath(), cover.getPath(), dir.getName(), count));
        }
        for (File file : files) {
            // Checked before each entry, so a cancel stops the walk before the next subfolder;
            // cancel(true) also interrupts the worker thread.
            if (isCancelled()) {
                return;
            }
            if (file.isDirectory() && !file.getName().startsWith(".")) {
                scan(file);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        scan(folder);
        return null;
    }

    @Override
    protected void onProgressUpdate(FolderItem... values) {
        // Updates already queued when the scan was stopped are dropped, because a new scan may
        // be filling the same list by then.
        if (!isCancelled()) {
            items.add(values[0]);
            adapter.notifyDataSetChanged();
        }
    }

    public void cancelScan() {
        cancel(true);
    }
}
