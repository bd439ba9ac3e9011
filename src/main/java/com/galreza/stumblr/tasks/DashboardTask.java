/*
 * Loads one page of the signed-in user's dashboard and flattens the photos of every post into a
 * list, each photo linked back to its post. Pages are cached per user and page number, and
 * analytics are recorded only on a fetch, not on a cache hit. The activity's busy flag is set
 * before the background step and cleared after it, when results or an error message are handed
 * back.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Photo;
import com.lorverio.jtumblr.Post;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.R;
import com.galreza.stumblr.Tumblr;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.util.AnalyticsUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class DashboardTask extends AsyncTask<Void, Void, Exception> {
	
	private Tumblr activity; 
	private int pageNumber;
	private int pageSize;
	private List<MobilePhoto> photos;
	
	public DashboardTask(Tumblr activity, int pageNumber, int pageSize) {
		this.activity = activity;
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}
	
	@Override
	protected Exception doInBackground(Void... params) {
		Exception result = null;
		try {
			User user = Session.getUser(activity);
			// Pages are zero-based: page 2 with size 20 asks for posts from offset 40, under the
			// key dashboard.<user>.2.
			String key = "dashboard." + user.getName() + "." + pageNumber;
			photos = (List<MobilePhoto>) CacheHelper.NETWORK.get(key);
			if(photos == null) {
				photos = new LinkedList<MobilePhoto>();
				for(Post post:JTumblr.instance.getDashboard(user, 
						pageNumber*pageSize, 
						pageSize)) {
					// Posts without photos add nothing; a post with three photos adds three
					// entries.
					if(post.getPhotos() != null) {
						for(Photo photo:post.getPhotos()) {
							MobilePhoto mobilePhoto = new MobilePhoto(photo);
							mobilePhoto.setPost(post);
							photos.add(mobilePhoto);
						}
					}
				}
				AnalyticsUtils.getInstance(activity).trackEvent("Photos", "Browse", "Dashboard", photos.size());
				CacheHelper.NETWORK.put(key, photos);
			}
		}
		catch(Exception exception) {
			result = exception;
		}
		return result;
	}
	
	public void doInForeground() {
		// Runs both steps on the calling thread without onPreExecute, so the busy flag is only
		// cleared, never set; the task is then marked cancelled.
		onPostExecute(doInBackground());
		cancel(true);
	}
	
	public int getPageNumber() {
		return pageNumber;
	}


	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}


	@Override
	protected void onPreExecute() {
		activity.setBackgroundActivity(true);
	}

	@Override
	protected void onPostExecute(Exception exception) {
		activity.setBackgroundActivity(false);
		if(exception == null) {
			activity.addResults(this, photos);
		}
		else {
			Log.e(getClass().getName(), exception.getMessage(), exception);
			// I/O failures get the service-specific message and anything else the generic one.
			if(exception instanceof IOException) {
				activity.showMessage(R.string.err_tumblr_unknown);
			}
			else {
				activity.showMessage(R.string.error_unknown);
			}
		}
	}
	
}
