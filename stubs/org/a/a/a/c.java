// Stand-in for the multi-touch controller library's touch point, under the short name the shrunk
// build used.
package org.a.a.a;

/**
 * The point where a gesture starts.
 */
public final class c {

	private final float x;
	private final float y;

	c(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** The x of the point. */
	public float f() {
		return x;
	}

	/** The y of the point. */
	public float g() {
		return y;
	}
}
