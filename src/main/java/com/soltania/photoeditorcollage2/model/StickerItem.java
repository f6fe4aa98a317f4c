package com.soltania.photoeditorcollage2.model;

import android.graphics.drawable.Drawable;

/**
 * The state of one text bubble on the editor: its text, background shape and colour, the tinted
 * background, the opacity percent and the text colour.
 */
public class StickerItem {
    /**
     * This is only the default. The constructor always assigns, so a null text stays null.
     */
    private String text = "";
    private int backgroundRes;
    private int backgroundColor;
    private int opacity;
    private int textColor;
    private Drawable backgroundDrawable;

    /**
     * Argument order differs from field order: backgroundDrawable comes before opacity and
     * textColor, and those two plain ints swap silently.
     */
    public StickerItem(String text, int backgroundRes, int backgroundColor,
                       Drawable backgroundDrawable, int opacity, int textColor) {
        this.text = text;
        this.backgroundRes = backgroundRes;
        this.backgroundColor = backgroundColor;
        this.backgroundDrawable = backgroundDrawable;
        this.opacity = opacity;
        this.textColor = textColor;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getTextColor() {
        return textColor;
    }
}
