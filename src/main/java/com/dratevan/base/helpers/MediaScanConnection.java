/*
 * Scans one file as image/jpeg through its own MediaScannerConnection: the constructor connects,
 * the connected callback requests the scan, and the completion callback disconnects. Creating an
 * instance starts the whole sequence.
 */
package com.dratevan.base.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanConnection implements MediaScannerConnection.MediaScannerConnectionClient {
    private final MediaScannerConnection scanner;
    private final String path;

    public MediaScanConnection(Context context, String path) {
        this.path = path;
        this.scanner = new MediaScannerConnection(context, this);
        this.scanner.connect();
    }

    public final void onMediaScannerConnected() {
        scanner.scanFile(path, "image/jpeg");
    }

    public final void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }

}
