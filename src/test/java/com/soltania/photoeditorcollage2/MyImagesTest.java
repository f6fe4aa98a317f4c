/*
 * Exercises the saved-images grid, the full-size viewer and the change of folder, each reached as
 * a user would reach it. A click on a screen queues an intent, and that intent is replayed into a
 * new activity built by Robolectric. Images are written into the folder formed by
 * Constants.storagePath plus Constants.photoFolder. setUp resets these static fields through
 * TestSupport, and the folder-change test expects them to be rewritten. Grid and viewer checks
 * first draw the window at 320x470, so cells and the picture have real bounds before clicks, taps
 * and pixel reads. Native graphics mode makes the pixel colours real.
 */
package com.soltania.photoeditorcollage2;

import static com.soltania.photoeditorcollage2.EditorTest.isColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.soltania.photoeditorcollage2.config.Constants;
import com.soltania.photoeditorcollage2.prefs.PathResolver;
import com.soltania.photoeditorcollage2.prefs.PhotoPathPrefs;
import com.soltania.photoeditorcollage2.ui.MyImageActivity;
import com.soltania.photoeditorcollage2.ui.ViewImageActivity;
import com.soltania.photoeditorcollage2.views.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** My images, the image viewer and the change of folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyImagesTest {

    /**
     * Authority of the external-storage documents provider. Tree and document URIs built with it
     * are expected to resolve to file paths, and those from other authorities to the empty string.
     */
    private static final String STORAGE = "com.android.externalstorage.documents";

    private MainActivity home;

    @Before
    public void setUp() {
        TestSupport.resetSettings();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Asserts that the home button targets MyImageActivity, then builds that activity from the
     * very intent home started, so any extras home set are carried over.
     */
    private MyImageActivity openMyImages() {
        home.findViewById(R.id.imgMyVideo).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyImageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyImageActivity.class, intent).setup().get();
    }

    /** Lays the grid out and returns the given control of its first cell. */
    private View firstCell(MyImageActivity screen, int id) {
        View decor = screen.getWindow().getDecorView();
        // Drawing lays the grid out. Without it the RecyclerView has no children and getChildAt(0)
        // is null. Every call redraws, so a cell fetched after a deletion reflects the current
        // list.
        TestSupport.draw(decor, 320, 470);
        RecyclerView grid = screen.findViewById(R.id.recyclerViewFile);
        return grid.getChildAt(0).findViewById(id);
    }

    /**
     * Builds one single-pointer event with meta state 0 and sends it through the decor view, so
     * normal hit testing decides which view receives it.
     */
    private static void touch(View decor, long down, long at, int action, float x, float y) {
        decor.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /** A tap at the view's centre, sent to the window. */
    private static void tap(View decor, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        touch(decor, t, t, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        touch(decor, t, t + 50, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        // On ACTION_UP a View posts its click rather than running it, so the main looper is idled
        // to deliver the click before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The remove control is expected to open a ConfirmDialog, and the cast fails if the latest
     * dialog is of another type. Pressing OK must close the dialog.
     */
    private void deleteFirst(MyImageActivity screen) {
        firstCell(screen, R.id.imgRemove).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gridOpensSharesAndDeletes() throws Exception {
        // Two .jpg files and one .png are written, but the grid is expected to hold only two
        // entries, so the screen must leave the .png out.
        File folder = new File(Constants.storagePath + Constants.photoFolder);
        File a = TestSupport.writeImage(new File(folder, "a.jpg"), 40, 30, Color.RED);
        TestSupport.writeImage(new File(folder, "b.jpg"), 40, 30, Color.BLUE);
        TestSupport.writeImage(new File(folder, "c.png"), 40, 30, Color.BLUE);
        MyImageActivity screen = openMyImages();
        // The list fills off the main thread, so the test waits for two entries instead of
        // checking at once.
        TestSupport.idleUntil(() -> screen.images.size() == 2);
        // The first entry is read from the list rather than named, so the checks hold whatever
        // order the screen sorts into.
        File first = screen.images.get(0);

        firstCell(screen, R.id.imageView).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(first.getPath(), view.getStringExtra(Constants.linkImageKey));
        assertTrue(view.getBooleanExtra(Constants.fromMyImageKey, false));
        ImageView thumb = (ImageView) firstCell(screen, R.id.imageView);
        // Waits until the thumbnail load has put a drawable into the first cell's ImageView.
        TestSupport.idleUntil(() -> thumb.getDrawable() != null);

        firstCell(screen, R.id.imgShare).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The shared stream must be a file URI of the same file the viewer was opened with.
        assertEquals(Uri.fromFile(first), share.getParcelableExtra(Intent.EXTRA_STREAM));

        deleteFirst(screen);
        // The file is gone as soon as OK is pressed, but the list shrinks later, hence the wait
        // after this check.
        assertFalse(first.exists());
        TestSupport.idleUntil(() -> screen.images.size() == 1);
        deleteFirst(screen);
        // Deleting the last image empties the list and shows the no_photo toast. Waiting on the
        // toast text covers the asynchronous reload, and afterwards a.jpg must be gone whichever
        // order the two files were listed in.
        TestSupport.idleUntil(() -> screen.getString(R.string.no_photo).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.images.isEmpty());
        assertFalse(a.exists());
    }

    @Test
    public void changeFolderSavesResolvedPath() {
        MyImageActivity screen = openMyImages();
        View button = screen.findViewById(R.id.btnChangeFolder);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Another provider's folder can't be resolved: nothing changes.
        button.performClick();
        // The folder picker comes wrapped in a chooser, and its EXTRA_INTENT must be the
        // document-tree action.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent tree = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
        // The current path is kept so the failed pick can be shown to leave it untouched.
        String before = Constants.storagePath;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("other.docs", "x")));
        // A tree from any other authority must give the select_folder_fail toast, leave the saved
        // path empty and keep the screen open.
        assertEquals(screen.getString(R.string.select_folder_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("", PhotoPathPrefs.getPhotoPath(screen));
        assertEquals(before, Constants.storagePath);
        assertFalse(screen.isFinishing());

        button.performClick();
        chooser = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(STORAGE, "primary:Pictures/Mine")));
        // The tree id primary:Pictures/Mine on the storage authority maps to Pictures/Mine under
        // the external storage root. That path is saved in preferences, and storagePath plus
        // photoFolder must join back to it. Success then finishes the screen.
        String mine = new File(Environment.getExternalStorageDirectory(), "Pictures/Mine").getPath();
        assertEquals(mine, PhotoPathPrefs.getPhotoPath(screen));
        assertEquals(mine, Constants.storagePath + Constants.photoFolder);
        assertTrue(screen.isFinishing());

        // A new process starts from the saved path.
        TestSupport.resetSettings();
        // resetSettings clears the static fields, yet the path comes back. So the saved preference
        // must survive the reset and MainActivity must read it at startup.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(mine, Constants.storagePath + Constants.photoFolder);
    }

    @Test
    public void resolvesVolumesAndRejectsOtherProviders() {
        // Worked cases: primary: maps to the external storage root, and the volume id 1A2B-3C4D
        // with DCIM maps to /storage/1A2B-3C4D/DCIM. A media-provider document gives the empty
        // string.
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                PathResolver.resolvePath(home, DocumentsContract.buildDocumentUri(STORAGE, "primary:")));
        assertEquals("/storage/1A2B-3C4D/DCIM",
                PathResolver.resolvePath(home, DocumentsContract.buildDocumentUri(STORAGE, "1A2B-3C4D:DCIM")));
        assertEquals("", PathResolver.resolvePath(home,
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:1")));
    }

    @Test
    public void viewerZoomsSharesAndGoesBack() throws Exception {
        // Set before the viewer is built, so it matches the 320 px wide window drawn below.
        Constants.screenWidth = 320;
        // The pixel checks below rely on this picture being red with a black top-left quarter.
        File image = TestSupport.writeImage(new File(Environment.getExternalStorageDirectory(), "v.jpg"), 40, 30, Color.RED);
        Intent open = new Intent(home, ViewImageActivity.class)
                .putExtra(Constants.linkImageKey, image.getPath())
                .putExtra(Constants.fromMyImageKey, true);
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, open).setup().get();
        ImageView photo = viewer.findViewById(R.id.imgImage);
        assertNotNull(photo.getDrawable());
        View decor = viewer.getWindow().getDecorView();
        Bitmap fitted = TestSupport.draw(decor, 320, 470);
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        // Fitted, the 40x30 picture is 320x240, its black quarter ends at x 160.
        int middle = at[1] + photo.getHeight() / 2, x = 200, y = middle - 40;
        assertTrue(isColor(fitted.getPixel(x, y), Color.RED));
        long t = SystemClock.uptimeMillis();
        // Two taps at the centre 100 ms apart form a double tap, which the later checks expect to
        // double the scale.
        for (long down : new long[]{t, t + 100}) {
            touch(decor, down, down, MotionEvent.ACTION_DOWN, 160, middle);
            touch(decor, down, down + 50, MotionEvent.ACTION_UP, 160, middle);
        }
        // A drag from x 100 to x 200 in two 50 px steps, at the same y, moves the picture 100 px
        // right.
        touch(decor, t + 1000, t + 1000, MotionEvent.ACTION_DOWN, 100, y);
        touch(decor, t + 1000, t + 1050, MotionEvent.ACTION_MOVE, 150, y);
        touch(decor, t + 1000, t + 1100, MotionEvent.ACTION_MOVE, 200, y);
        touch(decor, t + 1000, t + 1150, MotionEvent.ACTION_UP, 200, y);
        // Twice as large and 100 px further right, the black quarter now ends at x 260, and the
        // header above is still drawn.
        Bitmap screen = TestSupport.draw(decor, 320, 470);
        // Worked: doubling about centre x 160 leaves the edge at 160, and the drag adds 100, so
        // the edge sits at 260. x 200 is now black and x 300 still red. The sampled y, now showing
        // a point 20 px above the centre, stays in the top half.
        assertTrue(isColor(screen.getPixel(x, y), Color.BLACK));
        assertTrue(isColor(screen.getPixel(300, y), Color.RED));
        // An exact match of the primary colour 2 px above the picture means the zoomed picture is
        // clipped to its view and the header still draws over it.
        assertEquals(viewer.getResources().getColor(R.color.colorPrimary), screen.getPixel(160, at[1] - 2));

        // Share and back are hit through the touch path rather than performClick, so each must
        // still be the topmost view at its centre while the picture is zoomed.
        tap(decor, viewer.findViewById(R.id.tvRight));
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
        tap(decor, viewer.findViewById(R.id.imgBack));
        assertTrue(viewer.isFinishing());

        // Opened after a save, back returns home.
        open.removeExtra(Constants.fromMyImageKey);
        viewer = Robolectric.buildActivity(ViewImageActivity.class, open).setup().get();
        // Without fromMyImageKey, back is expected to start MainActivity with CLEAR_TOP instead of
        // finishing the viewer.
        viewer.onBackPressed();
        Intent main = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(viewer.isFinishing());
    }
}
