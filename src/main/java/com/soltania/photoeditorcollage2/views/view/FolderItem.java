/*
 * Holds the data of one picker cell, fixed when it is built; isFolder tells which constructor made
 * it.
 */
package com.soltania.photoeditorcollage2.views.view;

/**
 * One cell of the picker: a folder with its cover image, name and image count, or a single image
 * file, which has only its path.
 */
public class FolderItem {
    private String path;
    private String coverPath;
    private String name;
    private int count;
    private boolean folder;

    public FolderItem(String path, String coverPath, String name, int count) {
        this.path = path;
        this.coverPath = coverPath;
        this.name = name;
        this.count = count;
        this.folder = true;
    }

    /**
     * A file item: coverPath and name stay null and count stays 0, so callers check isFolder
     * before using them.
     */
    public FolderItem(String path) {
        this.path = path;
        this.folder = false;
    }

    public String getPath() {
        return path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean isFolder() {
        return folder;
    }
}
