/*
 * Fetches the liked news list, parsed by NewsListApi into its result list; the constructor swaps
 * the request's API type, and setQueryParameters adds the docid, count and content type.
 */
package com.jalrelia.client.api.newslist;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.tasks.BaseTaskListener;

/**
 * 获取喜欢（推荐）的新闻列表，从docid之后开始
 */
public class GetLikeListApi extends NewsListApi {

	public GetLikeListApi(BaseTaskListener l) {
		super(l, null);
		mApiRequest.setApiType(APIConstants.API_NEWS_LIKE_LIST);
	}

	public void setQueryParameters(String docid, int count, String contentType) {
		mApiRequest.addPara("docid", docid);
		mApiRequest.addPara("count", count);
		mApiRequest.addPara("content_type", contentType);
	}
}
