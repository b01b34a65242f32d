package com.dratevan.base.activities;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dratevan.base.Config;
import com.dratevan.base.Plugin;
import com.dratevan.base.ProgressListener;
import com.dratevan.base.Strings;
import com.dratevan.base.ViewIds;
import com.dratevan.base.Layouts;
import com.dratevan.base.DimenIds;
import com.dratevan.base.ActivityRegistry;
import com.dratevan.base.controls.EditorBottomToolbar;
import com.dratevan.base.controls.EditorToolState;
import com.dratevan.base.controls.EditorToolbar;
import com.dratevan.base.controls.ImageEditorView;
import com.dratevan.base.controls.ToolbarActionsListener;
import com.dratevan.base.controls.ToolbarCallbacks;
import com.dratevan.base.controls.ToolbarItemSelectionListener;
import com.dratevan.base.helpers.BitmapUtils;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.IntentImporter;
import com.dratevan.base.helpers.LoadException;
import com.dratevan.base.helpers.StickerStorageTask;
import com.dratevan.base.helpers.StorageAvailability;
import com.dratevan.base.helpers.StringUtils;
import com.dratevan.base.helpers.ThumbnailLoadTask;
import com.dratevan.base.imaging.ImageService;
import com.dratevan.base.imaging.model.Step;
import com.dratevan.base.activities.tasks.CacheImagesTask;
import com.dratevan.base.activities.tasks.ConfigLoadTask;
import com.dratevan.base.activities.tasks.ReplaceImageTask;
import com.dratevan.base.activities.tasks.SaveToGalleryTask;
import com.dratevan.base.activities.tasks.ShareImageTask;

import java.io.IOException;

/**
 * Primary application screen, manages toolbar and image view.
 */
public final class EditorActivity extends BaseActivity implements EditorHost, ToolbarItemSelectionListener, ToolbarCallbacks, ToolbarActionsListener {

  /** Toolbar interface. */
  protected EditorToolbar toolbar;

  /** Bottom menu interface. */
  protected EditorBottomToolbar bottomToolbar;

  /** Drawer view for image. */
  protected ImageEditorView imageEditor;

  /** State information for current editing session. */
  protected EditorToolState editorState;

  /** Reference to active image service, may be null. */
  protected ImageService engine;

  /** Running thumbnail load task, if any. */
  private ThumbnailLoadTask cacheTask;

  /** Whether or not the images have been cached. */
  private boolean stickersCached;

  /**
   * Set whether the stickers have been cached.
   *
   * @param cached the new flag value
   */
  public final void setStickersCached(final boolean cached) {
    // Sets stickersCached, which gates startStickerCache and startCacheTask; nothing else in this
    // class changes the flag.
    this.stickersCached = cached;
  }

  /** {@inheritDoc} */
  @Override
  protected final void initContent() {

    // create empty initial state
    this.editorState = new EditorToolState();

    // attach main view
    setContentView(Layouts.g);

    // get view references
    this.toolbar = (EditorToolbar) findViewById(ViewIds.j);
    this.bottomToolbar = (EditorBottomToolbar) findViewById(ViewIds.h);
    this.imageEditor = (ImageEditorView) findViewById(ViewIds.i);

    // get device size
    final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    // Reported as width x height / density, e.g. a 1080x1920 screen at density 3.0 gives
    // "1080x1920/3.0".
    setVariable("screen", String.format("%dx%d/%s", metrics.widthPixels, metrics.heightPixels, metrics.density + ""));

    // Example: 1080x1920 gives 4 * 1080 * 1920 * 4 = 33,177,600. The value can only lower
    // Config.maxImagePixels, never raise it.
    int estimatedImagePixels = 4 * metrics.widthPixels * metrics.heightPixels * 4;
    if (estimatedImagePixels < Config.maxImagePixels) {
      Config.maxImagePixels = estimatedImagePixels;
    }

    // import an image from an incoming intent, if any
    IntentImporter.importFromIntent(this);

    // make sure there is a saved file
    if ((!getFileStreamPath(".dratevan.current.bmp").exists())) {
      // Without the current image file there is nothing to edit, so the screen closes and the
      // configuration is never loaded.
      showShortToast(Strings.n);
      onBackPressed();
    }
    else {

      // load configuration
      setPendingTask(new ConfigLoadTask(this).execute(NO_PARAMS));

    }

  }

