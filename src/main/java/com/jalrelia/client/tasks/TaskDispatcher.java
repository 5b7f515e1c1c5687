/*
 * Schedules background work on a fixed pool of five threads and tracks in mRunningThreadNum how
 * many pool threads are marked busy. addTask hands a task to the pool, which stores it in the
 * shared TaskQueue and then calls dispatchTask. dispatchTask pulls at most one runnable from the
 * queue and up to two image runnables from ImageManager, and counts each one it starts against the
 * busy total. addEmptyTask(true) reserves a slot that its queued runnable gives back inside
 * dispatchTask(true). finishOneTask walks up through finished parents, and a dispatch or finish
 * error makes the instance shut its pool down and replace the singleton.
 */
package com.jalrelia.client.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.image.ImageDownloadTask;
import com.jalrelia.client.image.ImageManager;
import com.jalrelia.client.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskDispatcher {
	private static final String LOG_TAG = TaskDispatcher.class.getName();
	private static final int THREAD_POOL_SIZE = 5;
	private static final int BLOCKINGQUEUE_NUM = 40;
    /**
     * Number of pool threads this dispatcher counts as busy; it changes only inside the
     * synchronized consumeThread and relieveThread, which keep it within 0..THREAD_POOL_SIZE.
     */
    int mRunningThreadNum = 0;
	Context mContext;
	Handler mHandler;
	private HandlerThread mWorkThread;
	private Handler mWorkHandler;
	private TaskQueue mTaskQueue = null;
	private BlockingQueue<Runnable> mWorkQueue = null;
	private ThreadPoolExecutor mExecutor = null;
	/**
	 * Singleton created lazily by init or getInstance and replaced by reset; volatile, so other
	 * threads see a replacement once it is written.
	 */
	static volatile TaskDispatcher sInstance = null;
	
	
	/**
	 * Queued by addEmptyTask for a child call; dispatchTask(true) first gives back the thread slot
	 * that addEmptyTask reserved.
	 */
	private Runnable mEmptyRunnableWithReleaseThread = new Runnable() {
		
		@Override
		public void run() {
			dispatchTask(true);
		}
	};
	/**
	 * Queued by addEmptyTask for a non-child call; it dispatches without changing the busy count.
	 */
	private Runnable mEmptyRunnableWithoutReleaseThread = new Runnable() {
		
		@Override
		public void run() {
			dispatchTask(false);
		}
	};
	/**
	 * Scratch list reused by each dispatchTask pass; it is cleared before every fill and used only
	 * under the instance lock.
	 */
	List<BaseRunnable> mTempBaseRunnableList = new ArrayList<BaseRunnable>();

	/**
	 * Core and maximum pool sizes are both five, so extra work waits in a 40-slot bounded queue
	 * and the executor rejects anything beyond that. A separate looper thread is also started and
	 * exposed through getWorkHandler.
	 */
	TaskDispatcher(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mTaskQueue = new TaskQueue();
		mWorkQueue = new ArrayBlockingQueue<Runnable>(BLOCKINGQUEUE_NUM);
		mExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE,
				1200, TimeUnit.MILLISECONDS, mWorkQueue);
		mWorkThread = new HandlerThread("TaskDispatcher_worker");
		mWorkThread.start();
		mWorkHandler = new Handler(mWorkThread.getLooper());
	}

	/**
	 * Recreates the looper thread only when the handler is null; the constructor always sets it,
	 * so this normally just returns it.
	 */
	public Handler getWorkHandler() {
		if (mWorkHandler == null) {
			mWorkThread = new HandlerThread("TaskDispatcher_worker");
			mWorkThread.start();
			mWorkHandler = new Handler(mWorkThread.getLooper());
		}
		return mWorkHandler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public synchronized static void init(Context context, Handler handler){
		if (sInstance == null) {
			sInstance = new TaskDispatcher(context, handler);
		}
	}
	/**
	 * Falls back to the application's base context and a main-looper handler when init was never
	 * called.
	 */
	public synchronized static TaskDispatcher getInstance() {
		if (sInstance == null) {
			Context context = HipuApplication.getApplication().getBaseContext();
			Handler handler = new Handler(HipuApplication.getApplication().getMainLooper());
			TaskDispatcher.init(context, handler);
		}
		return sInstance;
	}

	/**
	 * Returns false only when the pool queue already holds 40 runnables; an executor rejection is
	 * printed and the method still returns true. The task is added to TaskQueue on a pool thread
	 * rather than the caller's, and that thread is not counted as busy.
	 */
	public boolean addTask(final BaseTask task) {
		try {
			// refuse to add new task when pool's blocking queue is full
			if (mExecutor.getQueue().size() >= BLOCKINGQUEUE_NUM)
			{
				Log.e(LOG_TAG,
						"the thread pool's blocking queue is full now, reject to add new task");
				Log.e(LOG_TAG, task.toString());
				return false;
			}
			mExecutor.execute(new Runnable() {
				public void run() {
					mTaskQueue.addTask(task);
					dispatchTask(false);
				}
			});
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Non-child calls are dropped once the pool queue reaches 35 entries, which leaves five queue
	 * slots for child calls.
	 */
	public void addEmptyTask(boolean isChild) {
		try {
			// without releasing a thread, the task is dropped when the
			// pool's blocking queue is nearly full; some slots stay reserved
			if (mExecutor.getQueue().size() >= BLOCKINGQUEUE_NUM - 5
					&& !isChild) {
				Log.d(LOG_TAG,  "Add Empty task failed, thread pool blocking list is full.");
			} else {
				try {
					// Only a child call reserves a slot, since only its runnable gives one back; if
					// the pool rejects the runnable, the slot is given back below.
					if (isChild) {
						consumeThread(); // throws when no thread is idle
					}
				} catch (Exception e) {
					return;
				}
				Runnable r = isChild ? mEmptyRunnableWithReleaseThread
						: mEmptyRunnableWithoutReleaseThread;
				mExecutor.execute(r);
			}

		} catch (RejectedExecutionException e) {
			// Gives back the slot reserved by consumeThread when the executor rejects the
			// runnable, so the busy count does not leak; a relieve error is ignored here.
			try {
				if (isChild) {
					relieveThread();
				}
			} catch (TaskDispatchException e1) {
			}
		}
	}

	/**
	 * Throws rather than count past THREAD_POOL_SIZE; addEmptyTask takes the exception to mean no
	 * thread is idle.
	 */
	private synchronized void consumeThread() throws TaskDispatchException {
		if (mRunningThreadNum >= THREAD_POOL_SIZE) {
			throw new TaskDispatchException(TaskConstants.TASKDISPATCH_CONSUME_THREAD_ERROR);
		}
		mRunningThreadNum++;
	}

	/**
	 * Throws when nothing is counted as busy, so the count never goes negative.
	 */
	private synchronized void relieveThread() throws TaskDispatchException {
		if (mRunningThreadNum <= 0) {
			throw new TaskDispatchException(TaskConstants.TASKDISPATCH_RELIEVE_THREAD_ERROR);			
		}
		mRunningThreadNum--;
	}


	/**
	 * With five threads and three counted busy, this returns 2.
	 */
	public int getIdleThreadNum() {
		int idleThreadNum = THREAD_POOL_SIZE - mRunningThreadNum;
		return idleThreadNum;
	}

	/**
	 * Climbs the parent chain from the given task while each level reports finished. Each finished
	 * child goes to its parent's handleFinishedChild, then the parent is checked. A finished root
	 * is removed from the singleton's TaskQueue. ImageDownloadTask instances are skipped entirely.
	 * A TaskFinishException, such as removing a root that is not queued, resets the dispatcher.
	 */
	synchronized void finishOneTask(BaseTask task) {
		try {
			if(!(task instanceof ImageDownloadTask)) {
				do {
					if (task.hasFinished()) {
						BaseParentTask parent = task.getParentTask();
						if (parent == null) {
							TaskDispatcher.getInstance().mTaskQueue
									.removeTask(task);
							return;
						} else {
							synchronized (parent) {
								parent.handleFinishedChild(task);
								task = parent;
							}
						}
					} else {
						return;
					}
				} while (true);
			}
		} catch (TaskFinishException e) {
			this.reset();
		}
	}

	/**
	 * Runs under the instance lock because it updates the busy count and the shared scratch list.
	 * Example: with two threads busy it may start one queued task runnable and then one image
	 * runnable in each of the two later rounds, leaving zero idle. execute runs before
	 * consumeThread, so a rejected runnable is never counted; a rejection or a count error leads
	 * to reset.
	 */
	synchronized void dispatchTask(boolean isChild) {
		try {
			if (isChild) {
				// release a thread
				relieveThread();
			}
			int idleThreadNum = getIdleThreadNum();
			if (idleThreadNum == 0) {
				return;
			}
			final int requestNum = 1;
			mTempBaseRunnableList.clear();
			mTaskQueue.getRunnableList(mTempBaseRunnableList, requestNum);
			for(Runnable r : mTempBaseRunnableList) {
				try {
					mExecutor.execute(r);
				}catch (RejectedExecutionException e) {
					throw new TaskDispatchException(TaskConstants.TASKDISPATCH_CONCURRENT_REJECTEDEXECUTION);
				}
				consumeThread();
			}

			// Image work is fetched only while a thread is still idle, one runnable per round, in
			// two separate rounds.
			if(getIdleThreadNum() >= 1)
			{
				final int requestNum2 = 1;
				mTempBaseRunnableList.clear();
				ImageManager.getInstance().getRunnable(mTempBaseRunnableList, requestNum2);
				for(Runnable r : mTempBaseRunnableList) {
					try {
						mExecutor.execute(r);
					}catch (RejectedExecutionException e) {
						throw new TaskDispatchException(TaskConstants.TASKDISPATCH_CONCURRENT_REJECTEDEXECUTION);
					}
					consumeThread();
				}
			}
			if(getIdleThreadNum() >= 1)
			{
				final int requestNum2 = 1;
				mTempBaseRunnableList.clear();
				ImageManager.getInstance().getRunnable(mTempBaseRunnableList, requestNum2);
				for(Runnable r : mTempBaseRunnableList) {
					try {
						mExecutor.execute(r);
					}catch (RejectedExecutionException e) {
						throw new TaskDispatchException(TaskConstants.TASKDISPATCH_CONCURRENT_REJECTEDEXECUTION);
					}
					consumeThread();
				}
			}
		}catch(TaskDispatchException e ) {
			reset();
		}
	}

	/**
	 * Running pool threads are interrupted and queued runnables discarded, then a fresh dispatcher
	 * with the same context and handler becomes the singleton; tasks in the old TaskQueue are not
	 * carried over.
	 */
	private void reset() {
		mExecutor.shutdownNow();
		sInstance = new TaskDispatcher(mContext, mHandler);	
	}

}
