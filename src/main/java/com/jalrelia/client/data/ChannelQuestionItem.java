/*
 * Serializable item for a selectable channel option, with a selected flag that starts false.
 * fromJson copies the string fields from JSON and the top_words array into a String array.
 */
package com.jalrelia.client.data;

import com.jalrelia.client.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelQuestionItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String id;
    public String name;
    public String qid;
    public String image;
	public String type;
	public String[] top_words;
	public boolean selected = false;
	
	
	public ChannelQuestionItem(){
		this.id = null;
	    this.name = null;
	    this.qid = null;
	    this.image = null;
	    this.type = null;
	    this.top_words = null;
	    this.selected = false;
	}
	
	public static ChannelQuestionItem fromJson(JSONObject json){
		// Returns null for null input. Otherwise it always returns an item, even when top_words is
		// missing.
		if(json == null) return null;
		ChannelQuestionItem ret = new ChannelQuestionItem();
		ret.id = JsonUtil.readStringFromJson(json, "id");
		ret.name = JsonUtil.readStringFromJson(json, "name");
		ret.qid = JsonUtil.readStringFromJson(json, "qid");
		ret.image = JsonUtil.readStringFromJson(json, "image");
		ret.type = JsonUtil.readStringFromJson(json, "type");
		JSONArray array;
		try {
			// getJSONArray throws when top_words is absent, which leaves top_words null. If a
			// later element fails, the array is left partly filled, with null in the slots after
			// it.
			array = json.getJSONArray("top_words");
			if(array != null){
				ret.top_words = new String[array.length()];
				for(int i = 0 ; i < array.length(); i ++){
					ret.top_words[i] = array.getString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

    
  
    
}
