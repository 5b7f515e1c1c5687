/*
 * Thrown by TaskQueue.removeTask when the task is absent; TaskDispatcher.finishOneTask catches it
 * and resets the dispatcher.
 */
package com.jalrelia.client.tasks;

public class TaskFinishException extends TaskException {

	public TaskFinishException(String error, int errorCode) {
		super(error, errorCode);
	}

	public TaskFinishException(int errorCode) {
		super(errorCode);

	}

	public TaskFinishException(String error)
	{
		super(error);
	}

}
