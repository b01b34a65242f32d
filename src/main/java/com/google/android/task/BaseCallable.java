/*
 * Callable base holding the parameter array passed to doInBackground.
 */
package com.google.android.task;

import java.util.concurrent.Callable;

abstract class BaseCallable implements Callable {
  Object[] params;
}
