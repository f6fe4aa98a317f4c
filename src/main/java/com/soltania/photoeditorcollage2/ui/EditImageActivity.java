/*
 * Edits one image whose file path comes from the launching intent. It decodes the image
 * down-sampled to the screen width and shows it as a movable view inside the frame that is later
 * saved. The user can switch between a square canvas and a fit-to-content layout, rotate, flip,
 * fill or inset the image, set the background to a color or a blurred copy, and add stickers and
 * text-bubble overlays. onCreate wires the views, and the first layout pass calls loadImage(1);
 * only if that succeeds does initToolbar build the palette, preview bitmaps and sticker and text
 * tools. Saving captures the frame to a JPEG on a background task and then opens a viewer.
 */
package com.soltania.photoeditorcollage2.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltania.photoeditorcollage2.BaseAdmodActivity;
import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.adapter.ColorAdapter;
import com.soltania.photoeditorcollage2.config.Constants;
import com.soltania.photoeditorcollage2.f.TouchImageView;
import com.soltania.photoeditorcollage2.g.AdHelper;
import com.soltania.photoeditorcollage2.g.BitmapUtils;
import com.soltania.photoeditorcollage2.g.ServiceLocator;
import com.soltania.photoeditorcollage2.model.LayoutBox;
import com.soltania.photoeditorcollage2.model.Size;
import com.soltania.photoeditorcollage2.model.StickerItem;
import com.soltania.photoeditorcollage2.model.StickerType;
import com.soltania.photoeditorcollage2.views.dialog.ColorPickerDialog;
import com.soltania.photoeditorcollage2.views.dialog.ConfirmDialog;
import com.soltania.photoeditorcollage2.views.dialog.ProgressDialog;
import com.soltania.photoeditorcollage2.views.dialog.StickerColorDialog;
import com.soltania.photoeditorcollage2.views.dialog.StickerDialog;
import com.soltania.photoeditorcollage2.views.dialog.StickerStyleDialog;
import com.soltania.photoeditorcollage2.views.dialog.TextBubbleInputDialog;
import com.soltania.photoeditorcollage2.views.item.AdModBanner;
import com.soltania.photoeditorcollage2.views.view.EditCanvasView;
import com.soltania.photoeditorcollage2.views.view.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EditImageActivity extends BaseAdmodActivity implements View.OnClickListener, ColorAdapter.ColorSelectListener {

    private ImageView toolInsideIcon;
    private ImageView toolFillIcon;
    private ImageView toolLeftIcon;
    private ImageView toolRightIcon;
    private ImageView toolHorIcon;
    private ImageView toolVerIcon;
    private RecyclerView colorRecyclerView;
    private ColorAdapter colorAdapter;
    private ImageView noneColorButton;
    private ImageView moreColorButton;
    /**
     * Recreated by each loadImage call, so callers remove the old instance from canvasLayout
     * first; otherwise two images would be stacked.
     */
    private TouchImageView movableImage;
    private RelativeLayout toolTabLayout;
    private RelativeLayout bgTabLayout;
    private RelativeLayout colorBgTabLayout;
    private ConfirmDialog exitDialog;
    private LinearLayout adsLayout;
    private ImageView stickerButton;
    private FrameLayout overlayLayer;
    /**
     * At most one of activeSticker and activeOverlay is meant to be in edit mode; the setters
     * below clear both before marking the new one.
     */
    private StickerView activeSticker;
    private EditCanvasView activeOverlay;
    /**
     * Holds both StickerView and EditCanvasView items in the order they were added, with
     * brought-to-front items moved to the end. It is created in initStickerTool, so it exists only
     * after the toolbar has been initialised.
     */
    private ArrayList<View> stickerStack;
    private ImageView textButton;
    private TextBubbleInputDialog textEditDialog;
    /**
     * This text view is the only place the current blur percent (0 to 100) is kept; changeBlur,
     * loadImage and onClick parse it back with Integer.parseInt.
     */
    private TextView blurPercentText;
    private RelativeLayout contentLayout;
    /**
     * Measured size of contentLayout, set on the first layout pass and again by loadImage(1);
     * typeIds 4 and 5 reuse the last values to fit the image.
     */
    private float contentWidth;
    private float contentHeight;
    private ImageView menuButton;
    private RelativeLayout menuPanel;
    private ImageView saveButton;
    private View bgPanel;
    private View colorBgPanel;
    private View toolPanel;
    private View typeImagePanel;
    private ImageView alphaUpButton;
    private ImageView alphaDownButton;
    private ImageView squareButton;
    private ImageView normalButton;
    private ImageView typeImageButton;
    private LinearLayout typeImageContent;
    /**
     * Small copy of sourceBitmap, built once in initPreviewBitmaps; every blur is computed from
     * it, not from the full image.
     */
    private Bitmap previewBitmap;
    /**
     * Recycled and replaced on every applyBlur call, and recycled by clearBackground.
     */
    private Bitmap blurredBitmap;
    /**
     * Re-decoded from the file on every loadImage call, with the previous bitmap recycled first.
     */
    private Bitmap sourceBitmap;
    /**
     * Holds the optional blur image at child index 0 and the movable image above it; its
     * background carries the solid color choice.
     */
    private FrameLayout canvasLayout;
    /**
     * Created once at screen-width square size; applyBlur removes it from the canvas and adds it
     * back each time with a new drawable.
     */
    private ImageView blurOverlayImage;
    private String imagePath;
    /**
     * Frame whose size loadImage sets per mode and which onClick captures as the saved picture.
     */
    private FrameLayout saveLayout;
    private ImageView toolButton;
    private ImageView colorBgButton;
    private ImageView bgButton;
    private LinearLayout toolContent;
    private RelativeLayout bgContent;
    private RelativeLayout colorContent;
    /**
     * Color strings from R.array.array_color, indexed by the adapter position passed to
     * onColorSelected.
     */
    private List<String> colorNames = new ArrayList<>();
    /**
     * Set to Constants.screenWidth at the end of onCreate, before the first layout pass runs
     * loadImage; it is the side length of the square canvas and the sampling target.
     */
    private int canvasSize = 0;
    /**
     * Parallel to overlayInfos: the view at index i is described by the info at index i, so
     * additions and removals must touch both lists.
     */
    private ArrayList<EditCanvasView> overlayViews = new ArrayList<>();
    private List<StickerItem> overlayInfos = new ArrayList<>();
    /**
     * Index into overlayViews and overlayInfos, recomputed with indexOf on select, edit and
     * delete, and used by the text editor's done callback.
     */
    private int currentOverlayIndex = 0;
    private List<LayoutBox> stickerItems = new ArrayList<>();
    /**
     * True after the square mode is chosen; it controls which menu tabs and tool icons are shown
     * and the menu panel height.
     */
    private boolean isSquare = false;
    /**
     * Set by loadImage(1) when a small image is stretched to the square canvas, and cleared by
     * loadImage(0); it selects typeIds 4 and 5 instead of 2 and 3 for the fill and inside tools.
     */
    private boolean isFillable = false;

    /**
     * Takes any current sticker and overlay out of edit mode before putting the given overlay into
     * it, so only one item is editable at a time.
     */
    private void setActiveOverlay(EditCanvasView view) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        if (activeOverlay != null) {
            activeOverlay.setInEdit(false);
        }
        activeOverlay = view;
        activeOverlay.setInEdit(true);
    }

    /**
     * Same exclusivity rule as setActiveOverlay, applied to a sticker.
     */
    private void setActiveSticker(StickerView view) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        if (activeOverlay != null) {
            activeOverlay.setInEdit(false);
        }
        activeSticker = view;
        activeSticker.setInEdit(true);
    }

    /**
     * When bitmap is null the sticker is loaded from assets by fileName; when a bitmap is given,
     * fileName is not used, which is why callers pass "".
     */
    private void addStickerView(String fileName, Bitmap bitmap) {

        final StickerView stickerView = new StickerView(this);
        if (bitmap == null) {
            bitmap = BitmapUtils.loadAssetBitmap(this, fileName);
        }
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                overlayLayer.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView view) {
                if (activeOverlay != null) {
                    activeOverlay.setInEdit(false);
                }
                activeSticker.setInEdit(false);
                activeSticker = view;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                int currentIndex = stickerStack.indexOf(stickerView);
                if (currentIndex != stickerStack.size() - 1) {
                    View sticker = stickerStack.remove(currentIndex);
                    stickerStack.add(sticker);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The sticker fills the whole overlay layer and becomes the active item immediately.
        overlayLayer.addView(stickerView, params);
        stickerStack.add(stickerView);
        setActiveSticker(stickerView);
    }

    /**
     * The background and color tabs apply only to the square canvas, so they are hidden in fit
     * mode. Heights are given in dp and converted to pixels; for example 360 dp at density 2.0
     * becomes 720 px.
     */
    private void animateMenu(boolean show) {
        bgTabLayout.setVisibility(isSquare ? View.VISIBLE : View.GONE);
        colorBgTabLayout.setVisibility(isSquare ? View.VISIBLE : View.GONE);
        if (show) {
            menuPanel.setVisibility(View.VISIBLE);
            if (isSquare) {
                menuPanel.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, getResources().getDisplayMetrics());
            } else {
                menuPanel.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
            }
            // Slides the panel back to x = 0. The end callback re-enables menuButton, which
            // onClick disables before starting the animation, so taps during the 300 ms animation
            // are ignored.
            menuPanel.animate()
                    .translationX(0f)
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            menuPanel.setVisibility(View.VISIBLE);
                            menuButton.setEnabled(true);
                            menuButton.setImageResource(R.drawable.ic_menu_close);
                        }
                    });
        } else {
            // Slides the panel left by its own width; only after that finishes are all panels and
            // contents collapsed and the height reset, so the next opening starts with no tab
            // content shown.
            menuPanel.animate()
                    .translationX(-menuPanel.getWidth())
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            menuPanel.setVisibility(View.GONE);
                            menuButton.setEnabled(true);
                            menuButton.setImageResource(R.drawable.ic_menu);
                            colorBgPanel.setVisibility(View.GONE);
                            bgPanel.setVisibility(View.GONE);
                            toolPanel.setVisibility(View.GONE);
                            bgContent.setVisibility(View.GONE);
                            colorContent.setVisibility(View.GONE);
                            toolContent.setVisibility(View.GONE);
                            typeImagePanel.setVisibility(View.GONE);
                            typeImageContent.setVisibility(View.GONE);
                            if (isSquare) {
                                menuPanel.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, getResources().getDisplayMetrics());
                            } else {
                                menuPanel.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
                            }
                        }
                    });
        }
    }

    /**
     * Steps the percent by one and clamps it to 0 through 100; for example, pressing up at 100
     * returns without redrawing.
     */
    private void changeBlur(boolean isIncrease) {
        int currentPercent = Integer.parseInt(blurPercentText.getText().toString());
        if (isIncrease) {
            if (currentPercent == 100) {
                return;
            }
            currentPercent++;
        } else {
            if (currentPercent == 0) {
                return;
            }
            currentPercent--;
        }

        applyBlur(currentPercent);
    }

    /**
     * Rebuilds the blurred background from scratch. It detaches the old image, clears any color
     * background, recycles the old blurred bitmap, and blurs the small preview at the given
     * percent. It then stores the percent in the text view, scales the result to a canvasSize
     * square, and inserts it at child index 0 so it sits behind the movable image.
     */
    private void applyBlur(int percent) {
        if (blurOverlayImage != null) {
            canvasLayout.removeView(blurOverlayImage);
        }
        canvasLayout.setBackgroundResource(0);
        blurOverlayImage.setBackground(null);
        BitmapUtils.recycleBitmap(blurredBitmap);
        blurredBitmap = AdHelper.blurBitmap(previewBitmap, percent);
        blurPercentText.setText(String.valueOf(percent));
        if (blurredBitmap != null) {
            blurredBitmap = AdHelper.scaleBitmap(blurredBitmap, canvasSize, canvasSize);
            blurOverlayImage.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
            canvasLayout.addView(blurOverlayImage, 0);
        }
    }

    private void addImageOverlay(int index) {

        // The index chosen in StickerStyleDialog selects the bubble image; showBubblePicker
        // appends the matching StickerItem right after this call.
        final EditCanvasView imageOverlay = new EditCanvasView(this, -1, 0L);
        imageOverlay.setImageResource(index);
        imageOverlay.setOperationListener(new EditCanvasView.OverlayOperationListener() {
            @Override
            public void onDelete(EditCanvasView overlay) {
                stickerStack.remove(overlay);
                overlayLayer.removeView(overlay);
                currentOverlayIndex = overlayViews.indexOf(overlay);
                overlayInfos.remove(currentOverlayIndex);
                overlayViews.remove(currentOverlayIndex);
            }

            @Override
            public void onSelect(EditCanvasView overlay) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                activeOverlay.setInEdit(false);
                activeOverlay = overlay;
                activeOverlay.setInEdit(true);
                currentOverlayIndex = overlayViews.indexOf(overlay);
            }

            @Override
            public void onEdit(EditCanvasView overlay) {
                currentOverlayIndex = overlayViews.indexOf(overlay);
                showTextEditor();
                textEditDialog.bindBubble(overlay, overlayInfos.get(currentOverlayIndex));
            }

            @Override
            public void onBringToFront(EditCanvasView stickerView) {
                int currentIndex = stickerStack.indexOf(stickerView);
                if (currentIndex != stickerStack.size() - 1) {
                    View sticker = stickerStack.remove(currentIndex);
                    stickerStack.add(sticker);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        overlayLayer.addView(imageOverlay, params);
        stickerStack.add(imageOverlay);
        overlayViews.add(imageOverlay);
        setActiveOverlay(imageOverlay);
    }

    /**
     * Both mode buttons reload the image from disk through loadImage, after hiding the menu and
     * removing the current movable image. Rotation and fill/inside icons are shown only in square
     * mode, except that fill/inside stay visible while isFillable is set.
     */
    private void initTypeViews() {
        typeImagePanel = findViewById(R.id.viewTypeImage);
        typeImageButton = findViewById(R.id.imgTypeImage);
        squareButton = findViewById(R.id.imgSquare);
        normalButton = findViewById(R.id.imgNormal);
        typeImageContent = findViewById(R.id.llTypeImageContent);
        typeImageButton.setOnClickListener(this);
        squareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSquare = true;
                animateMenu(false);
                canvasLayout.removeView(movableImage);
                // loadImage(0) sets the square canvas size and also applies the current blur as
                // the background.
                loadImage(0);
                toolLeftIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                toolRightIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                toolInsideIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                toolFillIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                if (isFillable) {
                    toolInsideIcon.setVisibility(View.VISIBLE);
                    toolFillIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        normalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSquare = false;
                animateMenu(false);
                canvasLayout.removeView(movableImage);
                loadImage(1);
                toolLeftIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                toolRightIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                toolInsideIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                toolFillIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                if (isFillable) {
                    toolInsideIcon.setVisibility(View.VISIBLE);
                    toolFillIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Used before any solid color is set, so the blurred drawable does not cover the color; the
     * blur image stays in the canvas with no background.
     */
    private void clearBackground() {
        canvasLayout.setBackgroundResource(0);
        blurOverlayImage.setBackground(null);
        BitmapUtils.recycleBitmap(blurredBitmap);
    }

    private void initTextTool() {
        textButton = findViewById(R.id.imgText);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBubblePicker();
            }
        });
    }

    private void showTextEditor() {
        textEditDialog = new TextBubbleInputDialog(this);
        textEditDialog.setDoneListener(new TextBubbleInputDialog.OnDoneListener() {
            @Override
            public void onDone(View overlay, StickerItem info, int height, int width, Bitmap bitmap) {
                // Stores the edited info at the overlay's index, then swaps the overlay's text for
                // the bitmap the dialog rendered.
                overlayInfos.set(currentOverlayIndex, info);
                ((EditCanvasView) overlay).setText("");
                ((EditCanvasView) overlay).clearText();
                ((EditCanvasView) overlay).setBitmap(bitmap);
            }
        });
        textEditDialog.show();
    }

    private void initStickerTool() {
        stickerButton = findViewById(R.id.imgSticker);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The categories are rebuilt on every open. Only the category with index 0 starts
                // selected.
                stickerItems.clear();
                for (StickerType item : StickerType.values()) {
                    LayoutBox sticker = new LayoutBox();
                    sticker.setPosition(item.getIndex());
                    sticker.setIconRes(item.getIconResId());
                    sticker.setBackgroundRes(item.getBackgroundResId());
                    sticker.setColorRes(item.getColorResId());
                    if (item.getIndex() == 0) {
                        sticker.setSelected(true);
                    } else {
                        sticker.setSelected(false);
                    }
                    stickerItems.add(sticker);
                }
                animateMenu(false);
                new StickerDialog(EditImageActivity.this, stickerItems, new StickerDialog.OnStickerSelectedListener() {
                    @Override
                    public void onStickerSelected(final String stickerPath) {
                        addStickerView(stickerPath, null);
                    }

                    @Override
                    public void onRecolorableSelected(final String stickerPath) {
                        new StickerColorDialog(EditImageActivity.this, stickerPath, new StickerColorDialog.OnBitmapSelectedListener() {
                            @Override
                            public void onBitmapSelected(Bitmap bitmap) {
                                if (bitmap == null) {
                                    addStickerView(stickerPath, null);
                                } else {
                                    addStickerView("", bitmap);
                                }
                            }
                        }).show();
                    }
                }).show();
            }
        });
        // Created here, so stickers and text bubbles can be added only after initToolbar has run.
        stickerStack = new ArrayList<>();
    }

    private void showBubblePicker() {
        animateMenu(false);
        new StickerStyleDialog(this, new StickerStyleDialog.OnStyleSelectedListener() {
            @Override
            public void onStyleSelected(int index) {
                addImageOverlay(index);
                overlayInfos.add(new StickerItem("", index, -1, null, 100, -1));
                // overlayInfos now has the same length as overlayViews, since addImageOverlay has
                // already appended the view.
                currentOverlayIndex = overlayInfos.size();
            }
        }).show();
    }

    /**
     * Called from SaveImageTask's background thread. It writes a JPEG at quality 100 under
     * Constants.storagePath + Constants.photoFolder with a generated name, triggers a media scan,
     * and recycles the passed bitmap. It returns the file path, or "" if opening or writing the
     * file throws.
     */
    public String saveBitmap(Bitmap bitmap) {
        // Ensures the folder exists and then calls mkdir on it; both steps run before the file is
        // created in it.
        AdHelper.ensureDirectory(Constants.storagePath + Constants.photoFolder);
        File f = new File(Constants.storagePath + Constants.photoFolder);
        f.mkdir();
        String fileName = AdHelper.generateFileName() + ".jpg";
        File file = new File(f, fileName);
        FileOutputStream fileWriter;
        try {
            fileWriter = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileWriter);
                fileWriter.flush();
                fileWriter.close();
                // The scan runs after the stream is closed, so it sees the finished file; the
                // bitmap is recycled only on this success path.
                scanMediaFile(file.toString());
                BitmapUtils.recycleBitmap(bitmap);
                return file.toString();
            } catch (Exception e) {
                e.printStackTrace();
                fileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onColorSelected(int position) {
        clearBackground();
        canvasLayout.setBackgroundColor(Color.parseColor(colorNames.get(position)));
    }

    public void scanMediaFile(String imagePath) {
        // On API 19 and above only the saved file is scanned; older versions broadcast a
        // media-mounted intent for the whole external storage root.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(imagePath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    // typeId: 0 square canvas, 1 fit to content, 2/4 fill, 3/5 inside
    public boolean loadImage(int typeId) {
        boolean loaded = false;

        // The path is read again and the file re-decoded on every call, so switching modes starts
        // from the original image and resizes do not build on each other.
        imagePath = getIntent().getStringExtra(Constants.linkImageKey);
        BitmapUtils.recycleBitmap(sourceBitmap);
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            File file = new File(imagePath);
            // This first pass reads only outWidth and outHeight, without decoding pixels. Their
            // ratio sets the target width for the sampling pass, e.g. 4000x3000 gives ratio 1.333,
            // so with a canvasSize of 900 the target is 1200x900.
            opts.inJustDecodeBounds = true;
            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, opts);
            float ratio = (float) opts.outWidth / opts.outHeight;

            // The bounds pass has consumed the stream, so a fresh stream is opened for the real
            // decode.
            inputStream.close();
            inputStream = new FileInputStream(file);
            BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
            // Target height is canvasSize and target width is ratio times canvasSize; the helper
            // turns these and the measured bounds into a sample factor.
            sampleOpts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, (int) (ratio * canvasSize), canvasSize);
            sourceBitmap = BitmapFactory.decodeStream(inputStream, null, sampleOpts);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sourceBitmap != null && sourceBitmap.getWidth() != 0) {
            // Corrects orientation from the file's EXIF data before any mode-specific sizing, so
            // later width and height checks see the displayed orientation.
            sourceBitmap = BitmapUtils.rotateByExif(sourceBitmap, imagePath);
        }

        if (sourceBitmap != null && sourceBitmap.getWidth() != 0) {
            if (typeId == 1) {
                // Fit mode re-measures the content area and sizes the save frame to the fitted
                // size.
                contentWidth = contentLayout.getWidth();
                contentHeight = contentLayout.getHeight();
                Size toSize = BitmapUtils.fitSize(contentWidth, contentHeight, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                saveLayout.getLayoutParams().width = (int) toSize.getWidth();
                saveLayout.getLayoutParams().height = (int) toSize.getHeight();
                if (toSize.getHeight() > 0 && toSize.getWidth() > 0) {
                    // Only when the decoded bitmap is smaller than canvasSize on both sides and
                    // the fitted size is square is the bitmap scaled up to the full canvas, with
                    // the fill and inside tools enabled. For example, a 500x500 bitmap with a
                    // canvasSize of 1080 takes this path only if fitSize returned equal width and
                    // height; otherwise the bitmap is resized to the fitted size.
                    if (sourceBitmap.getHeight() < canvasSize && sourceBitmap.getWidth() < canvasSize && toSize.getHeight() == toSize.getWidth()) {
                        sourceBitmap = AdHelper.scaleBitmap(sourceBitmap, canvasSize, canvasSize);
                        toolInsideIcon.setVisibility(View.VISIBLE);
                        toolFillIcon.setVisibility(View.VISIBLE);
                        isFillable = true;
                    } else {
                        sourceBitmap = AdHelper.resizeBitmap(sourceBitmap, toSize.getWidth(), toSize.getHeight());
                    }
                }
            }
            if (typeId == 0) {
                // Square mode fixes the frame at canvasSize by canvasSize and starts with the
                // current blur as background.
                isFillable = false;
                saveLayout.getLayoutParams().width = canvasSize;
                saveLayout.getLayoutParams().height = canvasSize;
                sourceBitmap = AdHelper.resizeBitmap(sourceBitmap, canvasSize, canvasSize);
                applyBlur(Integer.parseInt(blurPercentText.getText().toString()));
            }
            if (typeId == 3) {
                sourceBitmap = AdHelper.resizeBitmap(sourceBitmap, canvasSize, canvasSize);
            }
            if (typeId == 2) {
                sourceBitmap = AdHelper.scaleBitmap(sourceBitmap, canvasSize, canvasSize);
            }
            if (typeId == 4) {
                // Like typeId 2, but the frame is first resized to the fitted size from the last
                // measured content area.
                Size scaledSize = BitmapUtils.fitSize(contentWidth, contentHeight, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                saveLayout.getLayoutParams().width = (int) scaledSize.getWidth();
                saveLayout.getLayoutParams().height = (int) scaledSize.getHeight();
                sourceBitmap = AdHelper.scaleBitmap(sourceBitmap, canvasSize, canvasSize);
            }
            if (typeId == 5) {
                Size scaledLargeSize = BitmapUtils.fitSize(contentWidth, contentHeight, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                // The frame takes the bitmap's size before it is resized to the fitted size.
                saveLayout.getLayoutParams().width = sourceBitmap.getWidth();
                saveLayout.getLayoutParams().height = sourceBitmap.getHeight();
                sourceBitmap = AdHelper.resizeBitmap(sourceBitmap, scaledLargeSize.getWidth(), scaledLargeSize.getHeight());
            }

            // Any step above that yields no bitmap or a zero-width one ends the activity with a
            // format error.
            if (sourceBitmap == null || sourceBitmap.getWidth() == 0) {
                Toast.makeText(this, getString(R.string.format_wrong), Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.translate_still, R.anim.translate_right);
            } else {
                loaded = true;
                // The shadowed copy of the bitmap is what gets displayed and captured.
                movableImage = new TouchImageView(this, BitmapUtils.addDropShadow(sourceBitmap));

                canvasLayout.addView(movableImage);
                // Dragging is off only in fit mode, where the image already fills its frame;
                // square, fill and inside modes let it be moved.
                movableImage.setOnTouchEnable(typeId != 1);
            }
        } else {
            Toast.makeText(this, getString(R.string.format_wrong), Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(R.anim.translate_still, R.anim.translate_right);
        }
        return loaded;
    }

    /**
     * Must run after a successful loadImage, since initPreviewBitmaps reads sourceBitmap's size.
     */
    public void initToolbar() {
        toolButton = findViewById(R.id.imgTool);
        colorBgButton = findViewById(R.id.imgColorBG);
        bgButton = findViewById(R.id.imgBG);
        toolContent = findViewById(R.id.lnToolContent);
        bgContent = findViewById(R.id.rlBackgroundBGContent);
        colorContent = findViewById(R.id.rlColorContent);

        colorBgButton.setOnClickListener(this);
        bgButton.setOnClickListener(this);
        toolButton.setOnClickListener(this);
        initColorPalette();
        initPreviewBitmaps();
        initStickerTool();
        initTextTool();
    }

    public void initToolButtons() {
        toolLeftIcon = findViewById(R.id.toolLeft);
        toolRightIcon = findViewById(R.id.toolRight);
        toolHorIcon = findViewById(R.id.toolHor);
        toolVerIcon = findViewById(R.id.toolVer);
        toolFillIcon = findViewById(R.id.toolFill);
        toolInsideIcon = findViewById(R.id.toolInSide);
        toolLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotation accumulates in steps of 90 degrees on the view, not on the bitmap; for
                // example, three left taps from 0 give -270.
                movableImage.setRotation(movableImage.getRotation() - 90);
            }
        });
        toolRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movableImage.setRotation(movableImage.getRotation() + 90);
            }
        });
        toolHorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Negating the scale mirrors the view, so two taps return it to 1.
                movableImage.setScaleX(movableImage.getScaleX() * -1);
            }
        });
        toolVerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movableImage.setScaleY(movableImage.getScaleY() * -1);
            }
        });
        // Reloads from disk with the inside variant: 5 when the image was stretched to the canvas
        // in fit mode, 3 otherwise; fill below uses 4 or 2 the same way.
        toolInsideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canvasLayout.removeView(movableImage);
                if (isFillable) {
                    loadImage(5);
                } else {
                    loadImage(3);
                }
            }
        });
        toolFillIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canvasLayout.removeView(movableImage);
                if (isFillable) {
                    loadImage(4);
                } else {
                    loadImage(2);
                }
            }
        });
    }

    public void initPreviewBitmaps() {
        // Passes 300 divided by the source's aspect ratio, then 300; for example, a 1200x900
        // source gives 225 and 300.
        previewBitmap = AdHelper.createPreviewBitmap(sourceBitmap, (int) (300 / ((float) sourceBitmap.getWidth() / sourceBitmap.getHeight())), 300);
        // The blur image is a screen-width square at the origin, matching canvasSize.
        blurOverlayImage = AdHelper.createOverlayImage(this, 0, 0, Constants.screenWidth, Constants.screenWidth);
        blurPercentText = findViewById(R.id.tvPercentBlur);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the user must confirm losing unsaved edits.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {

        // Each tab branch runs only if its content is not already visible, so tapping the open tab
        // again does nothing; each one hides the other panels and contents.
        if (v.getId() == R.id.imgTypeImage) {
            if (typeImageContent.getVisibility() != View.VISIBLE) {
                typeImagePanel.setVisibility(View.VISIBLE);
                typeImageContent.setVisibility(View.VISIBLE);

                colorBgPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                toolPanel.setVisibility(View.GONE);
                toolTabLayout.setSelected(true);
                colorBgTabLayout.setSelected(false);
                bgTabLayout.setSelected(false);

                toolContent.setVisibility(View.GONE);
                colorContent.setVisibility(View.GONE);
                bgContent.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.imgTool) {
            if (toolContent.getVisibility() != View.VISIBLE) {
                toolLeftIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                toolRightIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                toolInsideIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                toolFillIcon.setVisibility(isSquare ? View.VISIBLE : View.GONE);
                if (isFillable) {
                    toolInsideIcon.setVisibility(View.VISIBLE);
                    toolFillIcon.setVisibility(View.VISIBLE);
                }

                toolPanel.setVisibility(View.VISIBLE);
                colorBgPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.GONE);
                toolTabLayout.setSelected(true);
                colorBgTabLayout.setSelected(false);
                bgTabLayout.setSelected(false);

                toolContent.setVisibility(View.VISIBLE);
                colorContent.setVisibility(View.GONE);
                bgContent.setVisibility(View.GONE);

                typeImagePanel.setVisibility(View.GONE);
                typeImageContent.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.imgColorBG) {
            if (colorContent.getVisibility() != View.VISIBLE) {
                toolPanel.setVisibility(View.GONE);
                colorBgPanel.setVisibility(View.VISIBLE);
                bgPanel.setVisibility(View.GONE);
                toolTabLayout.setSelected(false);
                colorBgTabLayout.setSelected(true);
                bgTabLayout.setSelected(false);

                colorContent.setVisibility(View.VISIBLE);
                bgContent.setVisibility(View.GONE);
                toolContent.setVisibility(View.GONE);

                typeImagePanel.setVisibility(View.GONE);
                typeImageContent.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.imgBG) {
            if (bgContent.getVisibility() != View.VISIBLE) {
                // Opening the background tab replaces any solid color with a fresh blur at the
                // current percent.
                applyBlur(Integer.parseInt(blurPercentText.getText().toString()));
                toolPanel.setVisibility(View.GONE);
                colorBgPanel.setVisibility(View.GONE);
                bgPanel.setVisibility(View.VISIBLE);
                toolTabLayout.setSelected(false);
                colorBgTabLayout.setSelected(false);
                bgTabLayout.setSelected(true);

                bgContent.setVisibility(View.VISIBLE);
                toolContent.setVisibility(View.GONE);
                colorContent.setVisibility(View.GONE);

                typeImagePanel.setVisibility(View.GONE);
                typeImageContent.setVisibility(View.GONE);
            }
        } else

        if (v.getId() == R.id.imgNoneColor) {
            clearBackground();
            canvasLayout.setBackgroundColor(Color.TRANSPARENT);
        } else if (v.getId() == R.id.imgMoreColor) {
            new ColorPickerDialog(EditImageActivity.this, -1, new ColorPickerDialog.OnColorPickedListener() {
                @Override
                public void onColorPicked(int color) {
                    clearBackground();
                    canvasLayout.setBackgroundColor(color);
                }
            }).show();
        } else if (v.getId() == R.id.imgMenuEdit) {
            // Disabled until the menu animation's end callback re-enables it.
            menuButton.setEnabled(false);
            if (menuPanel.getVisibility() == View.VISIBLE) {
                animateMenu(false);
            } else {
                animateMenu(true);
            }
        } else if (v.getId() == R.id.imgSave) {
            // Both active items leave edit mode before the capture, so the capture is taken with
            // nothing in edit mode.
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            if (activeOverlay != null) {
                activeOverlay.setInEdit(false);
            }
            (new SaveImageTask(AdHelper.captureView(saveLayout))).execute();
        } else if (v.getId() == R.id.imgAlphaDown) {
            changeBlur(false);
        } else if (v.getId() == R.id.imgAlphaUp) {
            changeBlur(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);

        menuPanel = findViewById(R.id.rlMenu);
        canvasLayout = findViewById(R.id.frContentEditImage);
        overlayLayer = findViewById(R.id.frEmoji);
        toolTabLayout = findViewById(R.id.rlTool);
        bgTabLayout = findViewById(R.id.rlBG);
        colorBgTabLayout = findViewById(R.id.rlColorBG);
        adsLayout = findViewById(R.id.lnAds);
        contentLayout = findViewById(R.id.rlContentEdit);
        menuButton = findViewById(R.id.imgMenuEdit);
        menuButton.setOnClickListener(this);
        saveButton = findViewById(R.id.imgSave);
        saveButton.setOnClickListener(this);
        bgPanel = findViewById(R.id.viewBG);
        colorBgPanel = findViewById(R.id.viewColorBG);
        toolPanel = findViewById(R.id.viewTool);
        alphaUpButton = findViewById(R.id.imgAlphaUp);
        alphaDownButton = findViewById(R.id.imgAlphaDown);
        alphaDownButton.setOnClickListener(this);
        alphaUpButton.setOnClickListener(this);

        initTypeViews();
        initToolButtons();
        // Sizes are known only after layout, so the first load waits for the first global layout;
        // the listener removes itself so this runs once.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                contentWidth = contentLayout.getWidth();
                contentHeight = contentLayout.getHeight();
                if (loadImage(1)) {
                    initToolbar();
                } else {
                    finish();
                    overridePendingTransition(R.anim.translate_still, R.anim.translate_right);
                }
            }
        });

        initAdBanner();
        showAd();

        bgTabLayout.setSelected(true);
        saveLayout = findViewById(R.id.frSaveLayout);
        // Assigned here, after the listener is registered but before the layout pass that triggers
        // loadImage.
        canvasSize = Constants.screenWidth;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps this activity kept; blurredBitmap may already have been recycled by
        // clearBackground.
        BitmapUtils.recycleBitmap(sourceBitmap);
        BitmapUtils.recycleBitmap(previewBitmap);
        BitmapUtils.recycleBitmap(blurredBitmap);
        ServiceLocator.getInstance(this).release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.initialize(this);
        // The ad container is shown only once an ad loads and hidden again on failure.
        getAdBanner().setListener(new AdModBanner.AdModBannerListener() {
            @Override
            public void onAdLoaded() {
                adsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed() {
                adsLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends to colorNames, so it is meant to run once, from initToolbar. The adapter reports
     * taps back through onColorSelected by position.
     */
    public void initColorPalette() {
        for (String color : getResources().getStringArray(R.array.array_color)) {
            colorNames.add(color);
        }
        colorAdapter = new ColorAdapter(this, colorNames, this);
        colorRecyclerView = findViewById(R.id.recyclerViewColor);
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        colorRecyclerView.setLayoutManager(ll);
        colorRecyclerView.setAdapter(colorAdapter);

        noneColorButton = findViewById(R.id.imgNoneColor);
        noneColorButton.setOnClickListener(this);

        moreColorButton = findViewById(R.id.imgMoreColor);
        moreColorButton.setOnClickListener(this);
    }

    public void showExitDialog() {
        exitDialog = new ConfirmDialog(this, getString(R.string.exit_not_save),
                getString(R.string.cancel), getString(R.string.ok), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming returns RESULT_CANCELED to the caller and closes with the slide-out
                // animation; cancelling only dismisses the dialog.
                exitDialog.dismiss();
                setResult(RESULT_CANCELED, new Intent());
                finish();
                overridePendingTransition(R.anim.translate_still, R.anim.translate_right);
            }

            @Override
            public void onDismiss() {
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    /**
     * The bitmap is captured on the UI thread before execute; only the file write in saveBitmap
     * runs in the background.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;
        Bitmap bitmapToSave;
        /**
         * Stays "" unless saveBitmap succeeds, which is how onPostExecute tells success from
         * failure.
         */
        private String savedPath = "";

        public SaveImageTask(Bitmap bitmap) {
            bitmapToSave = bitmap;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            savedPath = saveBitmap(bitmapToSave);
            return null;
        }

        public void showProgress() {
            // The dialog is created once per task and reused on later calls.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(EditImageActivity.this, getString(R.string.save_image), "");
            }
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPreExecute();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On success the viewer is opened with the saved path under the same intent key this
            // activity reads, and the editor closes; on failure the user stays in the editor with
            // no message.
            if (!savedPath.isEmpty()) {
                Intent intent = new Intent(EditImageActivity.this, ViewImageActivity.class);
                intent.putExtra(Constants.linkImageKey, savedPath);
                EditImageActivity.this.startActivity(intent);
                finish();
                overridePendingTransition(R.anim.translate_left, R.anim.translate_still);
            }
        }
    }

}
