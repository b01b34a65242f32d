package com.dratevan.base.service;

import android.app.Activity;
import android.content.Context;

import com.dratevan.base.ProgressListener;
import com.dratevan.base.helpers.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Downloads queued requests, highest priority first, into temp files in the app's cache, on one
 * worker thread or on the calling thread, and hands each to its callback.
 */
public class DownloadQueue extends ActivityService {

	private final PriorityBlockingQueue<DownloadRequest> queue = new PriorityBlockingQueue<DownloadRequest>(11,
			new Comparator<DownloadRequest>() {
				public int compare(DownloadRequest a, DownloadRequest b) {
					return Integer.compare(b.getPriority(), a.getPriority());
				}
			});

	private volatile Thread worker;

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
						complete(context, queue.take(), listener);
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
		queue.clear();
		if (t != null) {
			t.interrupt();
		}
	}

	public final void enqueue(DownloadRequest request) {
		queue.add(request);
	}

	/**
	 * Downloads the request now, on the calling thread, to its temp path; no callback.
	 */
	public final void download(DownloadRequest request, ProgressListener listener) throws IOException, InterruptedException {
		fetch(getActivity(), request, listener);
	}

	/**
	 * Downloads every queued request on the calling thread, reporting the number done after each.
	 */
	public final void download(ProgressListener listener) throws IOException, InterruptedException {
		int done = 0;
		DownloadRequest request;
		while ((request = queue.poll()) != null) {
			if (listener.isCancelled()) {
				throw new InterruptedException();
			}
			complete(getActivity(), request, listener);
			listener.onProgress(++done);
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
