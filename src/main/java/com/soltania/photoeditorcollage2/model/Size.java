/*
 * Mutable width and height in floating point; both start at 0 until set, with no range check.
 */
package com.soltania.photoeditorcollage2.model;

public class Size {
    private float width;
    private float height;

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
