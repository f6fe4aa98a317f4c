/*
 * Helpers shared by the tests, all static, which reach the app only through Constants and the
 * Robolectric application. resetSettings belongs in each test's setup, because it both restores
 * the static settings and warms up the native image decoder. idleUntil, writeImage and draw then
 * serve the test body.
 */
package com.soltania.photoeditorcollage2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.soltania.photoeditorcollage2.config.Constants;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Shared steps of the tests: static settings back to their start values, waits, test images. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The app keeps its settings in static fields, which outlive a test. */
    public static void resetSettings() {
        Constants.storagePath = "";
        Constants.photoFolder = "/PhotoEditor";
        Constants.screenWidth = 0;
        Constants.enabled = false;
        // This runs on every reset, yet only the first decode of the JVM starts the graphics
        // runtime, and later calls just decode the small file again.
        decodeOnMainThread();
    }

    /**
     * Robolectric's native graphics runtime starts on the first image decode of the JVM; when that
     * decode runs on ImageLoader's two threads at once, the start can fail and abort the JVM. One
     * small decode here, on the main thread, makes every test class safe to run first and alone.
     */
    private static void decodeOnMainThread() {
        try {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "decode.jpg");
            // A 2 by 2 white picture with only its top-left pixel black is enough to start the
            // runtime.
            BitmapFactory.decodeFile(writeImage(file, 2, 2, Color.WHITE).getPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the background work the app started has made the condition true. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall-clock time, after which the assertion below fails
        // the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task queued on the main thread, including results that background threads
            // have posted back to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so work that finishes right at the deadline still
            // passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Writes a JPEG of one colour with a black square in its top-left quarter. */
    public static File writeImage(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Worked example: for a 5 by 3 image the loops cover x 0 to 1 and only y 0, so odd sizes
        // round the square down.
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height / 2; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so pixel colours read back may be close to the ones written but not
            // equal.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Lays the view tree out at a fixed size and draws it into a bitmap. */
    public static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
