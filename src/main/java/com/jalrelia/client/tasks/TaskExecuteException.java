/*
 * Subtype of TaskException for execution failures; each constructor passes straight through to the
 * base.
 */
package com.jalrelia.client.tasks;

public class TaskExecuteException extends TaskException {
	public TaskExecuteException(String error) {
		super(error);
	}
	public TaskExecuteException(String error, int errorCode) {
		super(error, errorCode);
	}
	public TaskExecuteException(int errorCode) {
		super(errorCode);
	}
}
