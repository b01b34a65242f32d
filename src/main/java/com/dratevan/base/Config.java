/*
 * Mutable global settings, holding their default values.
 */
package com.dratevan.base;

/**
 * Global configuration values
 */
public final class Config {

	public static int maxImagePixels = 1680000;

	public static boolean rotateCounterClockwise = false;

}
