/*
 * Static helpers that decode asset images, choose a power-of-two sample size, add a blurred
 * shadow, turn photos upright from EXIF data, fit a view's size to an image's aspect and recycle
 * bitmaps. The loaders first read the image bounds, then open the asset again to decode it. Most
 * failures are absorbed: loaders return null, while the shadow and rotation helpers return the
 * input bitmap.
 */
package com.soltania.photoeditorcollage2.g;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.ExifInterface;

import com.soltania.photoeditorcollage2.model.Size;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Expects options filled by a bounds-only decode. It doubles the sample while both halved
     * sides, divided by it, still exceed the request. Example, 2000x1000 for 400x300: 1000/1 > 400
     * and 500/1 > 300 give 2, then 250 is not above 300, so the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int h = options.outHeight;
        final int w = options.outWidth;
        int s = 1;
        if (h > reqHeight || w > reqWidth) {
            int h2 = h / 2;
            int w2 = w / 2;
            while (h2 / s > reqHeight && w2 / s > reqWidth) {
                s *= 2;
            }
        }

        return s;
    }

    /**
     * Decodes at full resolution with sample 1; returns null when the asset can't be opened or
     * read.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap bitmap = null;
        AssetManager assets = context.getAssets();
        InputStream stream;
        try {
            stream = assets.open(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            stream = assets.open(path);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 1;
            bitmap = BitmapFactory.decodeStream(stream, null, options2);
            stream.close();
        } catch (IOException ignored) {
        }
        return bitmap;
    }

    public static Bitmap loadAssetBitmapScaled(Context context, String path, int size) {
        Bitmap bitmap = null;
        AssetManager assets = context.getAssets();
        InputStream stream;
        try {
            stream = assets.open(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            int width = options.outWidth;
            int height = options.outHeight;

            int sampleSize = 1;
            // Uses the largest power-of-two sample that keeps both sides at least size. For
            // example, 1024x768 with size 200 gives sampleSize=2, which decodes to 512x384.
            while ((width / 2) >= size && (height / 2) >= size) {
                width /= 2;
                height /= 2;
                sampleSize *= 2;
            }

            // The bounds pass consumed the first stream, so the asset is opened again for the real
            // decode.
            stream = assets.open(path);
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();

        } catch (IOException ignored) {
        }
        return bitmap;
    }

    /**
     * Returns a new bitmap 96 px wider and taller, with bm drawn at the top-left over a black, 15
     * px blurred copy of its alpha. On any exception it returns bm itself, so the result may be
     * the input object.
     */
    public static Bitmap addDropShadow(Bitmap bm) {
        Bitmap result;
        try {
            result = Bitmap.createBitmap(bm.getWidth() + 96, bm.getHeight() + 96, Bitmap.Config.ARGB_8888);
            Canvas shadowCanvas = new Canvas(result);
            shadowCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint ptBlur = new Paint();
            ptBlur.setMaskFilter(new BlurMaskFilter(15,
                    BlurMaskFilter.Blur.NORMAL));
            int[] offsetXY = new int[2];
            // extractAlpha fills offsetXY with where the blurred mask's top-left lies relative to
            // bm, since the blur spreads past its edges. The extra 5 px moves the shadow further
            // up and left.
            Bitmap b2 = bm.extractAlpha(ptBlur, offsetXY);
            Paint pDraw = new Paint();
            pDraw.setColor(Color.BLACK);
            shadowCanvas.drawBitmap(b2, offsetXY[0] - 5, offsetXY[1] - 5, pDraw);
            b2.recycle();
            shadowCanvas.drawBitmap(bm, 0, 0, null);
        } catch (Exception e) {
            result = bm;
        }
        return result;
    }

    private static Bitmap rotate(Bitmap b, float degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // Makes a new rotated, filtered bitmap; the input is not recycled here.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    public static Bitmap rotateByExif(Bitmap bitmap, String photoPath) {
        ExifInterface ei;
        try {
            ei = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        // Only the three plain rotations are applied. Any other orientation value, and an
        // unreadable file, return the bitmap unchanged.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotate(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotate(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotate(bitmap, 270);
                break;
        }
        return bitmap;
    }

    /**
     * Fits the view's aspect ratio to the image. If the image is wider than the view but more than
     * 9% shorter, the view size is scaled by the height ratio, e.g. image 320x422 and view 300x600
     * give 211x422.
     */
    public static Size fitSize(float imageWidth, float imageHeight, float viewWidth, float viewHeight) {
        Size size = new Size();
        // Same width: a taller or equal image keeps the view size. A shorter one keeps the image
        // height and scales the view width by the height ratio, so image 300x400 in view 300x600
        // gives 200x400.
        if (imageWidth == viewWidth) {
            if (imageHeight >= viewHeight) {
                size.setHeight(viewHeight);
                size.setWidth(viewWidth);
            } else {
                size.setHeight(imageHeight);
                size.setWidth((imageHeight / viewHeight) * viewWidth);
            }
        } else if (imageWidth > viewWidth) {
            // A wider image whose height is within 9% of the view's keeps the view size, e.g.
            // image 400x560 in view 300x600 (ratio 0.933).
            if (viewHeight == imageHeight || Math.abs(imageHeight / viewHeight - 1) <= 0.09) {
                size.setHeight(viewHeight);
                size.setWidth(viewWidth);
            } else {
                float w = imageWidth / viewWidth;
                float h = imageHeight / viewHeight;
                // Both branches scale the view by the smaller of the two ratios, which keeps the
                // view's aspect.
                if (w <= h) {
                    size.setHeight(viewHeight * w);
                    size.setWidth(w * viewWidth);
                } else if (w > h) {
                    size.setHeight(viewHeight * h);
                    size.setWidth(h * viewWidth);
                }
            }
        } else if (viewHeight <= imageHeight) {
            // Narrower image at least as tall as the view: the view is scaled by the width ratio,
            // e.g. image 150x800 in view 300x600 gives 150x300.
            float w = imageWidth / viewWidth;
            size.setHeight(viewHeight * w);
            size.setWidth(w * viewWidth);
        } else if (viewHeight > imageHeight) {
            float w = imageWidth / viewWidth;
            float h = imageHeight / viewHeight;
            if (w <= h) {
                size.setHeight(viewHeight * w);
                size.setWidth(w * viewWidth);
            } else if (w > h) {
                size.setHeight(viewHeight * h);
                size.setWidth(h * viewWidth);
            }
        }
        return size;
    }

    /**
     * Accepts null or already recycled bitmaps, and swallows any exception from recycle.
     */
    public static void recycleBitmap(Bitmap bit) {
        try {
            if (bit != null && !bit.isRecycled()) {
                bit.recycle();
            }
        }catch (Exception e) {
            e.getMessage();
        }
    }
}
