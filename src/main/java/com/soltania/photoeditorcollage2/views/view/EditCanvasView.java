/*
 * Adds text and the handle callbacks to the overlay base. The bubble picture is rasterised from a
 * drawable or set as a bitmap. The text is painted over it in drawOnBitmap, so it moves, scales
 * and turns with the bubble. Each handle touch is forwarded to one OverlayOperationListener.
 */
package com.soltania.photoeditorcollage2.views.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * A text bubble on the editor's overlay layer: a bubble shape with its text drawn centred, or the
 * bubble bitmap rendered by TextBubbleInputDialog. It moves, scales and rotates like a sticker
 * (see OverlayView) and has an edit handle that asks for the text dialog.
 */
public class EditCanvasView extends OverlayView {

    public interface OverlayOperationListener {
        void onDelete(EditCanvasView overlay);

        void onSelect(EditCanvasView overlay);

        void onEdit(EditCanvasView overlay);

        void onBringToFront(EditCanvasView overlay);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Must be set before any touch reaches the view, because the handle callbacks call it without
     * a null check.
     */
    private OverlayOperationListener operationListener;
    private String text = "";

    /**
     * textColor colours the text (-1 is white); id is kept as the view's tag.
     */
    public EditCanvasView(Context context, int textColor, long id) {
        // true gives this overlay the edit handle, so onEditTouched can fire.
        super(context, true);
        setTag(id);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOperationListener(OverlayOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Shows the bubble drawable resId. One without an intrinsic size is drawn 160 dp square.
     */
    public void setImageResource(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // With density 2, a drawable without an intrinsic size becomes a 320 x 320 bitmap; the
        // drawable is drawn only once, here.
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        setBitmap(bitmap);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void clearText() {
        setText("");
    }

    @Override
    protected void drawOnBitmap(Canvas canvas, int width, int height) {
        // One line, its size a sixth of the bubble's height, centred on the bubble.
        textPaint.setTextSize(height / 6.0f);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the text's box is centred; a 300 px high bubble gets 50 px text. The
        // text is not wrapped.
        canvas.drawText(text, width / 2.0f,
                height / 2.0f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    protected void onDeleteTouched() {
        operationListener.onDelete(this);
    }

    @Override
    protected void onSelectTouched() {
        operationListener.onSelect(this);
    }

    @Override
    protected void onEditTouched() {
        operationListener.onEdit(this);
    }

    @Override
    protected void onFrontTouched() {
        operationListener.onBringToFront(this);
    }
}
