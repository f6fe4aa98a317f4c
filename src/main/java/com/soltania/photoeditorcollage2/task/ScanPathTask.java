/*
 * Scans one folder on a background thread and passes each image file to the UI thread, where it is
 * appended to the caller's list and onUpdated runs. onCancel runs only when the folder could not
 * be listed; an empty folder ends with neither callback.
 */
package com.soltania.photoeditorcollage2.task;

import android.content.Context;
import android.os.AsyncTask;

import com.soltania.photoeditorcollage2.views.view.FolderItem;

import java.io.File;
import java.util.List;

/**
 * Lists the images of one folder, without its subfolders, as file items. They are added to the
 * list on the UI thread one by one, and the callback is told after each.
 */
public class ScanPathTask extends AsyncTask<Void, FolderItem, Boolean> {

    public interface ScanCallback {
        void onUpdated();

        void onCancel();
    }

    private String folderPath;
    private List<FolderItem> items;
    private ScanCallback callback;

    public ScanPathTask(Context context, String folderPath, List<FolderItem> items, ScanCallback callback) {
        this.folderPath = folderPath;
        this.items = items;
        this.callback = callback;
    }

    /**
     * Returns false when the folder cannot be listed.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        // listFiles gives null when the path is missing, is not a folder, or cannot be read.
        File[] files = new File(folderPath).listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (isCancelled()) {
                // Stops publishing as soon as the cancel is seen; items that were already
                // published may still be waiting in the UI queue.
                break;
            }
            // Uses the same extension test as the folder scan, so both lists accept the same
            // files.
            if (ScanFolderTask.isImage(file)) {
                publishProgress(new FolderItem(file.getPath()));
            }
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(FolderItem... values) {
        // Updates queued before a cancel are dropped, since the list may belong to a new scan.
        if (!isCancelled()) {
            items.add(values[0]);
            callback.onUpdated();
        }
    }

    @Override
    protected void onPostExecute(Boolean listed) {
        // Not called after cancelScan, so a stopped scan never closes the picker.
        if (!listed) {
            callback.onCancel();
        }
    }

    /**
     * Cancels the task; isCancelled() is true afterwards even when the scan had already ended.
     */
    public void cancelScan() {
        cancel(true);
    }
}
