/*
 * Saves a bitmap into the public gallery as a JPEG. saveImage compresses to a private temp file,
 * optionally writes EXIF tags into it, picks a destination URI by API level, copies the bytes
 * there, deletes the temp file and asks the media scanner to index the result, returning the
 * destination URI. getPathFromUri resolves a media content URI to a file path for the scan on
 * older versions.
 */
package com.dratevan.base.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class GalleryHelper {
    /**
     * MediaStore table that receives a new row on versions before KitKat.
     */
    private static Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static String getPathFromUri(Context cx, Uri uri) {
        if (uri == null) return null;
        String picture_path = null;
        final String uriStr = uri.toString();
        // Only media content URIs are queried; a file URI or any other scheme yields null.
        if (uriStr.startsWith("content://media")) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
                // A plain query: the cursor is closed below, so no activity may manage it.
                cursor = cx.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                picture_path = cursor.getString(column_index);
            } catch (Throwable ignored) {
            } finally {
                StreamUtils.closeCursor(cursor);
            }
        }
        return picture_path;
    }

    public static Uri saveImage(Context context, Bitmap image, final ExifData exifData) throws IOException {
        FileOutputStream fos = null;
        try {
            // Quality 100 keeps JPEG loss minimal. Every save reuses this one private file name,
            // overwriting the previous temp file.
            fos = context.openFileOutput(".dratevan.tmp.bmp", Context.MODE_PRIVATE);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } finally {
            StreamUtils.closeQuietly(fos);
        }

        final File tempFile = context.getFileStreamPath(".dratevan.tmp.bmp");
        // EXIF goes into the temp file while it is still a plain path, since ExifData works on
        // file names and the destination may be a content URI.
        if (exifData != null)
            exifData.writeTags(tempFile.getAbsolutePath());
        // From KitKat on, a file URI under public Pictures/dratevan is used with no MediaStore
        // row. Earlier versions insert a row and write through its content URI.
        final Uri imgUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                createPictureUri() :
                context.getContentResolver().insert(imagesUri, createContentValues("dratevan"));

        final InputStream sourceStream = context.openFileInput(".dratevan.tmp.bmp");
        final OutputStream destStream = context.getContentResolver().openOutputStream(imgUri);
        StreamUtils.copyStream(sourceStream, destStream);
        try {
            // A temp file that cannot be deleted does not fail the save.
            FileUtils.deleteFile(tempFile);
        } catch (Throwable ignored) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the URI is a file URI, so its path is the file to scan. Earlier, the
            // content URI is resolved to a path, and if that fails the URI string itself is used.
            MediaScannerConnection.scanFile(context, new String[] { imgUri.getPath() }, null, new ScanCompletionLogger());
        } else {
            try {
                String path = getPathFromUri(context, imgUri);
                if (path == null)
                    path = imgUri.toString();
                if (path != null)
                    new MediaScanConnection(context, path);
            } catch (Throwable ignored) {
            }
        }

        return imgUri;
    }

    private static Uri createPictureUri() {
        File targetFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "dratevan");
        // Named by the current time in milliseconds; the directory is created if missing, and
        // mkdirs failures are ignored.
        targetFile = new File(targetFile, String.format("%d.jpg", System.currentTimeMillis()));
        try {
            //noinspection ResultOfMethodCallIgnored
            targetFile.getParentFile().mkdirs();
        } catch (Throwable ignored) {
        }
        return Uri.fromFile(targetFile);
    }

    /**
     * Fills the MediaStore row for the pre-KitKat insert: the given title, the dratevan bucket,
     * public visibility and JPEG MIME type, with the same current millisecond time in all three
     * date columns.
     */
    private static ContentValues createContentValues(String imageName) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, imageName);
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "dratevan");
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, "dratevan".hashCode());
        values.put(MediaStore.Images.ImageColumns.IS_PRIVATE, 0);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        final long currentTime = System.currentTimeMillis();
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, currentTime);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentTime);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, currentTime);
        return values;
    }
}
