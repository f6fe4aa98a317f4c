package com.soltania.photoeditorcollage2.model;

/**
 * One sticker category: its index, icon, tab background and colour resources, and whether it is
 * the selected one. selected is false until setSelected(true) is called.
 */
public class LayoutBox {
    private int position;
    private int iconRes;
    private int backgroundRes;
    private int colorRes;
    private boolean selected;

    public int getIconRes() {
        return iconRes;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public int getPosition() {
        return position;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getColorRes() {
        return colorRes;
    }
}
