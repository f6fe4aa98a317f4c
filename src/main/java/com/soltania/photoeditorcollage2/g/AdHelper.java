/*
 * Gathers static helpers that keep no state between calls: stream copying, file and folder
 * handling, time-stamped file names, bitmap blurring, cropping, fitting and copying, building
 * overlay image views, capturing a view, and starting the ads SDK. The blur runs two separable box
 * passes over an int pixel array, rows first and then columns, each with a running sum, so its
 * cost does not grow with the radius.
 */
package com.soltania.photoeditorcollage2.g;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AdHelper {

    /**
     * Copies everything from in to out, then closes both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // The finally closes both streams even when a read or write throws, so the caller must not
        // use either one afterwards; if in.close() throws, out.close() is skipped.
        try {
            // Reads 8 KB at a time; a short read writes just the bytes it got, and -1 marks the
            // end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    // Makes missing parent folders too.
    public static void createFolder(String path) {
        new File(path).mkdirs();
    }

    public static void ensureDirectory(String path) {
        createFolder(path);
    }

    /**
     * Deletes the folder with everything in it. A missing folder is left alone.
     */
    public static void deleteFolder(File folder) {
        // listFiles gives null for a missing path or a plain file, and then only the final delete
        // runs.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subfolders are emptied first, because File.delete removes a folder only when
                    // it is empty.
                    deleteFolder(file);
                } else {
                    file.delete();
                }
            }
        }
        folder.delete();
    }

    public static void deleteFile(File file) {
        file.delete();
    }

    /**
     * A name from the current time down to the millisecond, e.g. "20240131_142501_123".
     */
    public static String generateFileName() {
        return DateFormatter.formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss_SSS");
    }

    /**
     * Returns a blurred copy. The box radius is a quarter of the percent, rounded up, so 100 gives
     * 25 px and 0 gives a sharp copy.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int percent) {
        // The copy is a mutable ARGB_8888 bitmap, so getPixels and setPixels work on packed 32-bit
        // pixels whatever config the source has.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Rounds up: 10 gives (10 + 3) / 4 = 3, a 7-pixel window, 1 gives 1, and 0 or less returns
        // the plain copy.
        int r = (percent + 3) / 4;
        if (r <= 0) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // Two w*h buffers: the row pass writes into temp and the column pass writes back into
        // pixels.
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        // Rows first, then columns.
        boxBlur(pixels, temp, h, w, w, 1, r);
        boxBlur(temp, pixels, w, h, 1, w, r);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each of the lines (lineStep apart, len pixels of step each) over a 2r+1 window with
     * a running sum. Pixels past the ends repeat the edge pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int lines, int len, int lineStep, int step, int r) {
        // Window width: with r = 3 each output is the sum of 7 pixels divided by 7, truncated
        // toward zero.
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            // Primes the sum for position 0; indices below 0 clamp to the first pixel, so with r =
            // 2 the window is p0, p0, p0, p1, p2, and indices past the end clamp to the last.
            for (int k = -r; k <= r; k++) {
                int p = src[base + Math.min(Math.max(k, 0), len - 1) * step];
                // The unsigned shift keeps alpha in 0..255; a signed shift would give a negative
                // value for alpha above 127.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (a / div) << 24 | (red / div) << 16 | (green / div) << 8 | (blue / div);
                // Slides the window one place by dropping the pixel at i - r and adding the one at
                // i + r + 1, each clamped to the line, so every step costs the same whatever r is.
                int out = src[base + Math.max(i - r, 0) * step];
                int in = src[base + Math.min(i + r + 1, len - 1) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * Fills a w x h box: scales to cover it with the aspect kept and crops the overflow evenly
     * from both sides.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        // The larger ratio makes both sides reach the box: 400x300 into 200x200 gives max(0.5,
        // 0.667) = 0.667, so the image is scaled to 267x200.
        float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        // Math.max stops rounding from leaving a side one pixel short of the box, which would push
        // the crop below outside the bitmap.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(w, Math.round(bitmap.getWidth() * scale)),
                Math.max(h, Math.round(bitmap.getHeight() * scale)), true);
        // Centred crop: for 267x200 the left offset is (267 - 200) / 2 = 33 and the top offset is
        // 0.
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - w) / 2, (scaled.getHeight() - h) / 2, w, h);
    }

    /**
     * Fits inside a w x h box with the aspect kept, e.g. 400x300 into 900x900 gives 900x675.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, float w, float h) {
        float scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * A scaled copy of height x width, never the source itself, which the caller may recycle;
     * note the height comes first.
     */
    public static Bitmap createPreviewBitmap(Bitmap bitmap, int height, int width) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return the source itself when the size already matches, so that
        // case gets an explicit mutable copy.
        return scaled == bitmap ? bitmap.copy(bitmap.getConfig(), true) : scaled;
    }

    /**
     * An empty ImageView sized and placed for a FrameLayout, to carry a background drawable.
     */
    public static ImageView createOverlayImage(Context context, int left, int top, int width, int height) {
        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * Draws the view into a new bitmap of its current size. The view must have been laid out.
     */
    public static Bitmap captureView(View view) {
        // createBitmap throws for a zero width or height, which is what a view that was never laid
        // out reports.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void initialize(Context context) {
        // Starts the Google Mobile Ads SDK; no completion listener is passed, so the caller is not
        // told when it is ready.
        MobileAds.initialize(context);
    }
}
