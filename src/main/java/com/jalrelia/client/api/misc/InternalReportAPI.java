/*
 * Posts a JSON array of report entries as the raw request body. setParam must run before the task
 * writes its body, because writePostContent sends the string it stores; the reply carries nothing
 * the client reads.
 */
package com.jalrelia.client.api.misc;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.tasks.TaskExecuteException;
import com.jalrelia.client.util.Log;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalReportAPI extends BaseAPITask {

	String reportContent = null;
	
	public InternalReportAPI(BaseTaskListener l, BaseParentTask parent) {
		super(l, parent);
		mApiRequest = new APIRequest(APIConstants.API_INTERNAL_REPORT);
		mApiRequest.setMethod("POST");
		setContentToPostFlag(true);
	}
	
	public InternalReportAPI(BaseTaskListener l) {
		this(l, null);
	}
	
	public void setParam(JSONArray reportArray) {
		// The array is serialized once here, so later changes to reportArray are not sent.
		reportContent = reportArray.toString();
		Log.v("InternalReportAPI", reportContent);
	}
	
	@Override
	protected void writePostContent(OutputStream out)
			throws TaskExecuteException {
		try {
			// getBytes uses the platform default charset; a write failure surfaces as a general
			// task failure instead of an IOException.
			out.write(reportContent.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			throw new TaskExecuteException(TaskConstants.TASK_GENERAL_FAIL);
		}
	}

	@Override
	protected void parseResponseContent(JSONObject jResult) {
	}

}
