/*
 * Keeps the placement as translation, scale and rotation, and rebuilds mMatrix from them in
 * updateMatrix before each draw and each touch, so hit tests always use the current placement. A
 * down on a handle or on the bitmap sets a mode; the moves that follow drag, scale and rotate, or
 * pinch according to that mode, and lifting any finger ends it until the next down. The base class
 * owns no listener: it calls its abstract hooks and lets the subclass route them.
 */
package com.soltania.photoeditorcollage2.views.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.soltania.photoeditorcollage2.f.PointerTracker;
import com.soltania.photoeditorcollage2.f.Vector2;

/**
 * Base of the views stacked on the editor's overlay layer. It draws one bitmap, centred at first;
 * one finger drags it, two fingers or the bottom-right handle scale and rotate it. In edit mode it
 * draws a frame with a delete handle (top left), an optional edit handle (top right) and the
 * scale/rotate handle. A touch outside the bitmap and its handles returns false, so the view
 * beneath gets it. Subclasses pass the touches on to their own listener.
 */
public abstract class OverlayView extends View {
    /**
     * Gesture modes: DRAG moves the bitmap, HANDLE scales and rotates it around its centre, PINCH
     * uses two fingers, and NONE ignores moves.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int HANDLE = 2;
    private static final int PINCH = 3;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean hasEditHandle;
    /**
     * Handle radius of 12 dp; a touch within 1.5 times that, 18 dp, counts as a hit on the handle.
     */
    private final float radius;

    private PointerTracker pointers = new PointerTracker(2);
    // Where the bitmap centre goes in view coordinates.
    private Vector2 translation = new Vector2();
    private float scale = 1.0f;
    // In degrees.
    private float rotation = 0.0f;
    private boolean inEdit = false;
    private int mode = NONE;
    /**
     * The previous touch point, so each DRAG move adds only the step since the last event.
     */
    private float lastX;
    private float lastY;
    // Centre to touch point when the scale/rotate handle went down, with scale and rotation then.
    private Vector2 handleStart;
    private float startScale;
    private float startRotation;

