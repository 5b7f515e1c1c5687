/*
 * Reports app and onboarding events to the log server one at a time. Each report method sets
 * subType, puts that event's fields into the inherited jsonCtx, then calls send. send turns
 * getJsonObject() into a string and posts it through a new SendReportApi, with this object as its
 * listener. When that task ends, onAllFinish checks the task result and the API result. If either
 * failed, it calls getJsonObject() again and writes that JSON to LogOfflineFile.
 */
package com.jalrelia.client.report;

import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.Log;

public class ReportRealTimeEvent extends ReportDataBase implements
		BaseTaskListener {
	private static final String LOG_TAG = ReportRealTimeEvent.class.getName();

	private static final String REAL_EVENT_OPEN_APP = "openApp";
	private static final String REAL_EVENT_CLOSE_APP = "closeApp";
	private static final String REAL_EVENT_START_GUIDE = "startGuide";
	private static final String REAL_EVENT_CREATE_GUEST = "createGuestAcc";
	private static final String REAL_EVENT_GUIDE_BIND = "bind3rdParty";
	private static final String REAL_EVENT_GUIDE_ADD_CHNL = "guideAddChannel";
	private static final String REAL_EVENT_GUIDE_REGIST = "regist";
	private static final String REAL_EVENT_GUIDE_LOGIN = "login";
	private static final String REAL_EVENT_GUIDE_SKIP = "guideSkip";

	/**
	 * Adds no shared context fields here; each report method puts its own fields into jsonCtx
	 * before calling send.
	 */
	protected void addContextContent() {
	}

	public void reportOpenApp() {
		subType = REAL_EVENT_OPEN_APP;
		send();
	}

	public void reportCloseApp(long duration) {
		subType = REAL_EVENT_CLOSE_APP;
		// The key "duriation" is spelled as the log server receives it; renaming it changes
		// the payload field.
		JsonUtil.putLongToJson(jsonCtx, "duriation", duration);
		send();
	}

	public void reportStartGuide() {
		subType = REAL_EVENT_START_GUIDE;
		send();
	}
	
	/**
	 * Login, register and guest-account events share the keys "result" and "errCode"; login and
	 * register also set "actionSrc" from the caller.
	 */
	public void reportLoginIn(boolean succ, int errCode, String source){
		subType = REAL_EVENT_GUIDE_LOGIN;
		JsonUtil.putBooleanToJson(jsonCtx, "result", succ);
		JsonUtil.putIntToJson(jsonCtx, "errCode", errCode);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", source);
		send();
	}
	
	public void reportCreateHideAcc(boolean succ, int errCode){
		subType = REAL_EVENT_CREATE_GUEST;
		JsonUtil.putBooleanToJson(jsonCtx, "result", succ);
		JsonUtil.putIntToJson(jsonCtx, "errCode", errCode);
		send();
	}
	
	public void reportBindWeiboInGuide(boolean success) {
		subType = REAL_EVENT_GUIDE_BIND;
		JsonUtil.putBooleanToJson(jsonCtx, "result", success);
		// The third-party name and action source are fixed, so only the result changes between
		// calls.
		JsonUtil.putStringToJson(jsonCtx, "thirdPartyName", "sina");
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", "guideScreen");
		send();
	}

	/**
	 * The three arguments are stored as given: channels under "addedChannels", channels_all under
	 * "channelidList", and selected_count under "selectedCount", which is not derived from either
	 * array.
	 */
	public void reportAddChannelsInGuide(String[] channels,
			int selected_count, String[] channels_all) {
		subType = REAL_EVENT_GUIDE_ADD_CHNL;
		JsonUtil.putStringArray(jsonCtx, "addedChannels", channels);
		JsonUtil.putIntToJson(jsonCtx, "selectedCount", selected_count);
		JsonUtil.putStringArray(jsonCtx, "channelidList", channels_all);
		send();
	}

	public void reportSkipInGuide() {
		subType = REAL_EVENT_GUIDE_SKIP;
		send();
	}

	public void reportRegister(boolean success, int error_code, String actSource) {
		subType = REAL_EVENT_GUIDE_REGIST;
		JsonUtil.putBooleanToJson(jsonCtx, "result", success);
		JsonUtil.putIntToJson(jsonCtx, "errCode", error_code);
		JsonUtil.putStringToJson(jsonCtx, "actionSrc", actSource);
		send();
	}

	/**
	 * Each event gets its own SendReportApi with this as listener, so the finish callback comes
	 * back to onAllFinish here. The true flag selects realtime mode, which posts the JSON string
	 * itself rather than a zipped file.
	 */
	private void send() {
		SendReportApi sendLog = new SendReportApi(this);
		String jsonContent = getJsonObject().toString();
		Log.v(LOG_TAG, "log content: \n" + jsonContent);

		sendLog.setLogData(jsonContent, true);
		sendLog.dispatch();
	}

	@Override
	public void onAllFinish(BaseTask task) {
		// The cast holds for tasks started by send, because only those have this object as
		// listener.
		SendReportApi send = (SendReportApi) task;
		// A failed task, or a completed request whose API result is not successful, stores the
		// JSON offline. If the task result already failed, the API result is not checked.
		if (!send.getResult().isSuccessful()
				|| !send.getAPIResult().isSuccessful()) {
			LogOfflineFile.writeLog(getJsonObject().toString());
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onChildTaskFinish(BaseTask childTask) {

	}
}
