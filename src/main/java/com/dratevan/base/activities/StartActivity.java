/*
 * Entry screen that offers image sources and opens the editor with a picked image. A picker result
 * is matched to its PickerMode by request code, logged, and handed to that picker, and the editor
 * opens only when the picker reports success. The source preview loads on start and is cleared on
 * stop, and the source URI survives recreation through the saved state. A rate prompt is offered
 * only when the application's activity class is EditorActivity.
 */
package com.dratevan.base.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dratevan.base.ActivityRegistry;
import com.dratevan.base.PatchedApplication;
import com.dratevan.base.Layouts;
import com.dratevan.base.Plugin;
import com.dratevan.base.ViewIds;
import com.dratevan.base.controls.ImageSourceView;
import com.dratevan.base.helpers.AppRater;
import com.dratevan.base.helpers.ChangesDialog;
import com.dratevan.base.helpers.MemoryUtils;
import com.dratevan.base.helpers.RatePromptListener;
import com.dratevan.base.picker.Picker;
import com.dratevan.base.picker.PickerException;
import com.dratevan.base.picker.PickerMode;

import java.util.Locale;

/**
 * Starting activity for the application.
 */
public final class StartActivity extends BaseActivity implements RatePromptListener {

  /** The source photo uri. */
  private Uri sourceUri;

  /** Whether the application's activity class is an editor activity. */
  private boolean returnToEditor = false;

  @Override
  protected final void onCreate(final Bundle savedInstanceState) {
    // Must run before super.onCreate, since BaseActivity.onCreate calls initContent, which reads
    // returnToEditor.
    resolveReturnTarget();
    super.onCreate(savedInstanceState);
  }

  private void resolveReturnTarget() {
    Class<?> returnClass = ((PatchedApplication) getApplication()).getActivityClass();
    // A null class gives false; otherwise the flag is true when the class is EditorActivity or a
    // subclass of it.
    this.returnToEditor = returnClass != null && EditorActivity.class.isAssignableFrom(returnClass);
  }

  /** {@inheritDoc} */
  @Override
  protected final void initContent() {

    setContentView(Layouts.j);

    // show "changes" dialog
    final ChangesDialog prompter = new ChangesDialog(this, ".dratevan.current.bmp");
    prompter.showChangesIfUpdated();

    // check for rate-prompt
    if (this.returnToEditor) {
      AppRater.maybeShowRatePrompt(this, this);
    }

  }

  /** {@inheritDoc} */
  @Override
  protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    MemoryUtils.collectGarbage();

    // Request codes start at 10: code 11 selects the constant with ordinal 1, and a code outside
    // the range throws ArrayIndexOutOfBoundsException.
    final PickerMode picker = PickerMode.values()[requestCode - 10];
    final Picker plug = picker.getPicker();

    if (plug.isResultOk(resultCode)) {

      // The event label is the picker title in lower case with each run of whitespace replaced by
      // one underscore, so Take Photo becomes take_photo.
      trackEvent("source", getResources().getString(picker.getTitleRes()).toLowerCase(Locale.ENGLISH).replaceAll("\\s+", "_"));

      try {

        // A PickerException is shown as a long toast of its message resource, and the editor does
        // not open.
        if (plug.handleResult(this, data)) {
          openEditor();
        }

      }
      catch (final PickerException pe) {
        showLongToast(pe.getMessageId());
      }

    }

    super.onActivityResult(requestCode, resultCode, data);

  }

  /** {@inheritDoc} */
  @Override
  protected final void onStop() {
    super.onStop();
    final ImageSourceView content = (ImageSourceView) findViewById(ViewIds.r);
    content.clearPreview();
  }

  /** {@inheritDoc} */
  @Override
  protected final void onStart() {

    // Read again on each start, so a change to the application's activity class is seen before the
    // rate prompt in onResume.
    resolveReturnTarget();

    super.onStart();
    // The preview loads unless openEditor or a link launch has set the flag since the last pause.
    if (!this.launchingActivity) {
      final ImageSourceView content = (ImageSourceView) findViewById(ViewIds.r);
      content.loadPreview();
    }

  }

  /** {@inheritDoc} */
  @Override
  protected final void onResume() {
    super.onResume();
    if (returnToEditor) {
      AppRater.maybeShowRatePrompt(this, this);
    }
  }

  // ----------------------------------------------------------------------------------------------
  // --- plugin helper

  /**
   * {@inheritDoc} Obtain plugin facade or null if there is none.
   */
  @Override
  protected final Plugin getScreen() {
    return ActivityRegistry.primaryHandler;
  }

  /** {@inheritDoc} */
  @Override
  protected final String getLogTag() {
    return "StartActivity";
  }

  // ----------------------------------------------------------------------------------------------
  // --- source content URI

  public final Uri getSourceUri() {
    return this.sourceUri;
  }

  public final void setSourceUri(final Uri sourceUri) {
    this.sourceUri = sourceUri;
  }

  /** {@inheritDoc} */
  @Override
  protected final void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only a non-null URI is stored, and restore parses it only when the key exists, so a null URI
    // stays null.
    if (this.sourceUri != null) {
      outState.putString("sourcePhotoUri", this.sourceUri.toString());
    }
  }

  /** {@inheritDoc} */
  @Override
  protected final void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState.containsKey("sourcePhotoUri")) {
      this.sourceUri = Uri.parse(savedInstanceState.getString("sourcePhotoUri"));
    }
  }
}
