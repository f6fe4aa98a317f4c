package com.soltania.photoeditorcollage2.model;

/**
 * Integer position and size of one box. visible is false until setVisible(true) is called.
 */
public class LayoutBox {
    private int posX;
    private int posY;
    private int width;
    private int height;
    private boolean visible;

    public int getPosY() {
        return posY;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getPosX() {
        return posX;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getWidth() {
        return width;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getHeight() {
        return height;
    }
}
