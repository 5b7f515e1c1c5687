/*
 * Serializable model of a news channel: identity and display fields, the keywords attached to it,
 * and a cached news list with refresh bookkeeping. fromJSON builds an instance from server JSON.
 * toJSonForUpdate writes back only the id, name and keywords. setUpdated and needUpdate track
 * whether the cached news is older than fifteen minutes. Equality depends only on id.
 */
package com.jalrelia.client.data;

import android.text.TextUtils;

import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.Log;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements Serializable{
	private static final long serialVersionUID = 4L;
	private static final String LOG_TAG = Channel.class.getName();

	public Channel() {
		
	}
	public Channel(String uid, String name, String type, String checksum) {
		this.id = uid;
		this.name = name;
		this.type = type;
		this.checksum = checksum;
	}

	public String id = null;

	public String name = null;

	/**
	 * This default holds only for the no-argument constructor; fromJSON assigns type from the
	 * "type" key.
	 */
	public String type = "category";

	public String checksum = null;
	public String image = null;
	public LinkedList<Keyword> keywords = new LinkedList<Keyword>();

	public LinkedList<News> newsList = new LinkedList<News>();
	public boolean dataChanged = false; //news data changed after refreshed
	/**
	 * Epoch milliseconds recorded by setUpdated. A value of 0 means never stamped.
	 */
	public long mLastUpdateTime = 0;
	/**
	 * GlobalDataCache checks this when it evicts a channel from its last-visited list: the
	 * channel's news list is dropped only when the count is 0.
	 */
	public int ref_count = 0;
	

	@Override
	public boolean equals(Object o) {
		// Channels are equal when TextUtils.equals matches their ids, so two channels whose ids
		// are both null count as equal.
		boolean ret = true;
		if (this == o) {
			ret = true;
		} else if (o == null) {
			ret = false;
		} else if (!(o instanceof Channel)) {
			ret = false;
		} else {
			Channel c = (Channel) o;
			if (!TextUtils.equals(this.id, c.id)) {
				ret = false;
			}
		}
		return ret;
	}

	// for
	// keyword selection
	public void setKeywords(List<Keyword> keys) {
		// Clears and refills the existing list in place, so any code holding a reference to
		// keywords sees the new contents.
		keywords.clear();
		keywords.addAll(keys);
	}

	public void addKeyword(Keyword k) {
		keywords.add(k);

	}

	public void removeKeyword(Keyword k) {
		keywords.remove(k);
	}
	
	public static Channel fromJSON(JSONObject json) {
		Channel channel = new Channel();
		
		try {
			channel.id = JsonUtil.readStringFromJson(json, "channel_id");
			// channel_id is preferred. The plain id key is read only when channel_id gives a null
			// or empty string.
			if(TextUtils.isEmpty(channel.id)){
				channel.id = JsonUtil.readStringFromJson(json, "id");
			}
			channel.name = JsonUtil.readStringFromJson(json, "name");
			channel.checksum = JsonUtil.readStringFromJson(json, "checksum");
			channel.type = JsonUtil.readStringFromJson(json, "type");
			channel.image = JsonUtil.readStringFromJson(json, "image");
			
			if(json.has("selected_words")){
				JSONArray keywords = json.getJSONArray("selected_words");
				for(int i = 0; i < keywords.length(); ++i) {
					Keyword k = Keyword.fromJSON((JSONObject)keywords.get(i));
					if(k != null) {
						channel.keywords.add(k);
					}
				}
			}
			// top_words is only a fallback, used when selected_words produced no keyword. Each
			// string becomes a Keyword with only display set.
			if(channel.keywords.size() < 1) {
				if(json.has("top_words")) {
					JSONArray topWords = json.getJSONArray("top_words");
					for(int i = 0; i < topWords.length(); ++i) {
						String  res = topWords.getString(i);
						Keyword k = new Keyword();
						k.display = res;
						if(res != null) {
							channel.keywords.add(k);
						}
					}
				}
			}

		} catch (JSONException e) {
			// A partly filled channel is still returned; this method never returns null.
			e.printStackTrace();
			Log.d(LOG_TAG, "parse channel object failed");
		}
		return channel;
	}
	public JSONObject toJSonForUpdate(){
		JSONObject json = new JSONObject();
		try {
			json.put("channel_id", this.id);
			json.put("name", this.name);
			// selected_words is left out of the JSON entirely when there are no keywords.
			if(keywords != null && keywords.size() > 0){
				JSONArray values = new JSONArray();
				for(Keyword key : keywords){
					values.put(key.toJSonForUpdate());
				}
				json.put("selected_words", values);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(LOG_TAG,"builder json object failed in channel");
		}
		return json;		
	}
	
	public void setUpdated(){
		Date now = new Date();
		this.mLastUpdateTime = now.getTime();
		
		dataChanged = true;		
	}
	
	public boolean needUpdate(){
		final long CHANNEL_UPDATE_INTERVAL = 15*60*1000; //15 minutes
		boolean ret = false;
		// A channel that was never stamped (time 0) never reports that it needs an update.
		if(mLastUpdateTime >= 1) {
			Date now = new Date();
			// Math.abs means a stamp in the future also counts by its distance. For example, 20
			// minutes in either direction is 1,200,000 ms, which exceeds the 900,000 ms interval.
			long elapsedTime = Math.abs(now.getTime() - this.mLastUpdateTime);
			if(elapsedTime > CHANNEL_UPDATE_INTERVAL) {
				ret = true;
			}
		}
		return ret;
	}
	
}
