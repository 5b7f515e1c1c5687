/*
 * Task exception type for dispatch failures. Each constructor passes its message and/or code
 * straight to TaskException.
 */
package com.jalrelia.client.tasks;

public class TaskDispatchException extends TaskException {
	public TaskDispatchException(String message, int code) {
		super(message, code);
	}

	public TaskDispatchException(int code) {
		super(code);
	}

	public TaskDispatchException(String message) {
		super(message);
	}
}
