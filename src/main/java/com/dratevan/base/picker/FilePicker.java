package com.dratevan.base.picker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.dratevan.base.Strings;
import com.dratevan.base.helpers.GalleryHelper;
import com.dratevan.base.helpers.IntentImporter;
import com.dratevan.base.helpers.MemoryUtils;

import java.io.File;
import java.util.List;

public class FilePicker extends Picker {

	@Override
	public boolean launch(Activity activity) throws PickerException {
		checkStorage();
		MemoryUtils.collectGarbage();
	
		final Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		final List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);

		final Intent launchIntent;
		if (matches.size() > 1) {
			launchIntent = Intent.createChooser(intent, activity.getString(Strings.galleryChooserTitle));
		} else {
			launchIntent = intent;
		}

		// If the first request cannot start, a PICK on external images is tried; only when that
		// also finds no handler is the original failure reported as a gallery error.
		try {
			activity.startActivityForResult(launchIntent, getRequestCode());
		} catch (Throwable t) {
			MemoryUtils.collectGarbage();
			try {
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), getRequestCode());
			} catch (ActivityNotFoundException e) {
				throw new PickerException(Strings.galleryError, t);
			}
		}

		// Always false, because the chosen image comes back later through handleResult.
		return false;
	}

	@Override
	public boolean handleResult(Activity activity, Intent data) throws PickerException {
		boolean success = false;

		if (data != null) {	
			final Uri contentUri = data.getData();
			checkStorage();
			String fileName = GalleryHelper.getPathFromUri(activity, contentUri);
			if (fileName == null) {
				success = IntentImporter.importFromUri(activity, contentUri);
			} else {
				File file = new File(fileName);
				success = IntentImporter.importFromFile(activity, file);
			}
		} else {
			// A missing result intent is reported as an error rather than returning false.
			throw new PickerException(Strings.noData);
		}

		return success;
	}
	
	protected static boolean loadFile(Activity activity, String fileName) throws PickerException {
		checkStorage();
		File file = new File(fileName);
		return IntentImporter.importFromFile(activity, file);
	}

	@Override
	public boolean isAvailable(Context context) {
		return true;
	}
	
	

}
