/*
 * Robolectric tests, with native graphics, of the overlay layer. They cover stickers picked
 * through the sticker dialog's tabs, menu and grid, a recolourable sticker passed through the
 * colour dialog, and text bubbles edited through their input dialog. Each test opens the editor on
 * a fresh photo, finds the layer, and dispatches touches at worked-out corner positions. It then
 * checks child order, dialog state and rendered pixels. The drag, touch, idle and isColor helpers
 * come from EditorTest, and idle must follow each click so posted dialog and layout work finishes.
 */
package com.soltania.photoeditorcollage2;

import static com.soltania.photoeditorcollage2.EditorTest.drag;
import static com.soltania.photoeditorcollage2.EditorTest.idle;
import static com.soltania.photoeditorcollage2.EditorTest.isColor;
import static com.soltania.photoeditorcollage2.EditorTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltania.photoeditorcollage2.g.AdHelper;
import com.soltania.photoeditorcollage2.ui.EditImageActivity;
import com.soltania.photoeditorcollage2.views.dialog.StickerColorDialog;
import com.soltania.photoeditorcollage2.views.dialog.StickerDialog;
import com.soltania.photoeditorcollage2.views.dialog.StickerStyleDialog;
import com.soltania.photoeditorcollage2.views.dialog.TextBubbleInputDialog;
import com.soltania.photoeditorcollage2.views.view.EditCanvasView;
import com.soltania.photoeditorcollage2.views.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/**
 * Stickers, recoloured stickers and text bubbles on the editor's overlay layer. A
 * 300 px square photo makes the layer 320 x 320; a 120 px sticker or bubble starts centred, its
 * corners at 100 and 220.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorOverlayTest {
    private EditImageActivity editor;
    private ViewGroup layer;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSettings();
        editor = EditorTest.open(EditorTest.photo(300, 300));
        layer = editor.findViewById(R.id.frEmoji);
    }

    /**
     * The dialog only appears after posted work runs, so idle comes before taking the latest
     * dialog.
     */
    private StickerDialog openStickers() {
        editor.findViewById(R.id.imgSticker).performClick();
        idle();
        return (StickerDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The holder at that position must already be laid out; an item that is not yet bound gives a
     * null holder and this throws.
     */
    private static View item(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The grid's first picture equals the first asset of the array, decoded as the grid does. */
    private void assertGridShows(StickerDialog dialog, int array) throws Exception {
        idle();
        ImageView cell = (ImageView) item(dialog.findViewById(R.id.rvContent), 0, R.id.imgItem);
        String asset = editor.getResources().getStringArray(array)[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The grid decodes its pictures at half size, so the expected bitmap must use the same
        // sample size for sameAs to match.
        options.inSampleSize = 2;
        try (InputStream in = editor.getAssets().open(asset)) {
            assertTrue(((BitmapDrawable) cell.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(in, null, options)));
        }
    }

    private void tap(float x, float y) {
        touch(layer, MotionEvent.ACTION_DOWN, x, y);
        touch(layer, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void stickerDialogAddsStickersThatMoveScaleRotateAndDelete() throws Exception {
        StickerDialog dialog = openStickers();
        ViewGroup tabs = dialog.findViewById(R.id.llTabStrip);
        RecyclerView menu = dialog.findViewById(R.id.rvMenuSticker);
        RecyclerView grid = dialog.findViewById(R.id.rvContent);
        // There are eighteen sticker categories, with one tab and one menu entry each; the first
        // category is shown on open.
        assertEquals(18, tabs.getChildCount());
        assertEquals(18, menu.getAdapter().getItemCount());
        assertGridShows(dialog, R.array.arrayFace);
        // The fourth tab and the second menu entry each switch the grid to their own asset array.
        tabs.getChildAt(3).performClick();
        assertGridShows(dialog, R.array.arraySnap);
        item(menu, 1, R.id.imgItem).performClick();
        assertGridShows(dialog, R.array.arrayFlush);
        item(grid, 0, R.id.imgItem).performClick();
        // Picking a plain sticker closes the dialog and adds the sticker straight to the layer as
        // child 0.
        assertFalse(dialog.isShowing());
        StickerView first = (StickerView) layer.getChildAt(0);

        item(openStickers().findViewById(R.id.rvContent), 1, R.id.imgItem).performClick();
        idle();
        StickerView second = (StickerView) layer.getChildAt(1);
        // The new sticker is the one in edit: dragged 100 right, its left part leaves the first.
        drag(layer, 160, 160, 100, 0);
        // After the drag the second sticker spans x 200 to 320, so x 130 hits only the first one,
        // which is selected and moved to the top of the child order.
        tap(130, 160);
        assertSame(first, layer.getChildAt(1));
        // The selected first sticker: its bottom-right handle doubles and turns it a quarter;
        // the delete handle (its top-left corner) is then top right at 280, 40.
        touch(layer, MotionEvent.ACTION_DOWN, 220, 220);
        touch(layer, MotionEvent.ACTION_MOVE, 40, 280);
        touch(layer, MotionEvent.ACTION_UP, 40, 280);
        tap(280, 40);
        // A third finger on the second sticker (now at 260, 160) is left out.
        int third = 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        layer.dispatchTouchEvent(RulesTest.event(MotionEvent.ACTION_DOWN, 250, 150));
        layer.dispatchTouchEvent(RulesTest.event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 250, 150, 270, 170));
        layer.dispatchTouchEvent(RulesTest.event(MotionEvent.ACTION_POINTER_DOWN | third, 250, 150, 270, 170, 260, 160));
        layer.dispatchTouchEvent(RulesTest.event(MotionEvent.ACTION_POINTER_UP | third, 250, 150, 270, 170, 260, 160));
        // The tap at 280, 40 removed the first sticker, and the multi-finger events left the
        // second one in place.
        assertEquals(1, layer.getChildCount());
        assertSame(second, layer.getChildAt(0));
    }

    @Test
    public void selectingAStickerEndsTheBubblesEdit() throws Exception {
        // A sticker goes in at child 0, then a circle bubble on top of it at child 1, and the
        // bubble starts in edit.
        item(openStickers().findViewById(R.id.rvContent), 0, R.id.imgItem).performClick();
        editor.findViewById(R.id.imgText).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgCircle).performClick();
        idle();
        View bubble = layer.getChildAt(1);
        drag(layer, 160, 160, 100, 0);
        // The bubble's red delete handle, now at 200, 100, shows only while it is in edit.
        assertTrue(isColor(TestSupport.draw(bubble, 320, 320).getPixel(200, 109), Color.RED));
        // Once the bubble spans 200 to 320, only the sticker is under 130, 160. Selecting it takes
        // the bubble out of edit, so the bubble's handle is no longer drawn.
        tap(130, 160);
        assertFalse(isColor(TestSupport.draw(bubble, 320, 320).getPixel(200, 109), Color.RED));
    }

    @Test
    public void recolourableStickerGoesThroughColourDialog() throws Exception {
        StickerDialog dialog = openStickers();
        ((ViewGroup) dialog.findViewById(R.id.llTabStrip)).getChildAt(5).performClick();
        // The sixth tab's array holds stickers that open the colour dialog instead of going
        // straight onto the layer.
        assertGridShows(dialog, R.array.arrayBeard);
        item(dialog.findViewById(R.id.rvContent), 0, R.id.imgItem).performClick();
        idle();
        StickerColorDialog colour = (StickerColorDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, layer.getChildCount());
        colour.findViewById(R.id.btChangeTextColor).performClick();
        EditorTest.pickRed();
        // One tinted shape, pixel for pixel the asset's, in the preview and on the photo.
        int shape = redPixels(BitmapFactory.decodeStream(editor.getAssets().open(
                editor.getResources().getStringArray(R.array.arrayBeard)[0])), false);
        // shape counts the asset's opaque pixels, and the preview must tint exactly that many red,
        // so tinting changes the colour but not the outline.
        assertEquals(shape, redPixels(AdHelper.captureView(colour.findViewById(R.id.rlContent)), true));
        colour.findViewById(R.id.tv_action_done).performClick();
        idle();
        assertFalse(colour.isShowing());
        StickerView sticker = (StickerView) layer.getChildAt(0);
        Bitmap drawn = TestSupport.draw(sticker, 320, 320);
        assertTrue(isColor(drawn.getPixel(160, 160), Color.RED));
        // Leaving edit hides the handles, so the only red left is the tinted shape and the counts
        // can match exactly.
        sticker.setInEdit(false);
        assertEquals(shape, redPixels(TestSupport.draw(sticker, 320, 320), true));
    }

    /** Counts the red pixels, or with tinted false every opaque one. */
    private static int redPixels(Bitmap bitmap, boolean tinted) {
        // Scans every pixel. With tinted true it uses isColor's tolerance of 40 per channel with
        // alpha over 200; with false it checks only alpha over 200.
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                count += (tinted ? isColor(pixel, Color.RED) : Color.alpha(pixel) > 200) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void textBubbleIsEditedMovedAndDeleted() throws Exception {
        editor.findViewById(R.id.imgText).performClick();
        idle();
        // The style dialog closes once a shape is chosen, and the bubble becomes layer child 0,
        // centred at 160, 160.
        StickerStyleDialog style = (StickerStyleDialog) ShadowDialog.getLatestDialog();
        style.findViewById(R.id.imgCircle).performClick();
        idle();
        assertFalse(style.isShowing());
        EditCanvasView bubble = (EditCanvasView) layer.getChildAt(0);
        Bitmap plain = TestSupport.draw(bubble, 320, 320);

        // The edit handle is the top-right corner.
        tap(220, 100);
        idle();
        TextBubbleInputDialog input = (TextBubbleInputDialog) ShadowDialog.getLatestDialog();
        EditText text = input.findViewById(R.id.et_bubble_input);
        TextView count = input.findViewById(R.id.tv_show_count);
        // 67 ASCII letters count as 34 units, one over the limit of 33, so the counter shows -1
        // and done is refused with a toast.
        text.setText(new String(new char[67]).replace('\0', 'a'));
        assertEquals("-1", count.getText().toString());
        input.findViewById(R.id.tv_action_done).performClick();
        assertEquals(editor.getString(R.string.limit_character), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        assertTrue(text.isFocusableInTouchMode());
        // Empty text is accepted: the dialog closes and the bubble draws exactly as before.
        text.setText("");
        input.findViewById(R.id.tv_action_done).performClick();
        assertFalse(input.isShowing());
        assertTrue(plain.sameAs(TestSupport.draw(bubble, 320, 320)));

        tap(220, 100);
        idle();
        input = (TextBubbleInputDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_bubble_input)).setText("Hi");
        // Two ASCII letters count as one unit, leaving 32 of the 33.
        assertEquals("32", ((TextView) input.findViewById(R.id.tv_show_count)).getText().toString());
        input.findViewById(R.id.btChangeTextColor).performClick();
        EditorTest.pickRed();
        input.findViewById(R.id.btChangeTextBackgroundColor).performClick();
        EditorTest.pickRed();
        ((SeekBar) input.findViewById(R.id.seekBarAlpha)).setProgress(50);
        assertEquals("50", ((TextView) input.findViewById(R.id.tvPercent)).getText().toString());
        input.findViewById(R.id.tv_action_done).performClick();
        idle();
        assertFalse(input.isShowing());
        // The rendered bubble is 240 x 180: corners at 40, 70 and 280, 250.
        Bitmap rendered = TestSupport.draw(bubble, 320, 320);
        assertFalse(plain.sameAs(rendered));
        // Alpha 50 percent of 255 is about 128, which the 100 to 160 window checks on the red
        // background at 160, 100.
        int pixel = rendered.getPixel(160, 100);
        assertTrue(Color.red(pixel) > 200 && Color.alpha(pixel) > 100 && Color.alpha(pixel) < 160);
        // Reopened and done again, the bubble keeps its tinted background.
        tap(280, 70);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_action_done).performClick();
        idle();
        assertEquals(pixel, TestSupport.draw(bubble, 320, 320).getPixel(160, 100));

        // Dragged 20 to the right, the bubble's top-left delete handle sits at 60, 70.
        drag(layer, 160, 160, 20, 0);
        tap(60, 70);
        assertEquals(0, layer.getChildCount());
        // A new bubble of the same shape is not tinted.
        editor.findViewById(R.id.imgText).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgCircle).performClick();
        idle();
        assertTrue(plain.sameAs(TestSupport.draw(layer.getChildAt(0), 320, 320)));
    }

    @Test
    public void countUnitsCountsAsciiAsHalf() {
        TextBubbleInputDialog dialog = new TextBubbleInputDialog(editor);
        // ASCII counts half a unit and the total rounds up: abc is 1.5 and gives 2, and 66 letters
        // give exactly 33. The two CJK characters count one each, plus a half for the a, which
        // gives 3.
        assertEquals(2, dialog.countUnits("abc"));
        assertEquals(1, dialog.countUnits("ab"));
        assertEquals(3, dialog.countUnits("日本a"));
        assertEquals(33, dialog.countUnits(new String(new char[66]).replace('\0', 'a')));
    }
}
