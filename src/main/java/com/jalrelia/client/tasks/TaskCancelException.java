/*
 * Ends a running task as canceled. BaseTask.run catches it before TaskExecuteException and calls
 * finishByCancel.
 */
package com.jalrelia.client.tasks;

public class TaskCancelException extends TaskException {

	public TaskCancelException(String message, int code) {
		super(message, code);
	}
	
	public TaskCancelException(int code) {
		super(code);
	}

	public TaskCancelException(String message) {
		super(message);
	}
	
	/**
	 * The default code is TASK_CANCEL, matching what BaseTaskResult.isCancel checks.
	 */
	public TaskCancelException() {
		this(TaskConstants.TASK_CANCEL);
	}
}
