package com.jalrelia.client.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jalrelia.client.R;

/**
 * Asks why the user does not want an article. Answers RESULT_OK with the int extra "option"
 * (1 not interesting, 2 ads, 3 format error, 4 duplicate), or RESULT_CANCELED when dismissed.
 */
public class DislikeOptionDialog extends Activity implements View.OnClickListener {
	/**
	 * Order matters: an id's index plus one is the "option" sent back, so reordering these
	 * renumbers the answers.
	 */
	private static final int[] OPTION_IDS = { R.id.dislike_option_1, R.id.dislike_option_2,
			R.id.dislike_option_3, R.id.dislike_option_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dislike_doc_option_layout);
		for (int id : OPTION_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// A click on a view outside OPTION_IDS sets no result and leaves the dialog open.
		for (int i = 0; i < OPTION_IDS.length; i++) {
			if (v.getId() == OPTION_IDS[i]) {
				Intent data = new Intent();
				// Index 0 to 3 becomes option 1 to 4.
				data.putExtra("option", i + 1);
				setResult(RESULT_OK, data);
				finish();
				return;
			}
		}
	}
}
