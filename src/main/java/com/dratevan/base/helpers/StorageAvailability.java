package com.dratevan.base.helpers;

import android.os.Environment;

/**
 * Whether external storage can be written.
 */
public final class StorageAvailability {

	public static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
