/*
 * Lazily creates one shared pool of four worker threads fed by a bounded queue of ten runnables,
 * and hands it out through getExecutor.
 */
package com.jalrelia.client.image;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageDownloadExecutor {
	private static final int THREAD_POOL_SIZE = 4;
	private static final int BLOCKINGQUEUE_NUM = 10;

	private static ImageDownloadExecutor mInstance = null;
	private ThreadPoolExecutor mExecutor = null;
	private ArrayBlockingQueue<Runnable> mWorkQueue = null;

	private ImageDownloadExecutor() {
		mWorkQueue = new ArrayBlockingQueue<Runnable>(BLOCKINGQUEUE_NUM);
		// Core and maximum sizes are equal, so the pool never grows past four threads; once all
		// four are busy and ten tasks wait, the default policy rejects further submissions.
		mExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE,
				1200, TimeUnit.MILLISECONDS, mWorkQueue);
	}

	public static ImageDownloadExecutor getInstance() {
		if (mInstance == null) {
			// The second check inside the lock stops two racing first callers from each building a
			// pool.
			synchronized (ImageDownloadExecutor.class) {
				if (mInstance == null)
					mInstance = new ImageDownloadExecutor();
			}
		}
		return mInstance;
	}

	public ThreadPoolExecutor getExecutor() {
		return mExecutor;
	}
}
