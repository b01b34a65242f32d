package com.dratevan.base;

/**
 * The layout resources the code uses, under their resource names.
 */
public final class Layouts {

	public static final int a = R.layout.a;
	public static final int b = R.layout.b;
	public static final int c = R.layout.c;
	public static final int d = R.layout.d;
	public static final int e = R.layout.e;
	public static final int g = R.layout.g;
	public static final int j = R.layout.j;

}
