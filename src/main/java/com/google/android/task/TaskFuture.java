/*
 * FutureTask that, once its callable ends, posts the outcome of a UserTask to UserTask.handler:
 * code 3 on cancellation, and code 1 with the result otherwise.
 */
package com.google.android.task;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class TaskFuture extends FutureTask {
  final UserTask owner;

  TaskFuture(UserTask owner, Callable callable) {
    super(callable);
    this.owner = owner;
  }

  @SuppressWarnings({"unchecked"})
  @Override
  protected final void done() {
    Object result = null;

    try {
      result = get();
    } catch (InterruptedException e) {
      // An interrupt is only logged, and the null result is still posted as finished.
      Log.w("UserTask", e);
    } catch (ExecutionException e) {
      throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
    } catch (CancellationException e) {
      // The cast makes values itself null rather than a one-element array.
      UserTask.handler.obtainMessage(3, new TaskResult(owner, (Object[]) null)).sendToTarget();
      return;
    } catch (Throwable e) {
      throw new RuntimeException("An error occured while executing doInBackground()", e);
    }

    UserTask.handler.obtainMessage(1, new TaskResult(owner, result)).sendToTarget();
  }
}
