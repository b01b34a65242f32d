package com.dratevan.base;

/**
 * The drawable resources the code uses, under their resource names.
 */
public final class AppResources {

	public static final int camera = R.drawable.camera;
	public static final int gallery = R.drawable.gallery;
	public static final int icon = R.drawable.icon;
	public static final int previewIcon = R.drawable.previewIcon;

}
