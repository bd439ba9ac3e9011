/*
 * Loads one page of the user's liked posts and flattens them into MobilePhoto items, one for each
 * photo, each linked back to its post. The NETWORK cache is checked first under a key made from
 * the user name and page number, and the API is called only on a miss, after which the new list is
 * cached. onPostExecute passes the photos to the activity on success, or shows a network or
 * generic error chosen by the exception's type.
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
import com.galreza.stumblr.ViewLikes;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.util.AnalyticsUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class LikesTask extends AsyncTask<Void, Void, Exception>
{
	private ViewLikes activity;
	/**
	 * Filled in the background and read in onPostExecute; it stays null when there is no cache
	 * entry and the API returns no posts.
	 */
	private List<MobilePhoto> photos;

	/**
	 * Zero-based: the API offset is pageNumber * pageSize.
	 */
	private int pageNumber;
	private int pageSize;

	public LikesTask(ViewLikes activity, int pageNumber, int pageSize)
	{
		this.activity = activity;
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}

	@Override
	protected Exception doInBackground(Void... params)
	{
		Exception e = null;
		try
		{
			User user = Session.getUser(activity);
			// The key holds the user name and page number but not the page size, so a cached page
			// is reused whatever size is asked for.
			String cacheKey = "likes." + user.getName() + "." + pageNumber;
			photos = (List<MobilePhoto>) CacheHelper.NETWORK.get(cacheKey);

			if (photos == null)
			{
				// For example, page 2 with a size of 20 asks for 20 likes starting at offset 40.
				Post[] posts = JTumblr.instance.getLikes(user, pageNumber * pageSize, pageSize);
				if (posts != null)
				{
					photos = new LinkedList<MobilePhoto>();
					for (Post post: posts)
					{
						// Posts without photos add nothing, and a post with several photos adds
						// several items, so the list length need not equal pageSize.
						if (post.getPhotos() != null)
						{
							for (Photo photo: post.getPhotos())
							{
								MobilePhoto mobilePhoto = new MobilePhoto(photo);
								mobilePhoto.setPost(post);
								photos.add(mobilePhoto);
							}
						}
					}
					// The event value is the number of photos, not the number of posts.
					AnalyticsUtils.getInstance(activity).trackEvent("Photos", "Browse", "Likes", photos.size());
					CacheHelper.NETWORK.put(cacheKey, photos);
				}
			}
		}
		catch (Exception t)
		{
			// Not logged here; onPostExecute logs the failure.
			e = t;
		}

		return e;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public void setPageNumber(int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	@Override
	protected void onPreExecute()
	{
		activity.setBackgroundActivity(true);
	}

	@Override
	protected void onPostExecute(Exception result)
	{
		activity.setBackgroundActivity(false);
		if (result == null)
		{
			activity.addResults(this, photos);
		}
		else
		{
			Log.e(getClass().getName(), result.getMessage(), result);
			// IOException and its subclasses get the network message; every other failure gets the
			// generic one.
			if (result instanceof IOException)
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