  /** If the activity is being backgrounded, stop the engine. */
  @Override
  protected final void onPause() {
    // The engine is stopped on every pause and rebuilt on resume, so it only runs while the screen
    // is in the foreground.
    super.onPause();
    // stop engine, release
    detachEngine();
  }

  /** If the activity is being foregrounded, start the engine. */
  @Override
  protected final void onResume() {
    super.onResume();

    // restart engine, create a new thread but not in the UI thread
    detachEngine();
    // EngineStarter blocks its thread in a Looper loop, so it must run off the UI thread; the
    // detach above stops any previous engine first.
    final Thread thr = new Thread(new EngineStarter(this));
    thr.start();

  }

  /**
   * Stop the engine if present; releases lock.
   */
  private void detachEngine() {
    // The field is cleared before stop() so getEngine() already returns null while the service
    // shuts down.
    ImageService svc = this.engine;

    if (svc != null) {
      this.engine = null;
      svc.stop(this);
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void onFinish() {

    // This runs from BaseActivity.onCreate before initContent as well as at shutdown, so each step
    // must tolerate views, tasks and the loader not existing yet.
    hideDialog();

    // release UI views
    this.toolbar = null;
    this.bottomToolbar = null;
    this.imageEditor = null;

    // cancel any pending tasks
    cancelPendingTask();

    // shut down the thumbnail load task if present
    if (this.cacheTask != null) {
      // The loader is finished and dropped so startCacheTask can create a fresh one later.
      this.cacheTask.onFinish();
      this.cacheTask = null;
    }

    // release the bitmap pool
    BitmapUtils.clearBitmapPool();

    super.onFinish();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final EditorToolState getEditorState() {
    return this.editorState;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final ImageService getEngine() {
    return this.engine;
  }

  /** {@inheritDoc} Handle back press with crash handling. */
  @Override
  public final void onBackPressed() {
    if (!isFinishing()) {
      try {
        // With the crash extra present, back opens the start screen instead of leaving this
        // activity.
        if (hasCrashExtra()) {
          openStartScreen();
        }
        else {
          // An IllegalStateException from the default back handling is swallowed, leaving the
          // screen as it is.
          super.onBackPressed();
        }
      }
      catch (IllegalStateException ise) {}
    }
  }

  /**
   * Listener for the click of the back button.
   * @param source the button view
   */
  public final void onClickMyBackButton(final View source) {
    onBackPressed();
  }

  /** {@inheritDoc} */
  @Override
  public final void prepareAction() {

    // side effect: close menus
    this.toolbar.hideBrushSize();
    this.bottomToolbar.setExpanded(false);

    // The state becomes active once; the toolbar only refreshes on that transition.
    if (!this.editorState.isActive()) {
      this.editorState.setActive(true);
      this.toolbar.refresh();
    }

  }

  /** {@inheritDoc} */
  @Override
  public final void finishAction() {

    // side effect: close menus
    this.toolbar.hideBrushSize();
    this.bottomToolbar.setExpanded(false);

  }

  /** Select the active tool. */
  @Override
  public final void setTool(final CanvasTool value) {
    this.editorState.setMode(value);
    this.toolbar.refresh();
  }

  /** {@inheritDoc} */
  @Override
  public final void setLocked(final boolean value) {
    // The "flip" event is tracked on every lock change, in either direction.
    trackEvent("spice", "flip");
    this.editorState.setLocked(value);
    this.toolbar.refresh();
    this.imageEditor.refreshBrush();
  }

  /** Delete button listener. */
  @Override
  public final synchronized void reset() {
    // Without a brush there is nothing to delete, so no dialog appears.
    if (this.imageEditor.hasBrush()) {
      final Dialog dialog = buildDialog(Layouts.c, false);
      dialog.findViewById(ViewIds.g).setOnClickListener(new DeleteClickListener(this));
      dialog.findViewById(ViewIds.e).setOnClickListener(new CancelClickListener(this));
      // Undo stays highlighted while the dialog is open; both Delete and Cancel clear it again.
      this.toolbar.setUndoSelected(true);
      presentDialog(dialog);
    }
  }

  /** {@inheritDoc} */
  @Override
  public final synchronized void selectItem(final int position) {

    // track the selection
    trackEvent("spice", String.format("sp/%02d", position));

    // The selection is tracked even when the engine is null, in which case nothing else happens.
    // Position 7 is logged as "sp/07".
    final ImageService svc = this.engine;
    if (svc != null) {

      // look up the entry at this position
      final Step step = svc.getEntry(position);
      // A missing entry or one without a name leads to the purchase dialog.
      if (step == null || StringUtils.isNullOrEmpty(step.getName())) {
        showPurchaseDialog(position);
      }
      else if (!this.imageEditor.hasBrush()) {
        // With no brush placed, the entry replaces directly; otherwise the user picks between
        // ViewIds.g (AddImageTask) and ViewIds.f (ReplaceImageTask).
        startStickerCache();
        setPendingTask(new ReplaceImageTask(this).execute(new Integer[]{position}));
      }
      else {

        final Dialog dialog = buildDialog(Layouts.a, true);
        dialog.findViewById(ViewIds.g).setOnClickListener(new AddImageClickListener(this, position));
        dialog.findViewById(ViewIds.f).setOnClickListener(new ReplaceImageClickListener(this, position));
        presentDialog(dialog);

      }

    }

  }

  /**
   * Present a purchase dialog.
   * @param position the position in the drawer
   */
  private void showPurchaseDialog(final int position) {
    final Dialog dialog = buildDialog(Layouts.b, true);
    dialog.findViewById(ViewIds.g).setOnClickListener(new BuyItemClickListener(this, position));
    presentDialog(dialog);
  }

  /** Display the gesture-help once and only once. */
  public final void showGestureHelp() {
    // The flag is written after the dialog is shown and commit() writes synchronously, so the help
    // appears at most once.
    final SharedPreferences prefs = getSharedPreferences("dratevan.prefs", ContextWrapper.MODE_PRIVATE);
    if (!prefs.getBoolean("gesturesHelpShown", false)) {

      trackEvent("dialog", "help");
      final Dialog dialog = buildDialog(Layouts.d, false);
      dialog.findViewById(ViewIds.q).setOnClickListener(new DismissDialogClickListener(this));
      presentDialog(dialog);

      SharedPreferences.Editor edit = prefs.edit();
      edit.putBoolean("gesturesHelpShown", true);
      edit.commit();
    }
  }

  /**
   * Listener for Add button.
   * @param source the button view
   */
  public final void onClickAdd(final View source) {
    this.bottomToolbar.setExpanded(true);
  }

  /**
   * Click listener for Save button.
   * @param source the clicked button
   */
  public final void onClickSave(final View source) {

    // make sure external storage is available
    if (!StorageAvailability.isAvailable()) {
      // Save and share both stop here when external storage is unavailable; no task is started.
      trackEvent("error_sd_not_accessible", "save");
      showShortToast(Strings.q);
    }
    else {
      // start background task
      setPendingTask(new SaveToGalleryTask(this).execute(NO_PARAMS));
    }

  }

  /**
   * Click listener for Share button.
   * @param source the clicked button
   */
  public final void onClickShare(final View source) {

    // make sure external storage is available
    if (!StorageAvailability.isAvailable()) {
      trackEvent("error_sd_not_accessible", "share");
      showShortToast(Strings.q);
    }
    else {
      // start background task
      setPendingTask(new ShareImageTask(this).execute(NO_PARAMS));
    }

  }

  /** Refresh the gallery of the bottom toolbar. */
  public final void attachBottomToolbar() {
    this.bottomToolbar.refreshGallery(this);
  }

  // ----------------------------------------------------------------------------------------------
  // --- plugin helper

  /**
   * {@inheritDoc} Obtain plugin facade or null if there is none.
   */
  @Override
  protected final Plugin getScreen() {
    return ActivityRegistry.secondaryHandler;
  }

  // ----------------------------------------------------------------------------------------------
  // --- task handling

  /** {@inheritDoc} */
  @Override
  protected final String getLogTag() {
    return "EditorActivity";
  }

  /** Hide the currently shown dialog. */
  public final void dismissCurrentDialog() {
    hideDialog();
  }

  /**
   * Show an error message for a failed task.
   * @param t the failure, ignored if null
   * @param cancelOperation whether to go back afterwards
   */
  public final void handleTaskError(final Throwable t, final boolean cancelOperation) {

    // A null failure is ignored entirely, including cancelOperation.
    if (t != null) {
      // Checks run in this order and the first match wins, so more specific types must stay above
      // broader ones.
      if (t instanceof LoadException) {
        showLongToast(Strings.h);
      }
      else if (t instanceof IOException) {
        // A null or empty IOException message falls back to a generic string.
        if (StringUtils.isNotEmpty(t.getMessage())) {
          showLongToast(t.getMessage());
        }
        else {
          showLongToast(Strings.k);
        }
      }
      else if ((t instanceof IllegalStateException && t.getMessage() != null && t.getMessage().contains("new file"))) {
        // The exception message is passed to Strings.l as a format argument.
        showLongToast(getString(Strings.l, t.getMessage()));
      }
      else {
        // Only unexpected failures are logged; the other branches just show a toast.
        ErrorHelper.e("processTaskResultException unknown", t);
        showLongToast(getString(Strings.g, t.getMessage()));
      }

      if (cancelOperation) {
        // handle on UI thread, go back to main screen
        onBackPressed();
      }

    }

  }

  // ----------------------------------------------------------------------------------------------
  // --- callbacks from tasks, etc

  /**
   * Reset the editor state and start the brush for the given entry.
   * @param position the entry position
   * @param progressCallback progress listener, may be null
   * @throws LoadException if loading fails
   */
  public final void applySticker(final int position, final ProgressListener progressCallback) throws LoadException, InterruptedException {

    // State is reset before the brush starts, so a cancelled load still leaves the editor cleared,
    // unlocked, inactive, in MOVE mode and holding the new index.
    this.imageEditor.clearBrush();

    this.editorState.setLocked(false);
    this.editorState.setMode(CanvasTool.MOVE);
    this.editorState.setActive(false);
    this.editorState.setSelectedIndex(position);

    // A null callback means the load cannot be cancelled.
    if (progressCallback == null || !progressCallback.isCancelled()) {
      this.imageEditor.startBrush(position, progressCallback);
      this.imageEditor.resetRestore();
    }

  }

  /** @return the toolbar */
  public final EditorToolbar getToolbar() {
    return this.toolbar;
  }

  /** @return the bottomToolbar */
  public final EditorBottomToolbar getBottomToolbar() {
    return this.bottomToolbar;
  }

  /** @return the imageEditor */
  public final ImageEditorView getImageEditor() {
    return this.imageEditor;
  }

  /** @return the stickersCached flag */
  public final boolean isStickersCached() {
    return this.stickersCached;
  }

  public final void startStickerCache() {
    // Each call while the flag is false starts a StickerStorageTask.
    if (!this.stickersCached) {
      // start the sticker caching task
      new StickerStorageTask(this).execute(NO_PARAMS);
    }
  }

  public final void startCacheTask() {
    // Needs the stickers cached and no loader running; the loader is kept so onFinish can stop it.
    if (this.stickersCached && this.cacheTask == null) {
      this.cacheTask = new ThumbnailLoadTask(this);
      this.cacheTask.execute(NO_PARAMS);
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // Item id 0x2 must match the check in onOptionsItemSelected.
    menu.add(Menu.NONE, 0x2, Menu.NONE, "Cache All Stickers");
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == 0x2) {
      // A true DimenIds.dimenId resource allows caching all stickers; otherwise the purchase
      // dialog opens with position -1, which BuyItemClickListener reports as the event value.
      if (getResources().getBoolean(DimenIds.dimenId)) {
        setPendingTask(new CacheImagesTask(this).execute(NO_PARAMS));
      }
      else {
        showPurchaseDialog(-1);
      }
      return true;
    }
    else {
      return super.onOptionsItemSelected(item);
    }
  }
}
