/*
 * Edits the text, text color, background tint and background opacity of a text bubble whose state
 * lives in a StickerItem. The caller shows the dialog, calls bindBubble to fill the views from the
 * model, and sets an OnDoneListener. While the user types, a watcher keeps a counter of units left
 * out of 33 and copies the text into a second field. applyText runs from the Done view or the
 * keyboard's done action and refuses input over the limit. Otherwise it dismisses the dialog and,
 * when the text differs from previousText, writes the edits into the model and reports the
 * measurements and a bitmap.
 */
package com.soltania.photoeditorcollage2.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.g.AdHelper;
import com.soltania.photoeditorcollage2.model.StickerItem;
import com.soltania.photoeditorcollage2.views.view.EditCanvasView;

/**
 * Dialog for editing a text bubble. bindBubble reads the bubble's StickerItem and applyText
 * writes it back.
 */
public class TextBubbleInputDialog extends Dialog {

    /**
     * Receives the canvas view given to bindBubble, the updated model, the text's estimated height
     * and its layout width in pixels, and the bitmap.
     */
    public interface OnDoneListener {
        void onDone(View bubbleGroup, StickerItem textModel, int height, int width,
                    Bitmap bitmap);
    }

    private Context context;
    private String previousText = "";
    private FrameLayout contentLayout;
    private EditText bubbleInput, plainInput;
    private TextView countView;
    private TextView doneView;
    private ImageView cancelView;
    /**
     * Holds either the tinted background or the model's own drawable from bindBubble. It stays
     * null when neither has happened, and applyText stores it into the model as it is.
     */
    private Drawable backgroundDrawable;
    private StickerItem textModel;
    private OnDoneListener doneListener;
    private Button changeColorButton;
    private SeekBar alphaSeekBar;
    private TextView percentView;
    /**
     * Working values that also seed the color pickers; they reach the model only through
     * applyText.
     */
    private int textColor = Color.WHITE;
    private Button changeBackgroundButton;
    private int backgroundColor = Color.WHITE;
    /**
     * Resource id taken from the model. The background picker tints a fresh copy of it, so
     * bindBubble must set it before that picker is used.
     */
    private int backgroundRes;
    private FrameLayout textBackgroundLayout;
    private EditCanvasView canvasView;

    public TextBubbleInputDialog(Context context) {
        super(context, R.style.TransparentDialog);
        this.context = context;
    }

    private void applyText() {

        // The counter holds 33 minus the units used, so a negative value means more than 33 units.
        // For example, 70 ASCII characters count 35 units, the counter reads -2, and the dialog
        // stays open and shows a toast.
        if (Integer.valueOf(countView.getText().toString()) < 0) {
            Toast.makeText(context, context.getString(R.string.limit_character), Toast.LENGTH_SHORT).show();
            // The Done button took the input's focus away; the user must be able to shorten it.
            bubbleInput.setFocusableInTouchMode(true);

        } else {
            dismiss();
            if (doneListener != null) {
                String text = TextUtils.isEmpty(bubbleInput.getText()) ? "" : bubbleInput
                        .getText().toString();
                // When the text equals previousText, nothing is written to the model or reported,
                // whatever the color and opacity settings are.
                if (!text.equals(previousText)) {
                    Rect bounds = new Rect();
                    Paint textPaint = bubbleInput.getPaint();
                    textPaint.getTextBounds(bubbleInput.getText().toString(), 0,
                            bubbleInput.getText().length(), bounds);
                    // Height is an estimate: the line count times the height of the whole text's
                    // bounds, so 3 lines with 40 px bounds give 120. Width is the width of the
                    // text layout.
                    int textHeight = bounds.height();
                    int height = bubbleInput.getLayout().getLineCount() * textHeight;
                    int width = bubbleInput.getLayout().getWidth();
                    // Taken after dismiss; the bitmap is whatever AdHelper.captureView returns for
                    // the content layout at this point.
                    Bitmap bitmap = AdHelper.captureView(contentLayout);
                    textModel.setText(text);
                    textModel.setBackgroundColor(backgroundColor);
                    textModel.setBackgroundDrawable(backgroundDrawable);
                    // Opacity is stored as the seek bar's progress from 0 to 100, not as an alpha
                    // from 0 to 1.
                    textModel.setOpacity(alphaSeekBar.getProgress());
                    textModel.setTextColor(textColor);
                    doneListener.onDone(canvasView, textModel, height, width, bitmap);
                }
            }
        }
    }


    // ASCII characters count as half a unit, all others as one
    public long countUnits(CharSequence s) {
        // Characters from 0x01 to 0x7E add 0.5, and every other char, including 0 and 0x7F, adds
        // 1. Each UTF-16 char counts on its own, so an emoji made of a surrogate pair adds 2.
        // Math.round rounds halves up, so "abc" gives 1.5, which becomes 2.
        double len = 0;

        for (int i = 0; i < s.length(); i++) {

            char c = s.charAt(i);

            if (c > 0x0000 && c < 0x007F) {

                len = len + 0.5;

            } else {
                len = len + 1;
            }
        }

        return Math.round(len);
    }

