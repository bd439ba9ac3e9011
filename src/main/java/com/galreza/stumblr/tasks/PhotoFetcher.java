/*
 * Loads one page of photos in the background for one of four browsing modes, chosen by mode, and
 * flattens every photo of every returned post into a MobilePhoto that keeps a link to its post.
 * Each page is looked up first in CacheHelper.NETWORK under a per-mode key ending in the page
 * number, and the network is only queried on a miss. The callback gets started before the work and
 * finished or failed afterwards on the UI thread. The caller then reads getPhotos, moreData and
 * getLast.
 */
package com.galreza.stumblr.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Photo;
import com.lorverio.jtumblr.Post;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.util.AnalyticsUtils;

import java.io.IOException;
import java.util.LinkedList;

public class PhotoFetcher extends AsyncTask<Void, Void, Exception>
{
	/**
	 * Stays null for an unknown mode, and in likes or tag mode when the service returns no post
	 * array.
	 */
	private LinkedList<MobilePhoto> photos;
	private Callback<PhotoFetcher> callback;
	private Context context;
	private int mode;
	private Bundle args;
	private int pageNumber;
	/**
	 * Only set in likes and tag mode after a network load; a cache hit leaves it false.
	 */
	private boolean moreData = false;
	private int pageSize;
	private Post last;

	public PhotoFetcher(Context context, Callback<PhotoFetcher> callback, int mode, Bundle args, int pageNumber, int pageSize)
	{
		this.context = context;
		this.callback = callback;
		this.mode = mode;
		this.args = args;
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}

	public boolean moreData()
	{
		return moreData;
	}

	public LinkedList<MobilePhoto> getPhotos()
	{
		return photos;
	}

	@Override
	protected Exception doInBackground(Void... params)
	{
		// Exceptions are returned instead of thrown so that onPostExecute can pick the failure
		// path.
		Exception e = null;
		try
		{
			// 1 = blog, 3 = dashboard, 2 = likes, 5 = tag search
			if (mode == BasicActivity.MODE_USER_STREAM)
			{
				String blogName = args.getString("blogname");
				String cacheKey = "photos." + blogName + "." + pageNumber;
				// The cache stores untyped values, so the list type is assumed by the cast.
				photos = (LinkedList<MobilePhoto>) CacheHelper.NETWORK.get(cacheKey);
				if (photos == null)
				{
					photos = new LinkedList<MobilePhoto>();
					Blog b = new Blog();
					b.setName(blogName);
					MobileBlog blog = new MobileBlog(b);
					for (Post post: blog.getImagePosts(pageNumber, pageSize))
					{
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
					// Blog browsing is tracked even when the page has no photos, unlike the
					// dashboard.
					AnalyticsUtils.getInstance(context).trackEvent("Photos", "Browse", "Blog", photos.size());
					CacheHelper.NETWORK.put(cacheKey, photos);
				}
			}
			else if (mode == BasicActivity.MODE_USER_DASHBOARD)
			{
				User user = Session.getUser(context);
				String cacheKey = "dashboard." + user.getName() + "." + pageNumber;
				photos = (LinkedList<MobilePhoto>) CacheHelper.NETWORK.get(cacheKey);

				if (photos == null)
				{
					photos = new LinkedList<MobilePhoto>();
					// The offset is counted in posts: page 2 with a page size of 20 starts at post
					// 40.
					for (Post post: JTumblr.instance.getDashboard(user, pageNumber * pageSize, pageSize))
					{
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

					if (photos.size() > 0)
					{
						AnalyticsUtils.getInstance(context).trackEvent("Photos", "Browse", "Dashboard", photos.size());
					}
					CacheHelper.NETWORK.put(cacheKey, photos);
				}
			}
			else if (mode == BasicActivity.MODE_FAVORITES_STREAM)
			{
				User user = Session.getUser(context);
				String cacheKey = "likes." + user.getName() + "." + pageNumber;
				photos = (LinkedList<MobilePhoto>) CacheHelper.NETWORK.get(cacheKey);

				if (photos == null)
				{
					Post[] posts = JTumblr.instance.getLikes(user, pageNumber * pageSize, pageSize);
					if (posts != null)
					{
						int skipped = 0;
						photos = new LinkedList<MobilePhoto>();
						for (Post post: posts)
						{
							// Posts without photos are counted and reported as more data being
							// available.
							if (post.getPhotos() == null)
							{
								skipped++;
							}
							else
							{
								for (Photo photo: post.getPhotos())
								{
									MobilePhoto mobilePhoto = new MobilePhoto(photo);
									mobilePhoto.setPost(post);
									photos.add(mobilePhoto);
								}
							}
						}
						
						if (skipped > 0)
						{
							moreData = true;
						}
						
						AnalyticsUtils.getInstance(context).trackEvent("Photos", "Browse", "Likes", photos.size());
						CacheHelper.NETWORK.put(cacheKey, photos);
					}
				}
			}
			else if (mode == BasicActivity.MODE_TAG)
			{
				String tag = args.getString("tag");
				// The key uses the page number, but the request itself pages by the "before"
				// timestamp in args.
				String cacheKey = "tags." + tag + "." + pageNumber;
				photos = (LinkedList<MobilePhoto>) CacheHelper.NETWORK.get(cacheKey);

				if (photos == null)
				{
					User user = Session.getUser(context);
					// Without a stored cursor, paging starts from the current time in seconds.
					long before = args.getLong("before", System.currentTimeMillis()/1000);
					Post[] posts = JTumblr.instance.getTaggedPosts(user, tag, before, pageSize, "raw");
					if (posts != null)
					{
						int skipped = 0;
						photos = new LinkedList<MobilePhoto>();
						for (Post post: posts)
						{
							if (post.getPhotos() == null)
							{
								skipped++;
							}
							else
							{
								for (Photo photo: post.getPhotos())
								{
									MobilePhoto mobilePhoto = new MobilePhoto(photo);
									mobilePhoto.setPost(post);
									photos.add(mobilePhoto);
								}
							}
							
							// Records the last post of the response, including posts that had no
							// photos.
							last = post;
						}
						
						// A full page suggests more results: a page size of 20 with 20 posts gives
						// true, and 15 posts gives false.
						moreData = posts.length >= pageSize;
						AnalyticsUtils.getInstance(context).trackEvent("Photos", "Browse", "Tag", photos.size());
						CacheHelper.NETWORK.put(cacheKey, photos);
					}
				}
				// This runs on cache hits too, so the caller's Bundle always moves its cursor to
				// the oldest photo's post time for the next fetch that shares it.
				if (photos != null && !photos.isEmpty())
				{
					args.putLong("before", photos.getLast().getPost().getTimestamp());
				}
			}
		}
		catch (Exception t)
		{
			e = t;
		}

		return e;
	}
	
	public Post getLast()
	{
		return last;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	/**
	 * The page number is read inside doInBackground, so it must be set before the task runs.
	 */
	public void setPageNumber(int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	@Override
	protected void onPreExecute()
	{
		callback.started(this);
	}

	@Override
	protected void onPostExecute(Exception result)
	{
		if (result == null)
		{
			callback.finished(this);
		}
		else
		{
			callback.failed(this);
			Log.e(getClass().getName(), result.getMessage(), result);
			// I/O failures get a network error message, and all other exceptions get a generic
			// one.
			if (result instanceof IOException)
			{
				BasicActivity.showMessage(context, R.string.error_network);
			}
			else
			{
				BasicActivity.showMessage(context, R.string.error_unknown);
			}
		}
	}
}
