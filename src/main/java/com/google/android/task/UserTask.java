package com.google.android.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs runInBackground on a shared executor and delivers progress, the result and cancellation
 * to the UI thread through handler.
 */
public abstract class UserTask {

	/** Created with the class; tasks are built on the UI thread, so messages run there. */
	static final MessageHandler handler = new MessageHandler();

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private final TaskCallable callable;

	private final TaskFuture future;

	private Status status = Status.PENDING;

	public UserTask() {
		callable = new TaskCallable(this);
		future = new TaskFuture(this, callable);
	}

	public final UserTask execute(Object... params) {
		if (status != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + status);
		}
		status = Status.RUNNING;
		preExecute();
		callable.params = params;
		executor.execute(future);
		return this;
	}

	Object doInBackground(Object[] params) {
		return runInBackground(params);
	}

	public abstract Object runInBackground(Object... params);

	public final void publishProgress(Object... values) {
		handler.obtainMessage(2, new TaskResult(this, values)).sendToTarget();
	}

	protected void onProgressUpdate(Object[] values) {
	}

	void finish(Object result) {
		postExecute(result);
		finish();
	}

	public void finish() {
		status = Status.FINISHED;
	}

	void onCancelled() {
		onCancel();
	}

	public void onCancel() {
	}

	public final boolean isCancelled() {
		return future.isCancelled();
	}

	public final boolean cancel() {
		return future.cancel(true);
	}

	public void preExecute() {
	}

	public void postExecute(Object result) {
	}
}
