/*
 * Attribute arrays, each holding a single attribute resource id for styled-attribute lookups.
 */
package com.dratevan.base;

/**
 * The application styleable classes
 */
public final class StyleableIds {

	public static final int[] attrFirst = {0x7f010002};
	public static final int[] attrSecond = {0x7f010001};
	public static final int[] attrThird = {0x7f010000};

}
