/*
 * Deletes, copies and moves files. deleteFile and deleteRecursive recurse through each other:
 * deleteFile hands directories to deleteRecursive, which empties them via deleteContents, which
 * calls deleteFile on every entry. deleteContents and copyFile raise checked IOExceptions
 * unchecked through throwUnchecked, so callers see them without a throws clause.
 */
package com.dratevan.base.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {

    public static void deleteRecursive(File directory) throws IOException {
        if (directory.exists()) {
            if (directory == null)
                throw new NullPointerException("File must not be null");

            File realFile;
            if (directory.getParent() != null) {
                File parent = directory.getParentFile().getCanonicalFile();
                realFile = new File(parent, directory.getName());
            } else {
                realFile = directory;
            }

            // The parent is canonicalized but the last name kept, so the two paths differ only
            // when the entry itself is a symbolic link; a link is removed without touching what it
            // points to.
            if (!realFile.getCanonicalFile().equals(realFile.getAbsoluteFile()))
                // Is symlink
                ;
            else
                // Is directory
                deleteContents(directory);

            // The directory is now empty so delete it
            if (!directory.delete()) {
                String message = "Unable to delete directory " + directory + ".";
                throw new IOException(message);
            }
        }
    }

    public static void deleteContents(File directory) {
        try {
            if (!directory.exists())
                throw new IllegalArgumentException(directory + " does not exist");
            if (!directory.isDirectory())
                throw new IllegalArgumentException(directory + " is not a directory");

            final File[] files = directory.listFiles();
            if (files == null)
                throw new IOException("Failed to list contents of " + directory);

            IOException exn = null;
            // Every entry is attempted even after a failure; only the last IOException is
            // rethrown.
            for (File file : files) {
                try {
                    deleteFile(file);
                } catch (IOException ioe) {
                    exn = ioe;
                }
            }
            if (exn != null)
                throw exn;
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>throwUnchecked(e);
        }
    }

    public static void deleteFile(File file) throws IOException {
        if (file.isDirectory()) {
            deleteRecursive(file);
        } else {
            final boolean filePresent = file.exists();
            if (!file.delete()) {
                // A file that was already missing gets FileNotFoundException, any other failure a
                // plain IOException.
                if (!filePresent) {
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                final String message = "Unable to delete file: " + file;
                throw new IOException(message);
            }
        }
    }

    public static void copyFile(File sourceFile, File destFile) {
        FileInputStream is = null;
        try {
            // Creates the destination's parent directories first; the mkdirs result is not
            // checked.
            if (!destFile.getParentFile().exists())
                destFile.getParentFile().mkdirs();
            is = new FileInputStream(sourceFile);
            StreamUtils.copyStream(is, new FileOutputStream(destFile));
        } catch (Throwable exn) {
            // copyStream closes the source; a destination that fails to open leaves it to this.
            StreamUtils.closeQuietly(is);
            throw FileUtils.<RuntimeException>throwUnchecked(exn);
        }
    }

    public static void moveFile(File fromFile, File destFile) {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();
        // renameTo can fail, for example across filesystems; the fallback copies, then deletes the
        // source while ignoring failures, so the source may remain. A copy failure throws before
        // the delete, leaving the source intact.
        if (!fromFile.renameTo(destFile)) {
            copyFile(fromFile, destFile);
            try {
                deleteFile(fromFile);
            } catch (Throwable ignored) {
            }
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the original throwable leaves unchanged; the RuntimeException
        // return type only lets callers write throw so the compiler sees that path end.
        throw (T) thrown;
    }

}