    protected OverlayView(Context context, boolean hasEditHandle) {
        super(context);
        this.hasEditHandle = hasEditHandle;
        float density = getResources().getDisplayMetrics().density;
        radius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.GRAY);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(radius * 1.4f);
    }

    protected abstract void onDeleteTouched();

    protected abstract void onSelectTouched();

    protected abstract void onFrontTouched();

    /**
     * Only called when the view was made with an edit handle.
     */
    protected void onEditTouched() {
    }

    /**
     * Draws over the bitmap in its own coordinates, width by height pixels.
     */
    protected void drawOnBitmap(Canvas canvas, int width, int height) {
    }

    /**
     * Replaces the bitmap; position, scale and rotation stay.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap starts centred once the view has its first size.
        if (oldw == 0 && oldh == 0) {
            // oldw and oldh are 0 only on the first layout, so a later resize keeps the user's
            // placement.
            translation.set(w / 2.0f, h / 2.0f);
        }
    }

    private void updateMatrix() {
        // As in TouchImageView: the bitmap centre goes to the origin so rotate and scale pivot
        // around it, and only then to translation.
        mMatrix.reset();
        // With a 200x100 bitmap, scale 2, no rotation and translation (500, 400), corner (0, 0)
        // goes to (-100, -50), then to (-200, -100), then to (300, 300).
        mMatrix.postTranslate(-mBitmap.getWidth() / 2.0f, -mBitmap.getHeight() / 2.0f);
        mMatrix.postRotate(rotation);
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(translation.getX(), translation.getY());
    }

    /**
     * The bitmap's corners in view coordinates: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        float[] points = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(),
                0, mBitmap.getHeight()};
        // mMatrix must be current, which is why callers run updateMatrix first.
        mMatrix.mapPoints(points);
        return points;
    }

    private boolean onHandle(float[] corners, int corner, float x, float y) {
        // corner indexes the pairs from corners(): 0 is top left, 1 top right, 2 bottom right.
        return Math.hypot(x - corners[corner * 2], y - corners[corner * 2 + 1]) <= radius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        // Maps the touch back into bitmap pixels, so the test follows the rotation: a point inside
        // the turned outline is a hit even when it lies outside the upright box.
        Matrix inverse = new Matrix();
        float[] point = {x, y};
        // A zero scale makes the matrix singular, and then no touch counts as on the bitmap.
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= mBitmap.getWidth()
                && point[1] <= mBitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        updateMatrix();
        canvas.save();
        // Concatenated, so the bitmap and drawOnBitmap both work in bitmap pixels.
        canvas.concat(mMatrix);
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        drawOnBitmap(canvas, mBitmap.getWidth(), mBitmap.getHeight());
        // Restored before the frame and handles are drawn, so these keep their size and stay
        // upright whatever the scale or rotation.
        canvas.restore();
        if (inEdit) {
            float[] c = corners();
            Path frame = new Path();
            frame.moveTo(c[0], c[1]);
            frame.lineTo(c[2], c[3]);
            frame.lineTo(c[4], c[5]);
            frame.lineTo(c[6], c[7]);
            frame.close();
            canvas.drawPath(frame, framePaint);
            drawHandle(canvas, c[0], c[1], Color.RED, "x");
            if (hasEditHandle) {
                drawHandle(canvas, c[2], c[3], Color.BLUE, "T");
            }
            drawHandle(canvas, c[4], c[5], Color.rgb(0, 160, 0), "");
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color, String letter) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, radius, handlePaint);
        // ascent is negative, so this puts the letter's vertical centre on the handle's centre.
        canvas.drawText(letter, x, y - (letterPaint.ascent() + letterPaint.descent()) / 2,
                letterPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            // Without a bitmap the view takes no touches.
            return false;
        }
        updateMatrix();
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A fresh tracker per gesture, so no point is left over from an earlier one.
            pointers = new PointerTracker(2);
        }
        // The tracker holds pointer ids 0 and 1 only; a third finger is left out.
        pointers.update(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                mode = NONE;
                // Handles are tested before the bitmap and only in edit mode, in the order delete,
                // edit, scale/rotate. Delete and edit return with mode still NONE, so the rest of
                // that gesture does nothing.
                if (inEdit && onHandle(c, 0, x, y)) {
                    onDeleteTouched();
                    return true;
                }
                if (inEdit && hasEditHandle && onHandle(c, 1, x, y)) {
                    onEditTouched();
                    return true;
                }
                if (inEdit && onHandle(c, 2, x, y)) {
                    mode = HANDLE;
                    // Stored relative to the centre, since translation is where the bitmap centre
                    // sits.
                    handleStart = Vector2.subtract(new Vector2(x, y), translation);
                    startScale = scale;
                    startRotation = rotation;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    // A touch on an overlay that is not in edit mode asks for it to be selected;
                    // in edit mode the touch just drags.
                    if (!inEdit) {
                        onSelectTouched();
                    }
                } else {
                    // Returning false on ACTION_DOWN makes Android send the rest of this gesture
                    // elsewhere, so an overlay beneath can take it.
                    return false;
                }
                lastX = x;
                lastY = y;
                // Drawn on top from now on; the listener keeps its own order.
                bringToFront();
                onFrontTouched();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns a drag or handle gesture into a pinch; after a delete or
                // edit touch the mode stays NONE and the second finger is ignored.
                if (mode != NONE) {
                    mode = PINCH;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Adds the step since the previous event, so the bitmap follows the finger one
                    // to one.
                    translation.add(new Vector2(x - lastX, y - lastY));
                    lastX = x;
                    lastY = y;
                } else if (mode == HANDLE) {
                    // The handle's distance from the centre sets the scale, its angle the rotation.
                    Vector2 v = Vector2.subtract(new Vector2(x, y), translation);
                    if (handleStart.length() != 0) {
                        // A ratio of distances: a handle that started 100 px from the centre and
                        // is now 150 px away gives 1.5 times the starting scale.
                        scale = startScale * v.length() / handleStart.length();
                    }
                    // Measured from the start of the gesture, not the last move, so small
                    // per-event errors do not add up over many events.
                    rotation = startRotation - toDegrees(Vector2.angleBetween(v, handleStart));
                } else if (mode == PINCH && pointers.activePointerCount() == 2) {
                    // As in TouchImageView: the change of the vector between the two fingers.
                    Vector2 v0 = pointers.vectorBetween(0, 1);
                    // Each move multiplies in only the change since the previous event: a finger
                    // distance that goes from 200 to 220 px scales by 1.1.
                    Vector2 v1 = pointers.getPreviousVector(0, 1);
                    // A zero previous distance skips the scale step instead of dividing by zero.
                    if (v1.length() != 0) {
                        scale *= v0.length() / v1.length();
                    }
                    rotation -= toDegrees(Vector2.angleBetween(v0, v1));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the mode, so a pinch does not turn back into a drag with
                // the finger that is left.
                mode = NONE;
                break;
        }
        return true;
    }

    private static float toDegrees(float angle) {
        return (float) Math.toDegrees(angle);
    }
}
