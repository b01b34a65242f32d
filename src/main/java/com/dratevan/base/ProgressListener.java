/*
 * Progress callback that takes a string resource id, plus a cancellation query.
 */
package com.dratevan.base;

public interface ProgressListener {
  void onProgress(int resId);

  boolean isCancelled();
}
