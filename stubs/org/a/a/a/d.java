// Stand-in for the multi-touch controller library's object position, under the short name the
// shrunk build used.
package org.a.a.a;

/**
 * An object's centre, scale and angle in radians, and whether it may be turned. Scaling is
 * uniform, so the separate x and y scales passed in are not kept.
 */
public final class d {

	private float x;
	private float y;
	private float scale;
	private float angle;
	boolean rotatable;

	/** The x of the centre. */
	public float a() {
		return x;
	}

	/** The y of the centre. */
	public float b() {
		return y;
	}

	/** The scale. */
	public float c() {
		return scale;
	}

	/** The angle in radians. */
	public float d() {
		return angle;
	}

	/** Sets the position. */
	public void a(float x, float y, float scale, float scaleX, float scaleY, boolean rotatable, float angle) {
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.rotatable = rotatable;
		this.angle = angle;
	}
}
