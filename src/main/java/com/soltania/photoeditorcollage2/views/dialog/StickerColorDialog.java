/*
 * Lets the user tint a sticker image loaded from an asset path and returns the result as a bitmap.
 * onCreate loads the asset into an ImageView and wires three controls. The color button opens a
 * ColorPickerDialog whose pick tints the image. Done passes the listener the bitmap from the
 * content layout, and cancel passes null. Both Done and cancel dismiss first and then call
 * OnBitmapSelectedListener once.
 */
package com.soltania.photoeditorcollage2.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.g.AdHelper;
import com.soltania.photoeditorcollage2.g.BitmapUtils;

public class StickerColorDialog extends Dialog {

    public interface OnBitmapSelectedListener {
        void onBitmapSelected(Bitmap bitmap);
    }

    private Context context;
    private ImageView cancelView, stickerImage;
    private TextView doneView;
    /**
     * Set only after a color has been picked. While it is null, Done behaves like cancel.
     */
    private Drawable coloredDrawable;
    private Button colorButton;
    /**
     * The start color offered to the picker. It is updated on each pick, so reopening the picker
     * starts from the last choice.
     */
    private int selectedColor = Color.WHITE;
    private String imagePath = "";

    public StickerColorDialog(Context context, String assetPath, OnBitmapSelectedListener listener) {
        super(context, R.style.TransparentDialog_Animation);
        this.context = context;
        this.imagePath = assetPath;
        this.listener = listener;
    }

    private RelativeLayout contentLayout;

    /**
     * Without a pick there is nothing new to return, so this falls back to discardSelection and
     * the listener receives null.
     */
    private void confirm() {
        if (coloredDrawable == null) {
            discardSelection();
        } else {
            dismiss();
            if (listener != null) {
                // The listener gets whatever AdHelper.captureView returns for the content layout,
                // which holds the tinted image.
                listener.onBitmapSelected(AdHelper.captureView(contentLayout));
            }
        }
    }

    private void discardSelection() {
        dismiss();
        if (listener != null) {
            listener.onBitmapSelected(null);
        }
    }

    private OnBitmapSelectedListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_color_sticker_dialog);
        doneView = findViewById(R.id.tv_action_done);
        cancelView = findViewById(R.id.imgCancel);
        colorButton = findViewById(R.id.btChangeTextColor);
        stickerImage = findViewById(R.id.imageView);
        contentLayout = findViewById(R.id.rlContent);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardSelection();
            }
        });


        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, selectedColor, new
                        ColorPickerDialog.OnColorPickedListener() {
                            @Override
                            public void onColorPicked(int color) {
                                selectedColor = color;
                                // This is the drawable made from the bitmap at the end of
                                // onCreate. The filter changes it in place, and the same drawable
                                // is also set as the view's background.
                                Drawable coloredDrawable = stickerImage.getDrawable();
                                // With a multiply of zero and the picked color as the add, each
                                // pixel's RGB becomes the picked color. LightingColorFilter leaves
                                // alpha alone, so the sticker keeps its shape: picking 0xFFFF3366
                                // turns every visible pixel into that pink.
                                ColorFilter filter = new LightingColorFilter(0x00000000, color);
                                coloredDrawable.setColorFilter(filter);
                                StickerColorDialog.this.coloredDrawable = coloredDrawable;
                                stickerImage.setBackground(coloredDrawable);
                            }
                        });
                colorPickerDialog.show();
            }
        });

        // The bitmap is loaded after the listeners are set. The color handler reads this image's
        // drawable, so a pick relies on the bitmap already being in place.
        Bitmap bitmap = BitmapUtils.loadAssetBitmap(context, imagePath);
        stickerImage.setImageBitmap(bitmap);
    }
}
