/*
 * Base checked exception for task errors, carrying an integer code that defaults to
 * TaskConstants.TASK_GENERAL_FAIL. When no message text was given, getMessage looks the code up in
 * TaskConstants.error_info_map instead.
 */
package com.jalrelia.client.tasks;

public class TaskException extends Exception {

	public int mErrorCode = TaskConstants.TASK_GENERAL_FAIL;

	public TaskException(int errorCode) {
		super();
		mErrorCode = errorCode;

	}

	/**
	 * Leaves the code at the general-fail default.
	 */
	public TaskException(String error) {
		super(error);

	}

	public TaskException(String error, int errorCode) {
		super(error);
		mErrorCode = errorCode;

	}

	@Override
	public String getMessage() {
		String msg = super.getMessage();
		if (msg == null) {
			msg = TaskConstants.error_info_map.get(mErrorCode);
		}
		return msg;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public static String translateErrorCode(int errorCode) {
		return TaskConstants.error_info_map.get(errorCode);
	}
}
