/*
 * Runs task callbacks on the handler's thread according to the message code: 1 finishes with the
 * first value, 2 updates progress and 3 reports cancellation. Other codes are ignored.
 */
package com.google.android.task;

import android.os.Handler;
import android.os.Message;

@SuppressWarnings({"unchecked"})
final class MessageHandler extends Handler {
  MessageHandler() {
  }

  @Override
  public final void handleMessage(Message msg) {
    TaskResult result = (TaskResult) msg.obj;
    switch (msg.what) {
      case 1:
        // There is only one result
        result.task.finish(result.values[0]);
        break;
      case 2:
        result.task.onProgressUpdate(result.values);
        break;
      case 3:
        result.task.onCancelled();
        break;
    }
  }
}
