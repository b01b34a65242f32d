/*
 * Returns a per-install UUID kept in the private "settings" preferences under "device_id". On the
 * first call it is derived from ANDROID_ID, else from the telephony device id, else generated at
 * random. The value is then saved, so later calls return the stored one.
 */
package com.dratevan.base.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public final class DeviceIdProvider {

	public static UUID getDeviceUuid(final Context context) {
		UUID result;
		final SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		final String device_id = settings.getString("device_id", null);
		// A stored value that is not a valid UUID string makes fromString throw.
		if (device_id != null) {
			result = UUID.fromString(device_id);
		} else {
			final String android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			try {
				// a known shared ANDROID_ID value is skipped in favour of the telephony id
				if (android_id != null && !"9774d56d682e549c".equals(android_id)) {
					// nameUUIDFromBytes gives a name-based UUID, so the same id always maps to the
					// same UUID.
					result = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
				} else {
					String deviceId;
					try {
						final TelephonyManager tm = (TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE);
						deviceId = tm.getDeviceId();
					} catch (final Throwable e) {
						deviceId = null;
					}
					if (deviceId != null)
						result = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
					else
						result = UUID.randomUUID();
				}
			} catch (final UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			// commit writes synchronously, so the id is stored before it is returned.
			settings.edit().putString("device_id", result.toString()).commit();
		}
		return result;
	}

}
