/*
 * Decrypts a downloaded project file into a sibling ".d" file in the cache directory and parses
 * that file with ProjectReader. The result is accepted only if its id matches the app's package.
 * Any failure along the way is logged and yields null, as does a null activity.
 */
package com.dratevan.base.imaging;

import android.app.Activity;

import com.dratevan.base.helpers.AppStorage;
import com.dratevan.base.helpers.CertifiedDecryptor;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.StreamUtils;
import com.dratevan.base.imaging.model.Project;
import com.dratevan.base.imaging.model.ProjectException;
import com.dratevan.base.imaging.model.ProjectReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

final class ConfigLoader {

	public static Project loadConfig(Activity context, String rawPathname) {
		Project config = null;

		if (context != null) {
			String pathname = AppStorage.getCacheFile(context, new File(rawPathname).getName() + ".d").getAbsolutePath();

			CertifiedDecryptor decryptor = new CertifiedDecryptor();
			FileInputStream encryptedStream = null;
			FileOutputStream fos = null;
			FileInputStream decryptedStream = null;
			try {
				encryptedStream = new FileInputStream(rawPathname);
				fos = new FileOutputStream(pathname);
				decryptor.decryptStream(context, encryptedStream, fos);
				// The decrypted output must be closed before it is reopened for reading; nulling
				// the locals keeps the finally block from closing them a second time.
				StreamUtils.closeQuietly(encryptedStream);
				encryptedStream = null;
				StreamUtils.closeQuietly(fos);
				fos = null;

				decryptedStream = new FileInputStream(pathname);

				config = ProjectReader.parse(decryptedStream);
				if (!context.getPackageName().equals(config.getId())) {
					// A package name with trailing digits also matches without them, so package
					// com.x.app2 accepts the id com.x.app.
					if (!context.getPackageName().replaceFirst("\\d+$", "").equals(config.getId())) {
						throw new ProjectException(String.format("Wrong package %s", config.getId()));
					}
				}
			} catch (Throwable ex) {
				ErrorHelper.e("SpiceConfigLoader", ex);
				config = null;
			} finally {
				StreamUtils.closeQuietly(encryptedStream);
				StreamUtils.closeQuietly(fos);
				StreamUtils.closeQuietly(decryptedStream);
			}
		}

		return config;
	}
}
