/*
 * Replaces the generic two-way sync with a one-way download of a logged-in user's liked photos. It
 * asks JTumblr for liked posts, saves each photo's original-size image into a "Likes" folder under
 * Session.externalDir, and skips any file already on disk, so repeated runs only fetch new images.
 * Each successful download is counted in syncLog.inAdds. The last post's timestamp, in
 * milliseconds, is stored under tsKey.
 */
package com.galreza.stumblr.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Photo;
import com.lorverio.jtumblr.Post;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.R;
import com.galreza.stumblr.db.HistoryRecord;
import com.galreza.stumblr.db.SyncLogRecord;
import com.galreza.stumblr.net.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LikesDataClass extends DataClass<HistoryRecord> {
    public LikesDataClass(Context context, SharedPreferences settings) {
        super("Likes", "likes", context, HistoryRecord.getDao(context), settings);
        debug = false;
    	// Only the inherited handleUpdates reads this flag, and the sync() override below never
    	// calls it.
    	noDupes = true;
	}

	@Override
	public HistoryRecord newRecord() {
		return new HistoryRecord();
	}

	@Override
	public SyncLogRecord sync() {
		synchronized(name) {
			processing = true;
			syncLog = new SyncLogRecord();
			syncLog.setCreated(System.currentTimeMillis());
			syncLog.setModified(System.currentTimeMillis());

			// Stays 0 and is stored as 0 when the fetch returns no posts.
			long modAfter = 0;
			long lastSync = System.currentTimeMillis();
			SharedPreferences.Editor editor = settings.edit();
	
			try {
				editor.putLong(tsKey + ".start", lastSync);
				// When not logged in, nothing is fetched, tsKey is left as it was, and the log
				// status is unchanged.
				if(Session.loggedIn(context)) {
			        User user = Session.getUser(context);
					Post[] posts = JTumblr.instance.getLikes(user, 0, 20);
					if(posts != null) {
				        File f = new File(Session.externalDir, "Likes");
						f.mkdirs();
								
						for(Post p : posts) {
							Photo[] photos = p.getPhotos();
							if(photos != null) {
								for(Photo photo : photos) {
							        // The file name comes from the photo's URL with a ".jpg"
							        // extension, and that name is the only check for whether a
							        // photo is already downloaded.
							        File oFile = new File(f, Strings.getFileName(photo.getOriginal_size().getUrl(), true, ".jpg"));
							        if(!oFile.exists()) {
							        	try {
							        		download(photo, oFile);
								        	syncLog.inAdds++;
							        	}
							        	catch(Exception e) {
							        		// A failed photo is logged and skipped; it is not
							        		// counted and does not mark the run as failed.
							        		Log.e(getDisplayName(), "sync", e);
							        	}
							        }
								}
							}
							// Overwritten on every post, so it ends as the last post's value;
							// multiplying by 1000 turns 5 into 5000.
							modAfter = p.getTimestamp() * 1000l;
						}
					}
					editor.putLong(tsKey, modAfter);
					editor.commit();
				}
			}
			catch(Exception e) {
				Log.e(name, "sync err", e);
				syncLog.setStatus(SyncLogRecord.STATUS_FAILED);
				syncLog.setDescription(context.getString(R.string.syncerror, e.getMessage()));
			}
			finally {
				processing = false;

				editor.putLong(tsKey + ".end", lastSync);
				editor.commit();
			}
			
			return syncLog;
		}
	}
	
	/**
	 * Fetches the photo's original-size URL with a plain GET and writes the body to the file only
	 * on HTTP 200. A non-200 status or a file shorter than the declared content length throws
	 * IOException. A negative (unknown) length never triggers the shortness check.
	 */
	private void download(Photo photo, File file) throws java.lang.IllegalStateException, java.io.IOException {
		HttpURLConnection conn = null;
	    FileOutputStream fos = null;
	    boolean connected = false;

		try
	    {
	        HttpClient httpclient = new DefaultHttpClient();

	        /* Do a un-authenticated GET request to the Http Server */
	        HttpGet request = new HttpGet(photo.getOriginal_size().getUrl());
	        HttpResponse response = httpclient.execute(request);

	        /* Only a 200 response is written to the file */
	        StatusLine status = response.getStatusLine();
	        
	        if(status.getStatusCode() == 200) {
	        	HttpEntity entity = response.getEntity();
	        	fos = new FileOutputStream(file);
	        	entity.writeTo(fos);
	        	if(file.length() < entity.getContentLength()) {
	        		throw new IOException("download cut off");
	        	}
	        }
	        else {
	        	throw new IOException(status.toString());
	        }
	    }
	    catch(IOException e) {
	    	// Removing the partial file matters because sync() skips any name that already exists,
	    	// so a truncated image would never be fetched again.
	    	file.delete();
	    	throw e;
	    }
	    finally {
	        if(connected) {
	        	conn.disconnect();
	        }
	        if (fos != null) {
	          fos.close();
	        }
	    }
	}
}
