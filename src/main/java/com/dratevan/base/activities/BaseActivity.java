/*
 * Base for the start and editor screens: onCreate locks portrait, runs the onFinish cleanup, warns
 * when storage is low, then hands off to the subclass initContent and a crash notice. Running out
 * of memory anywhere in onCreate ends the process after a toast and a log. The open methods set
 * launchingActivity, which ExtendedActivity.onPause clears, so lifecycle code can tell a planned
 * switch to another screen from the app being left.
 */
package com.dratevan.base.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StatFs;

import com.dratevan.base.ActivityRegistry;
import com.dratevan.base.Layouts;
import com.dratevan.base.Plugin;
import com.dratevan.base.Strings;
import com.dratevan.base.ViewIds;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.MemoryUtils;

import java.io.File;

/**
 * Abstract activity subclass which forces portrait mode, checks free storage and initializes content.
 */
public abstract class BaseActivity extends ExtendedActivity {

  /**
   * {@inheritDoc} Check free space, then pass control to {@link #initContent()}.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {

    try {
      super.onCreate(savedInstanceState);
      if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      onFinish();
      MemoryUtils.collectGarbage();

      // the current image file
      final File f = this.getFileStreamPath(".dratevan.current.bmp");

      // minimum allowed space
      final int minimumSavingSpace = 5 * 1024 * 1024;
      // If StatFs rejects the path, the estimate stays at the 5 MB minimum, so the check below
      // passes and no warning shows.
      long estimate = minimumSavingSpace;

      try {

        // get filesystem stats
        final String filesDir = getFilesDir().getPath();
        final StatFs stats = new StatFs(filesDir);
        final long blockSize = stats.getBlockSize();
        // getAvailableBlocks returns an int but blockSize is a long, so the product is computed in
        // long and large volumes do not overflow.
        estimate = stats.getAvailableBlocks() * blockSize;

      }
      catch (final IllegalArgumentException iae) {
        // keep the default estimate
      }

      // The current image's size counts as room, since saving again replaces it; File.length gives
      // 0 when the file is missing. Example: 3 MB free plus a 1 MB image is 4 MB, under 5 MB, so
      // the dialog shows.
      if ((estimate + f.length()) < minimumSavingSpace) {

        final Dialog dlg = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Not cancelable: the only way out is the button below, whose FinishClickListener closes
        // the dialog and finishes the activity, while initContent still runs underneath.
        dlg.setCancelable(false);
        dlg.setContentView(Layouts.e);

        // capture events on buttons
        dlg.findViewById(ViewIds.g).setOnClickListener(new FinishClickListener(this));

        presentDialog(dlg);

      }

      initContent();

      if (getScreen() != null) {
        getScreen();
      }

      showCrashNotice();

    }
    catch (final OutOfMemoryError oom) {
      showLongToast(Strings.m);
      onFinish();
      ErrorHelper.e("BaseActivity create", oom);
      System.exit(0);
    }

  }

  /** Initialize content. */
  protected abstract void initContent();

  // ---------------------------------------------------------------------------------------------
  // --- activity management redirection

  public final void openEditor() {
    final Intent nextScreen = new Intent(this, ActivityRegistry.editorActivity);
    this.launchingActivity = true;
    startActivity(nextScreen);
  }

  public final void openStartScreen() {
    final Intent nextScreen = new Intent(this, ActivityRegistry.startActivity);
    this.launchingActivity = true;
    startActivity(nextScreen);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (getScreen() != null) {
      getScreen();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onResume() {
    super.onResume();

    if (!this.launchingActivity && getScreen() != null) {
      getScreen();
    }

  }

  @Override
  public void onFinish() {
    if (getScreen() != null) {
      getScreen();
    }
  }

  @Override
  protected void onDestroy() {
    // Any throwable from the screen handler is swallowed so that super.onDestroy always runs.
    try {
      if (getScreen() != null) {
        getScreen();
      }
    }
    catch (final Throwable t) {}

    super.onDestroy();
  }

  /** @return the registered screen handler, or null if there is none */
  protected abstract Plugin getScreen();

}
