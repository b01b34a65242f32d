/*
 * Resolves and creates the app's storage locations. ensureStorage fails with IOException when
 * external storage is not mounted, then builds the data directory with a .nomedia marker and its
 * cache subdirectory. getDataFile points into that same cache subdirectory, creating it if
 * missing, while getCacheFile points into the context's own cache directory instead. ensureDir,
 * used by ensureStorage and getCacheFile, clears a plain file that blocks a directory path.
 */
package com.dratevan.base.helpers;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Layout is <root>/dratevan/data with a .nomedia marker and a cache subdirectory. Root is the
 * app's external files dir on KitKat and later, otherwise the external storage root.
 */
public final class AppStorage {
    public static void ensureStorage(Context context) throws IOException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            throw new IOException("External storage is not accessible!");
        File rootDir = getRootDir(context);
        File dataDir = new File(rootDir, "data");
        dataDir = ensureDir(dataDir);

        File keyFile = new File(dataDir, ".nomedia");

        // An empty .nomedia file tells Android's media scanner to skip the directory, keeping
        // these files out of the gallery.
        if (!keyFile.exists())
            //noinspection ResultOfMethodCallIgnored
            keyFile.createNewFile();

        File internalDataDir = new File(dataDir, "cache");
        ensureDir(internalDataDir);
    }

    public static File getCacheFile(Context context, String cacheFileName) {
        File rootDir = ensureDir(context.getCacheDir());
        return new File(rootDir, cacheFileName);
    }

    public static File getDataFile(Context context, String dataFileName) {
        File rootDir = getRootDir(context);
        File dataDir = new File(rootDir, "data");
        final File cacheDir = new File(dataDir, "cache");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        return new File(cacheDir, dataFileName);
    }

    /**
     * Returns the path as a directory where possible: a plain file in the way is deleted, with
     * errors ignored, and then mkdirs is attempted; neither result is checked, so the returned
     * directory may not exist.
     */
    private static File ensureDir(File file) {
        if (file.exists() && !file.isDirectory()) {
            final String path = file.getAbsolutePath();
            try {
                FileUtils.deleteFile(file);
            } catch (Throwable ignored) {
            }
            file = new File(path);
        }
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        return file;
    }

    private static File getRootDir(Context context) {
        File rootDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootDir = context.getExternalFilesDir(null);
        } else {
            rootDir = Environment.getExternalStorageDirectory();
        }
        return new File(rootDir, "dratevan");
    }

}
