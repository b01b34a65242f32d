/*
 * The three image sources, each tied to a background resource, a title resource and a Picker
 * class; CONTINUE has no background and uses 0.
 */
package com.dratevan.base.picker;

import com.dratevan.base.AppResources;
import com.dratevan.base.Strings;

public enum PickerMode {

	CONTINUE(0, Strings.continueTitle, ContinuePicker.class),
	CAMERA(AppResources.camera, Strings.cameraTitle, CameraPicker.class),
	GALLERY(AppResources.gallery, Strings.galleryTitle, FilePicker.class);
	
	private final int backgroundRes;
	
	private final int titleRes;

	private final Class<? extends Picker> pickerClass;
	
	private Picker cachedPicker;
	
	PickerMode(int backgroundRes, int titleRes, Class<? extends Picker> pickerClass) {
		this.backgroundRes = backgroundRes;
		this.titleRes = titleRes;
		this.pickerClass = pickerClass;
	}

	public final int getBackgroundRes() {
		return this.backgroundRes;
	}

	public final int getTitleRes() {
		return this.titleRes;
	}

	/**
	 * Created lazily by reflection, which needs a public no-argument constructor, then bound to
	 * this mode and cached on the constant, so each mode keeps one picker per process. Creation
	 * failures are rethrown as a RuntimeException.
	 */
	public final Picker getPicker() {
		if (cachedPicker == null) {
			Picker picker = null;
			try {
				picker = pickerClass.newInstance();
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
			picker.setMode(this);
			cachedPicker = picker;
		}
		return cachedPicker;
	}

	


}
