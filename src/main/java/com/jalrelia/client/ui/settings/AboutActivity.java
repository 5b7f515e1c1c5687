/*
 * Shows the about screen, filling the version label with the installed package's versionName
 * formatted through the version string resource.
 */
package com.jalrelia.client.ui.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrelia.client.R;
import com.jalrelia.client.ui.HipuBaseActivity;

public class AboutActivity extends HipuBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		TextView txtVersion = (TextView) findViewById(R.id.version);
		// Fallback text that stays on the label if the package lookup throws.
		String version = "v 1.0";
		try {
			version = getString(R.string.version, getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		txtVersion.setText(version);
	}

	/**
	 * Click handler bound from the layout; it only closes the screen.
	 */
	public void onBack(View v) {
		finish();
	}

}
