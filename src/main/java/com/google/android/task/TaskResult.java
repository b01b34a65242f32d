/*
 * Pairs a task with the values that a message carries for it.
 */
package com.google.android.task;

final class TaskResult {
  final UserTask task;
  final Object[] values;

  TaskResult(UserTask task, Object... values) {
    this.task = task;
    this.values = values;
  }
}
