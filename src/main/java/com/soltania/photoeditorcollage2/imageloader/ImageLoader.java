/*
 * Loads image files into ImageViews as downscaled bitmaps. displayImage shows a cached bitmap at
 * once; otherwise it clears the view, has a two-thread pool decode the file, caches the result and
 * posts it back to the main thread. The LruCache is shared by the UI thread and the workers and
 * synchronizes its own methods.
 */
package com.soltania.photoeditorcollage2.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import com.soltania.photoeditorcollage2.g.BitmapUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes thumbnails off the UI thread and keeps them in a memory cache keyed by path.
 */
public class ImageLoader {

    private final Handler mainHandler;
    /**
     * Two workers, so at most two decodes run at once and the others wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final LruCache<String, Bitmap> cache;

    public ImageLoader(Context context) {
        mainHandler = new Handler(context.getMainLooper());
        // An eighth of the heap, counted in kilobytes.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * The view is tagged with the path, so a recycled view that was rebound to another path while
     * the decode ran does not get this bitmap.
     */
    public void displayImage(final String path, final ImageView imageView, final int size) {
        imageView.setTag(path);
        // The key is the path alone, so a later call for the same path with another size gets the
        // bitmap that was decoded first.
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clears the picture a recycled view showed before, so it does not stay visible while this
        // one loads.
        imageView.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeSampled(path, size);
                // decodeFile gives null for a missing or unreadable file; the view then stays
                // blank and nothing is cached.
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeSampled(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the dimensions into options and allocates no pixels, so the
        // sample size can be chosen before the real decode.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, size, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Empties the cache. Bitmaps still shown are left to the views; the loader stays usable.
     */
    public void release() {
        cache.evictAll();
    }
}
