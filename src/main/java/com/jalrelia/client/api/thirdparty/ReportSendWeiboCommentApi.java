/*
 * Posts a user's comment on a document as a form-encoded POST body and ignores the response. The
 * constructor sets the request to POST with content posting enabled. setWeiboComment stores the
 * document id and the text, and writePostContent later builds the body from those two fields, so
 * setWeiboComment must be called first.
 */
package com.jalrelia.client.api.thirdparty;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIRequest;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.tasks.BaseParentTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskExecuteException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ReportSendWeiboCommentApi extends BaseAPITask {

	public ReportSendWeiboCommentApi(BaseTaskListener taskListener,BaseParentTask parent) {
		super(taskListener,parent);
		mApiRequest = new APIRequest(APIConstants.API_POST_WEIBO_COMMENT);		
		mApiRequest.setMethod("POST");
		setContentToPostFlag(true);
	}
	public ReportSendWeiboCommentApi(BaseTaskListener taskListener) {
		this(taskListener,null);
	}
	String mDocid = null;
	String mComment = null;
	
	public void setWeiboComment(String docid, String comment, JSONObject weibo) {
		mDocid = docid;
		mComment = comment;
	}
	@Override
	protected void writePostContent(OutputStream os)
			throws TaskExecuteException {
		StringBuilder sb = new StringBuilder();
		sb.append("docid=");
		sb.append(mDocid);
		sb.append("&&status=");
		try {
			// Only the comment is URL-encoded, and docid goes in as given. For example, docid "42"
			// with comment "a b" gives the body docid=42&&status=a+b. The comment must be
			// non-null, because URLEncoder.encode is called on it directly.
			sb.append(URLEncoder.encode(mComment,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
			
		try {
			os.write(sb.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void parseResponseContent(JSONObject json) {
	}

}
