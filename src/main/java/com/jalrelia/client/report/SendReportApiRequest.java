/*
 * Sends every log upload as a POST to the fixed log-server address, whatever the request holds.
 */
package com.jalrelia.client.report;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;

public class SendReportApiRequest extends APIRequest {
	public SendReportApiRequest() {
		super(0);
		setMethod("POST");
	}

	@Override
	public String getFullUrl() {
		return APIConstants.HIPU_LOG_SERVER;
	}
}
