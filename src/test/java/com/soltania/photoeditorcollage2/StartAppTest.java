/*
 * Starts the app the way a phone's launcher would and checks the first run from start to finish.
 * The package manager's launch intent names the activity, and Robolectric drives it through
 * start-up. The test then waits on the main looper until the progress dialog closes, compares the
 * photo folder with the bundled assets, and draws the window to a PNG. setUp must run first,
 * because the path check depends on the static settings starting from their reset values.
 */
package com.soltania.photoeditorcollage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.soltania.photoeditorcollage2.config.Constants;
import com.soltania.photoeditorcollage2.views.dialog.ProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the launcher activity that the manifest names, started
 * from the launcher intent, installs the sample photos and shows the home screen, saved as a
 * picture under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Before
    public void setUp() {
        TestSupport.resetSettings();
    }

    @Test
    public void launcherStartsHomeAndInstallsSamplePhotos() throws Exception {
        // Granted before launch, so the activity already has storage permission when it starts.
        TestSupport.grantStorage();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        File folder = new File(Environment.getExternalStorageDirectory(), packageName + "/PhotoEditor");
        // With photoFolder at "/PhotoEditor", this holds only once the app has set storagePath to
        // the external storage directory, a slash and the package name.
        assertEquals(folder.getPath(), Constants.storagePath + Constants.photoFolder);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        String[] installed = folder.list();
        assertNotNull(installed);
        // One installed file is expected for each entry in the assets folder named by imageKey, so
        // a partial copy fails here.
        assertEquals(RuntimeEnvironment.getApplication().getAssets().list(Constants.imageKey).length, installed.length);
        for (int id : new int[]{R.id.imgCreateVideo, R.id.imgMyVideo, R.id.imgRateApp, R.id.imgShareApp}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }

        View decor = home.getWindow().getDecorView();
        Bitmap screen = TestSupport.draw(decor, decor.getWidth(), decor.getHeight());
        // The path is relative to the working directory, so target/ must exist there or the stream
        // cannot be opened.
        File png = new File("target/screen-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(screen.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
