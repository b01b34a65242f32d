package com.dratevan.base;

/**
 * The class contains the constant of the IDs within the application
 */
public final class LayoutIds {
	
	/**
	 * These are set in a static block, so they are not compile-time constants and are not inlined
	 * into callers.
	 */
	public static final int primaryId;

	public static final int secondaryId;
	
	public static final int tertiaryId;
	
	public static final int quaternaryId;
	
	/*package*/static {
		primaryId = 0x7f050029;
		secondaryId = 0x7f05002a;
		tertiaryId = 0x7f05001f;
		quaternaryId = 0x7f05001e;
	}

}
