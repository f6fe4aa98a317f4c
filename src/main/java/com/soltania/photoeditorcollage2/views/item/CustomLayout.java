/*
 * Frame layout that measures normally, then sets its own height to 9/16 of its measured width, so
 * it always forms a 16:9 box.
 */
package com.soltania.photoeditorcollage2.views.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomLayout extends FrameLayout {
    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Multiplying before dividing keeps precision: width 720 gives 405. Children were already
        // measured by super against the original spec, not against this height.
        int height = width * 9 / 16;

        setMeasuredDimension(width, height);
    }


}
