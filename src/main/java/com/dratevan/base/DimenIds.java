/*
 * Holds one dimension resource id, assigned in a static initializer.
 */
package com.dratevan.base;

public final class DimenIds {

	public static final int dimenId;

	/*package*/static {
		dimenId = 0x7f070002;
	}

}
