package com.dratevan.base.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.task.UserTask;
import com.dratevan.base.Finishable;
import com.dratevan.base.Strings;
import com.dratevan.base.ViewIds;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.MemoryUtils;
import com.dratevan.base.helpers.StringUtils;

/**
 * Abstract activity which adds dialog and task handling, toast support.
 */
public abstract class ExtendedActivity extends TrackedActivity implements Finishable {

  /** Set while another activity is being launched; cleared on pause. */
  protected boolean launchingActivity;

  /** The currently shown dialog. */
  private Dialog dialog;

  /** The currently pending task. */
  private UserTask pendingTask;

  /** Lock for the current dialog. */
  private final Object dialogLock = new Object();

  /** Locker for the pending task. */
  private final Object taskLock = new Object();

  /**
   * Shared empty argument array for tasks that take no parameters.
   */
  protected static final Void[] NO_PARAMS = new Void[]{};

  // ----------------------------------------------------------------------------------------------
  // --- activity lifecycle

  /** {@inheritDoc} */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {

    // Collects garbage before the platform builds the activity.
    MemoryUtils.collectGarbage();

    try {
      super.onCreate(savedInstanceState);
    }
    catch (final OutOfMemoryError oom) {
      // An out-of-memory error during creation shows a toast, runs onFinish, logs and exits the
      // process.
      showShortToast(Strings.m);
      onFinish();
      ErrorHelper.e("ExtendedActivity create", oom);
      System.exit(0);
    }

  }

  // ----------------------------------------------------------------------------------------------
  // --- toast methods

  /**
   * Show a text message after invoking the GC.
   * @param text the text to show
   */
  public final void showShortToast(final String text) {
    showToast(text, Toast.LENGTH_SHORT);
  }

  /**
   * Show a text message after invoking the GC.
   * @param resId which resource to show, toast of
   */
  public final void showShortToast(final int resId) {
    showToast(getString(resId), Toast.LENGTH_SHORT);
  }

  /**
   * Show a long text message after invoking the GC.
   * @param textId which resource to show
   */
  public final void showLongToast(final int textId) {
    showToast(getString(textId), Toast.LENGTH_LONG);
  }

  /**
   * Show a long text message after invoking the GC.
   * @param text the text to show
   */
  public final void showLongToast(final String text) {
    showToast(text, Toast.LENGTH_LONG);
  }

  private void showToast(final String text, final int duration) {
    // Every toast first triggers garbage collection.
    MemoryUtils.collectGarbage();

    // determine whether this is the main thread, so we can decide
    // whether or not we need to be using the UI thread
    final Looper mainLooper = Looper.getMainLooper();

    // Toasts from worker threads such as EngineStarter are made and shown on the UI thread, as a
    // toast belongs to the looper of the thread that makes it; on the main thread they show
    // directly.
    if (mainLooper.getThread() == Thread.currentThread()) {
      Toast.makeText(this, text, duration).show();
    }
    else {
      this.runOnUiThread(new ToastRunnable(this, text, duration));
    }

  }

  // ----------------------------------------------------------------------------------------------
  // --- generic business actions

  /**
   * Handle a link action.
   * @param androidUri the URI to view
   */
  private void launchUrl(final String androidUri) {
    MemoryUtils.collectGarbage();
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.setData(Uri.parse(androidUri));
    // Set before startActivity; if no activity handles the intent, the flag stays set until the
    // next pause and the exception reaches the caller.
    this.launchingActivity = true;
    startActivity(intent);
  }

  /**
   * Click listener for Get more themes footer.
   * @param b the view that was clicked
   */
  public void goToCompanyMarketItem(final View b) {

    trackEvent("exitto", "company-listing");
    final String androidUri = getString(Strings.w, getPackageName());

    try {
      launchUrl(androidUri);
    }
    catch (final ActivityNotFoundException anf) {
      // fall back to the alternative link; when nothing opens that either, it is only logged
      try {
        launchUrl(getString(Strings.x, getPackageName()));
      }
      catch (final ActivityNotFoundException fallback) {
        ErrorHelper.e("goToCompanyMarketItem", fallback);
      }
    }

  }

