/*
 * Copies an image into the session uploads folder as share.jpg on a background thread, then offers
 * that copy to other apps through a send chooser. A progress dialog is shown before the copy and
 * dismissed afterwards. The finish flag must be set before onPostExecute runs to close the calling
 * activity once the chooser has been started.
 */
package com.galreza.stumblr.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.util.FileUtil;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.net.Session;

import java.io.File;

public class ShareTask extends AsyncTask<Void, Void, Void> {
	private File file, shareFile;
	private Activity activity;
	private boolean finish;
	private Dialog dialog;
	
	public ShareTask(Activity activity, File file) {
		this.file = file;
		this.activity = activity;
	}
	
	protected Void doInBackground(Void... arg0) {
		try  {
			//copy to uploads
			if (file.exists()) {			
				Session.uploadsDir.mkdirs();			
				// The fixed file name means each share overwrites the copy left by the previous
				// one.
				shareFile = new File(Session.uploadsDir, "share.jpg");
				FileUtil.copyFile(file, shareFile, 4 * 1024, true);
				
			}
		} catch (Throwable e) {
			Log.e(getClass().getName(), e.getMessage(), e);
			// A null shareFile makes onPostExecute show the share error instead of the chooser.
			// That is also the result when the source file does not exist, since the copy is then
			// skipped.
			shareFile = null;
		}
		return null;
	}
	
	protected void onPreExecute() {
		dialog = BasicActivity.showProgressDialog(activity, "", activity.getString(R.string.pleasewait));
	}

	protected void onPostExecute(Void arg0) { 
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) { }
		try {
			if (shareFile != null && shareFile.exists()) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("image/*");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
				activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.sendto)));
				if (finish) {
					activity.finish();
				}
			} else {
				BasicActivity.showErrorMessage(activity, R.string.err_sharefile);
			}
		} catch (Exception e) { }
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}
}
