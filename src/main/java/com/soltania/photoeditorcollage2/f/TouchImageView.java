/*
 * Shows one bitmap that the user drags with one finger and pinches with two to scale and rotate.
 * onTouch passes each event to a two-slot PointerTracker and turns the tracked movement into
 * changes of translation, scale and rotation. It then calls invalidate, and onDraw rebuilds the
 * matrix from those three values. When touch is disabled, events are not consumed.
 */
package com.soltania.photoeditorcollage2.f;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

public class TouchImageView extends View implements View.OnTouchListener {
	Paint mPaint;
	Activity mActivity;
	private Bitmap mBitmap;

	private boolean touchEnabled = true;

	public Bitmap getBitmap() {
		return mBitmap;
	}

	private Matrix mMatrix = new Matrix();
	/**
	 * Only pointer ids 0 and 1 are tracked, so a third finger has no effect.
	 */
	private PointerTracker pointers = new PointerTracker(2);
	private Vector2 translation = new Vector2();
	private float scale = 1.0f;
	private float rotation = 0.0f;
	private boolean initialized = false;
	private int bitmapW = 0;
	private int bitmapH = 0;
	private Vector2 p1 = null;
	private Vector2 p2 = null;
	private Vector2 sp1 = null;
	private Vector2 sp2 = null;
	public boolean moving = false;

	private Uri stream;

	public TouchImageView(Activity activity, Bitmap aBitmap) {
		super(activity);
		mActivity = activity;
		mBitmap = aBitmap;
		bitmapW = mBitmap.getWidth();
		bitmapH = mBitmap.getHeight();
		setOnTouchListener(this);
		mPaint = new Paint();
	}

	private static float toDegrees(float angle) {
		return (float) (angle * 180.0 / Math.PI);
	}

	public Uri getStream() {
		return stream;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!initialized) {
			// Set on the first draw, when the view size is known; translation is where the
			// bitmap's centre is drawn.
			translation.set(getWidth() / 2 + 48, getHeight() / 2 + 48);
			initialized = true;
		}
		mMatrix.reset();
		// The order matters: the bitmap is centred on the origin so that rotation and scale pivot
		// on its middle, and only then is it moved to translation.
		mMatrix.postTranslate(-bitmapW / 2.0f, -bitmapH / 2.0f);
		mMatrix.postRotate(toDegrees(rotation));
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(translation.getX(), translation.getY());

		if (!mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (touchEnabled) {

			// These hold the finger positions of the current event only and are cleared on every
			// call.
			p1 = null;
			p2 = null;
			sp1 = null;
			sp2 = null;
			try {
				pointers.update(event);
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					moving = true;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					moving = false;
				}
				// One finger drags the bitmap by how far that pointer moved since the last event.
				// It is in slot 1 when the first of two fingers lifted.
				if (pointers.activePointerCount() == 1) {
					int i = pointers.isPointerActive(0) ? 0 : 1;
					p1 = pointers.getCurrentPoint(i);
					sp1 = pointers.getLastPoint(i);
					translation.add(pointers.getDelta(i));
				} else if (pointers.activePointerCount() == 2) {
					p1 = pointers.getCurrentPoint(0);
					sp1 = pointers.getLastPoint(0);
					p2 = pointers.getCurrentPoint(1);
					sp2 = pointers.getLastPoint(1);
					Vector2 v0 = pointers.vectorBetween(0, 1);
					Vector2 v1 = pointers.getPreviousVector(0, 1);

					float len0 = v0.length();
					float len1 = v1.length();
					if (len1 != 0) {
						// Multiplies by the ratio of finger spacing now to before; for example,
						// 100 px growing to 120 px multiplies scale by 1.2. Skipped when the
						// previous spacing is zero.
						scale *= len0 / len1;
					}
					moving = true;
					// angleBetween gives the previous vector's angle minus the current one, so
					// subtracting it adds the fingers' turn, in radians, to rotation.
					float a0 = Vector2.angleBetween(v0, v1);
					rotation -= a0;
				}

				invalidate();
			} catch (Throwable t) {

			}
			return true;
		}
		return false;
	}

	public void setStreamBitmap(Uri stream) {
		this.stream = stream;
	}

	public void setOnTouchEnable(boolean enable) {
		this.touchEnabled = enable;
	}

}
