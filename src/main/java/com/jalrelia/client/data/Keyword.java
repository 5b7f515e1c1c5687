/*
 * Holds one keyword with its id, type, display text, weight and selection flag; fromJSON reads it
 * from JSON and toJSonForUpdate sends part of it back. Equality and hashing use only the id.
 */
package com.jalrelia.client.data;

import android.text.TextUtils;

import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class Keyword implements Serializable {

	public String id = null;
	public String type = "token";
	public String display = null;
	public float weight = 0;
	public boolean selected = false;

	private static final String LOG_TAG = Keyword.class.getName();

	public Keyword() {
	}

	public Keyword(String k_id, String k_type, String k_display) {
		id = k_id;
		type = k_type;
		display = k_display;
	}

	/**
	 * Two keywords with null ids are equal, which matches hashCode giving 0 for a null id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Keyword))
			return false;
		Keyword lhs = (Keyword) o;
		// Compares ids by content, so equal strings parsed separately are equal keywords.
		if (!TextUtils.equals(this.id, lhs.id))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public static Keyword fromJSON(JSONObject data) {
		Keyword keyword = null;

		if (data != null) {
			keyword = new Keyword();
			// The value read here replaces the "token" default of type; a null data object returns
			// null rather than an empty keyword.
			keyword.type = JsonUtil.readStringFromJson(data, "type");
			keyword.id = JsonUtil.readStringFromJson(data, "word_id");
			keyword.display = JsonUtil.readStringFromJson(data, "display");
			keyword.weight = JsonUtil.readFloatFromJson(data, "weight", 0);
			keyword.selected = JsonUtil.readBooleanFromJson(data, "selected",
					false);

		}
		return keyword;
	}

	/**
	 * Writes only word_id, display and type, leaving weight and selected out; a put failure is
	 * logged and the object built so far is returned.
	 */
	public JSONObject toJSonForUpdate() {

		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("word_id", id);
			jsonRequest.put("display", display);
			jsonRequest.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(LOG_TAG, "builder keywor json object failed");
		}
		return jsonRequest;
	}
}
