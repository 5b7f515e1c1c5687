/*
 * Wraps a numeric API error code in a TaskException with no message, and looks up readable text
 * for a code in TaskConstants.error_info_map.
 */
package com.jalrelia.client.api;

import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.tasks.TaskException;

public class APIException extends TaskException {

	public APIException(int error_code) {
		super(null);
		this.mErrorCode = error_code;
	}

	public static String getErrorMessage(int code) {
		return TaskConstants.error_info_map.get(code);
	}
}
