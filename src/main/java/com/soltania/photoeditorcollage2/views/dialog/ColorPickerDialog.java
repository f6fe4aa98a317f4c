/*
 * Wraps a ColorPickerView, seeded with a starting color, in a system alert dialog with OK and
 * Cancel buttons. The view fills a RelativeLayout root that becomes the dialog's content. Both
 * buttons share one click listener, and only OK reads the view's current color and hands it to the
 * OnColorPickedListener given at construction.
 */
package com.soltania.photoeditorcollage2.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltania.photoeditorcollage2.views.view.ColorPickerView;

public class ColorPickerDialog extends AlertDialog {

    /**
     * Kept as a field so the shared button listener can read the color at the moment OK is
     * pressed.
     */
    private ColorPickerView colorView;
    private final OnColorPickedListener callback;

    public ColorPickerDialog(Context context, int startColor, OnColorPickedListener callback) {
        super(context);
        this.callback = callback;

        RelativeLayout root = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        colorView = new ColorPickerView(context);
        colorView.setColor(startColor);
        root.addView(colorView, lp);

        // buttonListener is a field initializer, which Java runs before this constructor body, so
        // it is already set when it is passed here.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                buttonListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                buttonListener);
        setView(root);
    }

    private OnClickListener buttonListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The color is read at press time, so the callback gets whatever the user
                    // moved the picker to, not startColor.
                    int color = colorView.getColor();
                    callback.onColorPicked(color);
                    break;

                // Cancel only dismisses and never calls the callback, so callers keep their
                // previous color.
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Callback to receive the picked color.
     *
     * @see ColorPickerDialog
     */
    public interface OnColorPickedListener {
        /**
         * Called when the user confirms a color.
         *
         * @param color The picked color.
         */
        void onColorPicked(int color);
    }
}
