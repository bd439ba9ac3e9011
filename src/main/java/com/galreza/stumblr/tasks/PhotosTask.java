/*
 * Loads one page of a blog's photo posts in the background and hands the photos back to the
 * ViewBlog activity. Each photo becomes a MobilePhoto that keeps a link to its post. The list is
 * cached in CacheHelper.NETWORK under a key built from the blog name and page number. A repeat
 * request for the same page therefore skips both the network call and the analytics event.
 * onPreExecute and onPostExecute switch the activity's background indicator on and off around the
 * work. A failure is returned as an Exception and shown as a network or generic error.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.jtumblr.Photo;
import com.lorverio.jtumblr.Post;
import com.galreza.stumblr.R;
import com.galreza.stumblr.ViewBlog;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.util.AnalyticsUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class PhotosTask extends AsyncTask<Void, Void, Exception>
{
	private MobileBlog blog;
	private int pageNumber;
	private ViewBlog activity;
	private int pageSize;
	/**
	 * Filled on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
	 * runs after it.
	 */
	private List<MobilePhoto> photos;
	public PhotosTask (ViewBlog activity, MobileBlog blog, int pageNumber, int pageSize)
	{
		super();
		this.blog = blog;
		this.activity = activity;
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}
	
    protected Exception doInBackground (Void... params)
    {
		Exception rv = null;
		try 
		{
			// For blog "foo", page 3 the key is "photos.foo.3". The page size is not in the key,
			// so tasks for the same page with different sizes share one entry.
			String key = "photos." + blog.getName() + "." + this.pageNumber;
			this.photos = (List<MobilePhoto>) CacheHelper.NETWORK.get(key);
			if (this.photos == null)
			{
				photos = new LinkedList<MobilePhoto>();
				for (Post post : this.blog.getImagePosts(this.pageNumber, this.pageSize))
				{
					// A post that reports no photos adds nothing to the list.
					if (post.getPhotos() != null)
					{
						for (Photo photo : post.getPhotos())
						{
							MobilePhoto mobilePhoto = new MobilePhoto(photo);
							mobilePhoto.setPost(post);
							photos.add(mobilePhoto);
						}
					}
				}
				// Sent only on a cache miss, with the number of photos found on this page.
				AnalyticsUtils.getInstance(activity).trackEvent("Photos", "Browse", "Blog", photos.size());
				CacheHelper.NETWORK.put(key, photos);
			}
		} 
		catch (Exception e)
		{
			// The exception is returned rather than thrown so onPostExecute can pick the message
			// on the UI thread.
			rv = e;
		} 
		return rv;
    }
    public int getPageNumber ()
    {
    	return this.pageNumber;
    }
    public void setPageNumber (int pageNumber)
    {
    	this.pageNumber = pageNumber;
    }
    protected void onPreExecute ()
    {
        activity.setBackgroundActivity(true);
    }
    protected void onPostExecute (Exception exception)
    {
        activity.setBackgroundActivity(false);
    	if (exception == null)
    	{
    		this.activity.addResults(this, photos);
    	}
    	else
    	{
    		Log.e(this.getClass().getName(), exception.getMessage(), exception);
    		// Only IOException maps to the network message; every other failure shows the generic
    		// error.
    		if (exception instanceof IOException)
    		{
    			activity.showMessage(R.string.error_network);
    		}
    		else
    		{
    			activity.showMessage(R.string.error_unknown);
    		}
    	}
    }
}
