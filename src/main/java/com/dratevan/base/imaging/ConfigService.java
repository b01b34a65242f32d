/*
 * Keeps project state that survives between runs in the "spice" shared preferences: the
 * cache-relative path of the installed project file under "config" and the time of the last
 * completed check under "date". checkForUpdate first reloads the installed file into the engine.
 * Then, at most once a day, it queues a download whose ConfigDownloadCallback reports back through
 * setConfig, setSavedPath, saveTimestamp and setError. The engine is found only when the activity
 * implements EditorHost; otherwise projects and errors are not forwarded.
 */
package com.dratevan.base.imaging;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.dratevan.base.activities.BaseActivity;
import com.dratevan.base.activities.EditorHost;
import com.dratevan.base.helpers.AppStorage;
import com.dratevan.base.helpers.FileUtils;
import com.dratevan.base.imaging.model.Project;
import com.dratevan.base.service.ActivityService;
import com.dratevan.base.service.DownloadRequest;

import java.io.File;

final class ConfigService extends ActivityService {

	/**
	 * Only setConfig fills this field; checkForUpdate hands a reloaded project straight to the
	 * engine and leaves this field untouched.
	 */
	private Project config;

	public ConfigService(BaseActivity context) {
		super(context);
	}
	
	public final void checkForUpdate() {
		String path = getSavedPath();

		BaseActivity context = (BaseActivity) getActivity();
		ImageService engine = getImageService();

		if (context != null) {
			if (path != null) {
				File cfg = AppStorage.getCacheFile(context, path);
				if (cfg.exists()) {
					try {
						// loadConfig reports failures by returning null rather than throwing, so
						// the engine can be handed null here.
						Project newConfig = ConfigLoader.loadConfig(context, cfg.getAbsolutePath());
						if (engine != null) {
							engine.setConfig(newConfig);
						}
					} catch (Throwable ex) {
						logError(ex);
						try {
							FileUtils.deleteFile(cfg);
						} catch (Throwable eex) {
						}
					}
				} else {
					// A saved path whose file has vanished is forgotten, so a later download of
					// that name is not mistaken for the installed one and skipped.
					setSavedPath(null);
				}
			}

			long ts = 0;
			Activity ctx = getActivity();
			if (ctx != null) {
				SharedPreferences prefs = ctx.getSharedPreferences("spice", Activity.MODE_PRIVATE);
				if (prefs != null) {
					ts = prefs.getLong("date", 0);
				}
			}
			// check at most once a day
			if (ts + 24 * 60 * 60 * 1000 < System.currentTimeMillis()) { 
				String suffix;
				DisplayMetrics metrics = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// The density bucket picks the file variant; a density not listed, such as 420
				// dpi, falls back to the medium "m" file.
				switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_HIGH:
					suffix = "h";
					break;
				case DisplayMetrics.DENSITY_LOW:
					suffix = "l";
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					suffix = "m";
					break;
				case DisplayMetrics.DENSITY_TV:
					suffix = "tv";
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					suffix = "x";
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					suffix = "xx";
					break;						
				default:
					suffix = "m";
					break;
				}
				// Trailing digits are stripped from the package name, as in ConfigLoader's id
				// check, so numbered variants of the app share one file.
				String url = String.format("http://appdata.example/%s-%s.xml",
						context.getPackageName().replaceFirst("\\d+$", ""), suffix);
				DownloadRequest dr = new DownloadRequest(url);
				dr.setCallback(new ConfigDownloadCallback(context, this));
				dr.setPriority(100);
				if (engine != null) {
					engine.getDownloader().enqueue(dr);
				}
			}
		}
	}

	public final void clearConfig() {
		config = null;
	}

	@Override
	protected final String getTag() {
		return "SpiceConfigService";
	}

	public final Project getConfig() {
		return config;
	}

	public final void setConfig(Project config) {
		this.config = config;
		ImageService service = getImageService();
		if (this.config != null && service != null) {
			service.setConfig(config);
		}
	}

	public final void setError(Throwable ex) {
		ImageService service = getImageService();
		if (service != null) {
			service.setError(ex);
		}
	}

	public final String getSavedPath() {
		String result = null;

		Activity context = getActivity();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences("spice", Activity.MODE_PRIVATE);
			if (prefs != null) {
				result = prefs.getString("config", null);
			}
		}

		return result;
	}

	public final void saveTimestamp() {
		Activity context = getActivity();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences("spice", Activity.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("date", System.currentTimeMillis());
				// commit writes synchronously, so the stored value is in place when the method
				// returns.
				editor.commit();
			}
		}
	}

	public final void setSavedPath(String path) {
		Activity context = getActivity();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences("spice", Activity.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (path == null) {
					editor.remove("config");
				} else {
					editor.putString("config", path);
				}
				editor.commit();
			}
		}
	}

	private ImageService getImageService() {
		ImageService result = null;

		Activity context = getActivity();
		if (context != null) {
			if (context instanceof EditorHost) {
				result = ((EditorHost) context).getEngine();
			}
		}

		return result;
	}
}
