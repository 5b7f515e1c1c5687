/*
 * Defines the integer error codes used by task results and exceptions, plus a map from code to
 * message. Codes 0 to 4 are fixed literals. The others are numbered by a counter in declaration
 * order, and the static block fills the message map after every code has its value.
 */
package com.jalrelia.client.tasks;

import java.util.HashMap;
import java.util.Map;

public class TaskConstants {
	/**
	 * BaseTaskResult.isSuccessful tests against 0 and isCancel tests against 1.
	 */
	public static final int TASK_SUCCESS = 0;
	public static final int TASK_CANCEL = 1;
	public static final int TASK_GENERAL_FAIL = 2;
	public static final int NETWORK_NOT_AVAILABLE = 3;
	public static final int NETWORK_ERROR = 4;
	
	/**
	 * Static fields are set in textual order, so codes run from 10 upward.
	 * TASKDISPATCH_CONSUME_THREAD_ERROR is 10, TASKFINISH_CHILD_ERROR is 18 and
	 * API_PARSE_RESPONSE_FAILED is 28. Inserting or moving a line shifts every later code. Because
	 * these values are computed, they are not compile-time constants, so other classes read them
	 * when this class is initialized.
	 */
	private static int ERROR_CODE_INDEX = 10;
	public static final int TASKDISPATCH_CONSUME_THREAD_ERROR = ERROR_CODE_INDEX++;
	public static final int TASKDISPATCH_RELIEVE_THREAD_ERROR = ERROR_CODE_INDEX++;
	public static final int TASKDISPATCH_CONCURRENT_REJECTEDEXECUTION = ERROR_CODE_INDEX++;
	public static final int TASKFINISH_REMOVE_FROM_QUEUE_ERROR = ERROR_CODE_INDEX++;
	public static final int TASKFINISH_CHILD_SHOULD_BE_FINISHED = ERROR_CODE_INDEX++;
	public static final int TASKFINISH_CHILDLIST_DOES_NOT_EXIST = ERROR_CODE_INDEX++;
	public static final int TASKFINISH_CHILD_SHOULD_BE_IN_CHILDLIST = ERROR_CODE_INDEX++;
	public static final int TASKFINISH_REMOVE_CHILDLIST_ERROR = ERROR_CODE_INDEX++;
	public static final int TASKFINISH_CHILD_ERROR = ERROR_CODE_INDEX++;
	public static final int TASKFINISH_WORK_FLOW_ERROR = ERROR_CODE_INDEX++;
	public static final int TASKFINISH_CREATE_NEW_CHILD_ERROR = ERROR_CODE_INDEX++;
	public static final int TASKFINISH_DATABASE_ERROR = ERROR_CODE_INDEX++;
	
	public static final int API_NOT_REALIZED_POST_ERROR = ERROR_CODE_INDEX++;
	public static final int API_READ_RESPONSE_FAILED = ERROR_CODE_INDEX++;
	public static final int API_PARSE_JSON_ERROR = ERROR_CODE_INDEX++;
	public static final int API_MAL_FORMED_URL_ERROR = ERROR_CODE_INDEX++;
	public static final int API_JSON_GENERAL_ERROR = ERROR_CODE_INDEX++;
	public static final int API_NO_POST_CONTENT_LENGTH = ERROR_CODE_INDEX++;
	public static final int API_PARSE_RESPONSE_FAILED = ERROR_CODE_INDEX++;
	
	/**
	 * The map is created before the static block runs, so every put uses the final code values as
	 * keys.
	 */
	public static Map<Integer, String> error_info_map = new HashMap<Integer, String>();
	static {
		error_info_map.put(TASK_SUCCESS, "task success");
		error_info_map.put(TASK_CANCEL, "task cancelled");
		error_info_map.put(TASK_GENERAL_FAIL, "task failed, for common fails reason");
		error_info_map.put(NETWORK_NOT_AVAILABLE, "network not available");
		error_info_map.put(NETWORK_ERROR, "network read/write error");
		
		error_info_map.put(TASKDISPATCH_CONSUME_THREAD_ERROR, "consume thread error");
		error_info_map.put(TASKDISPATCH_RELIEVE_THREAD_ERROR, "relieve thread error");
		error_info_map.put(TASKDISPATCH_CONCURRENT_REJECTEDEXECUTION, "concurrent rejectedexecution");
		error_info_map.put(TASKFINISH_REMOVE_FROM_QUEUE_ERROR, "remove from queue error");
		error_info_map.put(TASKFINISH_CHILD_SHOULD_BE_FINISHED, "child should be finished");
		error_info_map.put(TASKFINISH_CHILDLIST_DOES_NOT_EXIST, "the child list does not exist");
		error_info_map.put(TASKFINISH_CHILD_SHOULD_BE_IN_CHILDLIST, "child should be in the child list");
		error_info_map.put(TASKFINISH_REMOVE_CHILDLIST_ERROR, "remove the child list error");
		error_info_map.put(TASKFINISH_CHILD_ERROR, "child error");
		error_info_map.put(TASKFINISH_WORK_FLOW_ERROR, "work flow error");
		error_info_map.put(TASKFINISH_CREATE_NEW_CHILD_ERROR, "create a new child error");
		
		error_info_map.put(API_NOT_REALIZED_POST_ERROR, "API didn't realize writePostContent method");
		error_info_map.put(API_READ_RESPONSE_FAILED, "Read response data failed.");
		error_info_map.put(API_PARSE_JSON_ERROR, "Parse json failed");
		error_info_map.put(API_MAL_FORMED_URL_ERROR, "Url format error");
		error_info_map.put(API_JSON_GENERAL_ERROR, "General JSON error");
		error_info_map.put(API_NO_POST_CONTENT_LENGTH, "not set the post content length in header");
		error_info_map.put(API_PARSE_RESPONSE_FAILED, "parse none json format reponse failed");
	}
}
