/*
 * Wraps one task for a worker thread: runs it, tells the dispatcher it finished, then asks the
 * dispatcher to dispatch more work.
 */
package com.jalrelia.client.tasks;

public class BaseRunnable implements Runnable {

	BaseTask mTask;

	public BaseRunnable(BaseTask task) {
		mTask = task;
	}

	public void run() {
		mTask.run();
		// The finish is reported before the next dispatch, so the dispatcher sees this task as
		// done when it picks new work.
		TaskDispatcher.getInstance().finishOneTask(mTask);
		TaskDispatcher.getInstance().dispatchTask(true);
	}
}
