/*
 * Names the EXIF attributes ExifData copies, each bound to its ExifInterface tag string. ExifData
 * uses toString as the attribute key and ordinal as its array index, so changing toString changes
 * which key is read and written, and a new constant automatically gets its own slot.
 */
package com.dratevan.base.helpers;

import android.media.ExifInterface;

public enum ExifTag {
    TAG_ORIENTATION(ExifInterface.TAG_ORIENTATION),
    TAG_MAKE(ExifInterface.TAG_MAKE),
    TAG_MODEL(ExifInterface.TAG_MODEL),
    TAG_FLASH(ExifInterface.TAG_FLASH),
    TAG_GPS_LATITUDE(ExifInterface.TAG_GPS_LATITUDE),
    TAG_GPS_LONGITUDE(ExifInterface.TAG_GPS_LONGITUDE),
    TAG_GPS_LATITUDE_REF(ExifInterface.TAG_GPS_LATITUDE_REF),
    TAG_GPS_LONGITUDE_REF(ExifInterface.TAG_GPS_LONGITUDE_REF),
    TAG_EXPOSURE_TIME(ExifInterface.TAG_EXPOSURE_TIME),
    TAG_APERTURE(ExifInterface.TAG_APERTURE),
    TAG_ISO(ExifInterface.TAG_ISO),
    TAG_GPS_ALTITUDE(ExifInterface.TAG_GPS_ALTITUDE),
    TAG_GPS_ALTITUDE_REF(ExifInterface.TAG_GPS_ALTITUDE_REF),
    TAG_GPS_TIMESTAMP(ExifInterface.TAG_GPS_TIMESTAMP),
    TAG_GPS_DATESTAMP(ExifInterface.TAG_GPS_DATESTAMP),
    TAG_WHITE_BALANCE(ExifInterface.TAG_WHITE_BALANCE),
    TAG_FOCAL_LENGTH(ExifInterface.TAG_FOCAL_LENGTH);

    private final String label;

    private ExifTag(String label) {
        this.label = label;
    }

    public final String toString() {
        return label;
    }
}
