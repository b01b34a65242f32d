/*
 * Stores one string per ExifTag, indexed by ordinal, to carry EXIF values from one image file to
 * another: readTags fills slots from a source, clearTag empties one, and writeTags sets the filled
 * slots on a target and saves it.
 */
package com.dratevan.base.helpers;

import android.media.ExifInterface;

import java.io.IOException;

public final class ExifData {
    private final String[] tags = new String[ExifTag.values().length];

    public final void clearTag(ExifTag tag) {
        tags[tag.ordinal()] = null;
    }

    public final void readTags(String fileName) {
        ExifInterface source;
        try {
            source = new ExifInterface(fileName);
        } catch (IOException ex) {
            // An unreadable source is ignored, leaving every slot as it was.
            return;
        }
        for (ExifTag tagId : ExifTag.values()) {
            final String value = source.getAttribute(tagId.toString());
            if (value == null)
                continue;
            tags[tagId.ordinal()] = value;
        }
    }

    public final void writeTags(String fileName) throws IOException {
        final ExifInterface dest;
        dest = new ExifInterface(fileName);
        for (ExifTag tagId : ExifTag.values()) {
            final String value = tags[tagId.ordinal()];
            // Null or empty slots are skipped, so the target keeps its own value for those tags.
            if (value == null || "".equals(value)) continue;
            dest.setAttribute(tagId.toString(), value);
        }
        dest.saveAttributes();
    }

}
