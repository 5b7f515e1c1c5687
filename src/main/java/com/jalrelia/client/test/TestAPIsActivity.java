/*
 * Debug screen that lists API calls and runs the tapped one with fixed sample arguments. A tap
 * maps the label to an APIConstants type, and testApi builds and dispatches the matching API task
 * with mApiListener. When the task finishes, onAllFinish shows a dialog with the task's error or
 * the API's response text. mRequest carries the request name from dispatch to the dialog.
 */
package com.jalrelia.client.test;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.api.APIResult;
import com.jalrelia.client.api.BaseAPITask;
import com.jalrelia.client.api.account.BindThirdPartyApi;
import com.jalrelia.client.api.account.LoginApi;
import com.jalrelia.client.api.account.RegisterApi;
import com.jalrelia.client.api.account.ResetPasswordApi;
import com.jalrelia.client.api.account.SetNicknameApi;
import com.jalrelia.client.api.account.UpdateUserInfoApi;
import com.jalrelia.client.api.channel.GetChannelListApi;
import com.jalrelia.client.api.channel.UserChannelListApi;
import com.jalrelia.client.api.doc.GetNewsContentApi;
import com.jalrelia.client.api.newslist.NewsListApi;
import com.jalrelia.client.data.Channel;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskConstants;
import com.jalrelia.client.util.Log;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class TestAPIsActivity extends ListActivity {
	/**
	 * Name of the most recently started request, shown in the result dialog; if two requests
	 * overlap, both dialogs show the later name.
	 */
	private String mRequest = "unknown";
	final static String LOG_TAG = "TestAPIsActivity";

	/**
	 * Insertion-ordered so list positions match these put calls.
	 */
	private static Map<String, Integer> mApiItems = new LinkedHashMap<String, Integer>();

	static {
		mApiItems.put("Login", APIConstants.API_USER_LOGIN);
		mApiItems.put("New user register", APIConstants.API_USER_REGIST);
		mApiItems.put("List user channels",
				APIConstants.API_USER_CHANNEL_LIST);
		mApiItems.put("List set nickname",
				APIConstants.API_USER_SET_NICKNAME);
		mApiItems.put("Update user info", APIConstants.API_USER_UPDATE_INFO);
		mApiItems.put("Binding renren", APIConstants.API_BINDING);
		mApiItems.put("Reset password",
				APIConstants.API_USER_RESET_PASSWD);
		mApiItems.put("Get Channel News List",
				APIConstants.API_CHANNEL_NEWS_LIST);
		mApiItems.put("Get news content",
				APIConstants.API_NEWS_CONTENT);
		mApiItems.put("Get hot channels list",
				APIConstants.API_RECOMMEND_CHANNEL_LIST);
		mApiItems.put("Add channel by keywords",
				APIConstants.API_CHANNEL_CREATE);
	}
	/**
	 * Labels in map order, used to turn a clicked position back into an API type.
	 */
	private String[] keys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		keys = new String[mApiItems.size()];
		mApiItems.keySet().toArray(keys);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, keys);
		getListView().setAdapter(adapter);
		

		getListView().setOnItemClickListener(mListener);

	}
	
	AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Log.d(LOG_TAG, "item " + position + " clicked.");
			if (position < mApiItems.size()) {
				// Unboxes the mapped Integer; every label in the map has a value.
				int apiType = mApiItems.get(keys[position]);
				
				testApi(apiType);

			}
		}
	};
	
	/**
	 * One listener shared by every test request; only onAllFinish does any work.
	 */
	BaseTaskListener mApiListener = new BaseTaskListener() {
		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onAllFinish(BaseTask task) {
			showResultDialog(task);
			if (task instanceof GetChannelListApi){
				GetChannelListApi api = (GetChannelListApi) task;
				LinkedList<Channel> list = api.getResultList();
				Channel item;
				for (int i=0;i<list.size();i++){
					item = list.get(i);
					Log.e(LOG_TAG,"channel: name:"+item.name+" id:"+item.id+" type:"+item.type+" image:"+item.image);
				}
			}
		}

		@Override
		public void onCancel() {

		}

	};


	/**
	 * A nonzero task error code shows "Task failed" with that code's text from error_info_map.
	 * Otherwise the dialog shows whether the API result succeeded, plus its response content as
	 * text, empty when the content is null. The task is cast to BaseAPITask, so it must be one.
	 */
	private void showResultDialog(BaseTask task) {
		BaseAPITask t = (BaseAPITask)task;
		
		View resultview = LayoutInflater.from(this).inflate(R.layout.test_api_result_dialog, null);
		 TextView tvApi = (TextView)resultview.findViewById(R.id.api_test_name);
		 tvApi.setText(mRequest);
		 TextView tvResult = (TextView)resultview.findViewById(R.id.api_test_result);
		 TextView tvResponse = (TextView)resultview.findViewById(R.id.api_test_response);
			
			// The API result is used only in the success branch below.
			APIResult result = t.getAPIResult();
		if (t.getResult().getErrorCode() != 0){
			tvResult.setText("Task failed");
			tvResponse.setText(TaskConstants.error_info_map.get(Integer.valueOf(t.getResult().getErrorCode())));
		} else {
			tvResult.setText(result.isSuccessful() ? "success" : "failed");
			String response = "";
			if (result.getResponseContent() != null){
				response = result.getResponseContent().toString();
			}
			tvResponse.setText(response);
		}
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("Test API Result").setView(resultview)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dlg.show();
	}
	/**
	 * Each branch records a display name in mRequest before dispatching, because the result dialog
	 * reads it later. Each one builds a fresh API object bound to mApiListener, sets its sample
	 * inputs, and dispatches it. A type with no matching branch shows a toast instead.
	 */
	public void testApi(int apiType) {
	
		if(apiType == APIConstants.API_USER_REGIST) {
			mRequest = "Regist Api";
			RegisterApi api;
			api = new RegisterApi(mApiListener);
			api.setLoginInfo("user01@mail.example", "<PASSWORD>");
			api.dispatch();
		} else if(apiType == APIConstants.API_USER_LOGIN) {
			mRequest = "Login Api";

			LoginApi api;
			api = new LoginApi (mApiListener);
			api.setLoginInfo("user02@mail.example", "<PASSWORD>");
			api.dispatch();
		} else if(apiType == APIConstants.API_USER_CHANNEL_LIST) {
			mRequest = "List User Channels";

			UserChannelListApi api = new UserChannelListApi(mApiListener);
			api.dispatch();
		} else if(apiType == APIConstants.API_USER_SET_NICKNAME) {
			mRequest = "Set nickname";
			SetNicknameApi api = new SetNicknameApi(mApiListener);
			api.setNickname("sample.nick01");
			api.dispatch();
		} else if(apiType == APIConstants.API_USER_UPDATE_INFO) {
			mRequest = "Update user info";
			UpdateUserInfoApi api = new UpdateUserInfoApi(mApiListener);
			api.setUserInfo("user03@mail.example","abc", "hipu");
			api.dispatch();
		} else if(apiType == APIConstants.API_BINDING) {
			mRequest = "Binding RenRen";
			BindThirdPartyApi api = new BindThirdPartyApi(mApiListener);
			api.setBindingToken(1, "1111111111", "sample_account01", 134334343L, 1, 1);
			api.dispatch();
		} else if(apiType == APIConstants.API_USER_RESET_PASSWD) {
			mRequest = "Reset Password";
			ResetPasswordApi api = new ResetPasswordApi(mApiListener);
			// Resets the password of the account GlobalDataCache currently holds as active.
			HipuAccount acc = GlobalDataCache.getInstance().getActiveAccount();
			api.setUserInfo(acc.username);
			api.dispatch();
		} else if(apiType == APIConstants.API_CHANNEL_NEWS_LIST) {
			mRequest = "Channel news list";
			NewsListApi api = new NewsListApi(mApiListener);
			api.queryByChannelId("u304", 0, 10, true, false);
			api.dispatch();
		} else if(apiType == APIConstants.API_NEWS_CONTENT) {
			mRequest = "Get news content";
			GetNewsContentApi api = new GetNewsContentApi(mApiListener);
			api.setParams(new String[] {"news_c173f6c57fedcf7ca244efdc1ff4cc66"}, false, true, false, true);
			api.dispatch();
		} else if(apiType == APIConstants.API_RECOMMEND_CHANNEL_LIST) {
			mRequest = "Hot recommend channel list";
			GetChannelListApi api = new GetChannelListApi(mApiListener, APIConstants.API_RECOMMEND_CHANNEL_LIST);
			api.dispatch();
		} else if(apiType == APIConstants.API_CHANNEL_CREATE) {
			mRequest = "Create channel with keywords";
		} else {
			Toast.makeText(this, "not support yet", Toast.LENGTH_LONG).show();
		}
	}

}
