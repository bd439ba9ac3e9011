/*
 * Likes a photo's post for the current user off the UI thread and shows a success or failure
 * message. doInBackground returns the caught exception instead of throwing it, and onPostExecute
 * picks the message by whether that result is null. The activity's busy flag is set before the
 * request and cleared afterwards.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.MetaResponse;
import com.lorverio.jtumblr.Post;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.util.AnalyticsUtils;

public class LikeTask extends AsyncTask<Void, Void, Exception>
{
	private MobilePhoto photo;
	private BasicActivity context;

	public LikeTask(BasicActivity context, MobilePhoto photo)
	{
		this.photo = photo;
		this.context = context;
	}

	@Override
	protected Exception doInBackground(Void... params)
	{
		Exception e = null;
		try
		{
			User user = Session.getUser(context);
			Post post = photo.getPost();
			// The request needs both the post id and the reblog key; any exception here, including
			// a null post, ends up as the failure message.
			MetaResponse r = JTumblr.instance.like(user, post.getId(), post.getReblog_key());
			Log.d("like", r.getMeta().getMsg());
			// Runs only after the like call returned, logging one event tagged with the post id.
			AnalyticsUtils.getInstance(context).trackEvent("Posts", "Like", String.valueOf(post.getId()), 1L);
		}
		catch (Exception t)
		{
			// Only Exception is caught, so an Error thrown in the background is not turned into
			// the failure message.
			e = t;
			Log.e(getClass().getName(), "background", e);
		}
		return e;
	}

	@Override
	protected void onPreExecute()
	{
		context.setBackgroundActivity(true);
	}

	@Override
	protected void onPostExecute(Exception result)
	{
		context.setBackgroundActivity(false);

		if (result == null)
		{
			BasicActivity.showMessage(context, R.string.liked);
		}
		else
		{
			BasicActivity.showMessage(context, R.string.likefailed);
		}
	}
}
