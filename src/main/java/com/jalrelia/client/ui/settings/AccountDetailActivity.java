/*
 * Shows the active account's username and nickname and lets the user sign off after confirming in
 * a dialog. Signing off clears cached user data, resets the global cache, marks login unfinished
 * in the private "hipu" preferences, clears the guest name, flags the application and returns
 * RESULT_OK to the caller.
 */
package com.jalrelia.client.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.R;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.HipuAccount;
import com.jalrelia.client.report.ReportClickEvent;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.util.GuestAccountUtil;

public class AccountDetailActivity extends HipuBaseActivity {

	TextView txtNickName = null;
	TextView txtMail = null;
	HipuAccount mAcc = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_detail_layout);

		txtNickName = (TextView) findViewById(R.id.nickname);
		txtMail = (TextView) findViewById(R.id.mailbox);

		// Precondition: the cache must hold an active account when this screen opens, since its
		// fields are read straight away.
		mAcc = GlobalDataCache.getInstance().getActiveAccount();
		txtMail.setText(mAcc.username);
		txtNickName.setText(mAcc.nickname);
	}

	public void onBack(View v) {
		this.finish();
	}

	public void onSignoff(View v) {
		// Only the positive button reaches signOff; the negative button has no listener and just
		// dismisses the dialog.
		AlertDialog dlg = (new AlertDialog.Builder(this))
				.setMessage(R.string.signoff_confirm)
				.setTitle(R.string.signoff_account)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.signoff,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								signOff();
							}
						}).create();
		dlg.show();
	}

	private void signOff() {
		// Clears through the current instance before reset() runs, so the clear acts on the
		// instance that held the signed-in data.
		GlobalDataCache.getInstance().clearCurrentUserData();
		GlobalDataCache.reset();

		SharedPreferences sp = getSharedPreferences("hipu", MODE_PRIVATE);
		sp.edit().putBoolean("login_finished", false).commit();
		GuestAccountUtil.clearGuestName();

		HipuApplication.getApplication().setSignOffHappened(true);

		// The result is set before finish so the caller receives RESULT_OK; the sign-off report is
		// sent after the screen is finishing.
		this.setResult(RESULT_OK);
		this.finish();

		ReportClickEvent report = new ReportClickEvent();
		report.reportUserSignOff();
	}
}
