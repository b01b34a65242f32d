package com.dratevan.base;

/**
 * The constants of the application IDs
 */
public final class SingleIds {
	
	/**
	 * Assigned in a static block, so it is not a compile-time constant and is not inlined into
	 * callers.
	 */
	public static final int singleId;

	/*package*/static {
		singleId = 0x7f080000;
	}
	
}
