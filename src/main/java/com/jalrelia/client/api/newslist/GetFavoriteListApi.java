/*
 * Fetches the favourite news list and reuses NewsListApi's parsing: the constructor swaps the
 * request's API type, and setQueryParameters adds the cstart/cend range and the content type.
 */
package com.jalrelia.client.api.newslist;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.tasks.BaseTaskListener;

/**
 * 获取收藏的新闻列表
 */
public class GetFavoriteListApi extends NewsListApi {

	public GetFavoriteListApi(BaseTaskListener l) {
		super(l, null);
		mApiRequest.setApiType(APIConstants.API_FAVORITE_LIST);
	}

	public void setQueryParameters(int start, int end, String contentType) {
		mApiRequest.addPara("cstart", start);
		mApiRequest.addPara("cend", end);
		mApiRequest.addPara("content_type", contentType);
	}
}
