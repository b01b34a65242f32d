/*
 * Maps string resource names to the int ids that the generated R.string class assigns, so the rest
 * of the code can reach them through one class. Each value is an id, not text: callers resolve it
 * through a Context, or pass it to methods that take a string resource id, as PatchedActivity does
 * with Toast.makeText. Removing or renaming a resource breaks the matching line at compile time,
 * because the R field no longer exists.
 */
package com.dratevan.base;

/**
 * The string resources the code uses, under their resource names.
 */
public final class Strings {

	/**
	 * Short names such as A and B are the resource names themselves; each constant always equals
	 * the R field of the same name.
	 */
	public static final int A = R.string.A;
	public static final int B = R.string.B;
	public static final int add_image = R.string.add_image;
	public static final int cache_images_message = R.string.cache_images_message;
	public static final int cache_images_title = R.string.cache_images_title;
	public static final int cache_progress = R.string.cache_progress;
	public static final int cameraChooserTitle = R.string.cameraChooserTitle;
	public static final int cameraError = R.string.cameraError;
	public static final int cameraTitle = R.string.cameraTitle;
	public static final int config_load_error = R.string.config_load_error;
	public static final int connectionError = R.string.connectionError;
	public static final int continueTitle = R.string.continueTitle;
	/**
	 * PatchedActivity.showCrashNotice shows this as a long toast centred vertically, and only when
	 * the launching intent has the crash extra set to true.
	 */
	public static final int crash_notice = R.string.crash_notice;
	public static final int downloaded = R.string.downloaded;
	public static final int downloading = R.string.downloading;
	public static final int fileImportFailed = R.string.fileImportFailed;
	/**
	 * Holds only the resource id; the key text itself stays in the string resources and has to be
	 * read with getString.
	 */
	public static final int flurry_key = R.string.flurry_key;
	public static final int g = R.string.g;
	public static final int galleryChooserTitle = R.string.galleryChooserTitle;
	public static final int galleryError = R.string.galleryError;
	public static final int galleryTitle = R.string.galleryTitle;
	public static final int h = R.string.h;
	public static final int importFailed = R.string.importFailed;
	public static final int k = R.string.k;
	public static final int l = R.string.l;
	public static final int loading = R.string.loading;
	public static final int loadingProgress = R.string.loadingProgress;
	public static final int loading_config = R.string.loading_config;
	public static final int m = R.string.m;
	public static final int n = R.string.n;
	public static final int noData = R.string.noData;
	public static final int preparing_editor = R.string.preparing_editor;
	public static final int processing_image = R.string.processing_image;
	public static final int progressDownload = R.string.progressDownload;
	public static final int progressOpen = R.string.progressOpen;
	public static final int q = R.string.q;
	public static final int replace_image = R.string.replace_image;
	public static final int save_to_gallery = R.string.save_to_gallery;
	public static final int saved_to_path = R.string.saved_to_path;
	public static final int saving_image = R.string.saving_image;
	public static final int share_chooser_title = R.string.share_chooser_title;
	public static final int share_image = R.string.share_image;
	public static final int share_subject = R.string.share_subject;
	public static final int share_text = R.string.share_text;
	public static final int storageUnavailable = R.string.storageUnavailable;
	/**
	 * Like every entry here, this is the id of a resource, so code that formats it must first read
	 * the text through a Context.
	 */
	public static final int storeFallbackUriFormat = R.string.storeFallbackUriFormat;
	public static final int storeUriFormat = R.string.storeUriFormat;
	public static final int u = R.string.u;
	public static final int w = R.string.w;
	public static final int x = R.string.x;
	public static final int y = R.string.y;
	public static final int z = R.string.z;

}
