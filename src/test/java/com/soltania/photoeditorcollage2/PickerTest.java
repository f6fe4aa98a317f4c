/*
 * Covers the picker opened from the home screen: a scan of external storage into a folder grid, a
 * folder's image grid, and the gallery and camera routes into the editor. The two scans are
 * AsyncTask fields of ScanFolderActivity, read by reflection. Helpers wait for each task to finish
 * before drawing the window and reading RecyclerView cells. Back in the image grid returns to the
 * folder grid, and back in the folder grid finishes the screen. The gallery route resolves a
 * picked content URI through a test ContentProvider, and the camera route needs storage
 * permission, then camera permission, before capture.
 */
package com.soltania.photoeditorcollage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltania.photoeditorcollage2.config.Constants;
import com.soltania.photoeditorcollage2.g.CameraFiles;
import com.soltania.photoeditorcollage2.ui.EditImageActivity;
import com.soltania.photoeditorcollage2.ui.ScanFolderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The picker by folders, from the gallery and from the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {

    /**
     * External storage root. Each test writes its folders here before opening the picker, and the
     * picker is expected to find them.
     */
    private File root;

    @Before
    public void setUp() {
        TestSupport.resetSettings();
        root = Environment.getExternalStorageDirectory();
    }

    /** Opens the picker as the home screen does. */
    private ScanFolderActivity openPicker() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The picker is reached from the home button and then built from the started intent, so it
        // gets the same extras home sets.
        home.findViewById(R.id.imgCreateVideo).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ScanFolderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScanFolderActivity.class, intent).setup().get();
    }

    private static boolean finished(Activity activity, String task) throws Exception {
        // Reads the private field named by task through reflection. The field must already hold a
        // task, since a null value throws on getStatus.
        java.lang.reflect.Field field = ScanFolderActivity.class.getDeclaredField(task);
        field.setAccessible(true);
        return ((AsyncTask<?, ?, ?>) field.get(activity)).getStatus() == AsyncTask.Status.FINISHED;
    }

    /** Waits for the folder scan, lays the grid out and returns its cells' labels. */
    private List<String> folders(ScanFolderActivity picker) throws Exception {
        // Waiting on the task status rather than on a count also works when the scan finds no
        // folder at all.
        TestSupport.idleUntil(() -> finished(picker, "folderLoader"));
        RecyclerView grid = grid(picker, R.id.recyclerViewFolder);
        assertEquals(View.VISIBLE, grid.getVisibility());
        List<String> labels = new ArrayList<>();
        // Only children laid out in the 320x470 window are read, which covers the few folders
        // these tests create.
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.nameTitle)).getText().toString());
        }
        return labels;
    }

    private RecyclerView grid(Activity activity, int id) {
        View decor = activity.getWindow().getDecorView();
        // Drawing first makes the RecyclerView create children for its current data. It is redone
        // on every call because each screen switch changes the grid.
        TestSupport.draw(decor, 320, 470);
        return activity.findViewById(id);
    }

    private View cell(ScanFolderActivity picker, String label) throws Exception {
        // Cells are found by label because the test does not fix the folder order. The returned
        // cover ImageView is also the click target.
        int index = folders(picker).indexOf(label);
        assertTrue(label, index >= 0);
        return grid(picker, R.id.recyclerViewFolder).getChildAt(index).findViewById(R.id.imageTitle);
    }

    /** Waits for the image scan and returns the image grid. */
    private RecyclerView images(ScanFolderActivity picker) throws Exception {
        // The image scan starts only after a folder is chosen, so this wait must follow that
        // click.
        TestSupport.idleUntil(() -> finished(picker, "fileLoader"));
        RecyclerView grid = grid(picker, R.id.recyclerViewFile);
        assertEquals(View.VISIBLE, grid.getVisibility());
        return grid;
    }

    @Test
    public void foldersThenImagesThenEditor() throws Exception {
        // Trip holds one jpg. Cats holds a png, a jpeg and a text file, and its expected label
        // Cats (2) shows that only images are counted.
        File cover = TestSupport.writeImage(new File(root, "Trip/a.jpg"), 40, 30, Color.RED);
        TestSupport.writeImage(new File(root, "Cats/b.png"), 40, 30, Color.BLUE);
        TestSupport.writeImage(new File(root, "Cats/c.jpeg"), 40, 30, Color.GREEN);
        new File(root, "Cats/notes.txt").createNewFile();
        ScanFolderActivity picker = openPicker();

        List<String> labels = folders(picker);
        assertEquals(2, labels.size());
        assertTrue(labels.contains("Trip (1)") && labels.contains("Cats (2)"));
        ImageView coverView = (ImageView) cell(picker, "Trip (1)");
        // The cover's tag holds its image path, while its drawable arrives asynchronously, hence
        // the wait.
        assertEquals(cover.getPath(), coverView.getTag());
        TestSupport.idleUntil(() -> coverView.getDrawable() != null);

        coverView.performClick();
        // Clicking a cover switches to the image grid, which holds that folder's single image.
        assertEquals(1, images(picker).getAdapter().getItemCount());
        picker.findViewById(R.id.imgBack).performClick();
        assertEquals(2, folders(picker).size());

        // A second folder after going back loads that folder.
        cell(picker, "Cats (2)").performClick();
        RecyclerView grid = images(picker);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The screen stays open while showing images. Tapping one starts the editor with the file
        // path under linkImageKey.
        assertFalse(picker.isFinishing());
        grid.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        String path = editor.getStringExtra(Constants.linkImageKey);
        // Either Cats file is accepted, since the image order in the grid is not fixed.
        assertTrue(path, path.equals(new File(root, "Cats/b.png").getPath())
                || path.equals(new File(root, "Cats/c.jpeg").getPath()));

        // The first back returns to the folder grid, and the second finishes the picker.
        picker.findViewById(R.id.imgBack).performClick();
        assertEquals(2, folders(picker).size());
        picker.findViewById(R.id.imgBack).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void scanRules() throws Exception {
        ScanFolderActivity empty = openPicker();
        // With nothing written, the scan finishes with no folders, yet the folder grid must still
        // be visible.
        assertTrue(folders(empty).isEmpty());

        // Only the inner folder holds images; hidden folders are skipped.
        TestSupport.writeImage(new File(root, "Outer/Inner/d.jpg"), 40, 30, Color.RED);
        TestSupport.writeImage(new File(root, "Outer/.thumbs/e.jpg"), 40, 30, Color.RED);
        new File(root, "Empty").mkdirs();
        ScanFolderActivity picker = openPicker();
        // Worked: Outer holds no image directly and Inner holds one. .thumbs is hidden and Empty
        // has none. That leaves one folder, labelled by its own name as Inner (1), not by its
        // path.
        assertEquals(List.of("Inner (1)"), folders(picker));

        // A folder that can no longer be listed closes the picker.
        View inner = cell(picker, "Inner (1)");
        // The file and then the folder are removed after the grid is laid out, so the click names
        // a folder that no longer exists. The wait covers the asynchronous scan that should then
        // close the picker.
        new File(root, "Outer/Inner/d.jpg").delete();
        new File(root, "Outer/Inner").delete();
        inner.performClick();
        TestSupport.idleUntil(picker::isFinishing);
    }

    /** Answers MediaStore's DATA column with the path of the picked file. */
    public static class PickProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, and the test sets the value
         * before the pick result arrives.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A one-column cursor named DATA, the column the picker is expected to read the file
            // path from.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPickOpensEditor() throws Exception {
        PickProvider.path = TestSupport.writeImage(new File(root, "DCIM/p.jpg"), 40, 30, Color.RED).getPath();
        Robolectric.buildContentProvider(PickProvider.class).create("picked");
        ScanFolderActivity picker = openPicker();
        picker.findViewById(R.id.btnPick).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery route is ACTION_PICK on the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked/images/7")));
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(PickProvider.path, editor.getStringExtra(Constants.linkImageKey));

        // A provider that gives no cursor: nothing opens.
        shadowOf(picker).clearNextStartedActivities();
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://unknown/images/8")));
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void cameraAsksStorageThenCameraThenOpensEditor() throws Exception {
        ScanFolderActivity picker = openPicker();
        ShadowActivity shadow = shadowOf(picker);
        picker.findViewById(R.id.btnCamera).performClick();
        // The first click requests WRITE_EXTERNAL_STORAGE with code 3. Only after that grant does
        // it request CAMERA with code 2.
        assertEquals(3, shadow.getLastRequestedPermission().requestCode);
        grant(picker, 3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        grant(picker, 2, Manifest.permission.CAMERA);

        // The capture intent appears only once both permissions are granted.
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT gives where the camera writes. Its folder must be the one
        // CameraFiles.createImageFile uses.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        File photo = new File(output.getPath());
        assertEquals(CameraFiles.createImageFile().getParentFile(), photo.getParentFile());
        TestSupport.writeImage(photo, 40, 30, Color.RED);
        // RESULT_OK arrives with no data intent, yet the editor must receive the output path, so
        // the picker has to keep that path between the request and the result.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra(Constants.linkImageKey));
    }

    private static void grant(Activity activity, int requestCode, String permission) {
        // The shadow application's grant comes first, so permission checks made inside the
        // callback already see it. Then the result is delivered straight to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }
}
