/*
 * Builds list-query URLs for popular news or for one channel, with a cstart/cend range and a fixed
 * set of fields. It fetches them through the base doGet. The "result" array is parsed into News
 * items, and getResultList exposes them.
 */
package com.jalrelia.client.ui.offline;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.data.News;
import com.jalrelia.client.util.Log;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedNewsListApi extends BaseBlockedNetworkApi {

  /**
   * Static fields are not overridden, so only this class's own calls use this tag; the base
   * methods still log under the base tag.
   */
  static final String LOG_TAG = BlockedNewsListApi.class.getName();
  
  /**
   * Null until a reply parses; a later reply replaces it.
   */
  LinkedList<News> mResultList = null;
  
  /**
   * .ctor
   */
  public BlockedNewsListApi() {
    
  }
  
  public LinkedList<News> getResultList() {
    return mResultList;
  }
  
  /**
   * query popular news list 
   * @param start first index to fetch
   * @param end end index to fetch
   * @return true for success, false for failed
   */
  public boolean queryPopularNewsList(int start, int end) {
    // For start 0 and end 20 the query begins "?cstart=0&cend=20", followed by the field list and
    // version.
    String url = APIConstants.HIPU_API_SERVER;
    String apiUrl = APIConstants.api_path_map.get(APIConstants.API_BEST_NEWS_LIST);
    
    StringBuilder sb = new StringBuilder();
    sb.append(url)
    .append(apiUrl);
    sb.append("?cstart=" + start);
    String params = "&cend=" + end;
    sb.append(params);
    params = "&cover_image=true&fields=docid&fields=category&fields=date&fields=image&fields=image_urls&fields=keyword_selected&fields=like&fields=source&fields=title&fields=url&fields=comment_count&image_list=true";
    sb.append(params);
    params = "&version=010709";
    sb.append(params);
    
    url = sb.toString();
    Log.v(LOG_TAG, "url:\n" + url);
    return doGet(url);
  }
  
  /**
   * query channel news list 
   * @param start first index to fetch
   * @param end end index to fetch
   * @param channelId channel to query
   * @return true for success, false for failed
   */
  public boolean queryChannelNewsList(int start, int end, String channelId) {
    String url = APIConstants.HIPU_API_SERVER;
    String apiUrl = APIConstants.api_path_map.get(APIConstants.API_CHANNEL_NEWS_LIST);
    
    StringBuilder sb = new StringBuilder();
    sb.append(url)
    .append(apiUrl);
    sb.append("?cstart=" + start);
    String params = "&cend=" + end;
    sb.append(params);
    // channelId is appended as given. The only escaping it gets is the space-to-%20 replacement in
    // initConnection.
    params = "&channel_id=" + channelId;
    sb.append(params);
    params = "&cover_image=true&fields=docid&fields=category&fields=date&fields=image&fields=image_urls&fields=keyword_selected&fields=like&fields=source&fields=title&fields=url&fields=comment_count&image_list=true";
    sb.append(params);
    params = "&version=010709";
    sb.append(params);
    
    url = sb.toString();
    Log.v(LOG_TAG, "url:\n" + url);
    return doGet(url);
  }
  
  /* (non-Javadoc)
   * @see com.jalrelia.client.ui.offline.BaseBlockedNetworkApi#parseResponseContent(org.json.JSONObject)
   */
  @Override
  protected void parseResponseContent(JSONObject json) {
    if ( json == null ) return;

    try {
      // The list is created only after "result" is found, so a reply without it leaves the earlier
      // list, or null, in place. If a later element fails to parse, the list keeps the items read
      // before it.
      JSONArray newsObjList = json.getJSONArray("result");

      mResultList = new LinkedList<News>();
      for (int i=0; i<newsObjList.length(); i++) {
        JSONObject newsObj = newsObjList.getJSONObject(i);
        News item = News.fromJSON(newsObj);
        // Every item from this list gets topicId -1.
        item.topicId = -1;
        mResultList.add(item);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Log.w(LOG_TAG, "parse get channel news list json result failed");
    }
  }
}
