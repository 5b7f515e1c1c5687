package com.jalrelia.client.tasks;

/**
 * Listener of base task component
 */
public interface BaseTaskListener {
	/**
	 * Notifies that a direct child task has finished. Posted through the
	 * task's handler.
	 */
	void onChildTaskFinish(BaseTask childTask);

	/**
	 * Notifies that the task is finished, including when it was canceled or
	 * an error happened. Posted through the task's handler.
	 */
	void onAllFinish(BaseTask task);

	/**
	 * Notifies that the task is canceled. Posted through the task's handler.
	 */
	void onCancel();
}
