package com.jalrelia.client.ui.channel;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrelia.client.R;
import com.jalrelia.client.ui.HipuBaseActivity;

/**
 * Chooser shown over a keyword news list: follow the keyword by adding it to one of the user's
 * channels (result 10) or by creating a new channel from it (result 20).
 */
public class FocusKeywordActivity extends HipuBaseActivity {

	/**
	 * The caller tells the choices apart by these codes. Back or cancel leaves RESULT_CANCELED, so
	 * the caller must not treat that as a choice.
	 */
	public static final int RESULT_ADD_TO_CHANNEL = 10;
	public static final int RESULT_CREATE_CHANNEL = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.focus_select_layout);

		// A missing "keyword" extra is formatted into the title as the text "null".
		String keyword = getIntent().getStringExtra("keyword");
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText(getString(R.string.focus_title, keyword));
	}

	public void onAddTo(View v) {
		setResult(RESULT_ADD_TO_CHANNEL);
		finish();
	}

	public void onCreateChannel(View v) {
		setResult(RESULT_CREATE_CHANNEL);
		finish();
	}

	public void onCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
