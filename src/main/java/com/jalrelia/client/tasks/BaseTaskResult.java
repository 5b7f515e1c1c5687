/*
 * Holds a task's outcome as an error code. The code counts as success only when it equals
 * TASK_SUCCESS, and as a cancel only when it equals TASK_CANCEL.
 */
package com.jalrelia.client.tasks;

public class BaseTaskResult {
	int mErrorCode = 0;
	/**
	 * Set only by the exception constructor; it stays null when the result is built from a code.
	 */
	TaskException mException;

	public BaseTaskResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public BaseTaskResult(TaskException e) {
		mErrorCode = e.getErrorCode();
		mException = e;
	}

	public boolean isSuccessful() {
		return mErrorCode == TaskConstants.TASK_SUCCESS;
	}

	public boolean isCancel() {
		return mErrorCode == TaskConstants.TASK_CANCEL;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public TaskException getException() {
		return mException;
	}
}
