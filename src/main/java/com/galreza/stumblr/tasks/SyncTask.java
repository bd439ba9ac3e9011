/*
 * Runs SyncService against the "settings" preferences on a background thread behind a progress
 * dialog, then dismisses the dialog and asks the Sync screen to refresh.
 */
package com.galreza.stumblr.tasks;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.Sync;
import com.galreza.stumblr.sync.SyncService;

public class SyncTask extends AsyncTask<Void, Void, Void> {
	private Sync context;   
    private Dialog dialog;
	
	public SyncTask(Sync context) {
		this.context = context;
	}
	
	protected Void doInBackground(Void... arg0) {
		try {			
			SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);			
			SyncService s = new SyncService();
			s.sync(context, prefs);
		} catch (Exception e) {
			Log.e(getClass().getName(), "register", e);
		}
		return null;
	}
	
	protected void onPreExecute() {
		dialog = BasicActivity.showProgressDialog(context, "", context.getString(R.string.syncing));
	}

	protected void onPostExecute(Void arg0) { 
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Dismissal and refresh share one try block, so if dismissing throws, refresh is
			// skipped silently.
			context.refresh();
		} catch (Exception e) { }    		
	}
	
}
