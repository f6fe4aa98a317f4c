/*
 * Robolectric tests, with native graphics, of the editor activity opened on a photo file that the
 * test writes under external storage. Each test starts the editor through open, which sets the
 * shared screen width and storage path and sends the file path in the intent. The test then drives
 * the menu tabs, tools, background controls, save and back by clicking views and dispatching
 * touches, idling the main looper after each step. The static helpers open, photo, idle, drag,
 * touch, isColor, pickRed and find are shared with the overlay tests, so their coordinates and
 * tolerances are part of those tests' numbers.
 */
package com.soltania.photoeditorcollage2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltania.photoeditorcollage2.config.Constants;
import com.soltania.photoeditorcollage2.f.TouchImageView;
import com.soltania.photoeditorcollage2.g.AdHelper;
import com.soltania.photoeditorcollage2.ui.EditImageActivity;
import com.soltania.photoeditorcollage2.ui.ViewImageActivity;
import com.soltania.photoeditorcollage2.views.dialog.ColorPickerDialog;
import com.soltania.photoeditorcollage2.views.dialog.ConfirmDialog;
import com.soltania.photoeditorcollage2.views.dialog.ProgressDialog;
import com.soltania.photoeditorcollage2.views.view.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.time.Duration;

/**
 * The editor opened on a photo the test writes, driven through its menu,
 * tools, background tabs, save and back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private EditImageActivity editor;

    @Before
    public void setUp() {
        TestSupport.resetSettings();
    }

    /** Starts the editor as the pickers do, on a file under external storage, and lays it out. */
    static EditImageActivity open(File photo) {
        // Fixing the width at 320 makes every size below predictable; for example, a 200 x 100
        // photo fits to 320 x 160.
        Constants.screenWidth = 320;
        // Saved JPEGs go under this path plus the photo folder, which the save and back tests
        // check.
        Constants.storagePath = new File(Environment.getExternalStorageDirectory(), "app").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra(Constants.linkImageKey, photo.getPath());
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static File photo(int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        // Every call writes to the same DCIM path, so a test that opens twice reuses one file
        // name.
        return TestSupport.writeImage(file, width, height, Color.RED);
    }

    /** Runs animations, layout and posted work. */
    static void idle() {
        // One second of looper time lets the menu slide and the dialog animations finish, not just
        // the queued messages.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Opens the menu on the given tab. */
    private void tab(int id) {
        // The menu button is pressed only when the menu is hidden, so calling tab with the menu
        // already open goes straight to the tab.
        if (view(R.id.rlMenu).getVisibility() != View.VISIBLE) {
            click(R.id.imgMenuEdit);
        }
        click(id);
    }

    private void square() {
        tab(R.id.imgTypeImage);
        click(R.id.imgSquare);
    }

    private TouchImageView photoView() {
        ViewGroup content = view(R.id.frContentEditImage);
        // The photo is the last child, because with a blurred background the blur view sits at
        // index 0 beneath it.
        return (TouchImageView) content.getChildAt(content.getChildCount() - 1);
    }

    static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Ten equal MOVE steps follow the DOWN; for example, dx 100 moves 10 px per step, and then
        // UP lands at the exact end point.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static void touch(View view, int action, float x, float y) {
        // The down time and event time are both 0, and the event is recycled after dispatch, so
        // views must not keep a reference to it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static boolean isColor(int pixel, int color) {
        // Each channel must be within 40 of the target, with alpha over 200; for example, 230, 20,
        // 20 at full alpha counts as red.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40 && Color.alpha(pixel) > 200;
    }

    /** Picks pure red on the latest ColorPickerDialog (top right of its square) and presses OK. */
    static void pickRed() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ColorPickerDialog);
        // The dialog is laid out only after idling, and the geometry below needs the picker's
        // measured size.
        idle();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // For a 300 x 200 picker, side is min(168, 220) = 168 and right is (300 + 168 - 48) / 2 =
        // 210. The touch then lands at 214, 12, which is 4 px right of and above the point 210,
        // 16.
        float side = Math.min(picker.getHeight() - 32, picker.getWidth() - 80);
        float right = (picker.getWidth() + side - 48) / 2;
        touch(picker, MotionEvent.ACTION_DOWN, right + 4, (picker.getHeight() - side) / 2 - 4);
        touch(picker, MotionEvent.ACTION_UP, right + 4, (picker.getHeight() - side) / 2 - 4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Searches depth-first, parent before children, and returns the first match, or null when
     * there is none.
     */
    static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensPhotoFittedToContentArea() throws Exception {
        editor = open(photo(200, 100));
        ViewGroup content = view(R.id.frContentEditImage);
        View save = view(R.id.frSaveLayout);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof TouchImageView);
        // A 200 x 100 photo fits the 320 width, so the save layout is 320 x 160; the left part at
        // 40, 20 is black and the right part at 280, 140 is red.
        assertEquals(view(R.id.rlContentEdit).getWidth(), save.getWidth());
        assertEquals(save.getWidth() / 2, save.getHeight());
        Bitmap shot = AdHelper.captureView(save);
        assertTrue(isColor(shot.getPixel(40, 20), Color.BLACK));
        assertTrue(isColor(shot.getPixel(280, 140), Color.RED));
    }

    @Test
    public void tallPhotosOpenFittedAndSquareWorks() throws Exception {
        // 300x600 in the 320x422 content area: fitted by the height ratio.
        editor = open(photo(300, 600));
        View save = view(R.id.frSaveLayout);
        // 422 / 600 scales the 300 px width down to 211.
        assertEquals(211, save.getWidth());
        assertEquals(422, save.getHeight());
        // Square mode sets the height equal to the 320 width.
        square();
        assertEquals(320, save.getHeight());
        // 300x422 loads 300 px wide, the blur preview's width: square blurs a bitmap of its own.
        editor = open(photo(300, 422));
        square();
        assertEquals(320, view(R.id.frSaveLayout).getHeight());
    }

    @Test
    public void unreadableFileShowsFormatWrongAndCloses() throws Exception {
        File text = new File(Environment.getExternalStorageDirectory(), "DCIM/note.jpg");
        text.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not an image");
        }
        editor = open(text);
        // Text under a .jpg name cannot be decoded, so the editor shows format_wrong and finishes.
        assertEquals(editor.getString(R.string.format_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void menuSlidesAndSwitchesSquareAndNormal() throws Exception {
        editor = open(photo(200, 100));
        View menu = view(R.id.rlMenu);
        View save = view(R.id.frSaveLayout);
        click(R.id.imgMenuEdit);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(0f, menu.getTranslationX(), 0);
        click(R.id.imgTypeImage);
        assertEquals(View.VISIBLE, view(R.id.llTypeImageContent).getVisibility());

        // Choosing square also hides the menu, so tab must reopen it before switching back to
        // normal.
        click(R.id.imgSquare);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(320, save.getWidth());
        assertEquals(320, save.getHeight());

        tab(R.id.imgTypeImage);
        click(R.id.imgNormal);
        assertEquals(320, save.getWidth());
        assertEquals(160, save.getHeight());
    }

    @Test
    public void toolsRotateFlipReloadAndDragPhoto() throws Exception {
        editor = open(photo(200, 100));
        // Fit mode: the photo does not move.
        Bitmap before = TestSupport.draw(photoView(), 320, 160);
        drag(photoView(), 160, 80, 50, 0);
        assertTrue(before.sameAs(TestSupport.draw(photoView(), 320, 160)));

        square();
        tab(R.id.imgTool);
        assertEquals(View.VISIBLE, view(R.id.lnToolContent).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.toolLeft).getVisibility());
        // Rotation moves in steps of 90: left gives -90, then two rights give -90 + 180 = 90.
        click(R.id.toolLeft);
        assertEquals(-90f, photoView().getRotation(), 0);
        click(R.id.toolRight);
        click(R.id.toolRight);
        assertEquals(90f, photoView().getRotation(), 0);
        // Each flip negates one scale axis, so the two flips give -1 on both x and y.
        click(R.id.toolHor);
        click(R.id.toolVer);
        assertEquals(-1f, photoView().getScaleX(), 0);
        assertEquals(-1f, photoView().getScaleY(), 0);

        // The shadow adds 96 px to each side of the photo's bitmap.
        click(R.id.toolInSide);
        assertEquals(320 + 96, photoView().getBitmap().getWidth());
        assertEquals(160 + 96, photoView().getBitmap().getHeight());
        // Fill scales the photo's 160 px height up to the 320 square, so the bitmap's height
        // becomes 320 + 96.
        click(R.id.toolFill);
        assertEquals(320 + 96, photoView().getBitmap().getHeight());
        // Back to inside mode, which the drag checks below rely on.
        click(R.id.toolInSide);

        // The photo sits at y 80..240; its black quarter at x 0..160. Dragged 100 right.
        TouchImageView image = photoView();
        assertTrue(isColor(TestSupport.draw(image, 320, 320).getPixel(50, 100), Color.BLACK));
        drag(image, 160, 160, 100, 0);
        Bitmap moved = TestSupport.draw(image, 320, 320);
        // After 100 px to the right, x 50 lies left of the photo and is transparent. x 150 falls
        // in the black part, which has shifted from 0..160 to 100..260.
        assertEquals(0, Color.alpha(moved.getPixel(50, 100)));
        assertTrue(isColor(moved.getPixel(150, 100), Color.BLACK));

        // Two fingers down, the first lifts and the second drags the photo 40 px down.
        image.dispatchTouchEvent(RulesTest.event(MotionEvent.ACTION_DOWN, 160, 160));
        image.dispatchTouchEvent(RulesTest.event(MotionEvent.ACTION_POINTER_DOWN
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 160, 160, 200, 160));
        // POINTER_UP with no index bits lifts pointer 0, so the moves that follow come from
        // pointer 1 alone.
        image.dispatchTouchEvent(RulesTest.event(MotionEvent.ACTION_POINTER_UP, 160, 160, 200, 160));
        for (int i = 1; i <= 10; i++) {
            image.dispatchTouchEvent(RulesTest.eventFrom(1, MotionEvent.ACTION_MOVE, 200, 160 + 4 * i));
        }
        image.dispatchTouchEvent(RulesTest.eventFrom(1, MotionEvent.ACTION_UP, 200, 200));
        // 40 px down puts the photo's top at 120, so y 100 is now above it and transparent.
        assertEquals(0, Color.alpha(TestSupport.draw(image, 320, 320).getPixel(150, 100)));
    }

    @Test
    public void blurredBackgroundAndPercentSteps() throws Exception {
        editor = open(photo(200, 100));
        square();
        tab(R.id.imgBG);
        ViewGroup content = view(R.id.frContentEditImage);
        assertEquals(View.VISIBLE, view(R.id.rlBackgroundBGContent).getVisibility());
        // The blur view is added beneath the photo, giving two children.
        assertEquals(2, content.getChildCount());
        BitmapDrawable blur = (BitmapDrawable) content.getChildAt(0).getBackground();
        // The blurred bitmap has the layout's 320 px width.
        assertEquals(320, blur.getBitmap().getWidth());
        // Above and below the photo the blurred photo shows.
        assertTrue(isColor(AdHelper.captureView(view(R.id.frSaveLayout)).getPixel(300, 20), Color.RED));

        TextView percent = view(R.id.tvPercentBlur);
        // The percent starts at 20 and moves by 1 per click, so one up gives 21.
        assertEquals("20", percent.getText().toString());
        click(R.id.imgAlphaUp);
        assertEquals("21", percent.getText().toString());
        // 25 downs from 21 would reach -4, but the value stops at 0; the 105 ups that follow stop
        // at 100.
        for (int i = 0; i < 25; i++) {
            click(R.id.imgAlphaDown);
        }
        assertEquals("0", percent.getText().toString());
        for (int i = 0; i < 105; i++) {
            click(R.id.imgAlphaUp);
        }
        assertEquals("100", percent.getText().toString());
        // Changing the percent redraws the blur without adding views.
        assertEquals(2, content.getChildCount());
    }

    @Test
    public void colourBackgroundFromPaletteNoneAndPicker() throws Exception {
        editor = open(photo(200, 100));
        square();
        tab(R.id.imgColorBG);
        View content = view(R.id.frContentEditImage);
        RecyclerView colors = view(R.id.recyclerViewColor);
        // Palette item 3 sets the content background to palette entry 3, parsed as a colour.
        colors.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imgColor).performClick();
        String[] palette = editor.getResources().getStringArray(R.array.array_color);
        assertEquals(Color.parseColor(palette[3]), ((ColorDrawable) content.getBackground()).getColor());

        // None sets a transparent colour drawable rather than removing the background.
        click(R.id.imgNoneColor);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) content.getBackground()).getColor());

        click(R.id.imgMoreColor);
        pickRed();
        assertEquals(Color.RED, ((ColorDrawable) content.getBackground()).getColor());
    }

    @Test
    public void saveWritesJpegAndOpensViewer() throws Exception {
        editor = open(photo(200, 100));
        File folder = new File(Constants.storagePath + Constants.photoFolder);
        View save = view(R.id.frSaveLayout);
        // A sticker at the centre, 120 px square, in edit.
        click(R.id.imgSticker);
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.rvContent);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgItem).performClick();
        // The sticker sits at 100..220 by 20..140 in the 320 x 160 layout, with its handles drawn.
        idle();
        view(R.id.imgSave).performClick();
        // Saving shows a progress dialog first; the test then idles until the viewer activity has
        // been started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra(Constants.linkImageKey));
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap jpeg;
        try (FileInputStream in = new FileInputStream(saved)) {
            jpeg = BitmapFactory.decodeStream(in);
        }
        // The JPEG has the save layout's size, 320 x 160, not the photo's 200 x 100.
        assertEquals(save.getWidth(), jpeg.getWidth());
        assertEquals(save.getHeight(), jpeg.getHeight());
        assertTrue(isColor(jpeg.getPixel(40, 20), Color.BLACK));
        // The sticker covers part of the red half, and its delete handle is not drawn.
        int covered = 0;
        // Row 110 from x 165 to 215 lies in the red half under the sticker, so more than ten
        // non-red pixels show that the sticker was drawn.
        for (int x = 165; x < 215; x++) {
            covered += isColor(jpeg.getPixel(x, 110), Color.RED) ? 0 : 1;
        }
        assertTrue(covered > 10);
        // 103, 23 is just inside the sticker's top-left corner, where its delete handle sits while
        // in edit. It is still black, so the handles are left out of the saved image.
        assertTrue(isColor(jpeg.getPixel(103, 23), Color.BLACK));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void failedSaveStaysInTheEditor() throws Exception {
        editor = open(photo(200, 100));
        // A file where the photo folder's parent should be: the JPEG can't be written.
        assertTrue(new File(Constants.storagePath).createNewFile());
        view(R.id.imgSave).performClick();
        // The progress dialog closes on failure, no viewer starts and the editor stays open.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void backAsksAndLeavesWithoutSaving() throws Exception {
        editor = open(photo(200, 100));
        editor.onBackPressed();
        idle();
        // Back only asks first; nothing finishes until OK is pressed.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.exit_not_save),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertFalse(editor.isFinishing());
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // Leaving this way creates no photo folder.
        assertFalse(new File(Constants.storagePath + Constants.photoFolder).exists());
    }
}
