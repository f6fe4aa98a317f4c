/*
 * Keeps the chosen colour as one HSV triple: touches write it, onDraw reads it, and setColor and
 * getColor convert it to and from ARGB. onSizeChanged must run before any drawing or touching,
 * because it lays out the square and the strip and builds the two shaders that do not depend on
 * the hue. The saturation shader does depend on the hue, so it is rebuilt on every draw. Each
 * gesture is claimed whole, and whether it drives the square or the strip is decided when the
 * finger goes down.
 */
package com.soltania.photoeditorcollage2.views.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user touch any colour: a saturation/value square on the left (saturation grows to the
 * right, value to the top) and a hue strip on the right (red at the top, round to red at the
 * bottom). Wants 300 x 260 dp and lays itself out centred in whatever size it gets.
 */
public class ColorPickerView extends View {
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final float density;
    /**
     * Hue in degrees from 0 to 360, saturation and value from 0 to 1; the starting value is white.
     */
    private final float[] hsv = {0, 0, 1};
    private final RectF square = new RectF();
    private final RectF strip = new RectF();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Shader valueShader;
    private Shader hueShader;
    private boolean trackingHue;

    public ColorPickerView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
    }

    public void setColor(int color) {
        // Alpha is dropped, because only the HSV triple is kept.
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    /**
     * The chosen colour, fully opaque.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the wanted size unless the parent forbids it: an exact size wins, and
        // an at-most limit below the wanted size caps it.
        setMeasuredDimension(resolveSize((int) (300 * density), widthMeasureSpec),
                resolveSize((int) (260 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float gap = 16 * density;
        float stripWidth = 32 * density;
        // With density 1 and a 300 x 260 view: gap 16, strip 32, side = min(260 - 32, 300 - 48 -
        // 32) = 220, and the side is never below 0.
        float side = Math.max(0, Math.min(h - 2 * gap, w - 3 * gap - stripWidth));
        // Centres square, gap and strip as one block: left = (300 - 220 - 16 - 32) / 2 = 16 and
        // top = (260 - 220) / 2 = 20, so the square spans 16..236 and the strip 252..284.
        float left = (w - side - gap - stripWidth) / 2;
        float top = (h - side) / 2;
        square.set(left, top, left + side, top + side);
        strip.set(square.right + gap, top, square.right + gap + stripWidth, top + side);
        valueShader = new LinearGradient(0, square.top, 0, square.bottom, Color.WHITE,
                Color.BLACK, Shader.TileMode.CLAMP);
        // Null positions spread the seven colours evenly, so hue h sits at h / 360 of the strip's
        // height; the marker and the touch code use the same mapping.
        hueShader = new LinearGradient(0, strip.top, 0, strip.bottom, HUES, null,
                Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // White to the pure hue across, multiplied by white to black down.
        Shader saturation = new LinearGradient(square.left, 0, square.right, 0, Color.WHITE,
                Color.HSVToColor(new float[]{hsv[0], 1, 1}), Shader.TileMode.CLAMP);
        fillPaint.setShader(new ComposeShader(valueShader, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(square, fillPaint);
        fillPaint.setShader(hueShader);
        canvas.drawRect(strip, fillPaint);

        // The chosen point is a ring, the chosen hue a bar; black on light, white on dark.
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(square.left + hsv[1] * square.width(),
                square.top + (1 - hsv[2]) * square.height(), 6 * density, markerPaint);
        // Matches the gradient: 120 degrees, green, lands a third of the way down.
        float hueY = strip.top + hsv[0] / 360 * strip.height();
        markerPaint.setColor(Color.BLACK);
        canvas.drawRect(strip.left - 2 * density, hueY - 2 * density, strip.right + 2 * density,
                hueY + 2 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // In the example layout, a down to the right of (236 + 252) / 2 = 244 picks the strip.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch right of the square drives the hue for the whole gesture.
            trackingHue = x > (square.right + strip.left) / 2;
        }
        if (trackingHue) {
            // Clamped, so dragging above or below the strip gives 0 or 360, both of which are red.
            hsv[0] = fraction(y, strip.top, strip.height()) * 360;
        } else {
            hsv[1] = fraction(x, square.left, square.width());
            // Inverted, because value grows toward the top.
            hsv[2] = 1 - fraction(y, square.top, square.height());
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }

    private static float fraction(float value, float start, float length) {
        // A zero length, as before the first layout, gives 0 instead of dividing by zero.
        return length > 0 ? Math.max(0, Math.min(1, (value - start) / length)) : 0;
    }
}
