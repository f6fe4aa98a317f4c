/*
 * Offers a fixed set of text style drawables as image buttons and reports the chosen drawable
 * resource id through OnStyleSelectedListener. onCreate finds eight views. Six shape views and the
 * none view each call the listener with their drawable and then dismiss, while cancel only
 * dismisses.
 */
package com.soltania.photoeditorcollage2.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.soltania.photoeditorcollage2.R;

public class StickerStyleDialog extends Dialog {
    public interface OnStyleSelectedListener {
        /**
         * res is a drawable resource id: one of the ic_text_ shapes, or ic_transparent for the
         * none option.
         */
        void onStyleSelected(int res);
    }


    private ImageView leftView, rightView, circleView, eclipseView,
            heartView, rectangleView, cancelView,noneView;
    /**
     * When this is null, tapping a style does nothing at all, not even closing the dialog; only
     * cancel still closes it.
     */
    private OnStyleSelectedListener listener;

    public StickerStyleDialog(Context context, OnStyleSelectedListener listener) {
        super(context, R.style.TransparentDialog_Animation);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_sticker_text);
        leftView = findViewById(R.id.imgLeft);
        rightView = findViewById(R.id.imgRight);
        circleView = findViewById(R.id.imgCircle);
        eclipseView = findViewById(R.id.imgEclipse);
        heartView = findViewById(R.id.imgHeart);
        rectangleView = findViewById(R.id.imgRectangle);
        cancelView = findViewById(R.id.imgCancel);
        noneView = findViewById(R.id.imgNone);
        // Each style tap reports before dismissing, so the listener runs while the dialog is still
        // showing.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStyleSelected(R.drawable.ic_text_left);
                    dismiss();
                }
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStyleSelected(R.drawable.ic_text_right);
                    dismiss();
                }
            }
        });

        // The mapping is by view id, not by position in the layout: the eclipse view gives
        // ic_text_eclipse and the circle view gives ic_text_circle.
        eclipseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStyleSelected(R.drawable.ic_text_eclipse);
                    dismiss();
                }
            }
        });

        circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStyleSelected(R.drawable.ic_text_circle);
                    dismiss();
                }
            }
        });

        rectangleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStyleSelected(R.drawable.ic_text_rectangle);
                    dismiss();
                }
            }
        });

        heartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStyleSelected(R.drawable.ic_text_heart);
                    dismiss();
                }
            }
        });

        // Cancel closes without calling the listener, so the caller keeps its current style.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // None reports ic_transparent instead of skipping the callback, so the caller clears a
        // shape through the same path used to choose one.
        noneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStyleSelected(R.drawable.ic_transparent);
                    dismiss();
                }
            }
        });
    }
}
