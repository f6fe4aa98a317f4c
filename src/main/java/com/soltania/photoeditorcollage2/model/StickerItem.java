package com.soltania.photoeditorcollage2.model;

import android.graphics.drawable.Drawable;

public class StickerItem {
    /**
     * This is only the default. The constructor always assigns, so a null name stays null.
     */
    private String name = "";
    private int width;
    private int height;
    private int rotation;
    private int alpha;
    private Drawable icon;

    /**
     * Argument order differs from field order: icon comes before rotation and alpha, and those two
     * plain ints swap silently.
     */
    public StickerItem(String name, int width, int height, Drawable icon, int rotation, int alpha) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.icon = icon;
        this.rotation = rotation;
        this.alpha = alpha;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHeight() {
        return height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public String getName() {
        return name;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getRotation() {
        return rotation;
    }

    public int getAlpha() {
        return alpha;
    }
}
