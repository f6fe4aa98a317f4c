/*
 * Passes the three handle touches that OverlayView reports on to one StickerOperationListener.
 * Select and bring-to-front hand over this sticker so the listener knows which one; delete hands
 * over nothing.
 */
package com.soltania.photoeditorcollage2.views.view;

import android.content.Context;

/**
 * A sticker bitmap on the editor's overlay layer that can be selected, moved, scaled, rotated,
 * brought to front and deleted (see OverlayView).
 */
public class StickerView extends OverlayView {

    public interface StickerOperationListener {
        void onDelete();

        void onSelect(StickerView stickerView);

        void onBringToFront(StickerView stickerView);
    }

    /**
     * setOperationListener must be called before any handle is touched, because each callback
     * below calls the listener without a null check.
     */
    private StickerOperationListener operationListener;

    public StickerView(Context context) {
        super(context, false);
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onDeleteTouched() {
        operationListener.onDelete();
    }

    @Override
    protected void onSelectTouched() {
        operationListener.onSelect(this);
    }

    @Override
    protected void onFrontTouched() {
        operationListener.onBringToFront(this);
    }
}
