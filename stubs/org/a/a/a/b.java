// Stand-in for the multi-touch controller library's listener interface, under the short name the
// shrunk build used.
package org.a.a.a;

/**
 * What {@link a} asks of the view: the object under a touch, and that object's position.
 */
public interface b {

	/** The object under the touch, or null. */
	Object a(c touch);

	/** Moves the object to this position; false when refused. */
	boolean a(Object obj, d position);

	/** Fills in the object's current position. */
	void b(Object obj, d position);
}
