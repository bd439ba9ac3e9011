/*
 * Performs the app's startup work on a background thread and then opens the main screen.
 * doInBackground runs its steps in a fixed order, mostly writing results into static Session
 * fields: analytics setup, a one-time bookmark migration, clearing the saved state folder,
 * trimming history, sync registration, version and device checks, a minimum delay and thread pool
 * sizing. Several steps catch their own errors. Anything else thrown ends the sequence and goes to
 * onPostExecute, which then shows an exit dialog instead of opening the main screen.
 */
package com.galreza.stumblr.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.util.Strings;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.MainActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.db.HistoryRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.util.AnalyticsUtils;

import java.io.File;
import java.util.Comparator;

import org.joda.time.chrono.ISOChronology;

public class StartupTask extends AsyncTask<Void, Void, Exception> implements Comparator<File> {
	private Activity activity;
	
	public StartupTask(Activity activity) {
		this.activity = activity;
	}
	
	protected Exception doInBackground(Void... args) {
		Exception e0 = null;
		long start = System.currentTimeMillis();
		try {		
			// Startup lasts at least this many milliseconds; the sleep further down pads out the
			// remainder.
			long minimumTime = 2000;
			AnalyticsUtils.getInstance(activity);
			migrateBookmarks();
			cleanCache();
			purgeHistory();
			if (Session.accountLinked(activity)) {
				BasicActivity.registerSync(activity.getApplicationContext());	
			}
			Session.getUser(activity);			
			SharedPreferences prefs = Session.getSettings(activity);
			try {
				PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				Session.versionCode =  pi.versionCode;
				int shown = prefs.getInt("introshown", 0);
				// The intro is flagged whenever the stored introshown value differs from the
				// installed versionCode, including first run, where it defaults to 0. Nothing in
				// this task writes that value back.
				if (shown != Session.versionCode) {
					Session.showIntro = true;
					Session.introTitle = activity.getString(R.string.intro_title, Session.versionCode);
				}
			} catch (Exception e) {
				
			}
			try {
				// Loads the ISO chronology on this background thread; any failure is ignored.
				ISOChronology.getInstance();
			} catch (Exception e) {}
			PackageManager pkg = activity.getPackageManager();
			if (pkg.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				Session.hasCamera = true;
			}
			
			try {
			// Example: if the steps above took 500 ms, the thread sleeps 1500 ms; after 2000 ms or
			// more there is no sleep.
			if (System.currentTimeMillis()-start<minimumTime) {
				Thread.sleep(minimumTime-(System.currentTimeMillis()-start));
			}
			} catch (InterruptedException e) { }				 			
			Session.getTransferListAdapter(activity).clear();
			Session.showDashboard = prefs.getBoolean("today.dashboard", false);
			int uid = android.os.Process.myUid();			
			// Stores this app's received-bytes counter as a baseline in the session.
			Session.bytesInStart = TrafficStats.getUidRxBytes(uid);			
			
			int i = Session.thumbnailFetcher.getCorePoolSize();
			// The maximum pool size is never set below the core size: with core 3 and the default
			// preference of 2 it stays 3, and with core 1 it becomes 2.
			i = Math.max(i, prefs.getInt("threads.group1", 2));
			Session.thumbnailFetcher.setMaximumPoolSize(i);
			
			i =  Session.photoThumbnailFetcher.getCorePoolSize();
			i = Math.max(i, prefs.getInt("threads.group2", 2));
			Session.photoThumbnailFetcher.setMaximumPoolSize(i);
			
		} catch (Exception e) {
			e0 = e;
		}
		return e0; 
	}

	/**
	 * Runs on the UI thread. Success replaces this activity with MainActivity; an exception from
	 * doInBackground leads to an error dialog whose only button closes this activity.
	 */
	protected void onPostExecute(Exception e) {	
    	if (e == null) {
			Intent intent = new Intent(activity, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
    	} else {				
			Log.e(getClass().getName(), "Init", e);
			String error = activity.getString(R.string.error_startup);
    		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setTitle(activity.getString(R.string.error));
			adb.setMessage(error);
			adb.setPositiveButton(activity.getString(R.string.exit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {							
					activity.finish();	
				}
			});
			adb.show();
    	}		
	}
	
	private void migrateBookmarks() {
		try {
			SharedPreferences settings = Session.getSettings(activity);
			// Migration runs while the flag is true, which is the default. The flag is cleared
			// only after every key is processed, so an exception leaves it set and the migration
			// runs again on the next start.
			if (settings.getBoolean("migratebookmarks", true)) {
				SharedPreferences bookmarks = Session.getBookmarks(activity);
    			
    			SimpleDAO<BookmarkRecord> dao = BookmarkRecord.getDao(activity);
    			BookmarkRecord bar = new BookmarkRecord();
    			bar.setTitle("Stumblr Android");
				bar.setName("app-news.example");
				dao.save(bar);
				for (String key : bookmarks.getAll().keySet()) {
					// Single quotes in the key are doubled so it fits inside a quoted SQL literal.
					// Keys already present by name are skipped.
					BookmarkRecord record = dao.get("name", "'" + key.replace("'", "''") + "'");
					if (record == null) {
						record = new BookmarkRecord();
						record.setName(key);
						record.setTitle(bookmarks.getString(key, key));
						dao.save(record);
						Log.d("migrate", key + " added to db as  " + record.getLuid());
					}
				}
				SharedPreferences.Editor e = settings.edit();
				e.putBoolean("migratebookmarks", false);
				e.commit();
			}
		} catch (Exception e) {
    		Log.e("migrate", String.valueOf(e.getMessage()));
    	}
	}

	@Override public int compare(File object1, File object2) {
		return Double.compare(object1.lastModified(), object2.lastModified());
	}

	private void cleanCache() {
		File cache = new File(activity.getFilesDir(), "state");
		if (cache.exists()) {
			for (File f : cache.listFiles()) {
				Log.d(getClass().getName(), "Removed " + f.getName() + " " + Strings.getSizeString(f.length()) + "  " + f.delete());
			}
		} 		
	}	
	
	private void purgeHistory() {
		SimpleDAO<HistoryRecord> dao = HistoryRecord.getDao(activity);
		Cursor c = null;
		try {
			c = dao.find("modified asc");
			SharedPreferences prefs = Session.getSettings(activity);
			int maxItems = prefs.getInt("history.maxrows", 1000);
			int count = c.getCount();
			// Rows come oldest first, so with 1200 rows and the default limit of 1000 the 200
			// oldest are deleted. Records without a guid are deleted with the extra true argument.
			if (count > maxItems) {
				int purge = count - maxItems;
				for (int i=0; i < purge && c.moveToNext(); i++) {					
					HistoryRecord record = new HistoryRecord();
					record.load(c);
					if (record.getGuid() == null) {
						dao.delete(record.getLuid(), true);
					} else {
						dao.delete(record.getLuid());
					}
				}
			}
		} catch (Exception e) {
			Log.e("startup", "cleanhist", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
