/*
 * System.gc only asks the VM to collect; it may return without collecting.
 */
package com.dratevan.base.helpers;

/**
 * Memory housekeeping.
 */
public final class MemoryUtils {

	public static void collectGarbage() {
		System.gc();
	}
}
