/*
 * Links an existing account or creates a new one through RegistrationHelper, then runs a sync in
 * the background when the status is "OK". The helper is shared state: onPostExecute reads its
 * status and message again on the UI thread to choose between continuing to the next screen and
 * showing an error.
 */
package com.galreza.stumblr.tasks;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.sync.RegistrationHelper;
import com.galreza.stumblr.sync.SyncService;

public class RegisterTask extends AsyncTask<Void, Void, Void> {

	private RegistrationHelper helper;
	private Dialog dialog;
	private BasicActivity activity;
	private String username;
	private String password;
	private String emailAddress;
	private Intent next;

	public RegisterTask(BasicActivity activity, String username,
			String password, String emailAddress, Intent next) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.emailAddress = emailAddress;
		this.helper = new RegistrationHelper(activity);
		this.next = next;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			// A password with no email means linking; every other combination, including a null
			// password, goes to create.
			if (password != null && emailAddress == null) // link
			{
				helper.register(username, password);
			} else {
				helper.create(username, password, emailAddress);
			}
			if ("OK".equalsIgnoreCase(helper.getStatus())) {
				SharedPreferences settings = activity.getSharedPreferences(
						"settings", 0);

				SyncService s = new SyncService();
				s.sync(activity, settings);
			}

		} catch (Exception e) {
			// Exceptions are only logged, so onPostExecute decides from the helper's status and
			// message alone.
			Log.e(getClass().getName(), "register", e);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		dialog = BasicActivity.showProgressDialog(activity, "",
				activity.getString(R.string.pleasewait));
	}

	@Override
	protected void onPostExecute(Void arg0) {

		try {
			// Errors from dismissing are swallowed so the result handling below still runs.
			if (dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e2) {
		}
		// Matched case-insensitively, the same check as in doInBackground.
		if ("OK".equalsIgnoreCase(helper.getStatus())) {
			BasicActivity.registerSync(activity.getApplicationContext());
			activity.showMessage(R.string.linked);
			activity.startActivity(next);
			// Closing after starting next keeps this screen off the back stack.
			activity.finish();
		} else {
			BasicActivity.showErrorMessage(activity, helper.getMessage());
		}
	}
}
