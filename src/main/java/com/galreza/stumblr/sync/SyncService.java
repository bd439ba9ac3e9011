/*
 * Runs one background pass for each handled intent. The pass trims the app's cache directory by
 * age and total size, and syncs history, bookmarks and optionally likes when an account is linked.
 * It then refreshes the signed-in user along with a rotating local cache of followed blogs, and
 * finally refreshes a daily seed list of blogs. The static running flag keeps two sync passes from
 * overlapping, and the static dbHelper must be non-null for sync to do anything. Each stage
 * catches and logs its own failures, so later stages still run.
 */
package com.galreza.stumblr.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.db.DBHelper;
import com.galreza.stumblr.db.DeviceRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.db.SyncLogRecord;
import com.galreza.stumblr.net.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SyncService extends IntentService implements Runnable, Comparator<File> {

	/**
	 * Shared by every instance. sync sets it before working, and both sync and run reset it in
	 * finally blocks, so a pass that throws still lets the next one start.
	 */
	public static boolean running = false;
	public static DBHelper dbHelper;
	public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("EEEEE MMM dd h:mm a");
	
	public SyncService() {
		super(SyncService.class.getName());
		Log.d(getClass().getName(), "SyncService created");
		try {
			dbHelper = DBHelper.getInstance(this);
		}
		catch(Exception e) {
			Log.e("syncservice", "init", e);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		run();
	}

	/**
	 * Cleanup runs first in its own try, so a cleanup error can't block syncing. Then sync runs
	 * only for a linked account, updateUser only when logged in, and postSync always.
	 */
	public void run() {
		try {
			SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
			try {
				cleanCache(settings);
			}
			catch(Exception e) {
				Log.e("syncservice", "run", e);
			}
			if(Session.accountLinked(this)) {
				sync(getApplicationContext(), settings);
			}
			if(Session.loggedIn(this)) {
				updateUser();
			}
			postSync();
		}
		catch(Exception e) {
			Log.e("syncservice", "run", e);
		}
		finally {
			running = false;
		}
	}

	public void updateUser() {
		try {
			User old = Session.getUser(this);
			User user = JTumblr.instance.getUser(old);
			Session.save(this, user);
			int following = user.getFollowing();
			File cacheFile = new File(getFilesDir(), "following.json");
			Blog[] ba;
			long lastUpdate = 0;
			if(cacheFile.exists()) {
				ba = JTumblr.instance.parseFile(cacheFile, Blog[].class);
				lastUpdate = cacheFile.lastModified();
			}
			else {
				ba = new Blog[0];
			}
			try {
				// Refetches when the cache holds fewer blogs than the user follows or is more than
				// 12 hours (43200000 ms) old. A missing file meets both conditions, since ba is
				// empty and lastUpdate stays 0.
				if(ba.length < following || lastUpdate < (System.currentTimeMillis()-43200000)) {
					// Pages hold 20, rounded up: following 45 gives (45+19)/20 = 3 pages, so on
					// day-of-year 100 the offset is 100 % 3 = 1 and blogs 20 to 39 are requested.
					// The max keeps the modulo from dividing by zero.
					int pages = Math.max(1, (following+19)/20);
					// Keyed by name, so a freshly fetched blog replaces the cached copy with the
					// same name instead of duplicating it.
					HashMap<String, Blog> blogs = new HashMap<String, Blog>();
					for(Blog b: ba) {
						blogs.put(b.getName(), b);
					}
					// fetch a different page of followed blogs each day
					int offset = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)%pages;
					Blog[] blogArray = JTumblr.instance.getFollowing(user, offset*20, 20);
					for(Blog b: blogArray) {
						blogs.put(b.getName(), b);
					}
					ba = blogs.values().toArray(new Blog[0]);
					// Caps the cache at 200 entries, keeping the first 200 in the map's iteration
					// order.
					if(ba.length > 200) {
						Blog[] temp = new Blog[200];
						System.arraycopy(ba, 0, temp, 0, 200);
						ba = temp;
					}
					if(ba.length > 0) {
						JTumblr.instance.toFile(cacheFile, 	ba);
					}
				}
			}
			catch(Exception e) {
				Log.e(getClass().getName(), "updateUser", e);
			}
		}
		catch(Exception e) {
			Log.e(getClass().getSimpleName(), "updateUser", e);
		}
	}

	public int compare(File object1, File object2) {
		// Orders files oldest first by modification time, which the size pass in cleanCache relies
		// on.
		return Double.compare(object1.lastModified(), object2.lastModified());
	}

	private void cleanCache(SharedPreferences settings) {
		// clean cache
		int cacheLimit = settings.getInt("cache.limit", 20) * 1024 * 1024; // default to 20 MB
		long cacheSize = 0;
		long cutoff = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 3);
		File cacheDir = getCacheDir();
		File[] allFiles = cacheDir.listFiles();
		Arrays.sort(allFiles, this);
		for(File f: cacheDir.listFiles()) {
			if(f.lastModified() < cutoff) {
				f.delete();
			}
			// A file just deleted reports a length of 0, so only files that survive the age pass
			// count toward cacheSize.
			cacheSize += f.length();
		}
		Log.d(getClass().getName(), allFiles.length + " Stored cache before: " + Strings.getSizeString(cacheSize));
		// Deletes from the oldest end of the sorted array until the total fits. For example, 25 MB
		// stored against the default 20 MB (20971520 bytes) removes old files until at least 5 MB
		// is gone.
		for(int i=0, stopPoint=allFiles.length; cacheSize > cacheLimit && i < stopPoint; i++) {
			cacheSize -= allFiles[i].length();
			allFiles[i].delete();
		}
		Log.d(getClass().getName(), "Stored cache after: " + Strings.getSizeString(cacheSize));
	}

	public void sync(Context context, SharedPreferences settings) {
		if(!running) {            
			Log.d(getClass().getName(), "Starting synchronzation");
			running = true;
			try {
				if(dbHelper != null) {
					DeviceRecord device = Session.getDevice(context);
					if(device != null) {
						try {
							ArrayList<DataClass<?>> dataClasses = new ArrayList<DataClass<?>>(3);
							dataClasses.add(new HistoryDataClass(context, settings));
							dataClasses.add(new BookmarksDataClass(context, settings));
							if(settings.getBoolean("sync.likes", false)) {
								dataClasses.add(new LikesDataClass(context, settings));
							}
							SimpleDAO<SyncLogRecord> syncLogDAO = SyncLogRecord.getDao(this);
							for(DataClass<?> dataClass: dataClasses) {
								SyncLogRecord syncLog = dataClass.sync();
								if(syncLog.getStatus() == SyncLogRecord.STATUS_OK) {
									syncLog.setDescription(dataClass.getDisplayName());
								}
								// Stores a log only when something moved in either direction or
								// the pass failed, so empty successful passes leave no record.
								if(syncLog.inAdds > 0 || syncLog.inDeletes > 0 || syncLog.inUpdates > 0 || 
										syncLog.outAdds > 0 || syncLog.outDeletes > 0 || syncLog.outUpdates > 0 || 
										syncLog.getStatus() != SyncLogRecord.STATUS_OK) {
									syncLogDAO.save(syncLog);
								}
							}
						}
						catch(Exception e) {
							Log.e(getClass().getName(), "onHandleIntent", e);
						}
					}
				}
			}
			catch(Exception e) {
				Log.e("syncservice", "run", e);
			}
			finally {
				running = false;
			}
		}
	}


	private void postSync() {
		try {
			File filesDir = getFilesDir();
			File outFile = new File(filesDir, "seeds.json");
			long exp = System.currentTimeMillis() - 86400000; // 24 hours
			if(!outFile.exists() || outFile.lastModified() < exp) {
				Log.e("SyncService", "seed db update");
				List<String> names = new LinkedList<String>();
				InputStream is = null;
				try {
					URL url = new URL("http://app.example/seeds.txt");
					is = url.openStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String line; 
					while((line=br.readLine()) != null) {
						// Lines starting with # are skipped; every other line, blank ones
						// included, is taken as a blog name.
						if(!line.startsWith("#")) {
							names.add(line);
						}
					}
				}
				finally {
					if(is != null) {
						is.close();
					}
				}
				ArrayList<Blog> blogs = new ArrayList<Blog>();
				for(String name: names) {
					// A blog that fails to load is logged and left out, and the file is still
					// written even if every lookup fails.
					try {
						blogs.add(JTumblr.instance.getBlog(name));
					}
					catch(Exception e) {
						Log.e(getClass().getSimpleName(), "getblogs", e);
					}
				}
				JTumblr.instance.toFile(outFile, 	blogs);
			}
		}
		catch(Exception e) {
			Log.e("syncservice", "run", e);
		}
	}

}
