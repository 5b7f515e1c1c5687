/*
 * Debug menu that lists named test screens and opens the one tapped. Labels come from an
 * insertion-ordered map, so list order follows the put calls. Each label maps to a class name that
 * is loaded by reflection and started as an activity. Some labels also change GlobalDataCache
 * before a screen starts, or instead of starting one.
 */
package com.jalrelia.client.test;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.jalrelia.client.api.APIConstants;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainTestActivity extends ListActivity {
	final static String LOG_TAG = "MainTestActivity";
	
	/**
	 * Maps each label to an activity class name; a short name is resolved in the test package when
	 * clicked.
	 */
	private static Map<String, String> mTestItems = new LinkedHashMap<String, String>();
 	static {
		mTestItems.put("Internal Version Info", "InternalVersionInfoActivity");
		mTestItems.put("Test Duplicate download", "TestDuplicateBitmapLoading");
		mTestItems.put("ImageView recycle", "TestBitmapRecycle");
		mTestItems.put("Test Task Pool", "TestTaskActivity");
		mTestItems.put("Test Network", "TestNetworkActivity");
		mTestItems.put("Test APIS", "TestAPIsActivity");
		mTestItems.put("Login", "com.jalrelia.client.ui.settings.LoginActivity");
		mTestItems.put("Test Screen Resolution", "TestScreenActivity");
	}
	private String[] keys;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// keys holds the labels in map order, so a list position indexes straight back into the
		// map.
		keys = new String[mTestItems.size()];
		mTestItems.keySet().toArray(keys);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, keys);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(mListener);

	}
	
	AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Log.d(LOG_TAG, "item " + position + " clicked.");
			// Ignores positions beyond the number of map entries.
			if (position < mTestItems.size()) {
				String activityName = mTestItems.get(keys[position]);
				// Names without the app's package prefix are treated as classes in
				// com.jalrelia.client.test.
				if (!activityName.startsWith("com.jalrelia.client")) {
					activityName = "com.jalrelia.client.test."+activityName;
				}
				if (keys[position].equals("Sign Out")) {
					GlobalDataCache.getInstance().setCookie(null);
					Toast.makeText(MainTestActivity.this, "Sign Out Success!", Toast.LENGTH_LONG).show();
				} else {
					if (keys[position].equals("Login")) {
						GlobalDataCache.getInstance().getActiveAccount().clear(); // test login
					}
					
					// A class that cannot be loaded is only printed; the intent then stays null
					// and no activity starts.
					Class<?> clz = null;
					Intent i = null;
					try {
						clz = Class.forName(activityName);
						i = new Intent(MainTestActivity.this, clz);
						if (keys[position].equals("Best News")) {
							i.putExtra("source_type", APIConstants.NEWS_SOURCE_POPULAR);
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					
					if (i != null) {
						startActivity(i);
					}
				}
			}
		}
	};
}
