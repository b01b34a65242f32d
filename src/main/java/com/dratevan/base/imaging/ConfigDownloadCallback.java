/*
 * Handles a finished project download for ConfigService. A file already recorded as the saved path
 * is only deleted and timestamped. Any other file is parsed with ConfigLoader; when it is newer
 * than the held project, it is moved into the cache directory, installed in the holder and
 * timestamped. Failures are recorded as the holder's error and rethrown.
 */
package com.dratevan.base.imaging;

import android.app.Activity;
import android.util.Log;

import com.dratevan.base.activities.BaseActivity;
import com.dratevan.base.helpers.AppStorage;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.FileUtils;
import com.dratevan.base.imaging.model.Project;
import com.dratevan.base.service.ActivityService;
import com.dratevan.base.service.Callback;
import com.dratevan.base.service.DownloadRequest;

import java.io.File;
import java.io.IOException;

final class ConfigDownloadCallback extends ActivityService implements Callback {

	private ConfigService holder;

	public ConfigDownloadCallback(BaseActivity context, ConfigService holder) {
		super(context);
		this.holder = holder;
	}

	@Override
	protected final String getTag() {
		return "SpiceConfigDownloadCallback";
	}

	public final void onDownloadComplete(Object ev) {
		DownloadRequest request = (DownloadRequest) ev;

		holder.setError(null);

		Activity context = getActivity();

		if (context != null) {
			Project oldConfig = null;

			String path = holder.getSavedPath();
			if (path == null || !path.equals(request.getFileName())) {
				try {
					Project config = ConfigLoader.loadConfig(context, request.getTempPath());
					if (config != null) {
						oldConfig = holder.getConfig();
						// A strictly higher version is required: with version 3 held, version 4 is
						// installed, while version 3 stores nothing and records no timestamp.
						if (oldConfig == null || config.getVersion() > oldConfig.getVersion()) {

							File dest = AppStorage.getCacheFile(context, request.getFileName());
							if (dest.exists()) {
								try {
									FileUtils.deleteFile(dest);
								} catch (Throwable ex) {
								}
								dest = AppStorage.getCacheFile(context, request.getFileName());
							}

							holder.setConfig(config);
							holder.setSavedPath(request.getFileName());

							FileUtils.moveFile(new File(request.getTempPath()), dest);
							holder.saveTimestamp();

							// The toast is posted to the UI thread, and only when an earlier
							// project was replaced, not on the first install.
							if (oldConfig != null) {
								context.runOnUiThread(new ShowToastRunnable(this, context));
							}
						}
					} else {
						try {
							Log.d(getTag(), String.format("Copying config backup to... %s", request.getTempPath() + ".bak"));
							// The unparsable download is copied beside itself with a .bak suffix,
							// because the catch below deletes the temporary file.
							FileUtils.copyFile(new File(request.getTempPath()), new File(request.getTempPath() + ".bak"));
						} catch (Exception ex) {
							ErrorHelper.e(getTag(), ex);
						}
						throw new RuntimeException("Unable to deserialize configuration!");
					}
				} catch (Throwable ex) {
					// The request's message and result are cleared and the temporary file is
					// removed before the exception leaves onDownloadComplete.
					holder.setError(ex);
					request.setMessage(null);
					request.setResult(null);
					File tmpFile = new File(request.getTempPath());
					try {
						FileUtils.deleteFile(tmpFile);
					} catch (Throwable eex) {
					}
					throw ex;
				}
			} else {
				File tmpFile = new File(request.getTempPath());
				try {
					FileUtils.deleteFile(tmpFile);
				} catch (Throwable ex) {
				}
				holder.saveTimestamp();
			}
		}

	}
}
