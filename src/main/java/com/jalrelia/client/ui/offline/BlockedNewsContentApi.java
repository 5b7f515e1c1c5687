/*
 * Fetches the content of a set of documents by id with a blocking GET. The "documents" array in
 * the reply is turned into a list of News, which getResultList returns.
 */
package com.jalrelia.client.ui.offline;

import android.text.TextUtils;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.data.News;
import com.jalrelia.client.util.Log;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedNewsContentApi extends BaseBlockedNetworkApi {
  /**
   * Stays null until a successful reply; each parse replaces it with a new list.
   */
  LinkedList<News> mResultList = null;
  
  public LinkedList<News> getResultList() {
    return mResultList;
  }
  
  /**
   * A null array returns false before any request. Ids are joined with commas and the loop stops
   * at the first empty id, so {"a","b",""} yields "docid=a,b,".
   */
  public boolean queryDocsContent(String[] newsList) {
    if ( newsList == null ) return false;
    
    StringBuilder sb = new StringBuilder();
    sb.append(APIConstants.HIPU_API_SERVER);
    String url = APIConstants.api_path_map.get(APIConstants.API_NEWS_CONTENT);
    sb.append(url);
    sb.append("?bottom_channels=false");
   
    sb.append("&docid=");
    for (int i=0; i<newsList.length; i++) {   
      if ( TextUtils.isEmpty(newsList[i]) ) break;
      
      sb.append(newsList[i]);
      if ( i<newsList.length-1 ) {
        sb.append(",");
      }
    }
    sb.append("&highlight=true");
    sb.append("&fields=content");
    sb.append("&version=010709");
    url = sb.toString();
    Log.v(LOG_TAG, "url:\n" + url);
    return doGet(url);
  }

  @Override
  protected void parseResponseContent(JSONObject json) {
    if ( json == null ) return;
    mResultList = new LinkedList<News>();
    JSONArray docs;
    try {
      docs = json.getJSONArray("documents");
      // If "documents" is missing, the new list stays empty. Entries that News.fromJSON returns as
      // null are skipped.
      if ( docs != null && docs.length() >= 1 ) {
        for (int i=0; i<docs.length(); i++) {
          News item = News.fromJSON(docs.getJSONObject(i));
          if (item != null) {
            mResultList.add(item);
          }
        }
      }
    } catch (JSONException e1) {  
      e1.printStackTrace();
    }
  }
}