    public void setDoneListener(OnDoneListener doneListener) {
        this.doneListener = doneListener;
    }

    /**
     * Uses views found in onCreate, so call it after show(). It restores the bubble's state and
     * overrides the 100 percent opacity set in onCreate.
     */
    public void bindBubble(EditCanvasView canvasView, StickerItem textModel) {
        this.canvasView = canvasView;
        this.textModel = textModel;
        // Setting the text fires the watcher, which updates the counter and the copy field. The
        // counter is set again at the end from the model's text.
        bubbleInput.setText(this.textModel.getText());
        backgroundRes = this.textModel.getBackgroundRes();
        backgroundColor = this.textModel.getBackgroundColor();
        // A stored drawable takes precedence over the plain resource, so a background that was
        // tinted earlier reappears.
        if (this.textModel.getBackgroundDrawable() != null) {
            backgroundDrawable = this.textModel.getBackgroundDrawable();
            textBackgroundLayout.setBackground(backgroundDrawable);
        } else {
            textBackgroundLayout.setBackgroundResource(backgroundRes);
        }
        percentView.setText(String.valueOf(this.textModel.getOpacity()));
        // Moving the seek bar fires its listener, which also applies the opacity as alpha to the
        // background layout.
        alphaSeekBar.setProgress(this.textModel.getOpacity());
        textColor = this.textModel.getTextColor();
        bubbleInput.setTextColor(textColor);
        // Uses the same 33-unit budget as the watcher.
        countView.setText(String.valueOf(33 - countUnits(textModel.getText())));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_input_dialog);
        contentLayout = findViewById(R.id.rlContent);
        textBackgroundLayout = findViewById(R.id.rlTextBackground);
        doneView = findViewById(R.id.tv_action_done);
        bubbleInput = findViewById(R.id.et_bubble_input);
        plainInput = findViewById(R.id.et_input);
        countView = findViewById(R.id.tv_show_count);
        cancelView = findViewById(R.id.imgCancel);
        changeColorButton = findViewById(R.id.btChangeTextColor);
        alphaSeekBar = findViewById(R.id.seekBarAlpha);
        percentView = findViewById(R.id.tvPercent);
        changeBackgroundButton = findViewById(R.id.btChangeTextBackgroundColor);
        // Runs on every edit. The counter turns red above 33 units and white otherwise, and
        // plainInput gets a copy of the text each time.
        bubbleInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                long valueCount = countUnits(s);
                countView.setText(String.valueOf(33 - valueCount));
                if (valueCount > 33) {
                    countView.setTextColor(context.getResources().getColor(R.color.colorRedFrameEmoji));
                } else {
                    countView.setTextColor(Color.WHITE);
                }
                plainInput.setText(bubbleInput.getText());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only IME_ACTION_DONE is consumed. Other actions return false, so the default handling
        // still takes place.
        bubbleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyText();
                    handled = true;
                }
                return handled;
            }
        });

        doneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the Done view removes focus; the keyboard's done action calls applyText
                // without doing so.
                bubbleInput.setFocusable(false);
                applyText();
            }
        });

        // Cancel dismisses without touching the model or calling the listener.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        changeColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, textColor, new
                        ColorPickerDialog.OnColorPickedListener() {
                            @Override
                            public void onColorPicked(int color) {
                                bubbleInput.setTextColor(color);
                                // Stored in the model by applyText, matching bindBubble, so a
                                // cancel keeps the old color.
                                textColor = color;
                            }
                        });
                colorPickerDialog.show();
            }
        });


        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress from 0 to 100 maps to alpha from 0.0 to 1.0, so 40 gives 0.4. The
                // percent label shows the raw progress.
                textBackgroundLayout.setAlpha(progress * 1.0f / 100.0f);
                percentView.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listener is attached before this call, so a change made here also updates the alpha
        // and the label.
        alphaSeekBar.setProgress(100);


        changeBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, backgroundColor, new
                        ColorPickerDialog.OnColorPickedListener() {
                            @Override
                            public void onColorPicked(int color) {
                                // Kept so the next background picker starts from this color and
                                // applyText stores it.
                                backgroundColor = color;
                                // Mutated, so the tint stays off every other use of the resource.
                                Drawable coloredDrawable = context.getResources().getDrawable(backgroundRes).mutate();
                                // With a multiply of zero and the picked color as the add, each
                                // pixel's RGB becomes that color while alpha is kept, so the
                                // bubble shape keeps its outline.
                                ColorFilter filter = new LightingColorFilter(0x00000000, color);
                                coloredDrawable.setColorFilter(filter);
                                backgroundDrawable = coloredDrawable;
                                textBackgroundLayout.setBackground(coloredDrawable);
                            }
                        });
                colorPickerDialog.show();
            }
        });
    }
}
