/*
 * Holds the signed-in user's id, names, credits, font size and a list of third-party login tokens,
 * and stores them as one JSON string under a single key in a private SharedPreferences file.
 * saveAccount builds that string from the fields and the token list. readAccount reads it back and
 * hands it to fromJSON, which calls readThirdPartyTokenInfo for each token entry using the same
 * keys. A missing, empty or unparsable stored value yields a default account rather than an
 * exception. Both saving and reading reach the preferences through HipuApplication's application
 * context, so that must exist when they are called.
 */
package com.jalrelia.client.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.Log;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HipuAccount implements Serializable {

	private static final long serialVersionUID = 2L;

	/**
	 * -1 marks no signed-in user; the default constructor, clear and fromJSON (when the key is
	 * missing) all fall back to it.
	 */
	public int userid = -1;

	public String username = null;

	public String nickname = null;

	public String credits = null;

	public int fontSize;

	private static final String LOG_TAG = HipuAccount.class.getName();

	/**
	 * Keeps insertion order and allows duplicates, since addThirdPartyToken adds without checking;
	 * saveAccount writes the tokens in this order and fromJSON rebuilds them in the same order.
	 */
	private List<ThirdPartyToken> thirdPartyTokenList = new LinkedList<ThirdPartyToken>();

	private static final String ACCOUNT_FIELD_NAME = "account";

	private static final String PREFERENCE_FILE_NAME = "hipu_account";

	/**
	 * One login with an outside service. In the saved JSON, sid goes under the key "userid",
	 * thirdPartyId under "token_from" and name under "username", so those keys differ from the
	 * field names.
	 */
	public static class ThirdPartyToken implements Serializable {

		private static final long serialVersionUID = 1L;

		public String sid;

		public int thirdPartyId = -1;

		public String access_token;

		public String expires_in;

		public String name;
	}

	public HipuAccount() {
		userid = -1;
		username = null;
		nickname = null;
		credits = null;
		fontSize = HipuConstants.FONT_SIZE_MIDDLE;
	}

	/**
	 * Copies the three strings with new String, so u_name, nick and creds must be non-null, and
	 * tokens must be non-null as well; null entries inside tokens are skipped.
	 */
	public HipuAccount(int uid, String u_name, String nick, String creds,
			ThirdPartyToken[] tokens) {
		userid = uid;
		username = new String(u_name);
		nickname = new String(nick);
		credits = new String(creds);
		for (int t = 0; t < tokens.length; t++) {
			ThirdPartyToken token = tokens[t];
			if (token != null)
				thirdPartyTokenList.add(token);
		}
	}

	/**
	 * Resets the profile fields and font size, then saves at once so the stored JSON matches; the
	 * token list is left as it is and is saved along with the reset fields.
	 */
	public void clear() {
		userid = -1;
		username = null;
		nickname = null;
		credits = null;
		fontSize = HipuConstants.FONT_SIZE_MIDDLE;
		saveAccount();
	}

	@Override
	public String toString() {
		String output;
		output = "userid=" + userid;
		output += " username=" + username;
		output += " nickname=" + nickname;
		output += " credits=" + credits;
		output += " fontsize=" + fontSize;
		return output;
	}

	public void addThirdPartyToken(ThirdPartyToken token) {
		if (token != null)
			thirdPartyTokenList.add(token);
	}

	/**
	 * Matches on thirdPartyId plus the sid's text, so a token rebuilt from JSON is removed too.
	 * Removes every match, unlike the int overload.
	 */
	public void removeThirdPartyToken(ThirdPartyToken token) {
		Iterator<ThirdPartyToken> it = thirdPartyTokenList.iterator();
		while (it.hasNext()) {
			ThirdPartyToken t = it.next();
			if (t.thirdPartyId == token.thirdPartyId && TextUtils.equals(t.sid, token.sid))
				it.remove();
		}
	}

	/**
	 * Removes only the first token whose thirdPartyId matches, then stops; for example, with two
	 * tokens of id 2, one of them remains.
	 */
	public void removeThirdPartyToken(int thirdPartyOpt) {
		if (thirdPartyTokenList != null) {
			for (int i = 0; i < thirdPartyTokenList.size(); i++) {
				ThirdPartyToken t = thirdPartyTokenList.get(i);
				if (t.thirdPartyId == thirdPartyOpt) {
					thirdPartyTokenList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Returns the first match in list order, or null when no token has that id.
	 */
	public ThirdPartyToken getThirdPartyToken(int thirdPartyId) {
		if (thirdPartyTokenList != null) {
			for (ThirdPartyToken t : thirdPartyTokenList) {
				if (t.thirdPartyId == thirdPartyId) {
					return t;
				}
			}
		}
		return null;
	}

	public void saveAccount() {
		SharedPreferences.Editor settings = HipuApplication.getApplication()
				.getApplicationContext().getSharedPreferences(
						PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();

		JSONObject jsonRequest = new JSONObject();

		String accountJson = null;

		try {
			// These keys must stay in step with the ones fromJSON and readThirdPartyTokenInfo read
			// back.
			jsonRequest.put("userid", userid);
			jsonRequest.put("username", username);
			jsonRequest.put("nickname", nickname);
			jsonRequest.put("credits", credits);
			jsonRequest.put("fontSize", fontSize);

			// The "tokens" key is written only when there is at least one token; fromJSON treats a
			// missing key as an empty list.
			if (thirdPartyTokenList.size() > 0) {
				JSONArray tokenArray = new JSONArray();
				for (ThirdPartyToken t : thirdPartyTokenList) {
					JSONObject token = new JSONObject();
					token.put("userid", t.sid);
					token.put("access_token", t.access_token);
					token.put("expires_in", t.expires_in);
					token.put("token_from", t.thirdPartyId);
					token.put("username", t.name);

					tokenArray.put(token);
				}
				jsonRequest.put("tokens", tokenArray);
			}

			accountJson = jsonRequest.toString();
			Log.v(LOG_TAG, "account json generated");
		} catch (Exception e) {
			Log.d(LOG_TAG, "generate account json object failed.");
		}

		// If building the JSON failed, accountJson is still null here and null is what gets
		// written, so a later readAccount falls back to a default account.
		settings.putString(ACCOUNT_FIELD_NAME, accountJson);

		// commit writes to disk synchronously on the calling thread before returning.
		settings.commit();

	}

	public static HipuAccount readAccount() {
		HipuAccount hAccount = null;
		SharedPreferences settings = HipuApplication.getApplication()
				.getApplicationContext().getSharedPreferences(
						PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);

		String json = settings.getString(ACCOUNT_FIELD_NAME, null);

		try {
			// A missing value or an empty string gives a fresh default account without any parse
			// attempt.
			if (json != null && json.length() >= 1) {
				JSONObject jsonObject = new JSONObject(json);
				hAccount = fromJSON(jsonObject);
			} else {
				hAccount = new HipuAccount();
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "Read account info from shared preference failed");
			hAccount = new HipuAccount();
		}
		return hAccount;
	}

	public static HipuAccount fromJSON(JSONObject account) {
		HipuAccount hAccount = new HipuAccount();
		// One exception ends the reads that follow it, but fields set before it are kept and the
		// partly filled account is returned.
		try {
			hAccount.userid = JsonUtil.readIntFromJson(account, "userid", -1);
			hAccount.username = JsonUtil.readStringFromJson(account, "username");
			hAccount.nickname = JsonUtil.readStringFromJson(account, "nickname");
			hAccount.credits = JsonUtil.readStringFromJson(account, "credits");
			hAccount.fontSize = JsonUtil.readIntFromJson(account, "fontSize", HipuConstants.FONT_SIZE_MIDDLE);
			
			if (account.has("tokens")) {
				JSONArray tokens = account.getJSONArray("tokens");
				for (int j = 0; j < tokens.length(); j++) {
					JSONObject tokenObject = tokens.getJSONObject(j);
					// Each token is parsed inside its own try in readThirdPartyTokenInfo, so a bad
					// entry there is skipped while later entries are still read.
					readThirdPartyTokenInfo(tokenObject, hAccount);
				}
			}

		} catch (Exception e) {
			Log.w(LOG_TAG, "read data from account failed");
		}
		return hAccount;
	}

	private static void readThirdPartyTokenInfo(JSONObject token,
			HipuAccount hAccount) {
		ThirdPartyToken t = new ThirdPartyToken();
		try {

			t.sid = JsonUtil.readStringFromJson(token, "userid");
			t.thirdPartyId = JsonUtil.readIntFromJson(token, "token_from", -1);
			t.access_token = JsonUtil.readStringFromJson(token, "access_token");
			t.expires_in = JsonUtil.readStringFromJson(token, "expires_in");
			t.name = JsonUtil.readStringFromJson(token, "username");
			hAccount.addThirdPartyToken(t);
		} catch (Exception e) {
			Log.w(LOG_TAG, "read third party token from json object failed");
		}
	}

}
