/*
 * Checks the helpers the screens rest on, each built directly rather than through an activity.
 * These are BitmapUtils sizing and EXIF rotation, AdHelper blur, scale, resize, folder deletion
 * and file naming, and PointerTracker fed synthetic MotionEvents. They also include parcel round
 * trips of the media models, GridSpacingDecoration offsets, the 16:9 views, ScreenUtil and
 * DateFormatter. Private helpers at the end build the inputs: half-black bitmaps, multi-pointer
 * events and parcels written and read back. Native graphics mode gives real pixel values for the
 * bitmap checks.
 */
package com.soltania.photoeditorcollage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.soltania.photoeditorcollage2.f.PointerTracker;
import com.soltania.photoeditorcollage2.f.Vector2;
import com.soltania.photoeditorcollage2.g.AdHelper;
import com.soltania.photoeditorcollage2.g.BitmapUtils;
import com.soltania.photoeditorcollage2.g.DateFormatter;
import com.soltania.photoeditorcollage2.g.ScreenUtil;
import com.soltania.photoeditorcollage2.model.MediaGroup;
import com.soltania.photoeditorcollage2.model.PhotoMedia;
import com.soltania.photoeditorcollage2.model.Size;
import com.soltania.photoeditorcollage2.model.VideoMedia;
import com.soltania.photoeditorcollage2.views.item.CustomImage;
import com.soltania.photoeditorcollage2.views.item.CustomLayout;
import com.soltania.photoeditorcollage2.views.item.GridSpacingDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

