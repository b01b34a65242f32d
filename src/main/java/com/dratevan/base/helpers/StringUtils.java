/*
 * Null and zero-length strings count as empty; whitespace-only ones do not.
 */
package com.dratevan.base.helpers;

/**
 * Null-safe string checks.
 */
public final class StringUtils {

	public static boolean isNotEmpty(final String s) {
		return s != null && s.length() > 0;
	}

	public static boolean isNullOrEmpty(final String s) {
		return !isNotEmpty(s);
	}
}
