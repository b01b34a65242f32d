/*
 * Picker that takes a photo with a camera app and imports the result. On devices whose brand is
 * not samsung, launch first creates a MediaStore row, stores its uri on the StartActivity and asks
 * the camera to write there; handleResult then reads the intent data or that stored uri. On
 * samsung devices no output location is passed, and handleResult can fall back to the newest image
 * in the external media store. The activity passed in must be a StartActivity.
 */
package com.dratevan.base.picker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.dratevan.base.Strings;
import com.dratevan.base.activities.StartActivity;
import com.dratevan.base.helpers.GalleryHelper;
import com.dratevan.base.helpers.MemoryUtils;
import com.dratevan.base.helpers.StreamUtils;
import com.dratevan.base.helpers.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class CameraPicker extends FilePicker {

	@Override
	public final boolean launch(Activity activity) throws PickerException {
		MemoryUtils.collectGarbage();
		checkStorage();
		
		StartActivity startActivity = (StartActivity)activity;
		// Cleared first so that a uri from an earlier capture is not read back when this launch
		// stores none.
		startActivity.setSourceUri(null);
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// the output location is only passed to non-Samsung devices
		if (isNotSamsung()) {
			String name = "IMG_"+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, name);
			Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			startActivity.setSourceUri(uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}

		final List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);

		final Intent launchIntent;

		// With more than one camera app the user picks one; otherwise the plain intent is started,
		// and a missing handler ends in the catch below.
		if (matches.size() > 1) {
			launchIntent = Intent.createChooser(intent, activity.getString(Strings.cameraChooserTitle));
		} else {
			launchIntent = intent;
		}

		try {
			activity.startActivityForResult(launchIntent, getRequestCode());
			// False means the photo is not ready yet and comes back through the activity result.
			return false;
		} catch (Throwable t) {
			startActivity.setSourceUri(null);
			throw new PickerException(Strings.cameraError, t);
		}
	}

	@Override
	public final boolean handleResult(Activity activity, Intent intent) throws PickerException {
		boolean done = false;
		String fileName = null;
		
		checkStorage();
		
		if (isNotSamsung()) {
			done = handleIntentData(activity, intent);
		} else {
			if (intent != null && intent.getData() != null && handleIntentData(activity, intent)) {
				done = true;
			} else {
				String[] proj = {Media._ID, Media.DATA};
				// Descending _id puts the newest row first, so moveToFirst picks the most recently
				// added image.
				Cursor cursor = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, proj, null, null, "_id DESC");
				if (cursor.moveToFirst()) {
					int pathColumnIndex = cursor.getColumnIndex(Media.DATA);
					fileName = cursor.getString(pathColumnIndex);
				}
				StreamUtils.closeCursor(cursor);
				
				if (StringUtils.isNotEmpty(fileName)) {
					done = loadFile(activity, fileName);
				}
			}	
		}
				
		return done;
	}
	
	private static boolean handleIntentData(Activity activity, Intent intent) throws PickerException {
		boolean done = false;
		Uri source = null;
		String fileName = null;
		if (intent != null) {
			source = intent.getData();	
		}
		
		// Falls back to the uri stored at launch when the camera returns no data.
		if (source == null) {
			source = ((StartActivity)activity).getSourceUri();	
		}
		
		if (source != null) {
			fileName = GalleryHelper.getPathFromUri(activity, source);
			if (fileName != null) {
				File file = new File(fileName);
				// A missing or zero-length file counts as no photo, so nothing is loaded and false
				// is returned.
				if (!file.exists()) {
					fileName = null;
				} else {
					if (file.length() == 0) {
						fileName = null;
					}	
				}
			}
			if (fileName != null) {
				done = loadFile(activity, fileName);
			}
		}
		
		return done;
	}

	@Override
	public final boolean isAvailable(Context context) {
		// Starts as true, so a null context or package manager reports the camera as available.
		boolean available = true;
		if (context != null && context.getPackageManager() != null) {
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
			if (list.size() <= 0) {
				available = false;
			}
		}
		return available;
	}
	
	@Override
	public final boolean isResultOk(int resultCode) {
		// Non-samsung devices accept any result code and rely on the file checks in
		// handleIntentData instead.
		return isNotSamsung() || resultCode == Activity.RESULT_OK;
	}
	
	private static boolean isNotSamsung() {
		return !android.os.Build.BRAND.equalsIgnoreCase("samsung");
	}

}
