package com.dratevan.base;

/**
 * The view ids the code uses, under their resource names.
 */
public final class ViewIds {

	public static final int e = R.id.e;
	public static final int f = R.id.f;
	public static final int g = R.id.g;
	public static final int h = R.id.h;
	public static final int i = R.id.i;
	public static final int j = R.id.j;
	public static final int q = R.id.q;
	public static final int r = R.id.r;
	public static final int save_button = R.id.save_button;
	public static final int share_button = R.id.share_button;

}
