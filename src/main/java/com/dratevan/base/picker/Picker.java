/*
 * Base for the ways an image is obtained: launch starts the source, handleResult imports what came
 * back, and isAvailable decides whether the mode is offered.
 */
package com.dratevan.base.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dratevan.base.Strings;
import com.dratevan.base.helpers.StorageAvailability;

public abstract class Picker {

	protected PickerMode mode;

	public final void setMode(PickerMode mode) {
		this.mode = mode;
	}

	/**
	 * Needs setMode first; CONTINUE, CAMERA and GALLERY map to request codes 10, 11 and 12.
	 */
	public final int getRequestCode() {
		return mode.ordinal() + 10;
	}
	
	public boolean isResultOk(int resultCode) {
		return resultCode == Activity.RESULT_OK;
	}
	
	protected static void checkStorage() throws PickerException {
		if (!StorageAvailability.isAvailable()) {
			throw new PickerException(Strings.storageUnavailable);
		}	
	}
	
	public abstract boolean launch(Activity activity) throws PickerException;
	
	public abstract boolean handleResult(Activity activity, Intent data) throws PickerException;
	
	public abstract boolean isAvailable(Context context);

}
