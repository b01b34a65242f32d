/*
 * Background work of a UserTask: drops the worker thread to background priority, then runs
 * doInBackground with the params set beforehand.
 */
package com.google.android.task;

final class TaskCallable extends BaseCallable {
  final UserTask task;

  TaskCallable(UserTask task) {
    this.task = task;
  }

  @SuppressWarnings({"unchecked"})
  @Override
  public final Object call() {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    return task.doInBackground(params);
  }
}
