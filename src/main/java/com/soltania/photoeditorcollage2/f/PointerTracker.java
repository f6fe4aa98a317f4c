/*
 * Tracks the current and previous position of up to pointerCount touch pointers, each in the slot
 * of its pointer id. From these it gives each pointer's movement and the vector between two
 * pointers, which a pinch gesture needs. update must get every MotionEvent in order, and the other
 * methods only read the slots it fills. A null slot means that pointer is not down.
 */
package com.soltania.photoeditorcollage2.f;

import android.view.MotionEvent;

public class PointerTracker {
	private final Vector2[] points;
	private final Vector2[] lastPoints;
	private final int pointerCount;

	/**
	 * Returns l0 minus v0, so vectorBetween(0, 1) points from pointer 0 to pointer 1; an inactive
	 * slot throws.
	 */
	private static Vector2 difference(Vector2 v0, Vector2 l0) {
		if (v0 == null || l0 == null) {
			throw new RuntimeException("can't do this on nulls");
		} else {
			return Vector2.subtract(l0, v0);
		}
	}

	public int activePointerCount() {
		int count = 0;
		for (Vector2 point : points) {
			if (point != null) {
				count++;
			}
		}
		return count;
	}

	public Vector2 vectorBetween(int i0, int i1) {
		return difference(points[i0], points[i1]);
	}

	public PointerTracker(int mPointerCount) {
		this.pointerCount = mPointerCount;
		points = new Vector2[mPointerCount];
		lastPoints = new Vector2[mPointerCount];
	}

	public void update(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_UP) {
			// The pointer index comes from the action bits; the slot of that pointer's id is
			// cleared. Ids of pointerCount or more have no slot.
			int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			int pointerId = event.getPointerId(pointerIndex);
			if (pointerId < pointerCount) {
				points[pointerId] = null;
				lastPoints[pointerId] = null;
			}
		} else {
			for (int id = 0; id < pointerCount; id++) {
				int index = event.findPointerIndex(id);
				if (index >= 0) {
					// Slots are indexed by pointer id; pointers with larger ids are left out.
					Vector2 v = new Vector2(event.getX(index), event.getY(index));
					// A newly seen id gets only a current point. On its next event, last is seeded
					// from the new position, so that event's delta is zero.
					if (points[id] == null) {
						points[id] = v;
					} else {
						if (lastPoints[id] != null) {
							// Last takes the old position before current moves. After a jump of 64
							// px or more, last equals current, the delta is zero, and the point
							// stays put until the finger comes back within 64 px of it.
							lastPoints[id].setFrom(points[id]);
						} else {
							lastPoints[id] = new Vector2(v);
						}

						// ignore jumps of 64 pixels or more
						if (Vector2.subtract(points[id], v).length() < 64.0f) {
							points[id].setFrom(v);
						}
					}
				} else {
					// Ids the event does not report are cleared.
					points[id] = null;
					lastPoints[id] = null;
				}
			}
		}
	}

	public boolean isPointerActive(int index) {
		return points[index] != null;
	}

	/**
	 * Current minus last; for example, last (10,10) and current (13,14) give (3,4). The result is
	 * zero when the id has no last point yet.
	 */
	public Vector2 getDelta(int index) {
		if (!isPointerActive(index)) {
			return new Vector2();
		}
		return Vector2.subtract(points[index], lastPoints[index] != null ? lastPoints[index]
				: points[index]);
	}

	public Vector2 getPreviousVector(int i0, int i1) {
		return (lastPoints[i0] != null && lastPoints[i1] != null) ? difference(
				lastPoints[i0], lastPoints[i1]) : difference(points[i0],
				points[i1]);
	}

	/**
	 * Returns the tracker's own object, so changing it changes the stored point.
	 */
	public Vector2 getCurrentPoint(int index) {
		return points[index] != null ? points[index] : new Vector2();
	}

	public Vector2 getLastPoint(int index) {
		return lastPoints[index] != null ? lastPoints[index] : new Vector2();
	}
}
