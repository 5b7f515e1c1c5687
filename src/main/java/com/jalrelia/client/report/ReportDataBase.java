/*
 * Holds the shared fields of one report entry and turns them into a JSON object. The constructor
 * snapshots the active account, build, device, session and a formatted time, so these describe the
 * moment the entry is created. Subclasses add event keys to json and jsonCtx. getJsonObject builds
 * the full object once: it writes the common fields, calls the addContextContent hook, then nests
 * jsonCtx under "context". Later calls return the same object.
 */
package com.jalrelia.client.report;

import android.os.Build;
import android.text.TextUtils;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportDataBase {

	public String uid;
	public String userName;
	public String userType;
	public String distributionChannel;
	public String bundleVersion;
	public String buildNumber;
	public String date;
	public String model;
	public String os;
	public String deviceName;
	public String type;
	public String subType;
	
	public String srcpvid; 	// 源页面快照 id
	public String despvid; 	// 目的页面 id
	public String pvid;		// 页面快照 id
	public String viewType; // 页面类型

	public long sessionId;

	public String logVersion = LOG_VERSION;
	/**
	 * json becomes the entry's top level; jsonCtx is attached to it under "context" when the
	 * object is built.
	 */
	protected JSONObject json = new JSONObject();
	protected JSONObject jsonCtx = new JSONObject();

	/**
	 * 格式版本
	 */
	private static final String LOG_VERSION = "3";

	/**
	 * Makes getJsonObject run createJSONObj only the first time.
	 */
	private boolean mbJsonCreated = false;
	
	HipuApplication mApp ;

	public ReportDataBase() {
		super();
		mApp = HipuApplication.getApplication();
		
		HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
		uid = String.valueOf(acc.userid);
		userName = acc.username;
		
		// Empty names and names starting with "HG_" count as guests; any other name counts as
		// logged in, e.g. "HG_123" gives "guest" and "alice" gives "login".
		if(!TextUtils.isEmpty(userName)){
			if(userName.startsWith("HG_"))
				userType = "guest";
			else
				userType = "login";
		}else
			userType = "guest";
		distributionChannel = HipuConstants.DISTRIBUTION_CHANNEL;
		bundleVersion = HipuConstants.DISTRIBUTION_VERSION;
		
		// Takes the text between the parentheses, e.g. "2.1(305)" gives "305"; bundleVersion has
		// to contain "(" before ")" or substring throws.
		buildNumber = bundleVersion.substring(bundleVersion.indexOf("(") + 1,
				bundleVersion.indexOf(")"));

		
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Calendar c = Calendar.getInstance();
		int zoneOffset = c.get(Calendar.ZONE_OFFSET);
        int dstOffset = c.get(Calendar.DST_OFFSET);
        Date d = c.getTime();
        // Subtracts the server time offset and the zone and daylight offsets. Example: at UTC+8
        // with no DST and a zero server offset, 8 hours (28,800,000 ms) are removed, and
        // formatting in the local zone then prints the UTC wall time.
        long time = d.getTime() - GlobalDataCache.getInstance().mServerTimeOffset -  zoneOffset - dstOffset;
        c.setTimeInMillis(time);
        Date d1 = c.getTime();
		date = formatter.format(d1);
		
		model = "android";
		deviceName = Build.MODEL;
		os = "android" + Build.VERSION.RELEASE;
		type = "click";
		sessionId = mApp.getSessionId();
	}

	/**
	 * Fill the json object with the common report fields and the context.
	 */
	protected void createJSONObj() {
		JsonUtil.putStringToJson(json, "userid", uid);
		JsonUtil.putStringToJson(json, "username", userName);
		JsonUtil.putStringToJson(json, "usertype", userType);
		JsonUtil.putStringToJson(json, "distributionChannel",
				distributionChannel);
		JsonUtil.putStringToJson(json, "buildNumber", buildNumber);
		JsonUtil.putStringToJson(json, "bundleVersion", bundleVersion);
		JsonUtil.putStringToJson(json, "logVersion", logVersion);

		JsonUtil.putStringToJson(json, "date", date);

		JsonUtil.putStringToJson(json, "model", model);
		JsonUtil.putStringToJson(json, "os", os);
		JsonUtil.putStringToJson(json, "deviceName", deviceName);

		JsonUtil.putStringToJson(json, "type", type);
		JsonUtil.putStringToJson(json, "subtype", subType);
		JsonUtil.putLongToJson(json, "sessionId", sessionId);

		JsonUtil.putStringToJson(json, "deviceID", HipuApplication.getApplication().getImei());
		JsonUtil.putStringArray(json, "macids", new String[] { HipuApplication.getApplication()
				.getMac() });

		JsonUtil.putStringToJson(json, "appid", HipuConstants.OEM_APPID);
		// srcpvid and despvid are written only when non-empty, while pvid and viewType are always
		// passed to putStringToJson.
		if (!TextUtils.isEmpty(srcpvid))
			JsonUtil.putStringToJson(json, "srcpvid", srcpvid);
		if (!TextUtils.isEmpty(despvid))
			JsonUtil.putStringToJson(json, "despvid", despvid);
		JsonUtil.putStringToJson(json, "pvid", pvid);
		JsonUtil.putStringToJson(json, "viewType", viewType);
		
		
		// The hook runs before jsonCtx is attached, so subclasses can still add context fields.
		addContextContent();

		try {
			json.put("context", jsonCtx);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the object on the first call only; later calls return the same instance, which still
	 * holds all keys added before and after the build.
	 */
	public JSONObject getJsonObject() {
		if (!mbJsonCreated) {
			createJSONObj();
			mbJsonCreated = true;
		}
		return json;
	}

	protected abstract void addContextContent();
}
