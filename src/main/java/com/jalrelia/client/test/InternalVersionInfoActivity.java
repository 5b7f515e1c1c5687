/*
 * Shows three fixed version and distribution lines in a plain list, with no interaction.
 */
package com.jalrelia.client.test;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

public class InternalVersionInfoActivity extends ListActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These labels are hard-coded, so they must be edited by hand to match a build.
		String[] values = {"版本: 1.1.6(17614:4)", "发行渠道: www.hiapk.com", "OEM APPID: hipu"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, values);
		
		getListView().setAdapter(adapter);
	}

}
