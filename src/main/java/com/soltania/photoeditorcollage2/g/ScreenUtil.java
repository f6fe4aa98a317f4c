/*
 * Reads the display's full size in pixels, including system decorations. From API 17 it uses
 * getRealMetrics. On older versions it calls Display's getRawWidth and getRawHeight by reflection,
 * and any reflection failure is logged and reported as a 0x0 size.
 */
package com.soltania.photoeditorcollage2.g;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

public final class ScreenUtil {
    private static final String TAG = ScreenUtil.class.getSimpleName();

    private ScreenUtil() {
    }

    public static ScreenSize getScreenSize(Context context) {
        Method mGetRawH, mGetRawW;
        ScreenSize screenSize;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            screenSize = ScreenSize.builder()
                    .setWidth(displayMetrics.widthPixels)
                    .setHeight(displayMetrics.heightPixels)
                    .build();
        } else {
            try {
                mGetRawH = Display.class.getMethod("getRawHeight");
                mGetRawW = Display.class.getMethod("getRawWidth");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "NoSuchMethodException error: ", e);
                return ScreenSize.builder().setWidth(0).setHeight(0).build();
            }
            try {
                // invoke returns Object, so each result is cast to int, unboxing the returned
                // Integer.
                screenSize = ScreenSize.builder()
                        .setWidth((int) mGetRawW.invoke(display))
                        .setHeight((int) mGetRawH.invoke(display))
                        .build();
            } catch (IllegalAccessException
                    | IllegalArgumentException
                    | InvocationTargetException e) {
                Log.e(TAG, "error: ", e);
                screenSize = ScreenSize.builder().setWidth(0).setHeight(0).build();
            }
        }
        return screenSize;
    }

    public static int getScreenWidth(Context context) {
        // Runs the full lookup on every call and keeps only the width.
        return getScreenSize(context).getWidth();
    }

    /**
     * Lombok generates getters, equals, hashCode, toString and a builder whose setters are named
     * setWidth and setHeight.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    @Builder(builderClassName = "ScreenSizeBuilder", setterPrefix = "set")
    public static class ScreenSize {
        private int width;
        private int height;
    }
}
