/*
 * Logs each completed scan's path and resulting URI under the GalleryHelper tag; saveImage passes
 * it to scanFile.
 */
package com.dratevan.base.helpers;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

final class ScanCompletionLogger implements MediaScannerConnection.OnScanCompletedListener {

    public final void onScanCompleted(String path, Uri uri) {
        Log.i("GalleryHelper", "Scanned " + path + ":");
        Log.i("GalleryHelper", "-> uri=" + uri);
    }

}
