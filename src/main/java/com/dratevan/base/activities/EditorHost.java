package com.dratevan.base.activities;

import com.dratevan.base.controls.EditorToolState;
import com.dratevan.base.imaging.ImageService;

/**
 * Interactions with the editor activity.
 */
public interface EditorHost {

  /** @return editor state, with information on active tool set */
  EditorToolState getEditorState();

  /** @return active image service instance */
  ImageService getEngine();

}