  /**
   * Click listener for buy featured item clicking.
   * @param b the clicked view
   */
  public void goToBuyFeaturedItem(final View b) {

    final String itemId = getResources().getString(Strings.u);
    // An empty item id means there is no store link, and nothing happens.
    if (StringUtils.isNotEmpty(itemId)) {
      final String uri = getString(Strings.z, itemId);
      try {
        launchUrl(uri);
      }
      catch (final ActivityNotFoundException anf) {
        try {
          launchUrl(getString(Strings.A, itemId));
        }
        catch (final ActivityNotFoundException fallback) {
          ErrorHelper.e("goToBuyFeaturedItem", fallback);
        }
      }
    }

  }

  /**
   * Handle click on Facebook button.
   * @param b the button
   */
  public void goToFacebook(final View b) {
    final String uri = getResources().getString(Strings.y);
    // An empty link resource skips both tracking and launch; a launch failure is only logged.
    if (StringUtils.isNotEmpty(uri)) {
      trackEvent("exitto", "facebook");
      try {
        launchUrl(uri);
      }
      catch (final ActivityNotFoundException anf) {
        ErrorHelper.e("goToFacebook", anf);
      }
    }
  }

  /**
   * Handle click on T-Shorts store button.
   * @param b the button
   */
  public void goToTshortsStore(final View b) {
    final String uri = getResources().getString(Strings.B);
    // Same rule as goToFacebook: an empty resource does nothing and a launch failure is only
    // logged.
    if (StringUtils.isNotEmpty(uri)) {
      trackEvent("exitto", "tshorts");
      try {
        launchUrl(uri);
      }
      catch (final ActivityNotFoundException anf) {
        ErrorHelper.e("goToTshortsStore", anf);
      }
    }
  }

  // ----------------------------------------------------------------------------------------------
  // --- dialog methods

  /** Show and hide the current dialog synchronously, to prevent multiple dialogs. */
  protected final void presentDialog(final Dialog dlg) {
    synchronized (this.dialogLock) {
      // Done under the same lock so only the new dialog stays tracked; Java monitors are
      // reentrant, so the nested hideDialog can take the lock again.
      hideDialog();
      this.dialog = dlg;
      dlg.show();
    }
  }

  /** Synchronously hide the current dialog, to prevent invalid dialog access at any point. */
  protected final void hideDialog() {
    synchronized (this.dialogLock) {
      final Dialog dlg = this.dialog;
      if (dlg != null) {
        try {
          // Dismiss failures are ignored and the reference is dropped anyway.
          dlg.dismiss();
        }
        catch (final Throwable t) {}
        this.dialog = null;
      }
    }
  }

  /** Create a full screen dialog for presentation, common to all dialogs. */
  protected final Dialog buildDialog(final int resId, final boolean withCancel) {

    final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    // Every dialog built here can be cancelled with back; the low-space dialog in BaseActivity is
    // built separately and cannot.
    dialog.setCancelable(true);
    dialog.setContentView(resId);

    if (withCancel) {
      // With withCancel set, the layout must contain a ViewIds.e view.
      dialog.findViewById(ViewIds.e).setOnClickListener(new DialogCloseClickListener(this));
    }

    return dialog;
  }

  // ----------------------------------------------------------------------------------------------
  // --- task handling

  /**
   * Interrupt the pending task and set the new one as the active task.
   * @param dst the new task
   */
  protected final void setPendingTask(final UserTask dst) {
    synchronized (this.taskLock) {
      // Only one task is pending at a time; cancelPendingTask takes the same lock again.
      cancelPendingTask();
      this.pendingTask = dst;
    }
  }

  /** Interrupt the active task, if one exists. */
  protected final void cancelPendingTask() {
    synchronized (this.taskLock) {
      if (this.pendingTask != null) {

        // interrupt if necessary
        if (!this.pendingTask.isCancelled()) {
          // cancel() runs only when isCancelled() returns false; anything it throws is logged, and
          // the task is dropped either way.
          try {
            this.pendingTask.cancel();
          }
          catch (final Throwable t) {
            Log.e("ExtendedActivity", "interrupting task...", t);
          }
        }

        this.pendingTask = null;
      }
    }
  }

  // ----------------------------------------------------------------------------------------------
  // --- error handling

  public final void logError(final Throwable t) {
    ErrorHelper.e(getLogTag(), t);
  }

  protected abstract String getLogTag();

  @Override
  protected void onPause() {
    super.onPause();
    // Cleared after every pause, so a launch only suppresses work until this activity is next
    // paused.
    this.launchingActivity = false;
  }

}
