/*
 * Picker for resuming earlier work: nothing is launched, and both steps report true at once. It is
 * offered only while the private file .dratevan.preview.bmp exists.
 */
package com.dratevan.base.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public final class ContinuePicker extends Picker {

	@Override
	public final boolean launch(Activity activity) {
		return true;
	}
	
	@Override
	public final boolean handleResult(Activity activity, Intent data) {
		return true;
	}

	@Override
	public final boolean isAvailable(Context context) {
		File path = context.getFileStreamPath(".dratevan.preview.bmp");
		return path.exists();
	}

}
