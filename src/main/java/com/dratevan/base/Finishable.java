/*
 * Single-method interface for receiving an onFinish callback.
 */
package com.dratevan.base;

public interface Finishable {

	public void onFinish();
}