/**
 * The rules the screens rest on: image sizing, blurring and rotation, file helpers, touch tracking,
 * and the public parts no screen reaches (media models, grid spacing, 16:9 views).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    /**
     * Robolectric's application context, used to build views and to query ScreenUtil.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetSettings();
    }

    @Test
    public void sampleSizeDoublesAndFitSizeFollowsItsBranches() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        // Worked: a 4000x3000 source for a 1000x1000 request must sample at 2, giving 2000x1500,
        // while 4 would give 1000x750 with a side below the request. An 800x600 source is already
        // smaller and stays at 1.
        assertEquals(2, BitmapUtils.calculateInSampleSize(o, 1000, 1000));
        o.outWidth = 800;
        o.outHeight = 600;
        assertEquals(1, BitmapUtils.calculateInSampleSize(o, 1000, 1000));

        // Equal width: a taller image takes the view size, a shorter one scales the view down.
        assertSize(1000, 500, BitmapUtils.fitSize(1000, 800, 1000, 500));
        assertSize(800, 400, BitmapUtils.fitSize(1000, 400, 1000, 500));
        // Wider and within 9% of the view height: the view size.
        assertSize(1000, 1000, BitmapUtils.fitSize(2000, 1080, 1000, 1000));
        // Wider and taller: the smaller ratio (2 of 2 and 3).
        assertSize(2000, 1000, BitmapUtils.fitSize(2000, 1500, 1000, 500));
        // Wider but more than 9% shorter: the height ratio.
        assertSize(211, 422, BitmapUtils.fitSize(320, 422, 300, 600));
        // Narrower: the width ratio, or the smaller ratio when the image is also shorter.
        assertSize(500, 250, BitmapUtils.fitSize(500, 800, 1000, 500));
        // Worked: 500x200 against 1000x500 gives width ratio 0.5 and height ratio 0.4, and the
        // smaller, 0.4, gives 400x200. Likewise 320x422 against 300x600 scales by 422/600 ≈ 0.703,
        // giving 211x422.
        assertSize(400, 200, BitmapUtils.fitSize(500, 200, 1000, 500));
    }

    @Test
    public void rotateByExifTurnsA90DegreePhotoAndKeepsInputOnUnreadablePath() throws Exception {
        File file = TestSupport.writeImage(new File(Environment.getExternalStorageDirectory(), "r.jpg"),
                40, 20, Color.WHITE);
        ExifInterface exif = new ExifInterface(file.getPath());
        // Writing the orientation tag into the file is what makes rotateByExif turn the bitmap by
        // 90 degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap decoded;
        try (FileInputStream in = new FileInputStream(file)) {
            // Decoding without the helper keeps the stored 40x20 layout as the input.
            decoded = BitmapFactory.decodeStream(in);
        }

        Bitmap rotated = BitmapUtils.rotateByExif(decoded, file.getPath());
        // A 90 degree turn swaps the sides, so 40x20 becomes 20x40.
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // The black top-left quarter turns to the top-right.
        assertTrue(Color.red(rotated.getPixel(15, 5)) < 60);
        assertTrue(Color.red(rotated.getPixel(5, 5)) > 200);

        // For a path with no file behind it, the very same instance must come back.
        assertSame(decoded, BitmapUtils.rotateByExif(decoded, new File(file.getParent(), "none.jpg").getPath()));
    }

    @Test
    public void blurSpreadsASharpEdgeMoreAtHigherPercentAndLeavesTheSourceAlone() {
        Bitmap source = halfBlack(40, 10);

        // A blur of 0 percent must leave every pixel equal.
        assertTrue(AdHelper.blurBitmap(source, 0).sameAs(source));
        // Grey pixels across the black-white edge in the middle row measure the spread, and 40
        // percent must spread wider than 8.
        int low = greyPixels(AdHelper.blurBitmap(source, 8));
        int high = greyPixels(AdHelper.blurBitmap(source, 40));
        assertTrue(low > 0);
        assertTrue(high > low);
        // The source pixels on both sides of the edge at x 20 stay pure, so the blur must not
        // write into its input.
        assertEquals(Color.BLACK, source.getPixel(19, 5));
        assertEquals(Color.WHITE, source.getPixel(20, 5));
    }

    @Test
    public void scaleFillsTheBoxAndResizeFitsInsideIt() {
        Bitmap source = halfBlack(400, 300);

        // Worked: filling 200x200 from 400x300 needs scale 200/300 ≈ 0.667, about 267x200, then a
        // crop to 200 wide. Both corners therefore still show the black and the white halves.
        Bitmap filled = AdHelper.scaleBitmap(source, 200, 200);
        assertEquals(200, filled.getWidth());
        assertEquals(200, filled.getHeight());
        // Cropped, not padded: both corners carry the image.
        assertEquals(Color.BLACK, filled.getPixel(0, 0));
        assertEquals(Color.WHITE, filled.getPixel(199, 199));

        // Worked: fitting inside 900x900 uses the smaller ratio, 900/400 = 2.25, so 400x300
        // becomes 900x675.
        Bitmap inside = AdHelper.resizeBitmap(source, 900, 900);
        assertEquals(900, inside.getWidth());
        assertEquals(675, inside.getHeight());
    }

    @Test
    public void deleteFolderRemovesATreeAndSavesGetDifferentNames() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "tree");
        assertTrue(new File(root, "a/b").mkdirs());
        assertTrue(new File(root, "a/b/c.txt").createNewFile());
        assertTrue(new File(root, "d.txt").createNewFile());
        // The tree holds a nested folder with a file and a file at the top. The root itself must
        // be gone afterwards.
        AdHelper.deleteFolder(root);
        assertFalse(root.exists());

        String first = AdHelper.generateFileName();
        // The 5 ms pause separates the two calls in time, and the check only requires the names to
        // differ.
        Thread.sleep(5);
        assertNotEquals(first, AdHelper.generateFileName());
    }

    @Test
    public void pointerTrackerGivesDeltaRotationAndScaleIgnoresJumpsAndClearsOnUp() {
        PointerTracker one = new PointerTracker(2);
        one.update(event(MotionEvent.ACTION_DOWN, 10, 10));
        one.update(event(MotionEvent.ACTION_MOVE, 12, 10));
        one.update(event(MotionEvent.ACTION_MOVE, 17, 22));
        // Worked: the delta covers only the last move, (17 − 12, 22 − 10) = (5, 12), not the
        // distance from the down at (10, 10).
        assertVector(5, 12, one.getDelta(0));

        PointerTracker two = new PointerTracker(2);
        two.update(event(MotionEvent.ACTION_DOWN, 0, 0));
        // Pointer index 1 is shifted into the action, so this event marks the second pointer as
        // the one going down.
        two.update(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 100, 0));
        two.update(event(MotionEvent.ACTION_MOVE, 0, 0, 100, 0));
        two.update(event(MotionEvent.ACTION_MOVE, 0, 0, 100, 50));
        // vectorBetween gives pointer 0 to pointer 1 now, and getPreviousVector gives the same
        // pair before the last move.
        Vector2 now = two.vectorBetween(0, 1);
        Vector2 before = two.getPreviousVector(0, 1);
        assertVector(100, 50, now);
        assertVector(100, 0, before);
        // Worked: from (100, 0) to (100, 50) the angle is atan2(50, 100) ≈ 0.464 rad, and the
        // scale is √12500 ≈ 111.8 over 100.
        assertEquals(Math.atan2(50, 100), Vector2.angleBetween(before, now), 1e-5);
        assertEquals(Math.sqrt(12500) / 100, now.length() / before.length(), 1e-5);

        // A jump of 64 px or more keeps the old point.
        two.update(event(MotionEvent.ACTION_MOVE, 0, 0, 100, 150));
        // Pointer 1 jumping from (100, 50) to (100, 150) is a 100 px move, so (100, 50) is kept.
        assertVector(100, 50, two.vectorBetween(0, 1));

        // Lifting pointer index 1 frees its slot while pointer 0 stays active.
        two.update(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 100, 50));
        assertFalse(two.isPointerActive(1));
        assertTrue(two.isPointerActive(0));
        assertEquals(1, two.activePointerCount());

        // The first of two fingers lifts: the second keeps its slot and moves on; it lifts last.
        PointerTracker second = new PointerTracker(2);
        second.update(event(MotionEvent.ACTION_DOWN, 0, 0));
        second.update(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 100, 0));
        // This pointer-up has index 0, so pointer id 0 lifts. The later events are built with
        // eventFrom(1, ...) so that the remaining finger keeps id 1.
        second.update(event(MotionEvent.ACTION_POINTER_UP, 0, 0, 100, 0));
        second.update(eventFrom(1, MotionEvent.ACTION_MOVE, 100, 10));
        second.update(eventFrom(1, MotionEvent.ACTION_MOVE, 100, 30));
        assertFalse(second.isPointerActive(0));
        // Worked: the delta is (100, 30) − (100, 10) = (0, 20).
        assertVector(0, 20, second.getDelta(1));
        second.update(eventFrom(1, MotionEvent.ACTION_UP, 100, 30));
        assertEquals(0, second.activePointerCount());
    }

    @Test
    public void mediaModelsSurviveAParcelAndOnlyGroupType1ShowsItsTitle() {
        PhotoMedia photo = PhotoMedia.builder().uri("file:///sdcard/a.jpg").mediaId("7").size(1234L).build();
        assertEquals(photo, roundTrip(photo, PhotoMedia.CREATOR));

        // The parcel is written by hand in the order uri, id, duration, size, so reading it back
        // checks the layout the CREATOR expects.
        Parcel in = Parcel.obtain();
        in.writeString("file:///sdcard/v.mp4");
        in.writeString("9");
        in.writeInt(42);
        in.writeLong(99999L);
        in.setDataPosition(0);
        VideoMedia video = VideoMedia.CREATOR.createFromParcel(in);
        assertEquals(42, video.getDurationInSecond());
        assertEquals(99999L, video.getSize());
        // A round trip of the read object must give an equal object.
        assertEquals(video, roundTrip(video, VideoMedia.CREATOR));

        MediaGroup album = MediaGroup.builder().groupType(1).media(photo).title("Album").isSelected(true).build();
        MediaGroup back = roundTrip(album, MediaGroup.CREATOR);
        assertEquals(album, back);
        assertEquals("Album", back.getTitle());
        // A group's uri comes from its media.
        assertEquals("file:///sdcard/a.jpg", back.getUri());
        // With group type 0 the title reads as empty even though one was set.
        assertEquals("", MediaGroup.builder().groupType(0).media(photo).title("Album").build().getTitle());
    }

    @Test
    public void gridSpacingSplitsInnerGapsAndSkipsTheFirstRowTop() {
        // A three-column grid of six cells, each 50 px tall, drawn at 300x400 so all six become
        // children.
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new GridLayoutManager(context, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        TestSupport.draw(list, 300, 400);
        GridSpacingDecoration spacing = GridSpacingDecoration.builder()
                .setHorizontalSpacing(12).setVerticalSpacing(12).build();

        assertEquals(6, list.getChildCount());
        // Worked: spacing 12 over 3 columns gives each cell 8 px of side offset in total, 0/8, 4/4
        // and 8/0 from left to right, so each inner gap adds up to 12. The top offset is 0 in the
        // first row and 12 below it.
        int[][] leftRight = {{0, 8}, {4, 4}, {8, 0}};
        for (int i = 0; i < 6; i++) {
            Rect r = new Rect();
            // The decoration is never attached. getItemOffsets is called directly for each
            // laid-out child with a fresh State.
            spacing.getItemOffsets(r, list.getChildAt(i), list, new RecyclerView.State());
            assertEquals(leftRight[i % 3][0], r.left);
            assertEquals(leftRight[i % 3][1], r.right);
            assertEquals(i < 3 ? 0 : 12, r.top);
        }
    }

    @Test
    public void publicPartsMeasureAndFormat() {
        int exactly = View.MeasureSpec.EXACTLY;
        CustomImage image = new CustomImage(context);
        image.measure(View.MeasureSpec.makeMeasureSpec(320, exactly), View.MeasureSpec.makeMeasureSpec(50, exactly));
        // Worked: width 320 gives 320 × 9 / 16 = 180, and the exact height spec of 50 is
        // overridden.
        assertEquals(180, image.getMeasuredHeight());
        CustomLayout layout = new CustomLayout(context);
        layout.measure(View.MeasureSpec.makeMeasureSpec(720, exactly), View.MeasureSpec.makeMeasureSpec(50, exactly));
        // Worked: 720 × 9 / 16 = 405.
        assertEquals(405, layout.getMeasuredHeight());
        // Robolectric's default display is 320 dp wide at density 1, which is also why the other
        // tests draw at 320x470.
        assertEquals(320, ScreenUtil.getScreenWidth(context));
        // 10^12 ms after the epoch lies well inside 2001, so the year holds in any time zone.
        assertEquals("2001", DateFormatter.formatDate(1000000000000L, "yyyy"));
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        // The parcel is written with flags 0 and rewound to position 0 before reading, because
        // reading otherwise starts where the write ended. It is recycled once the copy is read.
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    static MotionEvent event(int action, float... xy) {
        // Pointer ids start at 0.
        return eventFrom(0, action, xy);
    }

    /** Pointer ids count up from firstId. */
    static MotionEvent eventFrom(int firstId, int action, float... xy) {
        // Coordinates come in x,y pairs, and integer division drops an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, x and y precision are 1, and meta state, button state,
        // device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Left half black, right half white. */
    private static Bitmap halfBlack(int w, int h) {
        // ARGB_8888 lets setPixel and getPixel return pure black and white unchanged.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // Worked: for width 40, columns 0 to 19 are black and 20 to 39 are white, which the blur
        // test checks at x 19 and x 20.
        for (int x = 0; x < w / 2; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, Color.BLACK);
            }
        }
        return b;
    }

    /** Pixels of the middle row that are neither black nor white. */
    private static int greyPixels(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            // Only the middle row is sampled, since the edge is vertical and every row looks the
            // same.
            int p = b.getPixel(x, b.getHeight() / 2);
            if (p != Color.BLACK && p != Color.WHITE) {
                n++;
            }
        }
        return n;
    }

    private static void assertSize(float w, float h, Size size) {
        // A 0.01 tolerance absorbs float rounding in the ratio-scaled sizes.
        assertEquals(w, size.getWidth(), 0.01f);
        assertEquals(h, size.getHeight(), 0.01f);
    }

    private static void assertVector(float x, float y, Vector2 v) {
        // A 1e-4 tolerance absorbs float rounding in the tracked coordinates.
        assertEquals(x, v.getX(), 1e-4f);
        assertEquals(y, v.getY(), 1e-4f);
    }
}
