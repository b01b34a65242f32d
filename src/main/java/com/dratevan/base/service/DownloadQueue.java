package com.dratevan.base.service;

import android.app.Activity;
import android.content.Context;

import com.dratevan.base.ProgressListener;
import com.dratevan.base.helpers.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Downloads queued requests, highest priority first, into temp files in the app's cache, on one
 * worker thread, and hands each to its callback; a single request can also be downloaded on the
 * calling thread.
 */
public class DownloadQueue extends ActivityService {

	private final PriorityBlockingQueue<DownloadRequest> queue = new PriorityBlockingQueue<DownloadRequest>(11,
			new Comparator<DownloadRequest>() {
				public int compare(DownloadRequest a, DownloadRequest b) {
					return Integer.compare(b.getPriority(), a.getPriority());
				}
			});

	private volatile Thread worker;

	/** Requests queued or being served, and those the worker served without error; guarded by queue. */
	private int pending;

	private int served;

	public DownloadQueue(Activity owner) {
		super(owner);
	}

	@Override
	protected final String getTag() {
		return "DownloadQueue";
	}

	/**
	 * Starts the worker; a failed download or callback is logged and the request dropped.
	 */
	public final void start(final Context context, final ProgressListener listener) {
		worker = new Thread(new Runnable() {
			public void run() {
				Thread self = Thread.currentThread();
				// stop() clears worker and interrupts, which ends the loop.
				while (worker == self) {
					try {
						DownloadRequest request = queue.take();
						boolean ok = false;
						try {
							complete(context, request, listener);
							ok = true;
						} finally {
							synchronized (queue) {
								pending--;
								if (ok) {
									served++;
								}
								queue.notifyAll();
							}
						}
					} catch (InterruptedException ex) {
					} catch (Throwable ex) {
						logError(ex);
					}
				}
			}
		}, getTag());
		worker.start();
	}

	/**
	 * Ends the worker and drops what is still queued.
	 */
	public final void stop(Context context, ProgressListener listener) {
		Thread t = worker;
		worker = null;
		synchronized (queue) {
			pending -= queue.drainTo(new ArrayList<DownloadRequest>());
		}
		if (t != null) {
			t.interrupt();
		}
	}

	public final void enqueue(DownloadRequest request) {
		synchronized (queue) {
			pending++;
			queue.add(request);
		}
	}

	/**
	 * Downloads the request now, on the calling thread, to its temp path; no callback.
	 */
	public final void download(DownloadRequest request, ProgressListener listener) throws IOException, InterruptedException {
		fetch(getActivity(), request, listener);
	}

	/**
	 * Waits until the worker has served every queued request, reporting the number it has
	 * downloaded so far after each; a failed request is logged by the worker and not counted.
	 */
	public final void download(ProgressListener listener) throws InterruptedException {
		int reported = 0;
		synchronized (queue) {
			while (true) {
				if (listener.isCancelled()) {
					throw new InterruptedException();
				}
				if (served != reported) {
					reported = served;
					listener.onProgress(reported);
				}
				if (pending == 0) {
					return;
				}
				queue.wait(100);
			}
		}
	}

	private void complete(Context context, DownloadRequest request, ProgressListener listener) throws IOException, InterruptedException {
		fetch(context, request, listener);
		if (request.getCallback() != null) {
			request.getCallback().onDownloadComplete(request);
		}
	}

	private static void fetch(Context context, DownloadRequest request, ProgressListener listener) throws IOException, InterruptedException {
		File tmp = File.createTempFile("download", ".tmp", context.getCacheDir());
		FileDownloader.downloadToFile(request.getUrl(), tmp, listener);
		request.setTempPath(tmp.getAbsolutePath());
	}
}
