package com.dratevan.base;

/**
 * The constants of the application IDs
 */
public final class PairIds {

	/**
	 * Set in a static block, so neither value is a compile-time constant or inlined into callers.
	 */
	public static final int firstId;

	public static final int secondId;
	
	/*package*/static {
		firstId = 0x7f040000;
		secondId = 0x7f040001;
	}

}
