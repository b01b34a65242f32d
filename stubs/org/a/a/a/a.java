// Stand-in for the multi-touch controller library's controller, under the short name the shrunk
// build used; it does the real work: drag with one finger, pinch and turn with two.
package org.a.a.a;

import android.view.MotionEvent;

/**
 * Turns a view's touch events into new positions of the object under the first finger. One finger
 * drags it; two fingers also scale it by the change of their distance and, where rotatable, turn it
 * by the change of their direction, about their midpoint. Each new position goes through the
 * listener. Whenever the number of fingers changes, the gesture starts again from the object's
 * current position, so it does not jump.
 */
public final class a {

	private final b listener;
	/** The object being tracked, or null between gestures. */
	private Object tracked;
	/** The object's position when the fingers were last counted. */
	private final d start = new d();
	private final d position = new d();
	private boolean twoFingers;
	private float startMidX;
	private float startMidY;
	private float startDistance;
	private float startAngle;

	public a(b listener) {
		this.listener = listener;
	}

	/** Handles a touch event; true while an object is tracked. */
	public boolean a(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				tracked = listener.a(new c(event.getX(), event.getY()));
				if (tracked != null) {
					anchor(event, -1);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (tracked != null) {
					anchor(event, -1);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (tracked != null) {
					anchor(event, event.getActionIndex());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (tracked != null) {
					move(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracked = null;
				break;
		}
		return tracked != null;
	}

	/**
	 * Records the object's position and the geometry of the first one or two fingers, leaving out
	 * the finger at index lifted (-1 for none). The fingers left keep their order, so after the
	 * lift they are indices 0 and 1.
	 */
	private void anchor(MotionEvent event, int lifted) {
		listener.b(tracked, start);
		int first = lifted == 0 ? 1 : 0;
		int second = lifted == first + 1 ? first + 2 : first + 1;
		twoFingers = second < event.getPointerCount();
		if (twoFingers) {
			float dx = event.getX(second) - event.getX(first);
			float dy = event.getY(second) - event.getY(first);
			startMidX = (event.getX(first) + event.getX(second)) / 2f;
			startMidY = (event.getY(first) + event.getY(second)) / 2f;
			startDistance = (float) Math.hypot(dx, dy);
			startAngle = (float) Math.atan2(dy, dx);
		} else {
			startMidX = event.getX(first);
			startMidY = event.getY(first);
		}
	}

	/**
	 * Moves the object with the fingers: its offset from the starting midpoint is scaled and turned
	 * as the fingers were, then placed at the current midpoint.
	 */
	private void move(MotionEvent event) {
		float midX = event.getX(0);
		float midY = event.getY(0);
		float ratio = 1f;
		float turn = 0f;
		if (twoFingers) {
			float dx = event.getX(1) - event.getX(0);
			float dy = event.getY(1) - event.getY(0);
			midX = (event.getX(0) + event.getX(1)) / 2f;
			midY = (event.getY(0) + event.getY(1)) / 2f;
			ratio = (float) Math.hypot(dx, dy) / startDistance;
			if (start.rotatable) {
				turn = (float) Math.atan2(dy, dx) - startAngle;
			}
		}
		float offsetX = (start.a() - startMidX) * ratio;
		float offsetY = (start.b() - startMidY) * ratio;
		float cos = (float) Math.cos(turn);
		float sin = (float) Math.sin(turn);
		float scale = start.c() * ratio;
		position.a(midX + offsetX * cos - offsetY * sin, midY + offsetX * sin + offsetY * cos, scale, scale, scale,
				start.rotatable, start.d() + turn);
		listener.a(tracked, position);
	}
}
