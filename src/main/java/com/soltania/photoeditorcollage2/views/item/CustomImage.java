/*
 * Image view that keeps the width from the normal measure pass and replaces the height with 9/16
 * of that width, giving a 16:9 box whatever the height spec asked for.
 */
package com.soltania.photoeditorcollage2.views.item;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CustomImage extends AppCompatImageView {
    public CustomImage(Context context) {
        super(context);
    }

    public CustomImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer math truncates: a width of 1080 gives 1080 * 9 = 9720, and 9720 / 16 = 607.
        int height = width * 9 / 16;
        setMeasuredDimension(width, height);
    }
}
